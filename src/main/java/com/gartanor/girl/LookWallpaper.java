/*
 * Shows a full-screen wallpaper sized for the device's screen. onCreate reads the screen size,
 * picks the wallpaper whose title matches that size from a list kept in DataMap, and opens a
 * loading dialog. SplashHandler then starts the loading animation and downloads the image on a
 * worker thread. The worker stores the result in bitmap or hintString and sends message 0 or 1 to
 * handler, which shows the image or a failure hint.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.android.util.DataMap;
import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.ImageByUrl;
import com.gartanor.girl.model.WpLoadBut;

import java.util.List;

public class LookWallpaper extends Activity {
	private ImageView lookImage;
	private String imageUrl;
	private Bitmap bitmap;
	private String wpname=null;
	private String widthPx;
	private String heightPx;
	
	/**
	 * Handles the worker's results: 0 puts the downloaded bitmap on screen, and 1 opens the hint
	 * dialog with hintString.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				start();
				break;
			case 1:
				showHintMsg();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Dialog dialogLoad;
	TextView loadText = null;
	ImageView loadingImage = null;
	AnimationDrawable anim = null;
	TextView hintText = null;
	String hintString = null;
	boolean updateType = false;
	Dialog dialogHint;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lookwallpaper);
		ExitApplication.getInstance().addActivity(this);
		
		DisplayMetrics dm=this.getResources().getDisplayMetrics();
		// The sizes are kept as strings so they can be compared directly with parts of a button
		// title.
		widthPx=dm.widthPixels+"";
		heightPx=dm.heightPixels+"";
		
		lookImage = (ImageView) findViewById(R.id.lookWallpaper);
		imageUrl=Setting.base_url+"/images/wallpaper/";
		DataMap dataMap = new DataMap("StreetWallpaperInfo", "LookWallpaper");
		List<WpLoadBut> list = (List<WpLoadBut>) dataMap.getData("butList");
		for(int i=0;i<list.size();i++){
			WpLoadBut but=list.get(i);
			// Each title must hold "width/height", for example "480/800" for a 480x800 screen. If
			// several titles match, the last one wins; if none match, wpname stays null.
			String[] wh=but.getTitle().split("/");
			if(wh[0].equals(widthPx)&&wh[1].equals(heightPx)){
				System.out.println(wh[0]+"*"+wh[1]);
				wpname=but.getWpName();
			}
		}
		showLoadMsg();
	}

	private void start(){
		lookImage.setImageBitmap(bitmap);
	}
	// 显示加载提示信息，及对应线程
	private void showLoadMsg() {
		dialogLoad = new Dialog(this, R.style.loaddialog); // 实例化Dialog
		dialogLoad.setContentView(R.layout.wallpaper_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		dialogLoad.setCancelable(true);
		dialogLoad.show();

		loadText = (TextView) dialogLoad.findViewById(R.id.wallpaper_load1);
		loadingImage = (ImageView) dialogLoad
				.findViewById(R.id.wallpaper_load0);
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable) loadingImage.getBackground();
		loadText.setText("正在加载,请稍候...");

		// Runs SplashHandler on handler's thread 100 ms later, once the loading dialog has been
		// shown.
		handler.postDelayed(new SplashHandler(), 100);
	}

	// 显示提示信息
	private void showHintMsg() {
		dialogHint = new Dialog(this, R.style.dialog); // 实例化Dialog
		dialogHint.setContentView(R.layout.hint);
		dialogHint.setCanceledOnTouchOutside(false);
		dialogHint.show();

		hintText = (TextView) dialogHint.findViewById(R.id.hint_string);
		hintText.setText(hintString);
		Button confirm = (Button) dialogHint.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogHint.dismiss();
			}
		});
	}

	// 启动加载动画，并在新线程中下载壁纸，结果通过handler返回
	class SplashHandler implements Runnable {

		public void run() {

			anim.start();

			new Thread() {

				public void run() {
					try {
						// Runs on the worker thread. Each outcome closes the loading dialog and
						// reports back through handler, so the image and the hint are shown on
						// handler's thread.
						bitmap=ImageByUrl.getImage(imageUrl+wpname);
						if (bitmap == null) {
							dialogLoad.dismiss();
							// hintString is set before the message is sent so that showHintMsg
							// reads the new text.
							hintString = "获取信息失败!";
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);// handler传递数据
						} else {
							dialogLoad.dismiss();
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);// handler传递数据
						}

						Thread.currentThread().interrupt();
					} catch (Exception e) {
						dialogLoad.dismiss();
						hintString = "获取信息失败!";
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);// handler传递数据
					}
				}
			}.start();

		}
	}
}
