/*
 * Shows a paged list of diary entries, one entry in full, and an editor, all inside one activity
 * that swaps layouts with setContentView instead of starting other activities. Clicks post
 * messages to a Handler, and the message code picks which screen builder runs next. Each builder
 * looks up its widgets again, attaches fresh listeners and records currentState, which the
 * overridden finish() reads to return to the list instead of closing. Entries are read and saved
 * through DiaryHandler, while pageindex, pagetotal, tempdiary and deleteIndex carry the selection
 * between screens. Short messages and the delete confirmation go through showHintMsg, which shows
 * hintString in a dialog.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.DiaryHandler;
import com.gartanor.girl.model.DiaryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodDiaryActivity extends Activity {
	/**
	 * Kept so listeners can pass the activity to DiaryHandler, since inside an anonymous listener
	 * this refers to the listener.
	 */
	private MoodDiaryActivity self=null;
	

	/**
	 * These codes serve both as Handler message codes and as currentState values; DIARY_HINT is
	 * never stored as a state.
	 */
	final int DIARY_MAIN=0;
	final int DIARY_SHOW=1;
	final int DIARY_WRITE=2;
	final int DIARY_HINT=3;
	
	private List<Map<String, Object>> list;
	final int ONEPAGENUM=12;//每页显示的条目数
	/**
	 * Recomputed by getData each time the list is built, so it holds 0 while no diary exists.
	 */
	int pagetotal=0;//页码总数
	int pageindex=0;//当前页码索引
	/**
	 * Replaced by a fresh read on every return to the list; new entries go to index 0 once the
	 * list is non-empty.
	 */
	ArrayList<DiaryItem> diarylist = new ArrayList<DiaryItem> (); //用来保存日记列表
	
	//当前需要显示的日记
	DiaryItem tempdiary=null;
	/**
	 * Read by finish() to decide between closing the activity and going back to the list.
	 */
	int currentState;
	//------------------------------------------------------------------------
	//主列表页面控件
	private SimpleAdapter adapter;
	ListView  listview;
	Button   writeButton;
	Button   upPageButton;//上一页
	Button   downPageButton;//下一页
	Button   backButton;
	EditText jumpEdit;//用来输入要跳转的页码
	Button   confirmButton;//确定跳转按钮
	TextView currentPageText;//显示当前页码
	TextView totalText;//显示当前日记总数
	
	//显示日记页面控件
	TextView showTitleText;//显示日记标题
	TextView showDateText;//显示日记创建时间
	TextView showContentText;//显示日记内容
	Button showBackButton;//点击返回
	Button showDeleteButton;//点击删除此日记
	Button showEditButton;//点击进入日记编辑页面
	
	//日记编辑页面控件
	Button writeBackButton;
	Button writeSaveButton;
	EditText writeTitleEdit;//编辑日记标题
	EditText writeContentEdit;//编辑日记内容
	TextView writeDateText;//显示日记创建时间	
	
	//----------------------------------------------------------------------------
	//消息处理	
	private Handler handler = new Handler()
	{
		// Messages run on the main thread after the posting click handler returns, so fields set
		// after sendMessage, such as tempdiary=null, already hold their new values when the next
		// screen is built.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DIARY_MAIN:
					StartMainDiary();
					break;
				case DIARY_SHOW:
					DiaryShow();
					break;		
				case DIARY_WRITE:
					StartWrite();
					break;
				case DIARY_HINT:
					showHintMsg();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before any content view is set, and StartMainDiary
		// sets the first one just below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ExitApplication.getInstance().addActivity(this);
		
		self=this;
		StartMainDiary();
	}
	
	//---------------------------------------主界面--------------------------
	private void StartMainDiary(){	
		// Each screen replaces the whole content view, so every widget field and listener must be
		// looked up and attached again here.
		setContentView(R.layout.diary_main);
		
		//--取出日记系列对象并保存在全局变量-----------------------------------------------------------
		diarylist = DiaryHandler.ReadDiary(this);
		// getData has to run after diarylist is read, because it sets pagetotal, which the page
		// text below shows.
		list=getData();
		
		totalText = (TextView) findViewById(R.id.diary_total);
		totalText.setText("全部日记    有"+diarylist.size()+"篇");
		
		adapter = new SimpleAdapter(this, list, R.layout.diary_item,
				 new String[] { "item_title","item_date" }, new int[] { R.id.item_title,R.id.item_date });
		listview = (ListView) findViewById(R.id.titile_list);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("position = " + position);
				//列表位置换算为日记列表中的索引
				int index=pageindex*ONEPAGENUM+position;
				if(index<diarylist.size()){
					deleteIndex = index;
					tempdiary = diarylist.get(index);
				}
				
				Message message = new Message();
				message.what = DIARY_SHOW;
				handler.sendMessage(message);
			}
		});
		
	
		writeButton = (Button) findViewById(R.id.diary_write);
		writeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Message message = new Message();
				message.what = DIARY_WRITE;
				handler.sendMessage(message);
			}
		});
		
		
		currentPageText=(TextView)findViewById(R.id.diary_currentpage);
		currentPageText.setText("当前页码"+(pageindex+1)+"  (总共有"+pagetotal+"页)");
		
		upPageButton=(Button)findViewById(R.id.diary_uppage);
		upPageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Decrement first, then clamp: from page index 0 the value returns to 0 and a hint
				// shows instead of a reload.
				pageindex--;
				if(pageindex<0){
					pageindex=0;
					hintString="已是首页!";
					Message message = new Message();
					message.what = DIARY_HINT;
					handler.sendMessage(message);
				}
				else{
					Message message = new Message();
					message.what = DIARY_MAIN;
					handler.sendMessage(message);	
				}
			}
		});
		
		
		downPageButton=(Button)findViewById(R.id.diary_downpage);
		downPageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				pageindex++;
				// With pagetotal 3 and page index 2, pressing gives 3, which is clamped back to 2;
				// with pagetotal 0 it becomes -1 and is then raised to 0.
				if(pageindex>=pagetotal){
					pageindex=pagetotal-1;
					if(pageindex<0) pageindex=0;
					hintString="已是末页!";
					Message message = new Message();
					message.what = DIARY_HINT;
					handler.sendMessage(message);
				}
				else{
					Message message = new Message();
					message.what = DIARY_MAIN;
					handler.sendMessage(message);	
				}
			}
		});
		
		
		backButton=(Button)findViewById(R.id.diary_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// On the list screen currentState is DIARY_MAIN, so the overridden finish() really
				// closes the activity.
				finish();
			}
		});
		
		jumpEdit=(EditText)findViewById(R.id.diary_jumpedit);
		confirmButton=(Button)findViewById(R.id.diary_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(jumpEdit.getText().toString()==null||jumpEdit.getText().toString().equals("")){
					hintString="请输入页数!";
					showHintMsg();
				}
				else{
					// Text that is no int leaves 0, which gets the input-error hint below.
					int jumppage=0;
					try{
						jumppage=Integer.parseInt(jumpEdit.getText().toString());
					}catch(NumberFormatException e){}
					// The typed page is one-based and pageindex zero-based, so entering 2 with 3
					// pages selects pageindex 1.
					if(jumppage>0&&jumppage<=pagetotal){
						pageindex=jumppage-1;
						Message message=new Message();
						message.what=DIARY_MAIN;
						handler.sendMessage(message);	
						tempdiary=null;
					}
					else{
						hintString="输入页数有误!";
						showHintMsg();
					}
				}		
			}
		});
		
		currentState=DIARY_MAIN;//记录当前所处状态
	}
	
	//---------------------------------------查看日记界面--------------------------
		private void DiaryShow(){
			setContentView(R.layout.diary_show);
			
			showTitleText=(TextView)findViewById(R.id.diaryshow_title);
			showTitleText.setText(tempdiary.getTitle());
			showDateText=(TextView)findViewById(R.id.diaryshow_date);
			showDateText.setText(tempdiary.getDateString1());
			showContentText=(TextView)findViewById(R.id.diaryshow_content);
			showContentText.setText(tempdiary.getContent());
			
			showBackButton=(Button)findViewById(R.id.diaryshow_back);
			showBackButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Message message = new Message();
					message.what = DIARY_MAIN;
					handler.sendMessage(message);	
					tempdiary=null;
				}
			});
			
			showDeleteButton=(Button)findViewById(R.id.diaryshow_deletebutton);
			showDeleteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					System.out.println("diaryId = " + deleteIndex);
					// Nothing is deleted here; this exact text is what the dialog's confirm
					// handler compares against, so both strings must stay identical.
					hintString="确定删除！";
					showHintMsg();
					tempdiary=null;
				}
			});
			
			showEditButton=(Button)findViewById(R.id.diaryshow_editbutton);
			showEditButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// tempdiary still holds the shown entry, so StartWrite opens it with its title
					// and content filled in.
					Message message = new Message();
					message.what = DIARY_WRITE;
					handler.sendMessage(message);
				}
			});
			
			currentState=DIARY_SHOW;//记录当前所处状态
		}
	
	//---------------------------------------工具函数--------------------------
	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> templist=new ArrayList<Map<String, Object>>();
		// Rounds up: 25 entries give 25/12 = 2 plus 1 for the remainder, so 3 pages; 24 entries
		// give exactly 2.
		pagetotal=diarylist.size()/ONEPAGENUM+(diarylist.size()%ONEPAGENUM==0?0:1);
		
		// Covers at most ONEPAGENUM entries, stopping early on the last page: with 25 entries,
		// page index 2 holds only entry 24.
		for (int i=pageindex*ONEPAGENUM; i < diarylist.size()&&i<(pageindex+1)*ONEPAGENUM; i++) {		
			DiaryItem diaryitem=diarylist.get(i);
					
	    	Map<String, Object> map = new HashMap<String, Object>(); 
			// These keys must match the from array given to the SimpleAdapter in StartMainDiary.
			map.put("item_title", diaryitem.getTitle());
			map.put("item_date", diaryitem.getDateString());
			templist.add(map);
		}
		
		return templist;
	}
    /**
     * Absolute index into the stored list, set by a list click and used by the dialog when a
     * delete is confirmed.
     */
    int deleteIndex;
	//---------------------------------------日记编辑界面--------------------------
	private void StartWrite(){
			setContentView(R.layout.diary_write);
		
			writeBackButton=(Button)findViewById(R.id.diarywrite_back);
			writeSaveButton=(Button)findViewById(R.id.diarywrite_savebutton);
	
			writeTitleEdit=(EditText)findViewById(R.id.write_title);
			writeContentEdit=(EditText)findViewById(R.id.write_content);
			writeDateText=(TextView)findViewById(R.id.diarywrite_date);
			
			// A non-null tempdiary means editing an existing entry; null means writing a new one
			// with the current date as default title.
			if(tempdiary!=null){
				writeTitleEdit.setText(tempdiary.getTitle());
				writeContentEdit.setText(tempdiary.getContent());
				writeDateText.setText("时间: "+tempdiary.getDateString1());
			}
			else{
				Time t0=new Time();
		        t0.setToNow();
				// Time.month is zero-based, so 1 is added for display.
				writeTitleEdit.setText(t0.year+"-"+(t0.month+1)+"-"+t0.monthDay);
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				writeDateText.setText("时间: "+t0.year+"年"+(t0.month+1)+"月"+t0.monthDay+"日  "+formatter.format(curDate));
			}
			
		
			writeSaveButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(writeTitleEdit.getText().toString().length()==0){
						hintString="标题不能为空!";
						showHintMsg();
					}
					else if(writeContentEdit.getText().toString().length()==0){//换行也包含在内容内
						hintString="内容不能为空!";
						showHintMsg();
					}
					else{
						// Edits are matched by id and change only title and content, so the entry
						// keeps its original date and time.
						if(tempdiary!=null){
							for(int i=0;i<diarylist.size();i++){
								if(diarylist.get(i).getId()==tempdiary.getId()){
									diarylist.get(i).setTitle(writeTitleEdit.getText().toString());
									diarylist.get(i).setContent(writeContentEdit.getText().toString());
								}
							}
						}
						else{
							Time t=new Time();
					        t.setToNow();
							DiaryItem diaryitem=new DiaryItem();
					        // The first entry gets id 0 and is appended; later ones take the front
					        // entry's id plus 1 and go to the front, so ids 5,4,3 give a new id 6
					        // at index 0.
					        if(diarylist.size()==0){
					        	diaryitem.setId(0);
								diaryitem.setTitle(writeTitleEdit.getText().toString());
								diaryitem.setContent(writeContentEdit.getText().toString());
								diaryitem.setYear(t.year);
								diaryitem.setMonth(t.month);
								diaryitem.setDay(t.monthDay);
								diaryitem.setHour(t.hour);
								diaryitem.setMinute(t.minute);
								diarylist.add(diaryitem);
					        }
					        else{
					        	diaryitem.setId(diarylist.get(0).getId()+1);
								diaryitem.setTitle(writeTitleEdit.getText().toString());
								diaryitem.setContent(writeContentEdit.getText().toString());
								diaryitem.setYear(t.year);
								diaryitem.setMonth(t.month);
								diaryitem.setDay(t.monthDay);
								diaryitem.setHour(t.hour);
								diaryitem.setMinute(t.minute);
								diarylist.add(0,diaryitem);
					        }	        
						}
						
						//保存新日记列表
						if(!DiaryHandler.SaveDiary(self, diarylist)){
							// A new entry, added at index 0, is taken back so that another press
							// does not add it twice.
							if(tempdiary==null) diarylist.remove(0);
							hintString="保存失败!";
							showHintMsg();
							return;
						}
						// Returning to page index 0 shows the front of the list, where a new entry
						// was placed.
						pageindex=0;
						
						Message message=new Message();
						message.what=DIARY_MAIN;
						handler.sendMessage(message);	
						tempdiary=null;
					}
				}//public void onClick(View v)
			});
			
			// Leaves diarylist untouched, so text typed in the editor is discarded.
			writeBackButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					tempdiary=null;
					Message message=new Message();
					message.what=DIARY_MAIN;
					handler.sendMessage(message);	
					tempdiary=null;
				}//public void onClick(View v)
			});
			
			currentState=DIARY_WRITE;//记录当前所处状态
	 }
		
	@Override
	public void finish() {
		// Activity.onBackPressed calls finish() by default, so the back key on the show or write
		// screen returns to the list instead of closing.
		if(currentState==DIARY_MAIN)	super.finish();
		else if(currentState==DIARY_SHOW||currentState==DIARY_WRITE){
			Message message=new Message();
			message.what=DIARY_MAIN;
			handler.sendMessage(message);	
			tempdiary=null;
		}
	}


    //----------------------------------弹出框---------------------------------------------------------------
    
    Dialog dialog=null;
    TextView hintText=null;
    /**
     * Set by callers before showHintMsg runs or a DIARY_HINT message is sent; the dialog reads it
     * both for display and for the delete check.
     */
    String hintString=null;
    //创建确定对话框
	private void showHintMsg(){
		// A new Dialog is built on every call and stored in the shared field, which the confirm
		// listener dismisses when clicked.
		dialog=new Dialog(this,R.style.dialog);
		dialog.setContentView(R.layout.hint);
        //按空白处，不能取消对话框
        dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		hintText=(TextView)dialog.findViewById(R.id.hint_string);
		hintText.setText(hintString);
		Button confirm=(Button)dialog.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the delete text triggers work here; any other hint is just dismissed.
				if(hintString.equals("确定删除！")){
					// Reads the list again from storage rather than using diarylist, and
					// deleteIndex is applied to that fresh list.
					List<DiaryItem> diaryList = DiaryHandler.ReadDiary(MoodDiaryActivity.this);
					diaryList.remove(deleteIndex);
					// Deleting the only entry of the last page goes back to the page before.
					if(pageindex>0&&pageindex*ONEPAGENUM>=diaryList.size()) pageindex--;
					if(!DiaryHandler.SaveDiary(MoodDiaryActivity.this, (ArrayList<DiaryItem>) diaryList)){
						hintString="保存失败!";
						Message message = new Message();
						message.what = DIARY_HINT;
						handler.sendMessage(message);
					}
					
					// Called directly, so the list is rebuilt at once from the saved data and the
					// possibly reduced pageindex.
					StartMainDiary();
				}
				// A failure hint sent above runs only after this handler returns, so the current
				// dialog is dismissed before the new one appears.
				dialog.dismiss();
			}
		});
	}
}
