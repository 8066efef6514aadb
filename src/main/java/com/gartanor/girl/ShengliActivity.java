/*
 * Shows a monthly calendar grid with colored days and a settings dialog for a cycle (average
 * length, duration, start date), saving each accepted change through UserLogHandler.save_setting.
 * onCreate builds the dialog, wires the buttons and slices digit images, and onResume resets to
 * the settings' start month. freshUI then shifts the stored start date by offset whole cycles and
 * hands it to AccountHanlder.parse. It then fills a 49-cell grid whose adapter colors each day via
 * AccountHanlder.getDayColor. Month navigation moves year, month and offset together, so all three
 * must stay in step.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.AccountHanlder;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.UserSetting;

import java.util.ArrayList;
import java.util.Calendar;

public class ShengliActivity extends Activity {
	/**
	 * Static, so these views outlive any one instance; they are reassigned in every onCreate.
	 */
	public static GridView calender_grid_view;

	public static TextView view_now_month;
	public Bitmap[] numArrBmp1;
	public BitmapDrawable[] noArrBmp;
	/**
	 * The month the settings start in; freshUI hides the previous-month button while year/month
	 * equal it.
	 */
	private int start_year = 0;
	private int start_month = 0;
	private int year = 0;
	private int month = 0;
	/**
	 * Months navigated away from the start month; each step shifts the predicted start by one
	 * average cycle length.
	 */
	public int offset = 0;
	private TextView average_days_text;
	private TextView average_continue_text;
	private DatePicker start_date_picker;
	private UserSetting user_setting;
	private View view;
	private ImageButton view_premonth_button;
	private int grid_width = 0;
	private int grid_title_height = 0;
	private int grid_content_height = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws, so the order
		// here matters.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏电池等信息栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

		setContentView(R.layout.shengli_activity);
		ExitApplication.getInstance().addActivity(this);
		// grid_width为单日格子的宽度
		grid_width = (int) Math.ceil(35+32) + 5;
		// grid_title_height为单日格子标题的高度
		grid_title_height = (int) Math.ceil(56);
		// grid_content_height为单元格正文高度
		grid_content_height = (int)  Math.ceil(56);
		// Must run before any freshUI call, because getView indexes noArrBmp.
		LoadPic();

		user_setting = UserLogHandler.getUserSettingInstance(this);
		LayoutInflater inflater = getLayoutInflater();
		view = inflater
				.inflate(R.layout.user_period_setting_activity, null);
		RelativeLayout lout = (RelativeLayout) view
				.findViewById(R.id.userSettingPeriod);
		average_days_text = (TextView) lout.findViewById(R.id.average_days_text);
		average_days_text.setText(user_setting.getAverageDays() + "天");
		ImageButton view_predays_button = (ImageButton) lout.findViewById(R.id.view_predays_button);
		view_predays_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrement only above 23 and increment only below 34, so the average length stays
				// within 23..34 days.
				if (user_setting.getAverageDays() > 23) {
					user_setting.setAverageDays(user_setting.getAverageDays() - 1);
					average_days_text.setText(user_setting.getAverageDays() + "天");
					UserLogHandler.save_setting(ShengliActivity.this,user_setting);
				}
			}
		});
		ImageButton view_nextdays_button = (ImageButton) lout.findViewById(R.id.view_nextdays_button);
		view_nextdays_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user_setting.getAverageDays() < 34) {
					user_setting.setAverageDays(user_setting.getAverageDays() + 1);
					average_days_text.setText(user_setting.getAverageDays() + "天");
					UserLogHandler.save_setting(ShengliActivity.this,user_setting);
				}
			}
		});
		
		average_continue_text = (TextView) lout
				.findViewById(R.id.average_continue_text);
		average_continue_text.setText(user_setting.getContinueDays() + "天");
		ImageButton view_precontinue_button = (ImageButton) lout
				.findViewById(R.id.view_precontinue_button);
		view_precontinue_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern keeps the duration within 3..8 days.
				if (user_setting.getContinueDays() > 3) {
					user_setting.setContinueDays(user_setting
							.getContinueDays() - 1);
					average_continue_text.setText(user_setting
							.getContinueDays() + "天");
					UserLogHandler.save_setting(ShengliActivity.this,user_setting);
				}
			}
			
		});
		ImageButton view_nextcontinue_button = (ImageButton) lout
				.findViewById(R.id.view_nextcontinue_button);
		view_nextcontinue_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user_setting.getContinueDays() < 8) {
					user_setting.setContinueDays(user_setting
							.getContinueDays() + 1);
					average_continue_text.setText(user_setting
							.getContinueDays() + "天");
					UserLogHandler.save_setting(ShengliActivity.this,user_setting);
				}
			}
		});
		start_date_picker = (DatePicker) lout
				.findViewById(R.id.start_date_picker);
		String start_date = user_setting.getStartDate();
		// The start date is an eight-character yyyyMMdd string; a shorter or non-numeric value
		// throws here. The month becomes 0-based for DatePicker.
		int yearSetting = Integer.parseInt(start_date.substring(0, 4));
		int monthSetting = Integer.parseInt(start_date.substring(4, 6)) - 1;
		int daySetting = Integer.parseInt(start_date.substring(6, 8));
		Log.e("UserSetting....year==", yearSetting + "");
		Log.e("UserSetting....month==", monthSetting + "");
		Log.e("UserSetting....day==", daySetting + "");
		start_date_picker.init(yearSetting, monthSetting, daySetting,
				new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Log.e("UserSetting....year==", year + "");
						Log.e("UserSetting....monthOfYear==", monthOfYear + "");
						Log.e("UserSetting....dayOfMonth==", dayOfMonth + "");
						// Converts the 0-based picker month back and zero-pads, e.g. monthOfYear 2
						// and day 7 become "03" and "07", rebuilding the eight-character form read
						// above.
						int month = monthOfYear + 1;
						String month_str = month + "";
						if (month < 10) {
							month_str = "0" + month_str;
						}
						String day_str = dayOfMonth + "";
						if (dayOfMonth < 10) {
							day_str = "0" + day_str;
						}
						String start_date = year + month_str + day_str;
						user_setting.setStartDate(start_date);
						UserLogHandler.save_setting(ShengliActivity.this,user_setting);
					}
				});
		// Shown on every creation; settings are already saved on each change, so OK only redraws
		// the grid with them.
		new AlertDialog.Builder(ShengliActivity.this).setTitle("经期:")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_OK);
						freshUI();
						dialog.dismiss();
					}
				}).show();
		view_now_month = (TextView) findViewById(R.id.view_now_month);
		calender_grid_view = (GridView) findViewById(R.id.calender_grid_view);
		String now_yyyymm = user_setting.getStartYYYYMM();
		// getStartYYYYMM holds a four-digit year then a 1-based two-digit month.
		year = Integer.parseInt(now_yyyymm.substring(0, 4));
		month = Integer.parseInt(now_yyyymm.substring(4, 6));
		// 存去当前的月,开始时间
		start_year = year;
		start_month = month;
		calender_grid_view.setCacheColorHint(0);
		calender_grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
		
			}
		});
		view_premonth_button = (ImageButton) findViewById(R.id.view_premonth_button);
		view_premonth_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps January back to December of the previous year; offset moves with the month
				// so freshUI shifts by one fewer cycle.
				if (month == 1) {
					year = year - 1;
					month = 12;
				} else {
					month = month - 1;
				}
				String now_yyyymm = year + "年";
				if (month < 10) {
					now_yyyymm = now_yyyymm + "0" + month + "月";
				} else {
					now_yyyymm = now_yyyymm + month + "月";
				}
				offset--;
				freshUI();
			}
		});
		ImageButton view_nextmonth_button = (ImageButton) findViewById(R.id.view_nextmonth_button);
		view_nextmonth_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps December forward to January of the next year.
				if (month == 12) {
					year = year + 1;
					month = 1;
				} else {
					month = month + 1;
				}
				String now_yyyymm = year + "年";
				if (month < 10) {
					now_yyyymm = now_yyyymm + "0" + month + "月";
				} else {
					now_yyyymm = now_yyyymm + month + "月";
				}
				offset++;
				freshUI();
			}
		});
		back = (Button) findViewById(R.id.shengli_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getView relies on this inflater; the adapter is first built in freshUI, from onResume or
		// the dialog, both after onCreate returns.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.v("CategoryActivity", "onCreate..Welcome");
	}
	LayoutInflater mInflater;
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground discards navigation and shows the settings' start month
		// with offset 0.
		String now_yyyymm = user_setting.getStartYYYYMM();
		year = Integer.parseInt(now_yyyymm.substring(0, 4));
		month = Integer.parseInt(now_yyyymm.substring(4, 6));
		start_year = year;
		start_month = month;
		offset = 0;
		freshUI();
	}
	private class CalenderAdapter extends BaseAdapter {
		/**
		 * Cell labels: seven weekday titles, then " " for blanks, and day numbers as text.
		 */
		public ArrayList<String> days = new ArrayList<String>();
		private Context context;
		/**
		 * One holder field shared by all cells, reassigned on every getView call.
		 */
		ViewHolder holder;
		class ViewHolder {
			ImageView textBack;
			ImageView text;
		}
		public CalenderAdapter(Context context, ArrayList<String> days){
			this.context = context;
			this.days = days;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return days.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.calender_item, parent, false);
				holder = new ViewHolder();
				holder.textBack = (ImageView)convertView.findViewById(R.id.calender_dayback);
				holder.text = (ImageView)convertView.findViewById(R.id.calender_day);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled cell may still show the day number it had before.
			holder.text.setBackgroundDrawable(null);
			// Positions 0 to 6 are the weekday titles. The drawable is picked by adding the
			// position to the id of week0, so the seven title drawables must have consecutive ids
			// in Sunday-to-Saturday order.
			if (position >= 0 && position <= 6) {
				holder.textBack.setBackgroundResource(R.drawable.week0 + position);
			} else {
				// Blank cells get no digit image; a day number indexes noArrBmp, whose 32 entries
				// cover 1..31.
				if (!days.get(position).equals(" ")) {
					int num = Integer.parseInt(days.get(position));
					holder.text.setBackgroundDrawable(noArrBmp[num]);
				}
				// The color comes from the state left by the latest AccountHanlder.parse call in
				// freshUI.
				holder.textBack.setBackgroundColor(AccountHanlder.getDayColor(days.get(position)));
			}
			return convertView;
		}
		@Override
		public int getCount() {
			return days.size();
		}
	}
	// 刷新UI
	public void freshUI() {
		// Hiding the button at the start month keeps navigation from going earlier, so offset
		// never drops below zero through these buttons.
		if (start_year == year && start_month == month) {
			view_premonth_button.setVisibility(View.INVISIBLE);
		} else {
			view_premonth_button.setVisibility(View.VISIBLE);
		}
		Calendar now = Calendar.getInstance();
		now.set(year, month - 1, 1);
		Calendar start_date = Calendar.getInstance();
		Log.e("getStartDate()=", user_setting.getStartDate());
		start_date.set(Integer.parseInt(user_setting.getStartDate().substring(
				0, 4)),
				Integer.parseInt(user_setting.getStartDate().substring(4, 6)) - 1,
				Integer.parseInt(user_setting.getStartDate().substring(6, 8)));
		// Shifts a copy so the stored start is untouched, e.g. average 28 and offset 2 move it 56
		// days later.
		Calendar start_date_offset = (Calendar) start_date.clone();
		start_date_offset.add(Calendar.DATE, offset * user_setting.getAverageDays());
		if (offset > 0) {
			// If one shift stays in the start's month (only MONTH is compared), one more cycle is
			// added, e.g. start on day 2, average 25, offset 1 gives day 27, then day 52 counted
			// from the start.
			if (start_date_offset.get(Calendar.MONTH) == start_date.get(Calendar.MONTH)) {
				start_date_offset.add(Calendar.DATE, user_setting.getAverageDays());
			}
		}
		// Must come before the adapter is built, since getView colors cells from this result.
		AccountHanlder.parse(now, start_date_offset, user_setting.getContinueDays(), user_setting.getAverageDays());
		view_now_month.setText(year + "年" + month + "月");
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, matching the Sunday-first titles, so a month starting on
		// Wednesday (4) gets 3 leading blanks.
		int from = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DATE);
		ArrayList<String> calendar_item = new ArrayList<String>();
		String[] titles = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		for (int i = 0; i < titles.length; i++) {
			calendar_item.add(titles[i]);
		}
		for (int i = 0; i < from; i++) {
			calendar_item.add(" ");
		}
		for (int i = 0; i < days; i++) {
			calendar_item.add(i + 1+"");
		}
		// Pads to a full week, then to 49 cells (7 titles plus six weeks); at most 7+6+31=44 cells
		// exist first, so the second loop ends.
		while(calendar_item.size()%7!=0){
			calendar_item.add(" ");
		}
		while(calendar_item.size()!=49){
			calendar_item.add(" ");
		}
		CalenderAdapter calender_adapter = new CalenderAdapter(this,calendar_item);
		calender_grid_view.setAdapter(calender_adapter);
	}
	
	private Button back;

	/** 数字的图片 */
	private void LoadPic() {
		// The drawable is a strip of ten equal-width digits, 0 to 9 left to right; integer
		// division drops leftover pixels.
		Bitmap source1 = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_num);
		// 数字位图数组
		numArrBmp1 = new Bitmap[10];
		// 单个数字图片的宽度
		final int width1 = source1.getWidth() / 10;
		final int height1 = source1.getHeight();
		for (int i = 0; i < numArrBmp1.length; i++) {
			numArrBmp1[i] = Bitmap.createBitmap(source1, i * width1, 0, width1,
					height1);
		}

		// Indexed directly by day number 0..31; below 10 each is one digit image, above it two are
		// joined.
		noArrBmp = new BitmapDrawable[32];
		String tempNum;
		for (int i = 0; i < noArrBmp.length; i++) {
			if (i < 10) {
				noArrBmp[i] = new BitmapDrawable(numArrBmp1[i]);
			} else {
				tempNum = i + "";
				// Splits the number into tens and units, e.g. 27 gives 2 and 7.
				int first = Integer.parseInt(tempNum.substring(0, 1));
				int second = Integer.parseInt(tempNum.substring(1, 2));
				noArrBmp[i] = createBtnBitmapDrawable(
						getResources(), numArrBmp1[first], numArrBmp1[second]);
			}
		}
	}

	public static BitmapDrawable createBtnBitmapDrawable(Resources res,
			Bitmap bmp0, Bitmap bmp1) {
		// The second digit starts at its own width and the canvas is twice the first digit's
		// width, which fits because every slice has the same size.
		int offx = bmp1.getWidth();
		Bitmap newb = Bitmap.createBitmap(bmp0.getWidth() * 2, // 宽度增加一倍
				bmp0.getHeight(), // 高度不变
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		canvas.drawBitmap(bmp0, 0, 0, null); // 在 0，0坐标开始画入bmp0
		canvas.drawBitmap(bmp1, offx, 0, null); // 接着画入bmp1
		return new BitmapDrawable(newb);
	}
}
