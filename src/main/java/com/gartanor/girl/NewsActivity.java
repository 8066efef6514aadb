/*
 * Shows a paged list of news for one category at a time, with four fixed category tabs and a
 * dialog of extra categories. Changing category or asking for more sets newType and loadmoreNum,
 * then calls showLoadMsg, which shows a loading dialog and posts SplashHandler. SplashHandler
 * starts a worker thread that fetches the extra categories on its first run only, then fetches a
 * page of news. The worker writes news or hintString and sends the handler a message: 0 builds a
 * fresh list, 2 appends a page, and 1 shows a hint dialog. Tapping a row opens NewsInformation
 * with that row's id and title.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartanor.android.util.DataMap;
import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.NewFromServer;
import com.gartanor.girl.adapter.NewsListAdapter;
import com.gartanor.girl.model.New;
import com.gartanor.girl.model.NewTypeButton;
import com.gartanor.girl.util.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends Activity{
	
	private Button newButton;
	private TextView newText;
	private Button amusementButton;
	private TextView amusementText;
	private Button fashionButton;
	private TextView fashionText;
	private Button affectionButton;
	private TextView affectionText;
	private Button moreButton;
	private TextView moreText;
	private Button backButton;
	
	private TextView newId;
	private TextView newTitle;
	
	private ListView newlist;
	private NewFromServer server; // 实例NewFromServer服务对象
	
	/**
	 * Rows for the extra-categories dialog. moreButtonList rebuilds this list on every call, one
	 * map per entry of moreButList.
	 */
	private List<Map<String, Object>> list = null;
	/**
	 * Latest page returned by server.getNews. It is assigned on the worker thread and read by
	 * startNewList or loadmorenews only after the matching handler message arrives.
	 */
	private List<New> news = null;
	/**
	 * onCreate replaces this with the list read from DataMap. Indexes 0 to 3 feed the four tabs,
	 * and index 4 is moved into moreButList by the first worker run.
	 */
	private List<NewTypeButton> butList = new ArrayList<NewTypeButton>();
	
	private String newType;//getNews的第一个参数
	/**
	 * Zero means a fresh list, and the worker then sends message 0. Any other value is the number
	 * of rows already shown, and the worker then sends message 2 to append. Example: after a first
	 * page of 10 rows, the load-more button sets this to 10.
	 */
	private int loadmoreNum;//getNews的第二个参数
	private View loadMoreView;//加载更多文章
	private Button loadMoreButton;//加载更多文章的按钮
	private NewsListAdapter adapter;
	
	/**
	 * Stays empty until the first worker run fills it, so the more button shows the failure hint
	 * until then.
	 */
	private List<NewTypeButton> moreButList = new ArrayList<NewTypeButton>();
	private NewFromServer newServer = null; // 实例NewFromServer服务对象
	/**
	 * Set after the extra categories are fetched, so later loads skip that request and do not
	 * append index 4 a second time.
	 */
	private boolean getOneMoreType = false;
	
	
	//设置handler消息处理
	private Handler handler = new Handler(){
		@SuppressWarnings("incomplete-switch")
		public void handleMessage(Message msg) {
			// Message codes come from the worker thread and from the failure branches in onCreate
			// and the click listeners. Before sending code 1, the sender always sets hintString.
			switch (msg.what) {
				case 0:
						//总控件---新闻列表
						startNewList();
					break;
					
				case 1:
						//总控件---提示信息, not on a screen already left
						if(!isFinishing()){
							showHintMsg();
						}
					break;
				case 2:
						//加载更多文章列表
						loadmorenews();
					break;
				
			}
			super.handleMessage(msg);
		}
	};
	
	//初始化加载框参数
	Dialog dialogLoad = null;
	TextView loadText = null;
	ImageView loadingImage = null;
	AnimationDrawable anim = null;
	
	//初始化提示框参数
	Dialog dialogHint;
	TextView hintText = null;
	String hintString = null;
	boolean updateType = false;
	
	//更多分类对话框
	Dialog moreType;

	/**
	 * Sets fullscreen and no title before setContentView, because Android requires window features
	 * to be requested before content is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsmain);	
		
		//添加退出方法
		ExitApplication.getInstance().addActivity(this);
		
		newButton = (Button)findViewById(R.id.newlist_new);
		newText = (TextView)findViewById(R.id.newText);
		amusementButton = (Button)findViewById(R.id.newlist_amusement);
		amusementText = (TextView)findViewById(R.id.amusementText);
		fashionButton = (Button)findViewById(R.id.newlist_fashion);
		fashionText = (TextView)findViewById(R.id.fashionText);
		affectionButton = (Button)findViewById(R.id.newlist_affection);
		affectionText = (TextView)findViewById(R.id.affectionText);
		moreButton = (Button)findViewById(R.id.newlist_more);
		moreText = (TextView)findViewById(R.id.moreText);
		backButton = (Button)findViewById(R.id.newlist_back);
		
		newText.setBackgroundColor(Color.rgb(177, 250, 246));
		amusementText.setBackgroundColor(Color.WHITE);
		fashionText.setBackgroundColor(Color.WHITE);
		affectionText.setBackgroundColor(Color.WHITE);
		moreText.setBackgroundColor(Color.WHITE);
		
		PhoneInfo phone= new PhoneInfo(this);
		server = new NewFromServer(phone);
		newServer = new NewFromServer(phone);
		
		DataMap dm = new DataMap("MainActivity", "NewsActivity");
		@SuppressWarnings("unchecked")
		List<NewTypeButton> butList2 = (List<NewTypeButton>)dm.getData("newTypeButList");
		butList = butList2 ;
		// Reads indexes 0 to 3 of butList, so the list needs at least four entries here. It then
		// starts the first load of tab 0 at offset 0.
		if(butList != null && butList.size()!=0){
			newText.setText(butList.get(0).getNewTypeName());
			amusementText.setText(butList.get(1).getNewTypeName());
			fashionText.setText(butList.get(2).getNewTypeName());
			affectionText.setText(butList.get(3).getNewTypeName());
			
			newType = butList.get(0).getNewTypeId();
			loadmoreNum = 0;
			showLoadMsg();//加载框
		}else{
			// With no category list, the hint goes through the handler as message 1 rather than
			// being shown directly.
			hintString = "网络连接失败!";
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
		
		// Each of the four tab listeners highlights its own label and whites out the rest. It then
		// picks the category at its fixed index, resets the offset to 0 and reloads. With no
		// category list it shows the hint instead.
		newButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newText.setBackgroundColor(Color.rgb(177, 250, 246));
				amusementText.setBackgroundColor(Color.WHITE);
				fashionText.setBackgroundColor(Color.WHITE);
				affectionText.setBackgroundColor(Color.WHITE);
				moreText.setBackgroundColor(Color.WHITE);
				if(butList == null || butList.size()==0){
					hintString = "网络连接失败!";
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}else{
					newType = butList.get(0).getNewTypeId();
					loadmoreNum = 0;
					showLoadMsg();//加载框
				}
			}
		});
		
		
		amusementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newText.setBackgroundColor(Color.WHITE);
				amusementText.setBackgroundColor(Color.rgb(177, 250, 246));
				fashionText.setBackgroundColor(Color.WHITE);
				affectionText.setBackgroundColor(Color.WHITE);
				moreText.setBackgroundColor(Color.WHITE);
				if(butList == null || butList.size()==0){
					hintString = "网络连接失败!";
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}else{
					newType = butList.get(1).getNewTypeId();
					loadmoreNum = 0;
					showLoadMsg();//加载框
				}
			}
		});
		fashionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newText.setBackgroundColor(Color.WHITE);
				amusementText.setBackgroundColor(Color.WHITE);
				fashionText.setBackgroundColor(Color.rgb(177, 250, 246));
				affectionText.setBackgroundColor(Color.WHITE);
				moreText.setBackgroundColor(Color.WHITE);
				if(butList == null || butList.size()==0){
					hintString = "网络连接失败!";
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}else{
					newType = butList.get(2).getNewTypeId();
					loadmoreNum = 0;
					showLoadMsg();//加载框
				}
			}
		});
		affectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newText.setBackgroundColor(Color.WHITE);
				amusementText.setBackgroundColor(Color.WHITE);
				fashionText.setBackgroundColor(Color.WHITE);
				affectionText.setBackgroundColor(Color.rgb(177, 250, 246));
				moreText.setBackgroundColor(Color.WHITE);
				if(butList == null || butList.size()==0){
					hintString = "网络连接失败!";
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}else{
					newType = butList.get(3).getNewTypeId();
					loadmoreNum = 0;
					showLoadMsg();//加载框
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newText.setBackgroundColor(Color.WHITE);
				amusementText.setBackgroundColor(Color.WHITE);
				fashionText.setBackgroundColor(Color.WHITE);
				affectionText.setBackgroundColor(Color.WHITE);
				moreText.setBackgroundColor(Color.rgb(177, 250, 246));
				// moreButList is filled only by a worker run that has already finished, so a tap
				// before then shows the failure hint.
				if(moreButList.size()==0){
					hintString = "网络连接失败!";
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}else{
					moreButtonList();//更多分类列表
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The footer is inflated once and reused. startNewList removes it before it may add it
		// back, so the list never holds it twice.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
		
		newlist = (ListView)findViewById(R.id.newlist);
	}
	
	/**
	 * Replaces the adapter with one over the current page. The load-more footer is shown only when
	 * the page has 10 or more items. Example: 10 items adds the footer, and 7 items leaves it off.
	 * The footer is added before setAdapter, which older ListView versions require.
	 */
	public void startNewList(){
		adapter = new NewsListAdapter(NewsActivity.this,news);
		System.out.println(news.size()+"==news.size()");
		newlist.removeFooterView(loadMoreView);
		if(news.size() >= 10 ){
			newlist.addFooterView(loadMoreView);//加载更多文章
			loadMoreView.setPadding(0, 0, 0, 5);
			System.out.println("addloadMoreView");
		}
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next request starts after the rows already in the adapter. Example: 10 rows
				// gives offset 10, so the worker appends through message 2.
				loadmoreNum = adapter.getCount();
				System.out.println("adapter.getCount() -->"+loadmoreNum);
				
				showLoadMsg();//加载框
			}
		});
		newlist.setAdapter(adapter);
		newlist.setOnItemClickListener(new myListener());
	}
	
	
	/**
	 * Appends the fetched page to the existing adapter instead of replacing it. A page under 10
	 * items removes the footer. Example: offset 10 with 4 items returned leaves 14 rows and no
	 * footer.
	 */
	public void loadmorenews(){
		if(news.size() < 10){
			newlist.removeFooterView(loadMoreView);
		}
		for(int i=0;i<news.size();i++){
			adapter.addItem(news.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * A new loading dialog is built only when none is showing, so repeated taps reuse the visible
	 * one. The text and animation are then reset on whichever dialog is current.
	 */
	private void showLoadMsg() {
		if( dialogLoad == null || !dialogLoad.isShowing()){
			dialogLoad = new Dialog(this, R.style.loaddialog);		
			dialogLoad.setContentView(R.layout.new_load);
			dialogLoad.setCanceledOnTouchOutside(false);
			dialogLoad.setCancelable(true);
			dialogLoad.show();
		}
		loadText = (TextView)dialogLoad.findViewById(R.id.new_load1);
		loadingImage = (ImageView)dialogLoad.findViewById(R.id.new_load0);
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable)loadingImage.getBackground();
		loadText.setText("正在获取列表,请稍候...");
		
		// The fetch begins 100 ms later. SplashHandler runs on the handler's thread, starts the
		// animation there, and then hands the network work to a new thread.
		handler.postDelayed(new SplashHandler(), 100);
	}
	class SplashHandler implements Runnable {
		public void run() {
			anim.start();
			
				new Thread(){
					public void run() {
						try {
							if(getOneMoreType==false){
								//只获取一次
								moreButList = newServer.getMoreTypeButton();
								moreButList.add(butList.get(4));//添加最后一个按钮到更多对应的分类列表里
								getOneMoreType =true;
							}
							news = server.getNews(newType,loadmoreNum);//获取News
							// A null or empty page counts as failure. The dialog is closed and
							// message 1 shows the hint.
							if(null == news || (news != null && news.size() == 0)){
								dialogLoad.dismiss();
								hintString = "获取列表信息失败!";
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}else{
								// On success the worker waits 3000 ms before closing the dialog.
								// It then chooses a fresh list (0) or an append (2) by the offset.
								Thread.sleep(3000);
								dialogLoad.dismiss();
								Message message = new Message();
								if(loadmoreNum == 0){
									message.what = 0;
								}else{
									message.what = 2;
								}
								handler.sendMessage(message);
								
							}
							Thread.currentThread().interrupt(); //中断当前线程
						} catch (Exception e) {
							dialogLoad.dismiss();
							hintString = "获取列表信息失败!";
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}.start();
		}
	};
	/**
	 * Shows a new dialog listing moreButList. Each row binds newTypeButId and newTypeButName to
	 * two TextViews of the row layout. Picking a row loads that category from offset 0 and closes
	 * the dialog.
	 */
	public void moreButtonList(){
		moreType = new Dialog(this,R.style.dialog);
		moreType.setContentView(R.layout.morenewslist);
		ListView moreTypeButlist = (ListView)moreType.findViewById(R.id.morelist);
		Button but = (Button)moreType.findViewById(R.id.moretypecancel);
		
		list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < moreButList.size(); i++) {
			NewTypeButton moreNewType = moreButList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("newTypeButId", moreNewType.getNewTypeId());
			map.put("newTypeButName", moreNewType.getNewTypeName());
			list.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(NewsActivity.this,
				list,
				R.layout.morenewtypebut,
				new String[]{"newTypeButId","newTypeButName"},
				new int[]{R.id.newTypeButId,R.id.newTypeButName});
		
		moreTypeButlist.setAdapter(simpleAdapter);
		moreType.show();
		
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreType.dismiss();
			}
		});
		moreTypeButlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The category id is read back from the row's own TextView, not from list. This
				// works because the adapter binds the id into that view.
				TextView newTypeButId = (TextView)view.findViewById(R.id.newTypeButId);
				newType = newTypeButId.getText().toString();
				loadmoreNum = 0;
				
				showLoadMsg();//加载框
				moreType.dismiss();
			}
		});
	}
	
	/**
	 * Builds a new hint dialog on each call, showing whatever hintString holds when the message is
	 * handled. Confirm closes it.
	 */
	private void showHintMsg() {
		dialogHint = new Dialog(this,R.style.dialog);
		dialogHint.setContentView(R.layout.hint);
		dialogHint.setCanceledOnTouchOutside(false);
		dialogHint.show();
		hintText =(TextView)dialogHint.findViewById(R.id.hint_string);
		hintText.setText(hintString);
		Button confirm = (Button)dialogHint.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHint.dismiss();
			}
		});
	}
	
	/**
	 * Opens an article from a tapped row. It reads the id and title from the row's TextViews and
	 * passes them as the extras newsId and newsTitle, the same keys NewsInformation reads in
	 * onCreate.
	 */
	class myListener implements AdapterView.OnItemClickListener {		
	
	
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			newId = (TextView)view.findViewById(R.id.newId);
			newTitle = (TextView)view.findViewById(R.id.newstitle);
			String newsId = newId.getText().toString();
			String newsTitle = newTitle.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("newsId", newsId);
			intent.putExtra("newsTitle",newsTitle);
			intent.setClass(NewsActivity.this, NewsInformation.class);
			startActivity(intent);
		}
	}
	
	
}
