/*
 * The app's main menu screen: a grid of twelve tiles, each opening a feature activity, with three
 * tiles behind a password and one behind a points-based unlock. onCreate builds the tile list in
 * initUI, and the grid's click handler maps each tile position to its target. The password tiles
 * read the stored password through getPassWordFile, which sets the static password field. The
 * dialogs then compare against or update that field, and save_setting and load_setting write and
 * parse it as a small XML file in app-private storage. The back key and the back button both raise
 * one cached quit dialog that can exit the app or open an SMS invitation.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartanor.android.util.DataMap;
import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.NewFromServer;
import com.gartanor.android.util.PreferceHandler;
import com.gartanor.girl.adapter.MainAdapter;
import com.gartanor.girl.model.MainItem;
import com.gartanor.girl.model.NewTypeButton;
import com.gartanor.girl.util.InitCore;
import com.gartanor.girl.util.PhoneInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * Most dialog helpers reuse the shared fields dialog, page, hintString and textButton, so only one
 * of these dialogs is expected to be open at a time.
 */
public class MainActivity extends Activity {
		
	private static final int DIALOG1 = 1; 
	public Dialog dialog;
	/**
	 * Static so the same grid reference is visible across instances; initUI reads it, so it must
	 * be assigned before initUI runs.
	 */
	public static GridView grid_view;
	/**
	 * Holds the password last loaded from the file or just chosen by the user; the verify dialog
	 * compares typed input against this value.
	 */
	public static String password;
	private PreferceHandler preferceHandler;
	private NewFromServer newServer = null;
	/**
	 * Filled synchronously by getButtonInfo at the end of onCreate and handed on through DataMap
	 * when the reading tile is opened.
	 */
	private List<NewTypeButton> newTypeButList;
	
	EditText inputPass = null;	
	EditText setinputPass0 = null;
	EditText setinputPass1 = null;	
	String passwordTipText = "请妥善保存您的密码,女性助手祝您使用愉快!";	
	TextView sucPasswordText = null;
	TextView passsucword = null; 
	TextView hintText = null;
	private Button mainBackBtn;
	String hintString = null;	
	private String page;
	Dialog promptdialog;
	String textButton;
	
	public AlertDialog mLoadDialog = null;	
	
