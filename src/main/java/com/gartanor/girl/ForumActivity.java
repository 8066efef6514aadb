/*
 * Runs a forum client on one Android screen that swaps among three layouts: a paged post list, a
 * publish form, and a post view with its replies. No click fetches directly. Clicks set loadState
 * and send FORUM_LOAD to the main-thread handler, whose loading dialog posts one of four Runnables
 * that call ForumHandler on a new thread. Each worker stores its result in shared fields such as
 * forumList, mainItem and revertList, then sends a message back to redraw a screen or show a hint.
 * At start a nickname dialog appears over an empty list, and its confirm leads to the first fetch.
 * The state field records which layout is showing so finish() can return to the list instead of
 * closing.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.ForumHandler;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.ForumList;
import com.gartanor.girl.model.ForumListItem;
import com.gartanor.girl.model.UserSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumActivity extends Activity
{
	private ForumActivity                              self                = null;

	/**
	 * Nickname holder loaded in onCreate through UserLogHandler. Its name goes out with every post
	 * and reply, and publishing is refused while it is empty.
	 */
	private UserSetting                                user_setting;
	/**
	 * Nickname input inside the dialog view, pre-filled with the saved name and read again when
	 * the dialog is confirmed.
	 */
	private EditText                                   name;
	private AlertDialog                                nameDialog;
	private View                                       view;

	/**
	 * Message codes for the handler. FORUM_LIST, FORUM_PUBLISH and FORUM_BROWSE also serve as
	 * values of state.
	 */
	public final int                                   FORUM_LOAD          = 0;
	public final int                                   FORUM_LIST          = 1;
	public final int                                   FORUM_PUBLISH       = 2;
	public final int                                   FORUM_BROWSE        = 3;
	public final int                                   FORUM_HINT          = 4;

	/**
	 * Which layout is showing. It is set at the end of StartList, StartPublish and StartBrowse and
	 * read by finish().
	 */
	private int                                        state               = FORUM_LIST;

	/**
	 * Job codes read only by showLoadMsg, which maps LOAD_LIST, LOAD_PUBLISH, LOAD_BROWSE and
	 * LOAD_REVERT to SplashHandler, PublishHandler, BrowseHandler and RevertHandler in that order.
	 */
	public final int                                   LOAD_LIST           = 0;
	public final int                                   LOAD_PUBLISH        = 1;
	public final int                                   LOAD_BROWSE         = 2;
	public final int                                   LOAD_REVERT         = 3;

	/**
	 * Workers change it too: PublishHandler sets LOAD_LIST and RevertHandler sets LOAD_BROWSE
	 * before chaining another FORUM_LOAD.
	 */
	private int                                        loadState           = LOAD_LIST;
	// 控件
	// 列表控件

	private List<Map<String, Object>>                  list;

	/**
	 * Rebuilt over a fresh row list on each StartList, so a redraw shows the rows of the forumList
	 * cached at that moment.
	 */
	private SimpleAdapter                              adapter;
	private ListView                                   listview;

	/**
	 * Count fetched by ForumHandler.getMyCountDat after a successful list fetch and shown as the
	 * reply count on the list screen.
	 */
	private int                                        myCount             = 0;
	/**
	 * Zero-based page index sent to getForumListDat. The screen shows page + 1, so index 0 appears
	 * as page 1.
	 */
	private int                                        page                = 0;
	/**
	 * Page count from forumList.GetCountPage(), updated only inside getData. It stays 0 until the
	 * first list arrives, so before that the jump and next-page checks reject every page.
	 */
	private int                                        pagetotal           = 0;
	private final int                                  ONEPAGENUM          = 10;
	/**
	 * List category sent with each list fetch. The new, hot and my buttons switch it, and
	 * StartList highlights the matching button.
	 */
	private String                                     type                = ForumList.TYPE_NEW;

	private TextView                                   currentPageText     = null;
	private TextView                                   myCountText         = null;

	private Button                                     upPageButton        = null;
	private Button                                     downPageButton      = null;
	private Button                                     backButton          = null;
	private EditText                                   jumpEdit;
	private Button                                     confirmButton;

	private Button                                     newButton;
	private Button                                     hotButton;
	private Button                                     myButton;

	private Button                                     publishButton;

	/**
	 * Row position of the last tapped post. BrowseHandler and RevertHandler use it to index
	 * forumList.GetList() for the post id.
	 */
	private int                                        selectIndex         = 0;
	/**
	 * Last list fetched successfully. It is null until then, in which case getData yields no rows.
	 */
	private ForumList                                  forumList;

	// 发帖页面的各个控件
	Button                                             pubBackButton       = null;
	Button                                             pubConfirmButton    = null;

	TextView                                           pubDateText;
	EditText                                           pubTitleEdit;
	EditText                                           pubContentEdit;

	/**
	 * Post shown in the browse view. It keeps its old value when a later detail fetch returns
	 * null.
	 */
	private ForumListItem                              mainItem            = null;
	/**
	 * Replies of that post, which getBrowseData turns into floors after the post itself.
	 */
	private ArrayList<ForumListItem>                   revertList          = null;

	private SimpleAdapter                              browseAdapter;
	private List<Map<String, Object>>                  browseList;
	private ListView                                   browseListview;

	// 内容页的各个控件
	private TextView                                   broTitleText        = null;
	private TextView                                   broPostionText      = null;

	private EditText                                   revertEdit          = null;

	private Button                                     broBackButton       = null;
	private Button                                     broPublishButton    = null;
	private Button                                     broRevertButton     = null;

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Worker threads
	 * post here instead of touching views.
	 */
	private Handler                                    handler             = new Handler()
	                                                                       {
		// Each Start method calls setContentView with its own layout and binds every view field it
		// uses again, so switching screens drops the old views and listeners.
		public void handleMessage ( Message message )
		{
			switch ( message.what )
			{

				// Only opens the loading dialog. Which job runs depends on loadState, so senders
				// must set loadState before sending FORUM_LOAD.
				case FORUM_LOAD:
				{

					showLoadMsg();
					break;
				}
				case FORUM_LIST:
				{
					StartList();
					break;

				}
				case FORUM_PUBLISH:
				{
					StartPublish();

					break;
				}

				case FORUM_BROWSE:
				{
					StartBrowse();

					break;
				}
				case FORUM_HINT:
				{
					// A screen already left shows no hint.
					if ( !isFinishing() )
					{
						showHintMsg();
					}
					break;
				}
			}
			super.handleMessage(message);
		}
	};

	TextView                                           hintText            = null;

	/**
	 * Text for the next hint dialog. showHintMsg reads it only when FORUM_HINT is handled, so it
	 * must be set before sending, and a later write before handling replaces it.
	 */
	String                                             hintString          = null;
	boolean                                            updateType          = false;

	/**
	 * Loading dialog of the current job. showLoadMsg replaces it each time, and the worker
	 * Runnables dismiss whichever dialog the field holds when they finish.
	 */
	Dialog                                             dialogLoad;
	TextView                                           loadText            = null;
	ImageView                                          loadingImage        = null;
	AnimationDrawable                                  anim                = null;

	/**
	 * Screen size in pixels, read in StartList to pick the tab button heights.
	 */
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	/**
	 * Set to 1 only when the screen is exactly 320 by 480 pixels.
	 */
	private int screenType;
	/**
	 * Replaced by each showHintMsg call. The confirm listener dismisses the dialog stored here.
	 */
	Dialog dialogHint;
	private Thread thread;

	/**
	 * Sets up the window, registers with ExitApplication, shows the nickname dialog, then draws
	 * the list screen beneath it.
	 */
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before any setContentView, which first happens inside
		// the StartList call at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		self = this;
		user_setting = UserLogHandler.getUserSettingInstance(this);
		// Inflated without a parent because the AlertDialog takes it as its own content view.
		view = getLayoutInflater().inflate(R.layout.user_name_setting_activity, null);
		name = (EditText) ((RelativeLayout) this.view.findViewById(R.id.userSettingName)).findViewById(R.id.setting_name);
		name.setText(user_setting.getName());
		// The single button is set as the negative button, and show() displays the dialog at once,
		// over the list that StartList draws next.
		nameDialog = new AlertDialog.Builder(this).setView(view).setNegativeButton("确定", new DialogInterface.OnClickListener()
		{

			public void onClick ( DialogInterface dialog, int which )
			{
				setResult(RESULT_OK);
				// An empty name is not saved, so the stored name is left as it was.
				if ( name.getText().toString().length() == 0 )
				{
					hintString = "请输入昵称!";
				}
				else
				{
					user_setting.setName(name.getText().toString());
					UserLogHandler.save_setting(ForumActivity.this, user_setting);
				}
				// FORUM_LOAD opens the loading dialog that fetches the list. An empty name shows the
				// hint first, whose confirm fetches the list.
				loadState = LOAD_LIST;
				Message message = new Message();
				message.what = name.getText().toString().length() == 0 ? FORUM_HINT : FORUM_LOAD;
				handler.sendMessage(message);
				dialog.dismiss();
			}
		}).show();
		// forumList is still null here, so this first draw has no rows and reads page 1 of 0 until
		// a fetch completes.
		StartList();
	}

