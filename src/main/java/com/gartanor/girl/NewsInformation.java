/*
 * Shows one news article in a WebView, titled with the title passed in the Intent. onCreate reads
 * the newsId and newsTitle extras, sets the custom title bar and calls showLoadMsg. showLoadMsg
 * shows a loading dialog and posts SplashHandler after 100 ms. That starts the animation and a
 * thread that sends message 0, or 1 when the WebView is missing. Message 0 builds the article URL
 * from the app key and newsId and loads it. onPageFinished then closes the loading dialog.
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.util.PhoneInfo;

public class NewsInformation extends Activity {

	private WebView newInformation;
	private Button back;
	/**
	 * Base page address. The handler appends the query string once, on the first message 0.
	 */
	private String url = Setting.base_url + "/android_article.php";
	private String newsId;
	private String newsTitle;
	private boolean urlLoaded = false;
	
	// 设置handler消息处理
	private Handler handler = new Handler() {
		@SuppressWarnings("incomplete-switch")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// urlLoaded makes the query be appended and the page loaded only once. A second what 0
				// would otherwise append another query. Example: base + "?app_id=K&id=5".
				if (urlLoaded == false) {
					PhoneInfo phone = new PhoneInfo(NewsInformation.this);
					newInformation.getSettings().setJavaScriptEnabled(true);
					String apiKey = phone.getApkKey();
					url+="?app_id="+apiKey+"&id="+newsId;
					newInformation.loadUrl(url);

					urlLoaded = true;
				}
				break;
			case 1:
				/* 总控件---提示信息 */
				showHintMsg();
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 初始化加载框参数
	Dialog dialogLoad;
	Dialog dialogHint;
	TextView loadText = null;
	ImageView loadingImage = null;
	AnimationDrawable anim = null;
	TextView hintText = null;
	String hintString = null;
	boolean updateType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The custom title is requested before setContentView, and its layout is applied after it,
		// at setFeatureInt, as Android requires for FEATURE_CUSTOM_TITLE.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.newsinformation);
		
		ExitApplication.getInstance().addActivity(this);
		
		back = (Button) findViewById(R.id.newinfo_back);
		newInformation = (WebView) findViewById(R.id.newinfomation);
		WebSettings setting = newInformation.getSettings();
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);

		Intent intent = getIntent();
		newsId = intent.getStringExtra("newsId");
		newsTitle = intent.getStringExtra("newsTitle");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.newtitleofwindow);
		TextView newTitleOfWindow = (TextView) findViewById(R.id.newofwindow);
		newTitleOfWindow.setText(newsTitle);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsInformation.this.finish();
			}
		});
		showLoadMsg();
		
		// Closes the loading dialog once the WebView reports that the page has finished.
		newInformation.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialogLoad.dismiss();
			}
		});
	}

	/**
	 * Always creates a new loading dialog. dialogLoad then refers to it, and onPageFinished
	 * dismisses that one.
	 */
	private void showLoadMsg() {
		dialogLoad = new Dialog(this, R.style.loaddialog);
		dialogLoad.setContentView(R.layout.new_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		dialogLoad.setCancelable(true);
		dialogLoad.show();

		loadText = (TextView) dialogLoad.findViewById(R.id.new_load1);
		loadingImage = (ImageView) dialogLoad.findViewById(R.id.new_load0);
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable) loadingImage.getBackground();
		loadText.setText("正在加载,请稍候...");

		handler.postDelayed(new SplashHandler(), 100);
	}

	class SplashHandler implements Runnable {
		public void run() {
			anim.start();

			new Thread() {
				public void run() {
					try {
						// A missing WebView sends hint code 1 with hintString set. Otherwise code
						// 0 makes the handler load the page on the main thread.
						if (newInformation == null) {
							dialogLoad.dismiss();
							hintString = "加载失败!";
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						}
						Thread.currentThread().interrupt(); // 中断当前线程
					} catch (Exception e) {
						dialogHint.dismiss();
					}
				}
			}.start();
		}
	};

	/**
	 * Builds a new hint dialog showing the current hintString. Confirm closes it.
	 */
	private void showHintMsg() {
		dialogHint = new Dialog(this, R.style.dialog);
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
}
