/*
 * Shows one wallpaper's details. onCreate reads the wallpaperId and wallpaperTitle extras, sets a
 * custom title and the back and preview clicks, then opens a loading dialog. The dialog posts a
 * SplashHandler, which starts the loading animation and fetches the wallpaper by id on a new
 * thread. That thread hands the outcome back to the UI thread through handler messages. Message 0
 * fills the image, the size prompt and the size button list from the fetched Wallpaper; message 1
 * shows a hint dialog with the text left in hintString.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.android.util.DataMap;
import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.adapter.WallpaperButListAdapter;
import com.gartanor.girl.model.Wallpaper;
import com.gartanor.girl.model.WpLoadBut;
import com.gartanor.girl.util.PhoneInfo;
import com.gartanor.girl.util.WallpaperFromServer;

import java.util.List;

public class StreetWallpaperInfo extends Activity{
	/**
	 * Written by the worker thread in SplashHandler and read by start() once message 0 arrives, so
	 * it is non-null whenever start() runs.
	 */
	private Wallpaper wp;
	private Button back;
	private TextView look;
	private ImageView wpImage;
	private TextView ratioMsg;
	private ListView butListView;
	private WallpaperButListAdapter adapter;
	private String wpId;
	private WallpaperFromServer server;
	/**
	 * Taken from the fetched wallpaper in start(); the preview click reads it, so it is still null
	 * until loading has succeeded.
	 */
	private List<WpLoadBut> butList;

	Dialog dialogHint;
	Dialog dialogLoad;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; the worker thread
	 * only sends it messages.
	 */
	private Handler handler =new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				start();
				break;
			case 1:
				showHintMsg();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TextView loadText =null;;
	ImageView loadingImage =null;
	AnimationDrawable anim =null;

	TextView hintText =null;
	String hintString =null;
	boolean updateType=false;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wallpaperinfo);
		
		ExitApplication.getInstance().addActivity(this);

		//获取传递参数
		Intent intent=getIntent();
		this.wpId=intent.getStringExtra("wallpaperId");
		String wpTitle=intent.getStringExtra("wallpaperTitle");

		//自定义标题栏显示内容
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wallpapertitleofwindow);
		TextView windowTitle = (TextView) findViewById(R.id.wallpaperofwindow);
		windowTitle.setText(wpTitle);


		this.back=(Button)this.findViewById(R.id.wallpaperinfo_back);
		this.wpImage =(ImageView)this.findViewById(R.id.wallpaperImage);
		this.ratioMsg =(TextView)this.findViewById(R.id.wallpaperinfoMessage);
		this.look=(TextView) this.findViewById(R.id.lookImage);

		
		PhoneInfo phone =new PhoneInfo(this);
		this.server=new WallpaperFromServer(phone);
		//返回
		this.back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//预览
		this.look.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The size list is put into a DataMap named for this activity and LookWallpaper
				// before the preview activity starts.
				DataMap data= new DataMap("StreetWallpaperInfo","LookWallpaper");
				data.putData("butList", butList);
				Intent intent =new Intent();
				intent.setClass(StreetWallpaperInfo.this, LookWallpaper.class);
				startActivity(intent);
			}
		});

		//加载自定义对话框
		showLoadMsg();

	}

	/**
	 * Must run only after wp is set; its only caller is message 0, which is sent only when
	 * getWpById returned a wallpaper.
	 */
	public void start()
	{

		this.wpImage.setImageBitmap(this.wp.getWpImage());
		this.look.setText("预 览");
		this.ratioMsg.setText("请选择您要下载的图片尺寸:");
		this.butListView =(ListView)findViewById(R.id.wallpaperButList);
		this.butList=wp.getWpRatio();

		this.adapter=new WallpaperButListAdapter(this,this.butList);
		this.butListView.setAdapter(this.adapter);
	}
	//加载窗口
	private void showLoadMsg()
	{
		dialogLoad = new Dialog(this,R.style.loaddialog);
		dialogLoad.setContentView(R.layout.wallpaper_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		dialogLoad.setCancelable(true);
		this.loadText = (TextView) dialogLoad.findViewById(R.id.wallpaper_load1);
		this.loadingImage = (ImageView) dialogLoad.findViewById(R.id.wallpaper_load0);
		this.loadingImage.setBackgroundResource(R.anim.loading);
		

		this.anim =(AnimationDrawable) loadingImage.getBackground();
		this.loadText.setText("正在加载,请稍候...");
		this.dialogLoad.show();
		// The 100 ms delay lets the dialog be shown before SplashHandler starts the animation and
		// the fetch.
		handler.postDelayed(new SplashHandler(), 100);
	}

	private void showHintMsg()
	{
		dialogHint = new Dialog(this,R.style.dialog);
		dialogHint.setContentView(R.layout.hint);
		dialogHint.setCanceledOnTouchOutside(false);
		dialogHint.show();
		this.hintText =(TextView) dialogHint.findViewById(R.id.hint_string);
		this.hintText.setText(hintString);
		Button confirm =(Button)dialogHint.findViewById(R.id.hint_confirm);

		confirm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialogHint.dismiss();
			}
		});

	}

	/**
	 * Runs on the UI thread through postDelayed, so the network call is moved to a new thread.
	 */
	class SplashHandler implements Runnable{
		public void run() {
			anim.start();
			new Thread()
			{
				public void run()
				{
					try {
						wp=server.getWpById(wpId);
						if(wp ==null)
						{
							dialogLoad.dismiss();
							// hintString is set before the message is sent so that showHintMsg
							// reads this text; a null result and a thrown exception both end in
							// message 1.
							hintString="获取信息失败!";
							Message message =new Message();
							message.what=1;
							handler.sendMessage(message);
						}
						else
						{
							dialogLoad.dismiss();
							Message message =new Message();
							message.what =0;
							handler.sendMessage(message);
						}
						Thread.currentThread().interrupt();

					} catch (Exception e) {
						if(dialogLoad!=null)
						{
							dialogLoad.dismiss();
						}
						hintString="获取信息失败!";
						Message message =new Message();
						message.what=1;
						handler.sendMessage(message);
					}
				}
			}.start();

		}
	}
}