//论坛的list页面
	private void StartList ()
	{
		// Replaces the whole content view, so every list widget and listener is looked up and
		// bound again on each call.
		this.setContentView(R.layout.forum_list);

		// getData also refreshes pagetotal, so the page text below is built after it.
		list = getData();
		// The key array matches the id array in order, binding each row's title and nickname to
		// the two TextViews of forum_item.
		adapter = new SimpleAdapter(this, list, R.layout.forum_item, new String[] { "forumitem_title", "forumitem_name" }, new int[] { R.id.forumitem_title, R.id.forumitem_name });

		listview = (ListView) findViewById(R.id.forumlist_list);
		listview.setAdapter(adapter);
		
		///////////// 得到屏幕的宽度///////////////////////////////////////////
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// 判断屏幕的宽高，设置屏幕的相关参数
		if(SCREEN_WIDTH == 320 && SCREEN_HEIGHT == 480)
		{
			screenType = 1;	
		}
		
		listview.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
		{
			public void onItemClick ( AdapterView < ? > parent, View v, int position, long id )
			{
				System.out.println("position = " + position);
				System.out.println("you had selected the shwoTies view:" + position);

				// Positions match forumList.GetList() because getData adds one row per item in
				// that order.
				selectIndex = position;

				loadState = LOAD_BROWSE;
				Message message = new Message();
				message.what = FORUM_LOAD;
				handler.sendMessage(message);
			}
		});

		currentPageText = (TextView) findViewById(R.id.forumlist_currentpage);
		// Shows a one-based page: with page index 2 and 5 pages it reads page 3 of 5.
		currentPageText.setText("当前页码" + (page + 1) + "  (总共有" + pagetotal + "页)");

		myCountText = (TextView) findViewById(R.id.forumlist_mycount);
		myCountText.setText("回复数" + myCount);

		upPageButton = (Button) findViewById(R.id.forumlist_uppage);
		upPageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				// Decrements first, then undoes it below. From page 0 the value goes to -1, is
				// reset to 0, and only a hint is shown.
				page--;
				if ( page < 0 )
				{
					page = 0;
					hintString = "已是首页!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}
				else
				{
					loadState = LOAD_LIST;
					Message message = new Message();
					message.what = FORUM_LOAD;
					ForumActivity.this.handler.sendMessage(message);
				}
			}
		});

		downPageButton = (Button) findViewById(R.id.forumlist_downpage);
		downPageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				// Steps past the end and back. With 5 pages and index 4 it becomes 5, then 4 again
				// with the last-page hint. With no pages it goes 0, 1, -1 and is clamped to 0.
				page++;
				if ( page >= pagetotal )
				{
					page = pagetotal - 1;
					if ( page < 0 )
					{
						page = 0;
					}
					hintString = "已是末页!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}
				else
				{
					loadState = LOAD_LIST;
					Message message = new Message();
					message.what = FORUM_LOAD;
					ForumActivity.this.handler.sendMessage(message);
				}
			}
		});

		// 跳颜翻页的控件
		backButton = (Button) findViewById(R.id.forumlist_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				ForumActivity.this.finish();
			}
		});

		jumpEdit = (EditText) findViewById(R.id.forumlist_jumpedit);
		confirmButton = (Button) findViewById(R.id.forumlist_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				if ( jumpEdit.getText().toString() != null && !jumpEdit.getText().toString().equals("") )
				{
					// Input is one-based and valid from 1 to pagetotal. Entering 3 loads page
					// index 2. Input that is no int leaves 0, which shows the same hint.
					int jumppage = 0;
					try
					{
						jumppage = Integer.parseInt(jumpEdit.getText().toString());
					}
					catch ( NumberFormatException e )
					{
					}
					if ( jumppage <= 0 || jumppage > pagetotal )
					{
						hintString = "输入页数有误!";
						Message message = new Message();
						message.what = FORUM_HINT;
						ForumActivity.this.handler.sendMessage(message);
					}
					else
					{
						page = jumppage - 1;

						loadState = LOAD_LIST;
						Message message = new Message();
						message.what = FORUM_LOAD;
						ForumActivity.this.handler.sendMessage(message);
					}
				}
				else
				{
					hintString = "请输入页数!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}

			}
		});

		// 最新，最热，我的
		newButton = (Button) findViewById(R.id.forumlist_new);
		newButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				// Choosing the type already shown gives a hint instead of a fetch. The page index
				// is kept when the type changes.
				if ( type.equals(ForumList.TYPE_NEW) )
				{
					hintString = "已是最新帖列表!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}
				else
				{
					type = ForumList.TYPE_NEW;
					loadState = LOAD_LIST;
					Message message = new Message();
					message.what = FORUM_LOAD;
					ForumActivity.this.handler.sendMessage(message);
				}
			}
		});

		hotButton = (Button) findViewById(R.id.forumlist_hot);
		hotButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				// Same pattern as the new button, for the hot list.
				if ( type.equals(ForumList.TYPE_HOT) )
				{
					hintString = "已是最热帖列表!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}
				else
				{
					type = ForumList.TYPE_HOT;
					loadState = LOAD_LIST;
					Message message = new Message();
					message.what = FORUM_LOAD;
					ForumActivity.this.handler.sendMessage(message);
				}

			}
		});

		myButton = (Button) findViewById(R.id.forumlist_my);
		myButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				// Same pattern again, for the user's own posts.
				if ( type.equals(ForumList.TYPE_MY) )
				{
					hintString = "已是自己帖列表!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
				}
				else
				{
					type = ForumList.TYPE_MY;
					loadState = LOAD_LIST;
					Message message = new Message();
					message.what = FORUM_LOAD;
					ForumActivity.this.handler.sendMessage(message);
				}

			}
		});

		// 发贴的控件
		publishButton = (Button) findViewById(R.id.forumlist_publish);
		publishButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				// Opens the empty publish form without any fetch.
				Message message = new Message();
				message.what = FORUM_PUBLISH;
				ForumActivity.this.handler.sendMessage(message);
			}
		});
		
		// 对最新、最热、我的三个按钮进行控制
		if (SCREEN_HEIGHT == 480 && SCREEN_WIDTH == 320)
		{
			if (type.equals(ForumList.TYPE_NEW) )
			{
				newButton.getLayoutParams().height = 35;				
				newButton.setBackgroundResource(R.drawable.forum_titleback);
				hotButton.getLayoutParams().height = 32;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 32;
				myButton.setBackgroundColor(Color.WHITE);
			}	
			else if(type.equals(ForumList.TYPE_HOT))
			{
				newButton.getLayoutParams().height = 32;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 35;
				hotButton.setBackgroundResource(R.drawable.forum_titleback);
				myButton.getLayoutParams().height = 32;
				myButton.setBackgroundColor(Color.WHITE);
			}
			else if(type.equals(ForumList.TYPE_MY))
			{
				newButton.getLayoutParams().height = 32;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 32;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 35;
				myButton.setBackgroundResource(R.drawable.forum_titleback);
			}		
		}
		else if (SCREEN_HEIGHT == 320 && SCREEN_WIDTH == 240)
		{
			if (type.equals(ForumList.TYPE_NEW) )
			{
				newButton.getLayoutParams().height = 30;				
				newButton.setBackgroundResource(R.drawable.forum_titleback);
				hotButton.getLayoutParams().height = 28;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 28;
				myButton.setBackgroundColor(Color.WHITE);
			}	
			else if(type.equals(ForumList.TYPE_HOT))
			{
				newButton.getLayoutParams().height = 28;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 30;
				hotButton.setBackgroundResource(R.drawable.forum_titleback);
				myButton.getLayoutParams().height = 28;
				myButton.setBackgroundColor(Color.WHITE);
			}
			else if(type.equals(ForumList.TYPE_MY))
			{
				newButton.getLayoutParams().height = 28;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 28;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 30;
				myButton.setBackgroundResource(R.drawable.forum_titleback);
			}
		}
		else
		{
			if (type.equals(ForumList.TYPE_NEW) )
			{
				newButton.getLayoutParams().height = 58;				
				newButton.setBackgroundResource(R.drawable.forum_titleback);
				hotButton.getLayoutParams().height = 50;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 50;
				myButton.setBackgroundColor(Color.WHITE);
			}	
			else if(type.equals(ForumList.TYPE_HOT))
			{
				newButton.getLayoutParams().height = 50;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 58;
				hotButton.setBackgroundResource(R.drawable.forum_titleback);
				myButton.getLayoutParams().height = 50;
				myButton.setBackgroundColor(Color.WHITE);
			}
			else if(type.equals(ForumList.TYPE_MY))
			{
				newButton.getLayoutParams().height = 50;
				newButton.setBackgroundColor(Color.WHITE);
				hotButton.getLayoutParams().height = 50;
				hotButton.setBackgroundColor(Color.WHITE);
				myButton.getLayoutParams().height = 58;
				myButton.setBackgroundResource(R.drawable.forum_titleback);
			}						
		}
		
		// Recorded last, so finish() treats this as the list screen and really closes the
		// activity.
		state = FORUM_LIST;
	}

	/**
	 * Builds one row map per item of the cached forumList and, as a side effect, copies its page
	 * count into pagetotal. With no list it returns an empty list and leaves pagetotal unchanged.
	 */
	private ArrayList<Map<String, Object>> getData ()
	{
		ArrayList<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();

		if ( forumList != null )
		{

			ArrayList<ForumListItem> items = forumList.GetList();
			pagetotal = forumList.GetCountPage();

			for ( int i = 0; i < items.size(); i++ )
			{
				ForumListItem forumitem = items.get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("forumitem_title", forumitem.GetTitle());
				map.put("forumitem_name", forumitem.GetNickName());
				templist.add(map);
			}

		}

		return templist;
	}

	// 进入发帖页面
	void StartPublish ()
	{
		// The layout and its edit fields are created anew, so the form is empty each time it
		// opens.
		this.setContentView(R.layout.forum_publish);

		// 控件
		pubBackButton = (Button) findViewById(R.id.forum_pubback);
		pubBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				Message message = new Message();
				// FORUM_LIST returns to the list drawn from cached data.
				message.what = FORUM_LIST;
				ForumActivity.this.handler.sendMessage(message);

			}

		});

		// Time counts months from zero, hence the + 1, so month index 0 prints as 1. Hour and
		// minute come separately from SimpleDateFormat on the current millis.
		Time t0 = new Time();
		t0.setToNow();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());

		pubDateText = (TextView) findViewById(R.id.forum_pubdate);
		pubDateText.setText("时间: " + t0.year + "年" + (t0.month + 1) + "月" + t0.monthDay + "日" + "  " + formatter.format(curDate));

		pubTitleEdit = (EditText) findViewById(R.id.forum_pubtitle);
		pubContentEdit = (EditText) findViewById(R.id.forum_pubcontent);

		pubConfirmButton = (Button) findViewById(R.id.forum_publishbutton);

		pubConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				// Checks run in the order title, content, nickname, and the first failure shows
				// its hint and stops.
				if ( pubTitleEdit.getText().toString().length() == 0 )
				{
					hintString = "标题不能为空!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
					return;
				}
				if ( pubContentEdit.getText().toString().length() == 0 )
				{
					hintString = "内容不能为空!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
					return;
				}
				if ( user_setting.getName().equals("") )
				{
					hintString = "昵称不能为空,请设置昵称!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
					return;
				}

				// Resets to the first page so the list loaded after a successful post starts
				// there.
				page = 0;
				loadState = LOAD_PUBLISH;
				Message message = new Message();
				message.what = FORUM_LOAD;
				ForumActivity.this.handler.sendMessage(message);
			}
		});

		state = FORUM_PUBLISH;
	}

	// 内容展示页面
	private void StartBrowse ()
	{
		this.setContentView(R.layout.forum_browse);

		browseList = getBrowseData();
		browseAdapter = new SimpleAdapter(this, browseList, R.layout.forum_broitem, new String[] { "forumitem_brocontent", "forumitem_broname" }, new int[] { R.id.forumitem_brocontent, R.id.forumitem_broname });

		browseListview = (ListView) findViewById(R.id.forumbro_content);
		browseListview.setAdapter(browseAdapter);

		broTitleText = (TextView) findViewById(R.id.forumbro_title);
		// mainItem is set by then, since FORUM_BROWSE is only sent by BrowseHandler after it
		// stores the post.
		broTitleText.setText(mainItem.GetTitle());

		broPostionText = (TextView) findViewById(R.id.forumbro_postion);
		broPostionText.setText("姐妹堂----" + mainItem.GetTitle());

		revertEdit = (EditText) findViewById(R.id.forumbro_revert);

		broBackButton = (Button) findViewById(R.id.forumbro_back);
		broBackButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				Message message = new Message();
				message.what = FORUM_LIST;
				ForumActivity.this.handler.sendMessage(message);

			}

		});

		broPublishButton = (Button) findViewById(R.id.forumbro_publish);
		broPublishButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				Message message = new Message();
				// FORUM_PUBLISH opens the publish screen directly from a post.
				message.what = FORUM_PUBLISH;
				ForumActivity.this.handler.sendMessage(message);

			}

		});

		broRevertButton = (Button) findViewById(R.id.forumbro_revertbtn);
		broRevertButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{

				if ( revertEdit.getText().toString().length() == 0 )
				{
					hintString = "内容不能为空!";
					Message message = new Message();
					message.what = FORUM_HINT;
					ForumActivity.this.handler.sendMessage(message);
					return;
				}

				// RevertHandler posts the text to the post at selectIndex and, on success, reloads
				// that post.
				loadState = LOAD_REVERT;
				Message message = new Message();
				message.what = FORUM_LOAD;
				ForumActivity.this.handler.sendMessage(message);
			}
		});

		state = FORUM_BROWSE;
	}

	/**
	 * The post fills floor 1 and reply i fills floor i + 2, so three replies become floors 2, 3
	 * and 4. It returns no rows unless both mainItem and revertList are set.
	 */
	private ArrayList<Map<String, Object>> getBrowseData ()
	{
		ArrayList<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();

		if ( mainItem != null && revertList != null )
		{

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("forumitem_brocontent", mainItem.GetContent());
			map.put("forumitem_broname", "1楼    " + mainItem.GetNickName());
			templist.add(map);

			for ( int i = 0; i < revertList.size(); i++ )
			{

				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("forumitem_brocontent", revertList.get(i).GetContent());
				map1.put("forumitem_broname", (i + 2) + "楼    " + revertList.get(i).GetNickName());
				templist.add(map1);
			}

		}
		return templist;
	}

	// 错误提示
	private void showHintMsg ()
	{
		// Builds a new dialog on every call, showing the text held in hintString.
		dialogHint = new Dialog(this, R.style.dialog);
		dialogHint.setContentView(R.layout.hint);
		// Outside taps are ignored, but back still cancels it, and then no reload follows because
		// only the confirm button sends FORUM_LOAD.
		dialogHint.setCanceledOnTouchOutside(false);
		dialogHint.show();

		hintText = (TextView) dialogHint.findViewById(R.id.hint_string);
		hintText.setText(hintString);

		Button confirm = (Button) dialogHint.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				// Every confirm reloads the list at the current page and type, whatever screen or
				// error produced the hint. From the publish or browse screens this leads back to
				// the list when the fetch succeeds.
				loadState = LOAD_LIST;
				Message message = new Message();
				message.what = FORUM_LOAD;
				ForumActivity.this.handler.sendMessage(message);
				dialogHint.dismiss();
			}
		});
	}

	// 正在加载信息
	private void showLoadMsg ()
	{
		// Opens the loading dialog and schedules the job chosen by loadState 100 ms later on this
		// handler. Each job starts the spinner and then does its network work on a new thread.
		dialogLoad = new Dialog(this, R.style.loaddialog);
		dialogLoad.setContentView(R.layout.forum_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		// Back can close it, but the scheduled job still runs and later dismisses the dialog held
		// in the field.
		dialogLoad.setCancelable(true);
		dialogLoad.show();

		loadText = (TextView) dialogLoad.findViewById(R.id.forum_load1);

		loadingImage = (ImageView) dialogLoad.findViewById(R.id.forum_load0);
		// The loading animation is set as the background so it can be read back as an
		// AnimationDrawable. It is started by the job Runnable, not here.
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable) loadingImage.getBackground();

		if ( loadState == LOAD_LIST )
		{
			loadText.setText("正在获取列表,请稍候...");
			handler.postDelayed(new SplashHandler(), 100);
		}
		else if ( loadState == LOAD_PUBLISH )
		{
			loadText.setText("正在提交信息,请稍候...");
			handler.postDelayed(new PublishHandler(), 100);
		}
		else if ( loadState == LOAD_BROWSE )
		{
			loadText.setText("正在获取列表,请稍候...");
			handler.postDelayed(new BrowseHandler(), 100);
		}
		else if ( loadState == LOAD_REVERT )
		{
			loadText.setText("正在提交信息,请稍候...");
			handler.postDelayed(new RevertHandler(), 100);
		}
	}

	/**
	 * Job for LOAD_LIST: fetches the list for the current page and type and, on success, the
	 * user's count too.
	 */
	class SplashHandler implements Runnable
	{
		public void run ()
		{
			anim.start();

			// The fetch runs off the main thread, and screens change only through the handler
			// messages it sends.
			new Thread()
			{
				public void run ()
				{
					try
					{
						// Runs on the worker thread. A null result shows a hint, and success
						// redraws the list through FORUM_LIST.
						ForumList templist = ForumHandler.getForumListDat(page, type, Setting.udid);
						if ( templist == null )
						{
							dialogLoad.dismiss();
							hintString = "获取列表信息失败!";
							Message message = new Message();
							message.what = FORUM_HINT;
							ForumActivity.this.handler.sendMessage(message);
						}
						else
						{
							// Stored before the count fetch, so if getMyCountDat throws, the new
							// list stays cached although a hint is shown.
							forumList = templist;

							myCount = ForumHandler.getMyCountDat(Setting.udid);

							Log.e("SplashHandler000000", "0000000");
							// Keeps the loading dialog up three more seconds before the list is
							// redrawn.
							Thread.sleep(3000);

							dialogLoad.dismiss();
							Message message = new Message();
							message.what = FORUM_LIST;
							ForumActivity.this.handler.sendMessage(message);
						}
						// 结束掉当前的线程
						Thread.currentThread().interrupt();
					}
					catch ( Exception e )
					{
						dialogLoad.dismiss();
						hintString = "获取列表信息失败!";
						Message message = new Message();
						message.what = FORUM_HINT;
						ForumActivity.this.handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Job for LOAD_PUBLISH: sends the form's content, the nickname and the title with Setting.udid
	 * to ForumHandler.setdatDat.
	 */
	class PublishHandler implements Runnable
	{
		public void run ()
		{
			anim.start();

			new Thread()
			{
				public void run ()
				{
					try
					{
						Boolean flag = ForumHandler.setdatDat(Setting.udid, pubContentEdit.getText().toString(), user_setting.getName(), pubTitleEdit.getText().toString());
						// A true result chains straight into a list fetch, so this dialog closes
						// and a new one opens for the list. A null flag throws on unboxing and
						// ends in the failure hint through the catch.
						if ( flag )
						{
							dialogLoad.dismiss();

							loadState = LOAD_LIST;
							Message message = new Message();
							message.what = FORUM_LOAD;
							ForumActivity.this.handler.sendMessage(message);
						}
						else
						{
							dialogLoad.dismiss();
							hintString = "提交信息失败!";
							Message message = new Message();
							message.what = FORUM_HINT;
							ForumActivity.this.handler.sendMessage(message);
						}
						Thread.currentThread().interrupt();
					}
					catch ( Exception e )
					{
						dialogLoad.dismiss();
						hintString = "提交信息失败!";
						Message message = new Message();
						message.what = FORUM_HINT;
						ForumActivity.this.handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Job for LOAD_BROWSE: makes two fetches, the post details and then its comments, both keyed
	 * by the bbs id of the tapped row.
	 */
	class BrowseHandler implements Runnable
	{
		public void run ()
		{
			anim.start();

			new Thread()
			{
				public void run ()
				{
					try
					{
						ArrayList<ForumListItem> items = forumList.GetList();
						ForumListItem tempItem = ForumHandler.getForumDetailsDat(items.get(selectIndex).GetBbsId());
						// Each null result stops the chain with a hint. A null comment list leaves
						// the new mainItem stored, but the browse screen is not shown.
						if ( tempItem == null )
						{
							dialogLoad.dismiss();
							hintString = "获取信息失败!";
							Message message = new Message();
							message.what = FORUM_HINT;
							ForumActivity.this.handler.sendMessage(message);
							return;
						}
						else
						{
							mainItem = tempItem;
						}

						ArrayList<ForumListItem> tempList = ForumHandler.getForumCommentDat(items.get(selectIndex).GetBbsId());
						if ( tempList == null )
						{
							dialogLoad.dismiss();
							hintString = "获取信息失败!";
							Message message = new Message();
							message.what = FORUM_HINT;
							ForumActivity.this.handler.sendMessage(message);
							return;
						}
						else
						{
							revertList = tempList;
						}

						dialogLoad.dismiss();
						Message message = new Message();
						message.what = FORUM_BROWSE;
						ForumActivity.this.handler.sendMessage(message);

						// 结束掉当前的线程
						Thread.currentThread().interrupt();
					}
					catch ( Exception e )
					{
						// An out-of-range selectIndex or a null forumList also ends here, as the
						// same hint.
						dialogLoad.dismiss();
						hintString = "获取信息失败!";
						Message message = new Message();
						message.what = FORUM_HINT;
						ForumActivity.this.handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Job for LOAD_REVERT: posts the reply text with the nickname to the bbs id of the row at
	 * selectIndex.
	 */
	class RevertHandler implements Runnable
	{
		public void run ()
		{
			anim.start();
			new Thread()
			{
				public void run ()
				{
					try
					{
						ArrayList<ForumListItem> items = forumList.GetList();
						Boolean flag = ForumHandler.setRevertDat(Setting.udid, revertEdit.getText().toString(), user_setting.getName(), items.get(selectIndex).GetBbsId());
						if ( flag )
						{
							dialogLoad.dismiss();

							// On success the post is reloaded through LOAD_BROWSE, so the new
							// reply appears among the floors.
							loadState = LOAD_BROWSE;
							Message message = new Message();
							message.what = FORUM_LOAD;
							ForumActivity.this.handler.sendMessage(message);
						}
						else
						{
							dialogLoad.dismiss();
							hintString = "提交信息失败!";
							Message message = new Message();
							message.what = FORUM_HINT;
							ForumActivity.this.handler.sendMessage(message);
						}
						Thread.currentThread().interrupt();
					}
					catch ( Exception e )
					{
						dialogLoad.dismiss();
						hintString = "提交信息失败!";
						Message message = new Message();
						message.what = FORUM_HINT;
						ForumActivity.this.handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Android's default back handling calls finish(), so both the back key and the list's back
	 * button close the activity only on the list screen. On the publish or browse screen they
	 * return to the list.
	 */
	public void finish ()
	{
		if ( state == FORUM_LIST )
		{
			// 结束
			super.finish();
		}
		else if ( state == FORUM_PUBLISH )
		{
			Message message = new Message();
			message.what = FORUM_LIST;
			// FORUM_LIST redraws the list from the cached forumList without fetching again.
			ForumActivity.this.handler.sendMessage(message);
		}
		else if ( state == FORUM_BROWSE )
		{
			Message message = new Message();
			message.what = FORUM_LIST;
			ForumActivity.this.handler.sendMessage(message);
		}

	}
}
