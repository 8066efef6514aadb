/*
 * Shows a daily recipe and a paged list of saved favourites in one activity, swapping its layout
 * as the screen changes. On creation it reads the favourites, and half a second later it checks
 * the saved day recipe. One stamped with today's date is shown at once; otherwise a background
 * thread fetches, downloads and saves a new one. Every screen change, whether from that thread or
 * from a button, goes through a Handler message whose what code picks the main, list, show or hint
 * builder, and each screen builder records its screen in state at its end. The overridden finish
 * reads that state to step back one screen, and it closes the activity only from the main screen
 * or after a failed load.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.Util;
import com.gartanor.girl.handler.RecipeHandler;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.RecipeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeActivity extends Activity{
	private RecipeActivity self;
	/**
	 * Screen codes, used both as the value of state and as the Handler message what. RECIPE_HINT
	 * only opens the dialog and is never stored in state, and RECIPE_LOADINGERROR is set only by
	 * the hint dialog after a failed load.
	 */
	private final int RECIPE_LOADING = 0,
					  RECIPE_MAIN = 1,
					  RECIPE_LIST = 2,
					  RECIPE_SHOW = 3,
					  RECIPE_HINT = 4,
					  RECIPE_LOADINGERROR = 5;
	private int state = RECIPE_LOADING;//当前界面处于状态
	
	//loading界面控件
	private ImageView loadingImage;
	private AnimationDrawable loadingAnim;
	/**
	 * Last bitmap read from the image folder; it is only passed on through SetBmp to the recipe
	 * about to be shown.
	 */
	private Bitmap recipeImg;
	private File file;
	
	//main界面控件
	RecipeItem tempRecipeItem = null;//临时查看
	/**
	 * Filled either from the saved day recipe file by SplashHandler or by the fetch thread, and
	 * then read by StartMain and the add-to-favourites button.
	 */
	private RecipeItem dayRecipeItem = null;//每日菜谱
	/**
	 * Newest first: additions go to index 0, and after each add the whole list is saved back to
	 * Setting.recipe_file.
	 */
	ArrayList<RecipeItem> recipeList = new ArrayList<RecipeItem>();//我的收藏菜谱
	private TextView main_titleText = null;
	private TextView main_materialText = null;
	private ImageView main_picImage = null;
	private TextView main_stepText = null;
	private TextView main_commentText = null;
	private Button main_collectButton = null;
	private Button main_backButton = null;
	private Button main_addcollectButton = null;
	
	//list界面控件
	private int pagetotal = 0;//总页数
	/**
	 * Zero-based page number. Rows for page p are indexes p*ONEPAGENUM up to (p+1)*ONEPAGENUM-1 in
	 * recipeList.
	 */
	private int pageindex = 0;// 页数标识  用于翻页
	private TextView currentPageText = null;
	private TextView totalText = null;
	private int ONEPAGENUM = 12;//一页显示条目数
	private Button upPageButton = null;
	private Button downPageButton = null;
	private Button backButton = null;
	private EditText jumpEdit;
	private Button confirmButton;

	private ListView listview;
	private SimpleAdapter adapter;
	private List<Map<String,Object>> list;

	//show界面控件
	private TextView show_titleText = null;
	private TextView show_materialText = null;
	private TextView show_position = null;//显示位置
	private ImageView show_picImage = null;
	private TextView show_stepText = null;
	private TextView show_commentText = null;
	private Button show_backButton = null;
	private Button upButton = null;
	private Button downButton = null;
	/**
	 * Absolute index into recipeList. The up and down buttons on the show screen move it and
	 * recompute pageindex from it.
	 */
	private int showindex = 0;// 当前查看条目在收藏列表中的索引
	
	//其他
	private Thread thread;
	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper. Messages sent from the fetch thread therefore rebuild the screen on the UI thread.
	 * Codes 0 and 5 fall through without doing anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECIPE_LOADING:
				// 等待数据
				break;
			case RECIPE_MAIN:
				StartMain();
				break;
			case RECIPE_LIST:
				StartList();
				break;
			case RECIPE_SHOW:
				StartShow();
				break;
			case RECIPE_HINT:
				showHintMsg();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	// 提示界面控件
	Dialog dialog = null;
	TextView hintText = null;
	String hintString = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipe_loading);
		ExitApplication.getInstance().addActivity(this);
		self = this;
		 
		// The thread fetches the recipe, downloads its image, stamps it with today's date and
		// saves it as the day recipe. It then asks for the main screen, or for a hint when nothing
		// came back or a step failed (a failure reply from the server has no image address).
		thread = new Thread(){ 
			public void run(){         
				try {
					RecipeItem tmp = RecipeHandler.getRecipeDat();
					if (tmp != null) {
						dayRecipeItem = tmp;
						//下载恢复图片文件
						String filename = dayRecipeItem.GetImageUrl().substring(dayRecipeItem.GetImageUrl().lastIndexOf("/") + 1);
						dayRecipeItem.SetFileName(filename);
						file = UserLogHandler.downLoadFile(self, dayRecipeItem.GetImageUrl(), filename);
						recipeImg = Util.readImage(Setting.sdcard_path + filename);
						// The date stamp lets SplashHandler reuse this recipe for the rest of the
						// day, and lets the add button spot a second add on the same day.
						Time t0 = new Time();
						t0.setToNow();
						dayRecipeItem.setYear(t0.year);  
						dayRecipeItem.setMonth(t0.month);
						dayRecipeItem.setDay(t0.monthDay);
						dayRecipeItem.SetBmp(recipeImg);
						ArrayList<RecipeItem> templist = new ArrayList<RecipeItem>();
						templist.add(dayRecipeItem);
						// Stored as a one-item list, which SplashHandler reads back as element 0.
						RecipeHandler.SaveRecipe(self, templist, Setting.dayrecipe_file);
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_MAIN;
						handler.sendMessage(message);
					}else {
						hintString = "获取数据失败!";
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_HINT;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					hintString = "获取数据失败!";
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_HINT;
					handler.sendMessage(message);
				}
			}  
		};
		
		//loading界面初始化
		loadingImage = (ImageView) findViewById(R.id.recipe_load);
		loadingImage.setBackgroundResource(R.anim.loading);
		// The animation is started only where SplashHandler starts the fetch thread, so a recipe
		// already saved today is shown without it.
		loadingAnim = (AnimationDrawable) loadingImage.getBackground();
		// Favourites are read once here; every later change edits this list in memory and then
		// saves it whole.
		recipeList = RecipeHandler.ReadRecipe(self, Setting.recipe_file);
		// SplashHandler runs on the main thread after 500 ms, so the loading layout stays up at
		// least that long.
		handler.postDelayed(new SplashHandler(), 500);
		state = RECIPE_LOADING;
	}
	
	private void StartMain() {
		setContentView(R.layout.recipe_main);
		main_titleText = (TextView)findViewById(R.id.recipe_title);
		main_titleText.setText(dayRecipeItem.GetTitle());
		main_materialText = (TextView)findViewById(R.id.recipe_material);
		main_materialText.setText(dayRecipeItem.GetMaterial() + "\n" +  dayRecipeItem.GetSeasoning());
		main_picImage = (ImageView)findViewById(R.id.recipe_pic);
		main_picImage.setImageBitmap(dayRecipeItem.GetPic());
		main_stepText = (TextView)findViewById(R.id.recipe_step);
		main_stepText.setText(dayRecipeItem.GetStep());
		main_commentText = (TextView)findViewById(R.id.recipe_comment);
		// INVISIBLE hides an empty comment but keeps its space in the layout.
		if (dayRecipeItem.GetComment().equals("")) {
			main_commentText.setVisibility(View.INVISIBLE);
		}else {
			main_commentText.setText(dayRecipeItem.GetComment());
		}
		
		main_backButton = (Button)findViewById(R.id.recipe_back);
		main_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_addcollectButton = (Button)findViewById(R.id.recipe_addcollect);
		main_addcollectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//1、收藏第一天，2、重复加收藏，3、加最新收藏
				if (recipeList.size() == 0) {//第一天
					recipeList.add(0, dayRecipeItem);
					RecipeHandler.SaveRecipe(self, recipeList, Setting.recipe_file);
					pagetotal = recipeList.size();
					pageindex = 0;
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_LIST;
					handler.sendMessage(message);
				}
				else {
					RecipeItem temp = recipeList.get(0);
					// Same year, month and day as the newest favourite means today's recipe is
					// already saved, so a hint is shown instead.
					if (temp.GetDate().getYear() == dayRecipeItem.GetDate().getYear() && 
					    temp.GetDate().getMonth() == dayRecipeItem.GetDate().getMonth() && 
					    temp.GetDate().getDate() == dayRecipeItem.GetDate().getDate()) {//重复
						hintString = "已经加入收藏!";
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_HINT;
						handler.sendMessage(message);
					}else {
						recipeList.add(0, dayRecipeItem);
						RecipeHandler.SaveRecipe(self, recipeList, Setting.recipe_file);
						pagetotal = recipeList.size();
						pageindex = 0;
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_LIST;
						handler.sendMessage(message);
					}
				}
			}
		});
		main_collectButton = (Button)findViewById(R.id.recipe_collect);
		main_collectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always opens on the first page; StartList recomputes pagetotal from the list
				// size.
				pagetotal = recipeList.size();
				pageindex = 0;
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_LIST;
				handler.sendMessage(message);
			}
		});
		state = RECIPE_MAIN;
	}
	
	private void StartList() {
		setContentView(R.layout.recipe_list);
		totalText = (TextView)findViewById(R.id.repicelist_total);
		totalText.setText("全部菜谱    有" + recipeList.size() + "篇");
		//查询获取数据 pageindex
		list = getData();
		//创建适配器
		adapter = new SimpleAdapter(this, list, R.layout.recipe_item, new String[]{"item_title","item_date"}, new int[]{R.id.item_title,R.id.item_date});
		//ListView视图上显示
		listview = (ListView)findViewById(R.id.repicelist_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("position = " + position);
				// position is the row within the current page, so the absolute index is
				// pageindex*12 + position. For example, page index 1, row 3 gives 15.
				if (pageindex*ONEPAGENUM + position < recipeList.size()) {
					tempRecipeItem = recipeList.get(pageindex*ONEPAGENUM + position);//临时查看
					// The bitmap is read from the image folder by the item's file name and
					// attached before the show screen is requested.
					recipeImg = Util.readImage(Setting.sdcard_path + tempRecipeItem.GetFileName());
					tempRecipeItem.SetBmp(recipeImg);
					showindex = pageindex*ONEPAGENUM + position;
				}
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_SHOW;
				handler.sendMessage(message);
			}
		});
		currentPageText = (TextView)findViewById(R.id.repicelist_currentpage);
		// Page numbers are shown one-based, so pageindex 0 shows as page 1. With an empty list
		// getData makes pagetotal 0, giving page 1 of 0.
		currentPageText.setText("当前页码" + (pageindex+1) + "  (总共有" + pagetotal + "页)");
		upPageButton = (Button)findViewById(R.id.repicelist_uppage);
		upPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first page; each press rebuilds the list screen even when the page
				// stays the same.
				pageindex--;
				if (pageindex < 0) {
					pageindex = 0;
				}
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_LIST;
				handler.sendMessage(message);
			}
		});
		downPageButton = (Button)findViewById(R.id.repicelist_downpage);
		downPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped to the last page, and to 0 when there are no pages. With 3 pages,
				// pressing this on index 2 gives 3, which is set back to 2.
				pageindex++;
				if (pageindex >= pagetotal) {
					pageindex = pagetotal - 1;
					if (pageindex < 0) {
						pageindex = 0;
					}
				}
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_LIST;
				handler.sendMessage(message);
			}
		});
		backButton = (Button)findViewById(R.id.repicelist_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_MAIN;
				handler.sendMessage(message);
			}
		});
		jumpEdit = (EditText)findViewById(R.id.repicelist_jumpedit);
		confirmButton = (Button)findViewById(R.id.repicelist_confirm);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jumpEdit.getText().toString() == null || jumpEdit.getText().toString().equals("")) {
					
					hintString = "请输入页数!";
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_HINT;
					handler.sendMessage(message);
				}else {
					String temps = jumpEdit.getText().toString();
					// Text that is not a number, or too big for an int, counts as page 0 and gets the
					// input-error hint.
					int jumppage = 0;
					try {
						jumppage = Integer.parseInt(temps);
					} catch (NumberFormatException e) {}
					// Accepts 1 to pagetotal only. Typing 2 with 3 pages sets pageindex to 1,
					// while 0, 4 or unparsable text shows the error hint.
					if (jumppage <= 0 || jumppage > pagetotal) {
						hintString = "输入页数有误!";
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_HINT;
						handler.sendMessage(message);
					}else {
						pageindex = jumppage - 1;
						android.os.Message message = new android.os.Message();
						message.what = RECIPE_LIST;
						handler.sendMessage(message);
						tempRecipeItem = null;//临时查看
					}
				}
			}
		});
		state = RECIPE_LIST;
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> templist = new ArrayList<Map<String,Object>>();
		// Ceiling division: 25 favourites give 25/12 = 2 plus 1 for the remainder, so 3 pages, and
		// exactly 24 give 2.
		pagetotal = recipeList.size()/ONEPAGENUM + (recipeList.size() % ONEPAGENUM == 0 ? 0 : 1);
		// Stops at the list end on a short last page, so page index 2 of 25 favourites yields only
		// index 24.
		for (int i = pageindex*ONEPAGENUM; (i < recipeList.size() && i < (pageindex+1)*ONEPAGENUM); i++) {
			RecipeItem recipeitem = recipeList.get(i);
			Map map = new HashMap<String, Object>();
			map.put("item_title", recipeitem.GetTitle());
			map.put("item_date", recipeitem.getDateString());
			templist.add(map);
		}
		return templist;
	}
	
	private void StartShow() {
		setContentView(R.layout.recipe_show);
		show_position = (TextView)findViewById(R.id.recipeshow_position);
		show_position.setText("每日菜谱-我的收藏-" + tempRecipeItem.GetTitle());
		show_titleText = (TextView)findViewById(R.id.recipeshow_title);
		show_titleText.setText(tempRecipeItem.GetTitle());
		show_materialText = (TextView)findViewById(R.id.recipeshow_material);
		show_materialText.setText(tempRecipeItem.GetMaterial() + "\n" +  tempRecipeItem.GetSeasoning());
		show_picImage = (ImageView)findViewById(R.id.recipeshow_pic);
		show_picImage.setImageBitmap(tempRecipeItem.GetPic());
		show_stepText = (TextView)findViewById(R.id.recipeshow_step);
		show_stepText.setText(tempRecipeItem.GetStep());
		show_commentText = (TextView)findViewById(R.id.recipeshow_comment);
		if (tempRecipeItem.GetComment().equals("")) {
			show_commentText.setVisibility(View.INVISIBLE);
		}else {
			show_commentText.setText(tempRecipeItem.GetComment());
		}
		show_backButton = (Button)findViewById(R.id.recipeshow_back);
		show_backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				android.os.Message message = new android.os.Message();
				message.what = RECIPE_LIST;
				handler.sendMessage(message);
				tempRecipeItem = null;
			}
		});
		upButton = (Button)findViewById(R.id.repiceshow_up);
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first favourite without rebuilding. The message is sent before the
				// fields change, but the Handler runs it only after this click returns, so
				// StartShow already sees the new item.
				showindex--;
				if (showindex < 0) {
					showindex = 0;
				}else {
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_SHOW;
					handler.sendMessage(message);
					
					// Keeps the list page in step with the viewed item, so going back lands on its
					// page. For example, showindex 12 gives page 1.
					pageindex = showindex / ONEPAGENUM;
					tempRecipeItem = recipeList.get(showindex);//临时查看
					recipeImg = Util.readImage(Setting.sdcard_path + tempRecipeItem.GetFileName());
					tempRecipeItem.SetBmp(recipeImg);
				}
			}
		});
		downButton = (Button)findViewById(R.id.repiceshow_down);
		downButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Past the last favourite the index is set back to the last one, and the screen is
				// not rebuilt.
				showindex++;
				if (showindex < recipeList.size()) {
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_SHOW;
					handler.sendMessage(message);
					
					pageindex = showindex / ONEPAGENUM;
					tempRecipeItem = recipeList.get(showindex);//临时查看
					recipeImg = Util.readImage(Setting.sdcard_path + tempRecipeItem.GetFileName());
					tempRecipeItem.SetBmp(recipeImg);
				}else {
					showindex = recipeList.size() - 1;
				}
			}
		});
		state = RECIPE_SHOW;
	}
	
	@Override
	public void finish() {
		if (state == RECIPE_MAIN || state == RECIPE_LOADINGERROR) {
			super.finish();
		}else if (state == RECIPE_LIST) {
			android.os.Message message = new android.os.Message();
			message.what = RECIPE_MAIN;
			handler.sendMessage(message);
		}else if (state == RECIPE_SHOW) {
			android.os.Message message = new android.os.Message();
			message.what = RECIPE_LIST;
			handler.sendMessage(message);
			tempRecipeItem = null;//临时查看
		}
	}
	
	//提示框
	private void showHintMsg() {
		// Cannot be cancelled by back or by touching outside; only its confirm button closes it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.hint);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		hintText = (TextView)dialog.findViewById(R.id.hint_string);
		hintText.setText(hintString);
		Button confirm =(Button)dialog.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only a hint raised before any screen was shown, meaning the load failed, ends
				// the activity. Hints from other screens just close the dialog.
				if (state == RECIPE_LOADING) {
					state = RECIPE_LOADINGERROR;
					finish();
				}
			}
		});
	}
	
	//loadingimage线程处理
	class SplashHandler implements Runnable {
		@Override
		public void run() {
			// Reads the day recipe saved by an earlier fetch; only element 0 is used.
			ArrayList<RecipeItem> templist = RecipeHandler.ReadRecipe(self, Setting.dayrecipe_file);
			if (templist.size() > 0) {
				dayRecipeItem = templist.get(0);
				//只使用当天保存的菜谱，否则重新获取
				Time t0 = new Time();
				t0.setToNow();
				// A saved recipe from any earlier day is ignored and a new one is fetched.
				if (dayRecipeItem.GetDate().getYear() == t0.year &&
					dayRecipeItem.GetDate().getMonth() == t0.month &&
					dayRecipeItem.GetDate().getDate() == t0.monthDay) {
					//直接跳转了
					recipeImg = Util.readImage(Setting.sdcard_path + dayRecipeItem.GetFileName());
					dayRecipeItem.SetBmp(recipeImg);
					android.os.Message message = new android.os.Message();
					message.what = RECIPE_MAIN;
					handler.sendMessage(message);
				}else {
					// A Thread can be started only once; SplashHandler is posted once from
					// onCreate, so exactly one of these two branches starts it, at most once per
					// activity.
					thread.start();
					loadingAnim.start();
				}
			}else {
				thread.start();
				loadingAnim.start();
			}
		}
	}
}
