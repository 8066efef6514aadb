/*
 * Drives the daily expense screen through its buttons and checks both what it shows and what
 * ChargeHandler reads back from storage. The click, type and text helpers all act on the shared
 * charge field, so it must be reassigned whenever a new ChargeActivity is built. Records written
 * straight through ChargeHandler.SaveDiary let the browse tabs be checked against known sums.
 * Turning Setting.charge_file into a directory makes writes fail.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartanor.girl.handler.ChargeHandler;
import com.gartanor.girl.model.ChargeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

	/**
	 * Each test sets this before any helper runs; until then the helpers would throw
	 * NullPointerException.
	 */
	private ChargeActivity charge;

	/** Today's expenses saved with their total, once a day; 明细 shows them and saves an edit. */
	@Test
	public void todaySavedOnceThenEditedInDetail() {
		// The phone's clock (android.text.format.Time reads it) shows the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.menu_gridView)).performItemClick(null, 6, 6);
		charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
		// The four amounts add up to 12.5 + 30 + 100 + 7.5 = 150, shown as the float string 150.0
		// once saved.
		type(R.id.etTraficcCharge, "12.5");
		type(R.id.etMealCharge, "30");
		type(R.id.etTourCharge, "100");
		type(R.id.etOtherCharge, "7.5");
		click(R.id.btnDailyChargeSave);
		assertEquals("150.0 保存成功，可在明细项修改！", text(R.id.etAmountCharge) + " " + text(R.id.tvDailyHint));
		assertEquals(View.GONE, charge.findViewById(R.id.btnDailyChargeSave).getVisibility());

		// A second activity on the same storage must open in the saved-today state, with the save
		// button hidden.
		charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		assertEquals("今日已保存过,可在明细中修改！", text(R.id.tvDailyHint));
		assertEquals(View.GONE, charge.findViewById(R.id.btnDailyChargeSave).getVisibility());
		click(R.id.btnlist);
		// The date label uses an unpadded month and day, as SimpleDateFormat's M and d give, e.g.
		// 2012年3月2日.
		assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()) + " 150.0", text(R.id.tvdatelist) + " "
				+ text(R.id.et_DailyAmount));
		// Meal goes from 30 to 40 and other from 7.5 to empty, so the new total is 12.5 + 40 + 100
		// = 152.5. An empty field therefore counts as zero.
		type(R.id.et_DailyMeal, "40");
		type(R.id.et_DailyOther, "");
		click(R.id.btnListChargeSave);
		Dialog saved = ShadowDialog.getLatestDialog();
		assertEquals("保存成功!", ((TextView) saved.findViewById(R.id.hint_string)).getText().toString());
		assertEquals("152.5", text(R.id.et_DailyAmount));
		// Index 0 is today's record, the only one this test saves.
		ChargeItem stored = ChargeHandler.ReadDiary(charge).get(0);
		assertEquals("40.0 152.5", stored.getMealCharge() + " " + stored.getAmountCharge());
	}

	/** Saved records read back by the screen: 明细 steps with wrap-around; 月 and 年 sums, both ways. */
	@Test
	public void savedRecordsDetailMonthAndYearSums() {
		// Months are zero-based, as in Calendar, so {2010, 11, 30} is 30 December 2010 and shows
		// as 2010年12月30日.
		int[][] days = { { 2010, 11, 30 }, { 2011, 0, 5 }, { 2011, 0, 6 }, { 2011, 1, 1 }, { 2012, 2, 2 } };
		ArrayList<ChargeItem> items = new ArrayList<ChargeItem>();
		for (int i = 0; i < days.length; i++) {
			ChargeItem item = new ChargeItem();
			item.setId(i);
			item.setYear(days[i][0]);
			item.setMonth(days[i][1]);
			item.setDay(days[i][2]);
			// Meal doubles from record to record (1, 2, 4, 8, 16), and tour is 0.5 on each. Every
			// sum is therefore distinct. For example, January 2011 holds records 1 and 2, giving
			// meal 2 + 4 = 6 and amount 2.5 + 4.5 = 7.0. The year 2011 adds February's 8, giving
			// meal 14 and amount 15.5.
			item.setMealCharge(1 << i);
			item.setTourCharge(0.5f);
			item.setAmountCharge((1 << i) + 0.5f);
			items.add(item);
		}
		ChargeHandler.SaveDiary(RuntimeEnvironment.getApplication(), items);
		charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// None of the saved days is today, so the daily save button stays visible.
		assertEquals(View.VISIBLE, charge.findViewById(R.id.btnDailyChargeSave).getVisibility());
		// Detail browsing starts at the newest record. < steps back and > steps forward, and >
		// from the newest wraps to the oldest, as the fourth step shows.
		String[] details = { "2012年3月2日 16.0 0.5", "<2011年2月1日 8.0 0.5", ">2012年3月2日 16.0 0.5",
				">2010年12月30日 1.0 0.5" };
		steps(R.id.btnlist, details, R.id.btnBefore_list, R.id.btnNext_list, R.id.tvdatelist, R.id.et_DailyMeal,
				R.id.et_DailyTour);
		// Month sums follow the same rule, including the wrap from 2012年3月 to 2010年12月.
		String[] months = { "2012年3月 16.0 16.5", "<2011年2月 8.0 8.5", "<2011年1月 6.0 7.0", ">2011年2月 8.0 8.5",
				">2012年3月 16.0 16.5", ">2010年12月 1.0 1.5" };
		steps(R.id.btnmonthCharge, months, R.id.btnBefore_month, R.id.btnNext_month, R.id.tvdateMonth,
				R.id.tvMonth_meal, R.id.tvMonth_amount);
		// Years wrap from 2012 to 2010 as well, then step on to 2011.
		String[] years = { "2012年 16.0 16.5", "<2011年 14.0 15.5", ">2012年 16.0 16.5", ">2010年 1.0 1.5",
				">2011年 14.0 15.5" };
		steps(R.id.btnyearCharge, years, R.id.btnBefore_year, R.id.btnNext_year, R.id.tvdateYear, R.id.tvYear_meal,
				R.id.tvYear_amount);
	}

	/** An amount that is no number and a file that cannot be written are told, not saved as done. */
	@Test
	public void badAmountAndFailedSaveAreTold() {
		// This is the path the handler writes to, and a directory in its place makes a save fail.
		java.io.File file = RuntimeEnvironment.getApplication().getFileStreamPath(Setting.charge_file);
		charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// A lone dot is accepted by the field but is not a number.
		type(R.id.etMealCharge, ".");
		click(R.id.btnDailyChargeSave);
		assertEquals("输入金额有误！", text(R.id.tvDailyHint));
		type(R.id.etMealCharge, "30");
		// mkdirs makes the charge path a directory, so the write fails. The later delete removes
		// that empty directory again.
		file.mkdirs();
		click(R.id.btnDailyChargeSave);
		assertEquals("保存失败！", text(R.id.tvDailyHint));
		file.delete();
		// The failed save stored nothing, so this retry stores the first and only record.
		click(R.id.btnDailyChargeSave);
		assertEquals(View.GONE, charge.findViewById(R.id.btnDailyChargeSave).getVisibility());
		assertEquals(1, ChargeHandler.ReadDiary(charge).size());
		click(R.id.btnlist);
		type(R.id.et_DailyMeal, ".");
		click(R.id.btnListChargeSave);
		assertEquals("输入金额有误！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_string)).getText()
				.toString());
		// The record file is swapped for a directory, so the detail save now fails too.
		file.delete();
		file.mkdirs();
		type(R.id.et_DailyMeal, "40");
		click(R.id.btnListChargeSave);
		assertEquals("保存失败!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_string)).getText()
				.toString());
	}

	/** Opens the tab, then per step presses before ("<") or next (">") and reads the three fields. */
	private void steps(int tab, String[] expected, int before, int next, int label, int meal, int amount) {
		click(tab);
		for (String step : expected) {
			// A leading < or > picks the button to press. An entry without one is the view right
			// after the tab opens.
			if (step.startsWith("<")) {
				click(before);
			} else if (step.startsWith(">")) {
				click(next);
			}
			// The marker is stripped before comparing with the label, meal and amount joined by
			// single spaces.
			assertEquals(step.replaceAll("^[<>]", ""), text(label) + " " + text(meal) + " " + text(amount));
		}
	}

	private void click(int id) {
		charge.findViewById(id).performClick();
	}

	private void type(int id, String value) {
		((EditText) charge.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) charge.findViewById(id)).getText().toString();
	}
}
