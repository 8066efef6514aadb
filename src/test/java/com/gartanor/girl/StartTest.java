package com.gartanor.girl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String[] TITLES = { "魅力女人", "每日悦读", "生理测算", "今日运势", "心情日记", "每日菜谱",
			"简易记帐", "私密相册", "姐妹堂", "祝福短信", "壁纸下载", "推荐软件" };

	/** The launcher starts Start, which registers and goes on to the main screen's twelve items. */
	@Test
	public void launcherStartReachesMainScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gartanor.girl");
		Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
		Intent next = TestSupport.waitForStartedActivity(start, 10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		assertEquals(TITLES.length, grid.getAdapter().getCount());
		System.out.println("Main screen:");
		for (int i = 0; i < TITLES.length; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			String title = ((TextView) item.findViewById(R.id.main_title)).getText().toString();
			System.out.println("  " + i + ". " + title);
			assertEquals(TITLES[i], title);
		}
	}
}
