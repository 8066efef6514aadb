/*
 * Runs the app's entry screen against the local test server on a phone set up on Wi-Fi with a
 * given device id. Each test waits for the update offer that follows registration, declines it
 * with 取消, and waits for Start to launch the next activity. The first test also opens the main
 * screen and checks its grid titles in order, printing them as it goes; the second first clears
 * the active network to show that registration still happens.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The grid's expected titles, in position order.
	 */
	private static final String[] TITLES = { "魅力女人", "每日悦读", "生理测算", "今日运势", "心情日记", "每日菜谱",
			"简易记帐", "私密相册", "姐妹堂", "祝福短信", "壁纸下载", "推荐软件" };

	/**
	 * The launcher starts Start on a phone with a device id: it registers with the server, which
	 * offers a newer version; the user declines, and the main screen shows its twelve items.
	 */
	@Test
	public void launcherStartReachesMainScreen() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000001");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gartanor.girl");
		// The intent from the package manager is the launcher intent for the app's package.
		Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Start: 是否下载更新! -> 取消");
		// The negative button is 取消, which declines the update and lets Start carry on to the main
		// screen.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = TestSupport.waitForStartedActivity(start, 10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		// The grid has exactly as many items as there are titles.
		assertEquals(TITLES.length, grid.getAdapter().getCount());
		System.out.println("Main screen:");
		for (int i = 0; i < TITLES.length; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			String title = ((TextView) item.findViewById(R.id.main_title)).getText().toString();
			System.out.println("  " + i + ". " + title);
			assertEquals(TITLES[i], title);
		}
	}

	/** With no active network Start still registers, so the server's newer version is offered. */
	@Test
	public void startRegistersWithoutActiveNetwork() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000006");
		// With no active network info, Start still registers and gets the server's update offer.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Only the start of some next activity within the limit is checked here.
		TestSupport.waitForStartedActivity(start, 10000);
	}
}
