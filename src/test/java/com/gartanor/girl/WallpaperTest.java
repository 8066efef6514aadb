package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.android.util.HttpDownload;
import com.gartanor.girl.model.Wallpaper;

import java.io.File;

import net.youmi.android.appoffers.AppOffersManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000014");
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * 壁纸下载 from the main screen: the points line shows 0, the list 10 wallpapers and 加载更多
	 * (the last 3 after it), and opening one needs 10 points.
	 */
	@Test
	public void listAndPointsGateFromMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		grid.performItemClick(grid.getAdapter().getView(10, null, grid), 10, 10);
		Intent next = shadowOf(main).getNextStartedActivity();
		StreetWallpaperActivity street = Robolectric.buildActivity(StreetWallpaperActivity.class, next).setup().get();
		assertEquals("0", ((TextView) street.findViewById(R.id.streetwallpaper_jifen)).getText().toString());

		final ListView list = (ListView) street.findViewById(R.id.wallpaperList);
		TestSupport.waitUntil(() -> list.getAdapter() != null, 15000);
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("樱花粉", ((Wallpaper) list.getAdapter().getItem(0)).getWpTitle());
		street.findViewById(R.id.wploadMoreButton).performClick();
		TestSupport.waitUntil(() -> list.getFooterViewsCount() == 0, 15000);
		assertEquals(13, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		assertPrompt("你的积分为0，至少需要10积分。", "确定");
		AppOffersManager.awardPoints(app, 5);
		list.performItemClick(row, 0, 0);
		assertPrompt("下在壁纸需要10积分，您的积分不够哦，现在就去轻松赚积分！", "获取积分");
		assertNull(shadowOf(street).getNextStartedActivity());

		AppOffersManager.awardPoints(app, 5);
		list.performItemClick(row, 0, 0);
		next = shadowOf(street).getNextStartedActivity();
		assertEquals(StreetWallpaperInfo.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("wallpaperId"));
		assertEquals("樱花粉", next.getStringExtra("wallpaperTitle"));
	}

	/**
	 * Behind the gate on a 480x800 screen: the picture and one button per size, 480/800 marked
	 * (推荐); 预 览 shows the 480x800 picture; the button downloads it (the second time it is
	 * already there), spends 10 points and opens SettingWallpaper, which sets it as the wallpaper.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void infoPreviewDownloadAndSet() throws Exception {
		AppOffersManager.awardPoints(app, 20);
		Intent intent = new Intent(app, StreetWallpaperInfo.class).putExtra("wallpaperId", "2").putExtra("wallpaperTitle", "薄荷绿");
		final StreetWallpaperInfo info = Robolectric.buildActivity(StreetWallpaperInfo.class, intent).setup().get();
		TestSupport.waitUntil(() -> ((TextView) info.findViewById(R.id.lookImage)).getText().toString().equals("预 览"), 15000);
		assertEquals("薄荷绿", ((TextView) info.findViewById(R.id.wallpaperofwindow)).getText().toString());
		assertEquals(160, bitmap(info.findViewById(R.id.wallpaperImage)).getWidth());
		ListView sizes = (ListView) info.findViewById(R.id.wallpaperButList);
		String[] titles = { "320/480", "480/800(推荐)", "480/854" };
		assertEquals(titles.length, sizes.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], sizeButton(sizes, i).getText().toString());
		}

		info.findViewById(R.id.lookImage).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		final LookWallpaper look = Robolectric.buildActivity(LookWallpaper.class, next).setup().get();
		TestSupport.waitUntil(() -> ((ImageView) look.findViewById(R.id.lookWallpaper)).getDrawable() != null, 15000);
		Bitmap preview = bitmap(look.findViewById(R.id.lookWallpaper));
		assertEquals(480, preview.getWidth());
		assertEquals(800, preview.getHeight());

		sizeButton(sizes, 1).performClick();
		TestSupport.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null, 15000);
		next = shadowOf(info).getNextStartedActivity();
		assertEquals(SettingWallpaper.class.getName(), next.getComponent().getClassName());
		assertEquals("wp2_480x800.png", next.getStringExtra("setWpName"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Women/wallpaper/wp2_480x800.png").isFile());
		assertEquals(10, AppOffersManager.getPoints(app));
		sizeButton(sizes, 1).performClick();
		TestSupport.waitUntil(() -> "wp2_480x800.png已存在!".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(10, AppOffersManager.getPoints(app));
		assertNull(shadowOf(info).getNextStartedActivity());

		SettingWallpaper setting = Robolectric.buildActivity(SettingWallpaper.class, next).setup().get();
		assertEquals(800, bitmap(setting.findViewById(R.id.settingWp)).getHeight());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesWpButton).performClick();
		assertEquals("壁纸设置成功!", ShadowToast.getTextOfLatestToast());
		Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(480, set.getWidth());
		assertTrue(setting.isFinishing());
	}

	/** HttpDownload answers 2 and saves nothing when the server has no such file, or there is no server. */
	@Test
	public void downloadFailures() {
		HttpDownload download = new HttpDownload();
		File dir = new File(Environment.getExternalStorageDirectory(), "Women/wallpaper");
		String url = Setting.base_url + "/images/wallpaper/";
		assertEquals(2, download.downFile(url + "wp3_320x480.png", "/Women/wallpaper", "wp3_320x480.png"));
		assertFalse(new File(dir, "wp3_320x480.png").exists());
		assertEquals(2, download.downFile("http://127.0.0.1:1/wp3.png", "/Women/wallpaper", "wp3.png"));
		assertFalse(new File(dir, "wp3.png").exists());
	}

	/** The latest dialog shows this message and button; its cancel button closes it. */
	private static void assertPrompt(String message, String button) {
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(message, ((TextView) prompt.findViewById(R.id.dialogMessage)).getText().toString());
		assertEquals(button, ((Button) prompt.findViewById(R.id.dialogButton)).getText().toString());
		prompt.findViewById(R.id.cancelButton).performClick();
	}

	private static Button sizeButton(ListView sizes, int i) {
		return (Button) sizes.getAdapter().getView(i, null, sizes).findViewById(R.id.wallpaperButRatio);
	}

	private static Bitmap bitmap(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}
}
