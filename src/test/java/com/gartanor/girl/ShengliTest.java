/*
 * Checks the cycle calculator through two paths: the settings dialog and month grid of the screen
 * opened from the main menu, and AccountHanlder.parse called on its own with getDayColor read back
 * for each day. Day colours become the letters P (period), S (safe), R (risky) and '-' (any other
 * colour), so a whole month compares as one string. The dialog test seeds a stored setting first,
 * so the dialog opens at 28 and 5 days before the buttons are pressed.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartanor.girl.handler.AccountHanlder;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.UserSetting;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShengliTest {

	/** Settings dialog (cycle 23..34, duration 3..8, start date) saved; calendar coloured; month arrows. */
	@Test
	public void settingsDialogCalendarAndMonthArrows() {
		UserSetting earlier = UserLogHandler.getUserSettingInstance(RuntimeEnvironment.getApplication());
		earlier.setAverageDays(28);
		earlier.setContinueDays(5);
		earlier.setStartDate("20240310");
		UserLogHandler.save_setting(RuntimeEnvironment.getApplication(), earlier);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.menu_gridView)).performItemClick(null, 2, 2);
		ShengliActivity shengli = Robolectric.buildActivity(ShengliActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Cycle: 28, then ten ups stop at the maximum 34, fifteen downs stop at the minimum 23,
		// and seven ups reach 30.
		assertEquals("28天 34天 23天 30天", press(dialog, R.id.view_nextdays_button, R.id.view_predays_button,
				R.id.average_days_text, 10, 15, 7));
		// Duration: 5, five ups stop at 8, nine downs stop at 3, and one up gives 4.
		assertEquals("5天 8天 3天 4天", press(dialog, R.id.view_nextcontinue_button, R.id.view_precontinue_button,
				R.id.average_continue_text, 5, 9, 1));
		((DatePicker) dialog.findViewById(R.id.start_date_picker)).updateDate(2024, 2, 15);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UserSetting saved = UserLogHandler.load_setting(RuntimeEnvironment.getApplication());
		assertEquals("30 4 20240315", saved.getAverageDays() + " " + saved.getContinueDays() + " "
				+ saved.getStartDate());

		// March 2024 starts on a Friday; period 15..18, risky 1..5 and 26..31, safe between.
		assertEquals("2024年3月", text(shengli.findViewById(R.id.view_now_month)));
		// The 5 blanks are Sunday to Thursday ahead of Friday the 1st.
		assertEquals("RRRRRSSSSSSSSSPPPPSSSSSSSRRRRRR", colours(shengli, 5, 31));
		View before = shengli.findViewById(R.id.view_premonth_button);
		// The previous-month arrow is hidden in March, the month first shown.
		assertEquals(View.INVISIBLE, before.getVisibility());
		shengli.findViewById(R.id.view_nextmonth_button).performClick();
		// April starts on a Monday; the period comes a cycle (30 days) later, on the 14th.
		assertEquals("2024年4月", text(shengli.findViewById(R.id.view_now_month)));
		// April has one blank, for the Sunday before Monday the 1st.
		assertEquals("RRRRSSSSSSSSSPPPPSSSSSSSRRRRRR", colours(shengli, 1, 30));
		assertEquals(View.VISIBLE, before.getVisibility());
		before.performClick();
		assertEquals("2024年3月", text(shengli.findViewById(R.id.view_now_month)));
		assertEquals(View.INVISIBLE, before.getVisibility());
	}

	/** Colours around a period start: the previous cycle's tail, period, safe, risky, next period. */
	@Test
	public void dayColoursAroundThePeriod() {
		Calendar month = Calendar.getInstance();
		month.set(2024, 4, 1);
		Calendar start = Calendar.getInstance();
		start.set(2024, 4, 28);
		// Start 28 May with a 23-day cycle puts the previous period at 28 − 23 = 5 May (5..7), the
		// next at 28..30, the nine days 19..27 safe and the ten days 9..18 risky.
		AccountHanlder.parse(month, start, 3, 23);
		assertEquals("SSSSPPPSRRRRRRRRRRSSSSSSSSSPPPS", colours(31));
		start.set(2024, 4, 2);
		AccountHanlder.parse(month, start, 5, 28);
		// Start 2 May, 5 days, 28-day cycle: period 2..6, next period at 2 + 28 = 30, safe 21..29,
		// risky 11..20.
		assertEquals("SPPPPPSSSSRRRRRRRRRRSSSSSSSSSPP", colours(31));
		assertEquals(AccountHanlder.blank_color, AccountHanlder.getDayColor(" "));
		assertEquals(AccountHanlder.blank_color, AccountHanlder.getDayColor("40"));
	}

	private static String colours(int days) {
		StringBuilder out = new StringBuilder();
		for (int day = 1; day <= days; day++) {
			// No views are involved; the colours come from the state that the last parse call left
			// in AccountHanlder.
			out.append(letter(AccountHanlder.getDayColor(day + "")));
		}
		return out.toString();
	}

	/** The colour letters of the calendar cells of days 1..days, after the titles and blanks. */
	private static String colours(ShengliActivity shengli, int blanks, int days) {
		GridView grid = (GridView) shengli.findViewById(R.id.calender_grid_view);
		ListAdapter adapter = grid.getAdapter();
		// 49 cells are 7 weekday titles followed by six weeks of 7 cells.
		assertEquals(49, adapter.getCount());
		for (int i = 0; i < 7; i++) {
			View title = adapter.getView(i, null, grid).findViewById(R.id.calender_dayback);
			// The seven title backgrounds must be consecutive drawable ids from week0.
			assertEquals(R.drawable.week0 + i, shadowOf(title.getBackground()).getCreatedFromResId());
		}
		StringBuilder out = new StringBuilder();
		for (int day = 1; day <= days; day++) {
			// Title cells take positions 0..6, so day 1 lands at 7 plus the blanks.
			View cell = adapter.getView(6 + blanks + day, null, grid).findViewById(R.id.calender_dayback);
			out.append(letter(((ColorDrawable) cell.getBackground()).getColor()));
		}
		return out.toString();
	}

	private static char letter(int colour) {
		// Any colour other than the three named ones becomes '-', so it shows up in the compared
		// string.
		return colour == AccountHanlder.yuejing_color ? 'P' : colour == AccountHanlder.anquan_color ? 'S'
				: colour == AccountHanlder.weixian_color ? 'R' : '-';
	}

	/** Presses up, down, up the given times; returns the value shown at the start and after each run. */
	private static String press(AlertDialog dialog, int up, int down, int value, int... times) {
		String shown = text(dialog.findViewById(value));
		for (int run = 0; run < times.length; run++) {
			for (int i = 0; i < times[run]; i++) {
				// Even-numbered runs press up and odd-numbered runs press down.
				dialog.findViewById(run % 2 == 0 ? up : down).performClick();
			}
			shown += " " + text(dialog.findViewById(value));
		}
		return shown;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
