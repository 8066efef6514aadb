/*
 * Shows a daily horoscope for the user's zodiac sign: three five-star ratings plus a lucky color,
 * a lucky number and a comment. On create it loads the last saved fortune and shows it at once if
 * it is dated today. It also opens a sign-picker dialog whose arrows change and save the sign.
 * Confirming that dialog posts message 2, which opens a loading dialog and, 100 ms later, starts a
 * background thread. The thread fetches the fortune for the current sign, saves it, and posts 1 to
 * refresh the screen or 0 to report an error.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.Util;
import com.gartanor.girl.handler.DialogHandler;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.UserFortuneDat;
import com.gartanor.girl.model.UserSetting;

public class FortuneActivity extends Activity {
	private ProgressDialog m_ProgressDialog = null;

	private UserFortuneDat fortune_dat;
	private UserSetting user_setting;

	private Button back;

	/**
	 * astros_text and astros_draw are parallel arrays indexed by astro - 1. Astro values run from
	 * 1 to 12, and both arrays must keep the same order.
	 */
	private String[] astros_text = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座" };
	private int[] astros_draw = { R.drawable.a1, R.drawable.a2, R.drawable.a3,
			R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
			R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11,
			R.drawable.a12, };

	/**
	 * 星座选择dialog的成员
	 * 
	 */
	private ImageView imageview_astro;
	private TextView astro_text, astro_text_info;
	private View view;
	private boolean dialogOnly = true;

	/**
	 * Five star slots per rating. freshUI shows the first N slots and hides the rest. These arrays
	 * are static, so they hold the views of the most recently created instance.
	 */
	public static ImageView[] image_view_generic_stars = new ImageView[5];
	public static ImageView[] image_view_love_stars = new ImageView[5];
	public static ImageView[] image_view_money_stars = new ImageView[5];

	public static TextView view_luckycolor_text;
	public static TextView view_luckynum_text;
	public static TextView view_fortunecomment_text;
	/**
	 * Set in onCreate to the latest created instance and returned by getInstance.
	 */
	public static FortuneActivity self;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fortune_activity);
		ExitApplication.getInstance().addActivity(this);
		self = this;
		// The setting must be loaded before initDialog, which indexes the sign arrays with
		// getAstro() - 1.
		user_setting = UserLogHandler.getUserSettingInstance(this);
		astro_text_info = ((TextView) this.findViewById(R.id.astro_text_info));
		initDialog();

		fortune_dat = UserLogHandler.load_last_fortune(this);

		image_view_generic_stars[0] = (ImageView) this
				.findViewById(R.id.generic_star1);
		image_view_generic_stars[1] = (ImageView) this
				.findViewById(R.id.generic_star2);
		image_view_generic_stars[2] = (ImageView) this
				.findViewById(R.id.generic_star3);
		image_view_generic_stars[3] = (ImageView) this
				.findViewById(R.id.generic_star4);
		image_view_generic_stars[4] = (ImageView) this
				.findViewById(R.id.generic_star5);

		image_view_love_stars[0] = (ImageView) this
				.findViewById(R.id.love_star1);
		image_view_love_stars[1] = (ImageView) this
				.findViewById(R.id.love_star2);
		image_view_love_stars[2] = (ImageView) this
				.findViewById(R.id.love_star3);
		image_view_love_stars[3] = (ImageView) this
				.findViewById(R.id.love_star4);
		image_view_love_stars[4] = (ImageView) this
				.findViewById(R.id.love_star5);

		image_view_money_stars[0] = (ImageView) this
				.findViewById(R.id.money_star1);
		image_view_money_stars[1] = (ImageView) this
				.findViewById(R.id.money_star2);
		image_view_money_stars[2] = (ImageView) this
				.findViewById(R.id.money_star3);
		image_view_money_stars[3] = (ImageView) this
				.findViewById(R.id.money_star4);
		image_view_money_stars[4] = (ImageView) this
				.findViewById(R.id.money_star5);

		view_luckycolor_text = (TextView) this
				.findViewById(R.id.view_luckycolor_text);
		view_luckynum_text = (TextView) this
				.findViewById(R.id.view_luckynum_text);
		view_fortunecomment_text = (TextView) this
				.findViewById(R.id.view_fortunecomment_text);

		view_fortunecomment_text.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		back = (Button) this.findViewById(R.id.fortune_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 后台获取运势数据，结果交给handler处理
		thread = new Thread() {
			@Override
			public void run() {
				// The thread is only created here. SplashHandler starts it after showLoadMsg has
				// run, so dialogLoad is already set when any branch dismisses it.
				try {
					// The sign is read when the thread runs, so it reflects any arrow presses made
					// in the dialog before confirming.
					UserFortuneDat tmp = UserLogHandler
							.getFortuneDat(user_setting.getAstro());
					// Keeps the loading dialog open at least another 700 ms after the fetch
					// returns.
					Thread.sleep(700);
					if (tmp != null) {
						fortune_dat = tmp;
						// Saving lets the next create on the same day show this fortune
						// immediately.
						UserLogHandler.save_last_fortune(
								FortuneActivity.this, fortune_dat);
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						dialogLoad.dismiss();
					} else {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
						dialogLoad.dismiss();

					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					dialogLoad.dismiss();
				}

			}
		};

		final String nowYMD = Util.getNowYMD();
		// When the saved fortune is dated today, it is shown right away without waiting for the
		// fetch.
		if (nowYMD.equals(fortune_dat.getMmdd())) {
			freshUI();// 今天已保存的运势直接显示
		}

		TextView date = (TextView) this.findViewById(R.id.fortune_date);
		date.setText(Util.getNowYMD0());
		Log.v("FortuneActivity", "onCreate..Welcome");
	}

	public void initDialog() {
		view = getLayoutInflater().inflate(R.layout.user_astro_setting_activity,
				null);
		RelativeLayout lout = (RelativeLayout) view
				.findViewById(R.id.userSettingAstro);
		this.astro_text = ((TextView) lout.findViewById(R.id.astro_text));
		this.imageview_astro = ((ImageView) lout
				.findViewById(R.id.imageview_astro));
		// Valid sign values are 1 to 12. Any other value indexes outside both arrays.
		this.imageview_astro
				.setImageResource(astros_draw[user_setting.getAstro() - 1]);
		this.astro_text.setText(astros_text[user_setting.getAstro() - 1]);

		this.astro_text_info.setText(astros_text[user_setting.getAstro() - 1]);
		ImageButton view_preastro_button = (ImageButton) lout
				.findViewById(R.id.view_preastro_button);
		view_preastro_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bound checks here and on the next button keep astro - 1 a valid index. For
				// example, at sign 1 the previous button does nothing, and at 12 the next button
				// does nothing.
				if (user_setting.getAstro() > 1) {
					user_setting.setAstro(user_setting.getAstro() - 1);
					imageview_astro
							.setImageResource(astros_draw[user_setting
									.getAstro() - 1]);
					FortuneActivity.this.astro_text
							.setText(astros_text[user_setting.getAstro() - 1]);
					FortuneActivity.this.astro_text_info
							.setText(astros_text[user_setting.getAstro() - 1]);

					// The sign is saved on every step, not only when the dialog is confirmed.
					UserLogHandler.save_setting(FortuneActivity.this,
							user_setting);
				}
			}
		});
		ImageButton view_nextastro_button = (ImageButton) lout
				.findViewById(R.id.view_nextastro_button);
		view_nextastro_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (user_setting.getAstro() < 12) {
					user_setting.setAstro(user_setting.getAstro() + 1);
					imageview_astro
							.setImageResource(astros_draw[user_setting
									.getAstro() - 1]);
					FortuneActivity.this.astro_text
							.setText(astros_text[user_setting.getAstro() - 1]);
					FortuneActivity.this.astro_text_info
							.setText(astros_text[user_setting.getAstro() - 1]);
					UserLogHandler.save_setting(FortuneActivity.this,
							user_setting);
				}
			}
		});
		// The picker opens on every create, and only its positive button leads to a fetch. If the
		// dialog is dismissed another way, no fresh fortune is loaded.
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FortuneActivity.this.setResult(Activity.RESULT_OK);
						Message message = new Message();
						// Message 2 makes the handler open the loading dialog, which in turn
						// starts the fetch thread.
						message.what=2;
						handler.sendMessage(message);
						dialog.cancel();
					}

				}).show();
	}

	public static FortuneActivity getInstance() {
		// Returns the last created instance. If there is none, it returns a plain new object that
		// the system never started and that has no views.
		return self == null ? new FortuneActivity() : self;
	}

	public void freshUI() {
		System.out.println("=================星座更新");
		// Each count shows that many stars from the left and hides the rest with INVISIBLE, which
		// keeps their layout space. For example, a count of 3 shows slots 0 to 2 and hides 3 and
		// 4. A count of 0 or less hides all five, and 5 or more shows all five.
		int generic_star_count = fortune_dat.getGeneric();
		int i = 0;
		for (i = 0; i < 5; i++) {
			if (i < generic_star_count)
				image_view_generic_stars[i]
						.setVisibility(RelativeLayout.VISIBLE);
			else
				image_view_generic_stars[i]
						.setVisibility(RelativeLayout.INVISIBLE);
		}

		int love_star_count = fortune_dat.getLove();
		for (i = 0; i < 5; i++) {
			if (i < love_star_count)
				image_view_love_stars[i]
						.setVisibility(RelativeLayout.VISIBLE);
			else
				image_view_love_stars[i]
						.setVisibility(RelativeLayout.INVISIBLE);
		}

		int money_star_count = fortune_dat.getMoney();
		for (i = 0; i < 5; i++) {
			if (i < money_star_count)
				image_view_money_stars[i]
						.setVisibility(RelativeLayout.VISIBLE);
			else
				image_view_money_stars[i]
						.setVisibility(RelativeLayout.INVISIBLE);
		}

		// Concatenating with "" turns any value into text, and a null becomes the word "null".
		view_luckycolor_text.setText("" + fortune_dat.getLuckyColor());
		view_luckynum_text.setText("" + fortune_dat.getLuckyNum());
		view_fortunecomment_text.setText("" + fortune_dat.getComment());

	}

	Thread thread;
	Dialog dialogLoad;
	TextView loadText = null;
	ImageView loadingImage = null;
	AnimationDrawable anim = null;

	/**
	 * Runs on the main thread when message 2 arrives. It must assign dialogLoad before the thread
	 * starts, because every branch of the thread dismisses it.
	 */
	private void showLoadMsg() {
		dialogLoad = new Dialog(FortuneActivity.this, R.style.loaddialog);
		dialogLoad.setContentView(R.layout.forum_load);
		dialogLoad.setCanceledOnTouchOutside(false);
		// The back key can close the loading dialog, but a touch outside it cannot.
		dialogLoad.setCancelable(true);
		dialogLoad.show();
		loadText = (TextView) dialogLoad.findViewById(R.id.forum_load1);
		loadingImage = (ImageView) dialogLoad.findViewById(R.id.forum_load0);
		loadingImage.setBackgroundResource(R.anim.loading);
		anim = (AnimationDrawable) loadingImage.getBackground();
		loadText.setText("天灵灵,地灵灵...");
		// The animation and the fetch thread start 100 ms later through SplashHandler rather than
		// here.
		handler.postDelayed(new SplashHandler(), 100);
	}

	// Handler:0 网络错误提示，1 刷新运势，2 显示加载框
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A screen already left shows no dialog.
				if (isFinishing()) {
					break;
				}
				AlertDialog alert = DialogHandler.getAlertDialog(
						FortuneActivity.this, "出错啦！", "网络连接错误!", "关闭");
				alert.show();
				break;
			case 1:
				freshUI();
				break;
			case 2:
				showLoadMsg();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A Thread can be started only once, so this runnable must run at most once for each thread
	 * created in onCreate.
	 */
	class SplashHandler implements Runnable {

		@Override
		public void run() {
			anim.start();
			thread.start();

		}

	}
}
