/*
 * Runs the fortune screen both against the test server that TestSupport starts and, by swapping
 * Setting.fortune_url, against a local port where nothing listens. The URL is restored in finally.
 * Expected values are fetched from the same URL with TestSupport.data, so no fortune content is
 * fixed in the test. Results arrive from a background thread, so checks poll with await instead of
 * asserting at once.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gartanor.android.util.Util;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.UserFortuneDat;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 今日运势: the sign dialog, the fortune for that sign, saved and shown again on the same day; the
 * error dialog without a server.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneTest {
	/**
	 * Indexed by sign number minus one, with sign numbers running from 1 to 12.
	 */
	private static final String[] SIGNS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "魔羯座", "水瓶座", "双鱼座" };

	/**
	 * Polls the condition for at most 20000 ms.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		TestSupport.waitUntil(condition, 20000);
	}

	/** How many of the row's five stars show (ids generic_star1..5, love_star1..5, money_star1..5). */
	private static int shownStars(Activity a, String row) {
		int n = 0;
		for (int i = 1; i <= 5; i++) {
			// The ids are looked up by name, so the layout must define all five stars of each row.
			int id = a.getResources().getIdentifier(row + "_star" + i, "id", a.getPackageName());
			n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signDialogThenFortuneShownAndSaved() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		FortuneActivity fortune = Robolectric.buildActivity(FortuneActivity.class, next).setup().get();

		AlertDialog signs = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// One press of next-sign must give the stored sign plus one, capped at 12. For example, a
		// stored 3 (双子座) moves to 4 (巨蟹座), while a stored 12 stays at 12.
		int astro = Math.min(UserLogHandler.getUserSettingInstance(fortune).getAstro() + 1, 12);
		signs.findViewById(R.id.view_nextastro_button).performClick();
		assertEquals(SIGNS[astro - 1], ((TextView) signs.findViewById(R.id.astro_text)).getText().toString());
		// Pressing next updates the dialog, the screen label and the saved setting at once, before
		// the dialog is confirmed.
		assertEquals(SIGNS[astro - 1], text(fortune, R.id.astro_text_info));
		assertEquals(astro, UserLogHandler.load_setting(fortune).getAstro());
		signs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The same request the screen makes gives the expected fortune, taken from the first
		// object of the array.
		JSONObject f = TestSupport.data(Setting.fortune_url + "&astro=" + astro).getJSONObject(0);
		// Only the comment is waited for, and the other fields are read at once, so they must be
		// filled no later than the comment.
		await(() -> text(fortune, R.id.view_fortunecomment_text).equals(f.getString("comment")));
		assertEquals(f.getInt("generic"), shownStars(fortune, "generic"));
		assertEquals(f.getInt("love"), shownStars(fortune, "love"));
		assertEquals(f.getInt("money"), shownStars(fortune, "money"));
		assertEquals(f.getString("lucky_color"), text(fortune, R.id.view_luckycolor_text));
		assertEquals("" + f.getInt("lucky_num"), text(fortune, R.id.view_luckynum_text));
		// The screen shows the date through getNowYMD0, while the saved record stores it through
		// getNowYMD.
		assertEquals(Util.getNowYMD0(), text(fortune, R.id.fortune_date));

		UserFortuneDat saved = UserLogHandler.load_last_fortune(fortune);
		assertEquals(Util.getNowYMD(), saved.getMmdd());
		assertEquals(f.getInt("generic") + " " + f.getInt("love") + " " + f.getInt("work") + " " + f.getInt("money") + " "
				+ f.getString("lucky_color") + " " + f.getInt("lucky_num") + " " + f.getString("comment"), saved.getGeneric() + " "
				+ saved.getLove() + " " + saved.getWork() + " " + saved.getMoney() + " " + saved.getLuckyColor() + " "
				+ saved.getLuckyNum() + " " + saved.getComment());
		// The work score of every sign is kept, whatever its value.
		for (int a = 1; a <= 12; a++) {
			assertEquals(TestSupport.data(Setting.fortune_url + "&astro=" + a).getJSONObject(0).getInt("work"),
					UserLogHandler.getFortuneDat(a).getWork());
		}

		String savedUrl = Setting.fortune_url;
		// With the fortune URL pointing nowhere, a second screen can only show the fortune saved
		// today, so every field must match f without a fetch.
		Setting.fortune_url = "http://127.0.0.1:1/api.php?act=fortune";
		try {
			FortuneActivity again = Robolectric.buildActivity(FortuneActivity.class).setup().get();
			assertEquals(f.getInt("generic"), shownStars(again, "generic"));
			assertEquals(f.getInt("love"), shownStars(again, "love"));
			assertEquals(f.getInt("money"), shownStars(again, "money"));
			assertEquals(f.getString("lucky_color"), text(again, R.id.view_luckycolor_text));
			assertEquals("" + f.getInt("lucky_num"), text(again, R.id.view_luckynum_text));
			assertEquals(f.getString("comment"), text(again, R.id.view_fortunecomment_text));
		} finally {
			Setting.fortune_url = savedUrl;
		}
	}

	@Test
	public void serverDownShowsErrorDialog() throws Exception {
		String savedUrl = Setting.fortune_url;
		Setting.fortune_url = "http://127.0.0.1:1/api.php?act=fortune";
		try {
			// The sign dialog appears on start, and confirming it starts the fetch that then
			// fails.
			FortuneActivity fortune = Robolectric.buildActivity(FortuneActivity.class).setup().get();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Polls until the latest dialog is the error dialog titled 出错啦！.
			await(() -> "出错啦！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			assertEquals("网络连接错误!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// The last-fortune record still holds 0101, so a failed fetch is not saved as today's
			// fortune.
			assertEquals("0101", UserLogHandler.load_last_fortune(fortune).getMmdd());

			// Cancelling the loader and leaving before the fetch fails shows no dialog on the left screen.
			FortuneActivity left = Robolectric.buildActivity(FortuneActivity.class).setup().get();
			AlertDialog signs = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			signs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Advances the main looper by 150 ms so the fetch is under way before the loader is
			// cancelled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			// dialogLoad and thread are fields of the activity, reached directly because the test
			// is in the same package.
			left.dialogLoad.cancel();
			left.finish();
			// Waits for the fetch thread to end, then idles so that any dialog it posted would
			// already exist.
			await(() -> !left.thread.isAlive());
			shadowOf(Looper.getMainLooper()).idle();
			// The sign dialog is still the latest, so no error dialog was raised for the finished
			// screen.
			assertSame(signs, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Setting.fortune_url = savedUrl;
		}
	}
}