	public void onCreate(Bundle savedInstanceState)
	{	

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because the platform rejects
		// window features requested after content is set.
		getWindow().setFlags(
	                  WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		
		//初始化有米广告墙
		AppOffersManager.init(this,InitCore.YOUMI_APP_ID, InitCore.YOUMI_APP_KEY,false);
		preferceHandler=new PreferceHandler(this,"photo");
		
		// Registers this activity with the ExitApplication singleton, whose exit() is called from
		// the quit dialog's confirm button.
		ExitApplication.getInstance().addActivity(this);
        grid_view = (GridView)this.findViewById(R.id.menu_gridView);
        // initUI sets the adapter on grid_view, so it has to run after the findViewById above.
        initUI();
        grid_view.setCacheColorHint(0);
        grid_view.setOnItemClickListener(new OnItemClickListener(){
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v("MainActivity", "onListItemClick..position==" + position);
				if(position==0){//魅力女人
					System.out.println("00000000000000000");
					Intent intent = new Intent();
			        intent.setClass(MainActivity.this, CharmWomenActivity.class);
			        MainActivity.this.startActivity(intent);
				}if(position==1){//每日悦读
					System.out.println("111111111111111111111");
			        Intent intent = new Intent();
			        intent.setClass(MainActivity.this, NewsActivity.class);
			        // The button list is put into a DataMap keyed by this source/target pair
			        // rather than into the intent extras.
			        DataMap moveMap = new DataMap("MainActivity","NewsActivity");
			        moveMap.putData("newTypeButList", newTypeButList);
			        MainActivity.this.startActivity(intent);
				}if(position==2){//生理测算
					System.out.println("22222222222222222222");
					Intent intent = new Intent();
			        intent.setClass(MainActivity.this, ShengliActivity.class);
			        MainActivity.this.startActivity(intent);
				}if(position==3){//今日运势
					System.out.println("333333333333333333333");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, FortuneActivity.class);
					MainActivity.this.startActivity(intent);
				}if(position==4){//心情日记
					System.out.println("44444444444444444444444");
					// getPassWordFile returns null when no password file exists or it cannot be
					// parsed, which routes the user to first-time setup instead of verification.
					if(getPassWordFile()==null){//如果没设置过密码
						showSettingPasswordMsg();//输出第一次设置密码
					}else{
						//输出验证密码界面
						showInputPasswordMsg("diary");
					}
					
				}if(position==5){//每日菜谱
					System.out.println("555555555555555555555");
					Intent intent = new Intent();
			        intent.setClass(MainActivity.this, RecipeActivity.class);
			        MainActivity.this.startActivity(intent);
				}if(position==6){//简易记帐
					System.out.println("666666666666666666666");
					Intent intent = new Intent();
			        intent.setClass(MainActivity.this, ChargeActivity.class);
			        MainActivity.this.startActivity(intent);
				}if(position==7){//私密相册
					System.out.println("777777777777777777777");
					// The unlock flag is kept in the "photo" preferences; a missing or empty value
					// means the album has not been unlocked. Only after unlocking does the tile
					// fall through to the password check.
					if(preferceHandler.getValue("isActivation")==null || preferceHandler.getValue("isActivation").equals("")){
							// With enough points the dialog offers to spend them; otherwise it
							// shows the shortfall. For example, 45 points gives 60 - 45 = 15 still
							// needed.
							if(AppOffersManager.getPoints(MainActivity.this)>=60){
								showDailog("确定激活改功能","确定激活");
								
							}else{
								showDailog("感谢支持正版软件，请下载一个精品软件来激活该功能(您的积分不够，需要60积分，还差"+(60-AppOffersManager.getPoints(MainActivity.this))+"积分)。","精品软件");
							}
						
					}else{
						if(getPassWordFile()==null){//如果没设置过密码
							showSettingPasswordMsg();//输出第一次设置密码
						}else{
							//输出验证密码界面
							showInputPasswordMsg("photo");
						}
					}
				
				}if(position==8){//姐妹堂
					System.out.println("8888888888888888888888");
					if(getPassWordFile()==null){//如果没设置过密码
						showSettingPasswordMsg();//输出第一次设置密码
					}else{
						//输出验证密码界面
						showInputPasswordMsg("forum");
					}		
				
				}if(position==9){//祝福短信
					System.out.println("9999999999999999999999");
					Intent intent = new Intent();
			        intent.setClass(MainActivity.this, BlessingSMSMain.class);
			        MainActivity.this.startActivity(intent);
				}
				if(position==10){//壁纸
					
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, StreetWallpaperActivity.class);
					MainActivity.this.startActivity(intent);
				}
				if(position==11){//推荐软件
					
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, HongRuiAd.class);
					MainActivity.this.startActivity(intent);
				}
				
			 }
		 });      
        
        mainBackBtn = (Button) findViewById(R.id.main_back);
        mainBackBtn.setOnClickListener(new OnClickListener() {  
        	  
            @Override  
            public void onClick(View v) {  
            	// Uses the managed-dialog API, so onCreateDialog builds the quit dialog once and
            	// later calls reuse it.
            	showDialog(DIALOG1);  
            }  
        });  
        
       getButtonInfo();
	}  
	
	//获取分类按钮信息
	public void getButtonInfo(){
		// Runs on the UI thread inside onCreate, so any delay in getTypeButton delays the first
		// frame of this screen.
		PhoneInfo phone = new PhoneInfo(this);
		newServer = new NewFromServer(phone);
		newTypeButList = newServer.getTypeButton();
	}
	
	//验证密码输出界面
	private void showInputPasswordMsg(String type){	
		dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.password);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        //得到打开那个页面
        page = type;
        
        Button confirm = (Button)dialog.findViewById(R.id.password_confirm);
        Button back = (Button)dialog.findViewById(R.id.password_back);
        inputPass = (EditText)dialog.findViewById(R.id.password_input);		        	
        
        confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String temp_password = inputPass.getText().toString();
				// Compares against the static password that getPassWordFile set just before this
				// dialog opened. A wrong entry closes this dialog and replaces it with the hint
				// dialog.
				if(temp_password.equals(password)){
					dialog.dismiss();
					Intent intent = new Intent();	
					//判断消息内容
					if(page.equals("diary")){
						intent.setClass(MainActivity.this, MoodDiaryActivity.class);	
						startActivity(intent);
					}else if(page.equals("photo")){
						intent.setClass(MainActivity.this, PhotoActivity.class);	
						startActivity(intent);
					}else if(page.equals("forum")){
						intent.setClass(MainActivity.this, ForumActivity.class);	
						startActivity(intent);
					}					
				}
				else{
					dialog.dismiss();
					hintString = "您的密码输入有误!";
					showHintMsg();
				}
			}
		});
        
        back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	//第一次设置密码输出界面
	private void showSettingPasswordMsg(){	
		dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.setting_password);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        Button confirm = (Button)dialog.findViewById(R.id.setpassword_confirm);
        Button back = (Button)dialog.findViewById(R.id.setpassword_back);
        
        setinputPass0 = (EditText)dialog.findViewById(R.id.setpassword_input0);	
        setinputPass1 = (EditText)dialog.findViewById(R.id.setpassword_input1);	
        
        confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String temp_password0 = setinputPass0.getText().toString();
				String temp_password1 = setinputPass1.getText().toString();	
				if(temp_password0==null || temp_password1==null){
					dialog.dismiss();
					hintString = "密码不能为空!";
					showHintMsg();
				}else{
					// Both entries must be 6 to 12 characters inclusive; an empty field has length
					// 0 and is rejected here. For example, "abc123" (6) passes, while "abc12" (5)
					// fails.
					if((temp_password0.length()<6 || temp_password0.length()>12) || (temp_password1.length()<6 || temp_password1.length()>12)){
						dialog.dismiss();
						hintString = "密码应在6到12位之间!";
						showHintMsg();
					}else{	
						
						if(!temp_password0.equals(temp_password1)){
							dialog.dismiss();
							hintString = "两次输入密码不同!";
							showHintMsg();
						}else if(temp_password0.equals(temp_password1)){
							// The static field is set first because setPasswordFile saves
							// MainActivity.password, not a parameter.
							password = temp_password0;
							setPasswordFile();
							dialog.dismiss();
							showPasswordSucceedMsg();
						}
					}
				}
			}
		});
        
        back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
 }
	
	//密码设置成功界面
	private void showPasswordSucceedMsg(){	
		dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.password_succeed);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        Button confirm = (Button)dialog.findViewById(R.id.passwordsucceed_confirm);
        Button back = (Button)dialog.findViewById(R.id.passwordsucceed_back);
        sucPasswordText = (TextView)dialog.findViewById(R.id.succeed_password);
        sucPasswordText.setText("您的密码是    "+password);
        
        
        SpannableStringBuilder style = new SpannableStringBuilder(passwordTipText);
        // Colours characters 10 to 13 of passwordTipText green, the four after the comma. If that
        // text is shortened below 14 characters, setSpan throws an IndexOutOfBoundsException.
        style.setSpan(new ForegroundColorSpan(Color.rgb(59,166,0)),10,14,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        	
        passsucword = (TextView)dialog.findViewById(R.id.passsuc_word);
        passsucword.setText(style);       
        
        confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
        
        back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	//密码错误提示界面	
	private void showHintMsg(){	
		dialog = new Dialog(this,R.style.dialog);
        dialog.setContentView(R.layout.hint);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        hintText = (TextView)dialog.findViewById(R.id.hint_string);
        hintText.setText(hintString);
        Button confirm = (Button)dialog.findViewById(R.id.hint_confirm);
        
        confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
	}
	
	//弹出提示框
	public void showDailog(String showText, String butText){
		promptdialog = new Dialog(this,R.style.dialog);
		promptdialog.setContentView(R.layout.promptdialog);
		Button cancelButton=(Button)promptdialog.findViewById(R.id.cancelButton);
		TextView message=(TextView)promptdialog.findViewById(R.id.dialogMessage);
		Button dialogBut=(Button)promptdialog.findViewById(R.id.dialogButton);
		
		message.setText(showText);
		promptdialog.show();
		
		// Kept in a field because the click listener below runs after this method returns and
		// branches on the label text.
		textButton=butText;
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				promptdialog.dismiss();
				
			}
			
		});
		dialogBut.setText(butText);
		dialogBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				promptdialog.dismiss();
				if (textButton.equals("精品软件"))
				AppOffersManager.showAppOffers(MainActivity.this);// 精品活动积分墙启动接口
				else if(textButton.equals("确定激活")){
					
					// Spends the points and then writes isActivation as "yes", which makes the
					// photo tile skip the points check from then on.
					AppOffersManager.spendPoints(MainActivity.this, 60);//消费积分
					preferceHandler.putValue("isActivation", "yes");//写XML文件
					Toast.makeText(MainActivity.this, "激活成功!", 2000).show();
				}
				
			}
			
		});
	}

	
	
	//关闭时调用
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Builds the twelve tiles in a fixed order that must match the position checks in onItemClick.
	 * Each icon is decoded from resources here, once per call.
	 */
	public void initUI(){
		ArrayList<MainItem> list_item = new ArrayList<MainItem>();
		
		MainItem item_charm = new MainItem();
		item_charm.setTitle("魅力女人");
		item_charm.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.charmwomentitle));
		list_item.add(item_charm);
		
		MainItem item_new = new MainItem();
		item_new.setTitle("每日悦读");
		item_new.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.news));
		list_item.add(item_new);
		
		MainItem item_shengli = new MainItem();
		item_shengli.setTitle("生理测算");
		item_shengli.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.shengli));
		list_item.add(item_shengli);
		
		MainItem item_fortune = new MainItem();
		item_fortune.setTitle("今日运势");
		item_fortune.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fortune));
		list_item.add(item_fortune);
		
		MainItem item_diary = new MainItem();
		item_diary.setTitle("心情日记");
		item_diary.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.diary));
		list_item.add(item_diary);
		
		MainItem item_recipe = new MainItem();
		item_recipe.setTitle("每日菜谱");
		item_recipe.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.recipe));
		list_item.add(item_recipe);
		
		MainItem item_account = new MainItem();
		item_account.setTitle("简易记帐");
		item_account.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.account));
		list_item.add(item_account);
				
		MainItem item_photo = new MainItem();
		item_photo.setTitle("私密相册");
		item_photo.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.photo));
		list_item.add(item_photo);
		
		MainItem item_forum = new MainItem();
		item_forum.setTitle("姐妹堂");
		item_forum.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.forum));
		list_item.add(item_forum);

		MainItem item_note = new MainItem();
		item_note.setTitle("祝福短信");
		item_note.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.note));
		list_item.add(item_note);
		
		MainItem item_wallpaper = new MainItem();
		item_wallpaper.setTitle("壁纸下载");
		item_wallpaper.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.wallpaperload));
		list_item.add(item_wallpaper);
		
		MainItem item_soft = new MainItem();
		item_soft.setTitle("推荐软件");
		item_soft.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.android));
		list_item.add(item_soft);

		MainAdapter adapter = new MainAdapter(this,list_item);
		grid_view.setAdapter(adapter);
	}
	
	
	//设置密码保存方法
	public static void save_setting(Context context,String password){
		Log.v("UserLogHandler", "save_title..start.");
		try{
    		
    		OutputStream os = context.openFileOutput(Setting.password_file,
    				Context.MODE_PRIVATE);
    		OutputStreamWriter out = new OutputStreamWriter(os,"UTF-8");
    		//转义XML特殊字符
    		String escaped = password == null ? null
    				: password.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
    		out.write("<root>\r\n");
    		out.write("<password>" + escaped + "</password>\r\n");
    		out.write("</root>\r\n");
    		out.flush();
    		out.close();
		}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	Log.v("UserLogHandler","save_title..end.");
	}
	
	
	//设置密码保存方法
	public void setPasswordFile(){
		
		save_setting(MainActivity.this,MainActivity.password);
	}
	
	//设置密码文件读取方法
	public static String load_setting(Context context){
		
		Log.v("UserLogHandler", "load_setting..start.");
		String password = null;
		
		try (FileInputStream is = context.openFileInput(Setting.password_file)) {
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(is, "utf-8");
		
			int event = xmlpull.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					xmlpull.getName();
					if ("password".equals(xmlpull.getName()))
						password = xmlpull.nextText();
					break;
				default:
					break;
				}
			
				event = xmlpull.next();
			} 
		} catch (FileNotFoundException e) {
			
		} catch (Exception e) {
		
		}
		
    	Log.v("UserLogHandler","load_setting..end.");
    	return password;
	}
	
	//获取密码文件
	public String getPassWordFile(){
        password = load_setting(this);
        return password;
	}
	
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key so the screen is never closed directly; the user must confirm
			// through the quit dialog.
			showDialog(DIALOG1); 
			return true;
		} else { 

			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/**
	 * For DIALOG1 the AlertDialog is built only once and cached in mLoadDialog, so later calls
	 * return the same instance. Other ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		  switch (id)
		  {
			  case DIALOG1:
				if(mLoadDialog == null)
				  {	
					 AlertDialog.Builder builder = new AlertDialog.Builder(this);
					 builder.setTitle("提示");
					 builder.setMessage("确定退出?");
	            // Not cancelable, so the dialog can only be closed through one of its three
	            // buttons.
	            builder.setCancelable(false);
	            builder.setPositiveButton("确定", ConfirmListener());
	            builder.setNeutralButton("邀请朋友", toFriendBtnListener());
	            builder.setNegativeButton("取消", cancelListener());
	            mLoadDialog = builder.create();
				  }
				dialog = mLoadDialog;
				break;
			  default:
				dialog = null;
				break;
		  }
		return dialog;
	} 
	
	
	
	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
		  // Runs before each showing of the managed dialog and resets the message on the cached
		  // instance.
		  if (id == DIALOG1) {
			  if(mLoadDialog != null)
			  mLoadDialog.setMessage("确定退出?");
		  }
	} 
	
	
	/**
	 * Closes the dialog first, then asks the ExitApplication singleton to exit, the same object
	 * this activity registered with in onCreate.
	 */
	protected DialogInterface.OnClickListener ConfirmListener() {
			return new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					ExitApplication.getInstance().exit();
				}
			};

	}
	
	
	protected DialogInterface.OnClickListener cancelListener() {
			return new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			};
	}
	
	/**
	 * Opens the SMS composer with no recipient ("smsto:" has an empty address) and a prefilled
	 * invitation text passed through the sms_body extra.
	 */
	protected DialogInterface.OnClickListener toFriendBtnListener() {

		return new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Uri smsToUri = Uri.parse("smsto:");
				    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				    mIntent.putExtra("sms_body", "介绍一个女孩子专用的软件，一起来玩吧。"+"\u001d"+"按照下面的地址就可以下载安装了。\n http://download.example/android_index.php?tag=TAG_PLACEHOLDER");
				    // Throws ActivityNotFoundException if no installed app handles ACTION_SENDTO
				    // for smsto, since no resolver check is made first.
				    startActivity(mIntent);
					
				}
			};
	}
}
