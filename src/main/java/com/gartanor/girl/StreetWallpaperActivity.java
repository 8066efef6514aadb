/*
 * Wallpaper list screen that shows the user's points and loads wallpapers from a server page by
 * page. showLoadMsg opens a loading dialog and posts SplashHandler, which fetches the page
 * starting at wpNum on a background thread. The result comes back through handler: code 0 builds
 * the list, 2 appends to it, and 1 shows hintString as an error. Opening a wallpaper needs at
 * least 10 points from AppOffersManager; with fewer, a dialog leads to the offers screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.adapter.WallpaperListAdapter;
import com.gartanor.girl.model.Wallpaper;
import com.gartanor.girl.util.InitCore;
import com.gartanor.girl.util.PhoneInfo;
import com.gartanor.girl.util.WallpaperFromServer;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

public class StreetWallpaperActivity extends Activity{
	private Button back;
	private Button getjifen;
	private TextView nowjifen;
	
	private WallpaperFromServer server;
	/**
	 * Replaced by each fetch, so it holds only the latest page. startWallpaperList wraps it in the
	 * adapter, and loadMoreWallpapers copies its items into the adapter.
	 */
	private List<Wallpaper> wpList = new ArrayList<Wallpaper>();
	/**
	 * Offset passed to getWpList; 0 means the first page, and any other value makes the result an
	 * append.
	 */
	private int wpNum = 0;
	private WallpaperListAdapter adapter;
	private ListView wpListView;
	private View loadMoreView;
	private Button loadMoreButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.wallpapermain); 
		ExitApplication.getInstance().addActivity(this);
		
		// Initialised before getPoints and showAppOffers are used below.
		AppOffersManager.init(this,InitCore.YOUMI_APP_ID,InitCore.YOUMI_APP_KEY,false);
        
		back = (Button)findViewById(R.id.streetwallpaper_back);
		nowjifen = (TextView)findViewById(R.id.streetwallpaper_jifen);
		getjifen = (Button)findViewById(R.id.streetwallpaper_getjifen);
		nowjifen.setText(""+AppOffersManager.getPoints(this));

		PhoneInfo phone = new PhoneInfo(this);
		server  = new WallpaperFromServer(phone);

		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getjifen.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				AppOffersManager.showAppOffers(StreetWallpaperActivity.this);	
			}
			
		});
		
		// The fetch runs 100 ms later and its result is handled through the UI queue after
		// onCreate returns, so the footer and list views found below are ready by then.
		showLoadMsg();
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorewallpapers, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.wploadMoreButton);
		wpListView = (ListView) findViewById(R.id.wallpaperList);
	}
	
	protected void onResume() {
		super.onResume();
		// Refreshes the balance, e.g. after returning from the offers screen.
		nowjifen.setText(""+AppOffersManager.getPoints(this));
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				startWallpaperList();
				break;
			case 1:
				showHintMsg();
				break;
			case 2:
				loadMoreWallpapers();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//开始显示壁纸列表
	public void startWallpaperList(){
		adapter = new WallpaperListAdapter(StreetWallpaperActivity.this, wpList);
		System.out.println(wpList.size()+"==wpList.size()");
		// Removed first so the footer is never added twice when the list is rebuilt.
		wpListView.removeFooterView(loadMoreView);
		// A page of fewer than 10 items is taken as the last one, so e.g. 7 items show no "load
		// more" footer.
		if (wpList.size() >= 10) {
			wpListView.addFooterView(loadMoreView);
			loadMoreView.setPadding(0, 0, 0, 5);
			System.out.println("addloadMoreView");
		}
		loadMoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 设置查看更多按钮的单击事件
				wpNum = adapter.getCount();
				System.out.println("adapter.getCount() -->" + wpNum);
				showLoadMsg();
			}
		});
		wpListView.setAdapter(adapter);
		wpListView.setOnItemClickListener(new WallpaperClickListener());
	}
	
	//加载更多列表
	public void loadMoreWallpapers(){
		// A short later page, e.g. 4 items, removes the footer because nothing more is expected.
		if (wpList.size() < 10) {
			wpListView.removeFooterView(loadMoreView);
		}
		for (int i = 0; i < wpList.size(); i++) {
			adapter.addItem(wpList.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 0 points gives a plain notice, 1 to 9 points a notice whose button opens offers, and 10 or
	 * more opens StreetWallpaperInfo. The details screen gets the id and title read from the
	 * tapped row's TextViews.
	 */
	class WallpaperClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int points = AppOffersManager.getPoints(StreetWallpaperActivity.this);

			if (points == 0) {
				showDailog("你的积分为0，至少需要10积分。",0);
			} else if (points < 10) {
				showDailog("下在壁纸需要10积分，您的积分不够哦，现在就去轻松赚积分！",1);
			} else {
				TextView wallpaperId = (TextView) view
						.findViewById(R.id.wallpaperId);
				TextView wallpaperTitle = (TextView) view
						.findViewById(R.id.wallpaperTitle);
				String wpId = wallpaperId.getText().toString();
				String wpTitle = wallpaperTitle.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("wallpaperId", wpId);
				intent.putExtra("wallpaperTitle", wpTitle);
				intent.setClass(StreetWallpaperActivity.this, StreetWallpaperInfo.class);
				startActivity(intent);
			}
		}
	}
	
	Dialog promptdialog;
	//壁纸获取积分提示窗口
    public void showDailog(String showText,final int type){
    	// A new dialog is built on each call; type 0 makes both buttons just dismiss it, and any
    	// other type relabels the main button to open the offers screen.
    	promptdialog = new Dialog(this,R.style.dialog);
    	promptdialog.setContentView(R.layout.promptdialog);
    	final Button cancelButton =(Button) promptdialog.findViewById(R.id.cancelButton);
    	final TextView message = (TextView) promptdialog.findViewById(R.id.dialogMessage);
    	final Button dialogBut = (Button) promptdialog.findViewById(R.id.dialogButton);
    	
    	message.setText(showText);
    	promptdialog.show();
    	
    	cancelButton.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {
				promptdialog.dismiss();
			}
    	});
    	
    	if(type == 0){
    		dialogBut.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				promptdialog.dismiss();
    			}
    		});
    	}else{
    		dialogBut.setText("获取积分");
    		dialogBut.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				promptdialog.dismiss();
    				AppOffersManager.showAppOffers(StreetWallpaperActivity.this);
    			}
    		});
    	}
    }
    
    Dialog dialogLoad;
	TextView loadText = null;
	ImageView loadingImage = null;
	AnimationDrawable anim = null;
	private void showLoadMsg() {
		// Builds a new dialog on each call; it closes with the back key but not by a touch outside
		// it.
		dialogLoad = new Dialog(this, R.style.loaddialog);
		dialogLoad.setContentView(R.layout.wallpaper_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		dialogLoad.setCancelable(true);
		dialogLoad.show();
		loadText = (TextView) dialogLoad.findViewById(R.id.wallpaper_load1);
		loadingImage = (ImageView) dialogLoad.findViewById(R.id.wallpaper_load0);
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable) loadingImage.getBackground();
		loadText.setText("正在获取列表,请稍候...");
		handler.postDelayed(new SplashHandler(), 100); 
	}


	class SplashHandler implements Runnable {
		public void run() {
			anim.start(); 
			new Thread() {
				public void run() {
					try {
							// This runs off the UI thread, so results go back through handler. It
							// sends 0 to build the list for the first page (wpNum 0) and 2 to
							// append later pages. An empty or null result, or a failure, sends 1
							// with hintString.
							wpList = server.getWpList(wpNum);
							// The loading dialog is dismissed on every path before a result
							// message is sent.
							if(wpList != null && wpList.size() != 0) {
								dialogLoad.dismiss();
								Message msg = new Message();
								if(wpNum == 0){
								   msg.what = 0;
								}else{
									msg.what = 2;
								}
								handler.sendMessage(msg);
							}else{
								dialogLoad.dismiss();
								hintString = "获取列表信息失败!";
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
							Thread.currentThread().interrupt();
						} catch (Exception e) {
						dialogLoad.dismiss();// 结束加载框
						hintString = "获取列表信息失败!";
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	Dialog dialogHint;
	TextView hintText = null;
	/**
	 * Written by the worker thread before it sends message 1, then read by showHintMsg on the UI
	 * thread.
	 */
	String hintString = null;
	boolean updateType = false;

	private void showHintMsg() {
		// Shows hintString in a new dialog each time; the confirm button only dismisses it.
		dialogHint = new Dialog(this, R.style.dialog);
		dialogHint.setContentView(R.layout.hint);
		dialogHint.setCanceledOnTouchOutside(false);
		dialogHint.show();
		hintText = (TextView) dialogHint.findViewById(R.id.hint_string);
		hintText.setText(hintString);
		Button confirm = (Button) dialogHint.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialogHint.dismiss();
			}
		});
	}

}
