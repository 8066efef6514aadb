/*
 * Shows one button per wallpaper resolution and downloads the chosen wallpaper when the user holds
 * at least 10 offer-wall points. A tap stores the file name and URL in fields and opens a loading
 * dialog. A posted SplashHandler then starts a worker thread that runs HttpDownload.downFile and
 * stores its result in status. The worker messages the handler, which shows a hint dialog on
 * failure or calls loadMsg, which reports an existing file or, on success, deducts 10 points and
 * opens SettingWallpaper. A second tap before a download ends overwrites the shared name, URL and
 * status.
 */
package com.gartanor.girl.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartanor.android.util.HttpDownload;
import com.gartanor.girl.R;
import com.gartanor.girl.SettingWallpaper;
import com.gartanor.girl.model.WpLoadBut;

import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

public class WallpaperButListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WpLoadBut> items;
	private Context context;
	Dialog dialogLoad,dialogHint,promptdialog;
	private WpLoadBut wpBut;
	private int status=SplashHandler.FAILURE;
	private String strURL,wpname;
	private String widthPx,heightPx;
	/**
	 * Created without a Looper argument, it handles messages on the thread that built the adapter.
	 * GO_MAIN and SUCCESS are both 0, and SHOW_HINT and EXIST are both 1, so the message codes
	 * handled here and the status codes read in loadMsg are separate sets that share values.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case SplashHandler.GO_MAIN:
				loadMsg();
				break;
			case SplashHandler.SHOW_HINT:
				showHintMsg();
				break;		    	
		    }
		    super.handleMessage(msg);
		}
	};
	public WallpaperButListAdapter(Context context, List<WpLoadBut> items) {
		this.items = items;
		this.context = context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screen size is kept as strings so getView can compare it directly with the two halves of
		// a title.
		DisplayMetrics dm=this.context.getResources().getDisplayMetrics();
		widthPx=""+dm.widthPixels;
		heightPx=""+dm.heightPixels;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.wallpaperbutlist, null);
		}
		Button but = (Button) view.findViewById(R.id.wallpaperButRatio);

		wpBut =  items.get(position);
		// Titles must read width/height, or wpRatio[1] throws. On a 480x800 screen, 480/800 gets
		// the recommended suffix and 720/1280 does not.
		String[] wpRatio=wpBut.getTitle().split("/");
		if(wpRatio[0].equals(widthPx)&&wpRatio[1].equals(heightPx))
			but.setText(wpBut.getTitle()+"(推荐)");
		else
			but.setText(wpBut.getTitle());
		// A fresh listener on each bind captures this row's position, so a recycled button acts on
		// the row it now shows.
		but.setOnClickListener(new RatioClickListener(position));
		return view;
	}
	public void loadMsg()
	{
		// Runs only after a GO_MAIN message, which the worker sends for any result other than
		// FAILURE.
		if(status==SplashHandler.EXIST)
		{
			Toast.makeText(context, wpname+"已存在!", 3000).show();
		}
		else if(status==SplashHandler.SUCCESS)
		{	

			// Points are spent only when a new file was saved; an existing file costs nothing.
			AppOffersManager.spendPoints(context, 10);
			Toast.makeText(context, "下载成功,"+wpname+"已存入sdcard/Women/wallpaper目录下。", 6000).show();
				Intent intent = new Intent();
				intent.putExtra("setWpName", wpname);
				intent.setClass(context, SettingWallpaper.class);
				context.startActivity(intent);
		}
		else
		{
			Toast.makeText(context, ("下载失败!"), 3000).show();
		}
	}
    //进度条
 	TextView loadText = null;
 	ImageView loadingImage = null;
 	AnimationDrawable anim = null;
 	private void showLoadMsg()
 	{
 	    dialogLoad = new Dialog(context, R.style.loaddialog);
 	    dialogLoad.setContentView(R.layout.wallpaper_load);
 	    dialogLoad.setCanceledOnTouchOutside(false);
 	    // Back and outside taps can't close the loading dialog, so it stays until the worker
 	    // dismisses it.
 	    dialogLoad.setCancelable(false);
 	    dialogLoad.show();
 	    
 	    loadText = (TextView) dialogLoad.findViewById(R.id.wallpaper_load1);
 	    loadingImage = (ImageView) dialogLoad.findViewById(R.id.wallpaper_load0);
 	    loadingImage.setBackgroundResource(R.anim.loading);
 	    anim = (AnimationDrawable) loadingImage.getBackground();

 	    loadText.setText("正在下载,请稍候...");

 	    // The delayed post starts the animation and the download after the dialog has been shown.
 	    handler.postDelayed(new SplashHandler(),100);

 	}
 	String hintString=null;
 	TextView hintText = null;
 	boolean updateType=false;
	public class RatioClickListener implements View.OnClickListener {
		private int position;

		public RatioClickListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			// Points are checked before any network work. With fewer than 10, the prompt offers a
			// way to earn them instead.
			if(AppOffersManager.getPoints(context)<10)
			{
				showDailog("下在壁纸需要10积分，您的积分不够哦，现在就去轻松赚积分！");
			}
			else
			{
				wpname=items.get(position).getWpName();
				// The same name builds the URL, as base_url/images/wallpaper/name, and is passed
				// to downFile as the saved file's name.
				strURL=com.gartanor.girl.Setting.base_url+"/images/wallpaper/"+wpname;
				showLoadMsg();
			}
		}
	}
 	class SplashHandler implements Runnable{
 	    public static final int GO_MAIN = 0;
 	    public static final int SHOW_HINT = 0x01; 	    
 	    public static final int FAILURE = 2;
 	    public static final int EXIST = 1;
 	    public static final int SUCCESS = 0; 	    
 		/**
 		 * Starts the animation on the handler's thread, then moves the blocking download to a new
 		 * thread.
 		 */
 		public void run()
 		{
 			anim.start();
 			new Thread(){
 			    public void run(){
 				 try{
 				 HttpDownload httpDownload=new HttpDownload();
 				 status=httpDownload.downFile(strURL ,"/Women/wallpaper",wpname);
 					if(status==FAILURE)
 					{
 						dialogLoad.dismiss();
 						// The hint text is set before the message is sent, so showHintMsg finds it
 						// ready.
 						hintString="下载失败!";
 						Message msg = new Message();
 						msg.what = SplashHandler.SHOW_HINT;
 						handler.sendMessage(msg);
 					}
 					else
 					{
 						dialogLoad.dismiss();
 				    	Message msg = new Message();
 				    	msg.what = SplashHandler.GO_MAIN;
 				    	handler.sendMessage(msg);   				
 					}
 				Thread.currentThread().interrupt();
 				} catch (Exception e) {
 					dialogHint.dismiss();
 				}
 				    
 			    }
 		    }.start();
 		    
 		}
 	}
 	private void showHintMsg()
 	{
 	    dialogHint = new Dialog(context, R.style.dialog);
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
 	/**
 	 * Cancel only closes the prompt; the other button closes it and opens the offer wall.
 	 */
 	public void showDailog(String showText)
 	{
 		promptdialog = new Dialog(context, R.style.dialog);
 	    promptdialog.setContentView(R.layout.promptdialog);
     	Button cancelButton=(Button) promptdialog.findViewById(R.id.cancelButton);
     	TextView message=(TextView) promptdialog.findViewById(R.id.dialogMessage);
     	Button dialogBut=(Button) promptdialog.findViewById(R.id.dialogButton);
 		message.setText(showText);      
 		promptdialog.show();
 		cancelButton.setOnClickListener(new View.OnClickListener() {
             
             @Override
             public void onClick(View v) {
            	 promptdialog.dismiss();
             }
            });
 		dialogBut.setText("获取积分");
 		dialogBut.setOnClickListener(new View.OnClickListener() {
             
             @Override
             public void onClick(View v) {
            	 promptdialog.dismiss();
            	 AppOffersManager.showAppOffers(context);
             }
            });
 	}

}
