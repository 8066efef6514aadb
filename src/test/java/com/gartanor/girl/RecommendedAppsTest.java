package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 推荐软件: HongRuiAd's browser on the recommended-apps page (the host's WebView loads nothing). */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

	/**
	 * The grid's last item opens the page with the manifest's app key. A load:// link to an app
	 * that is not installed opens its market page, or loads its download address; one to an
	 * installed app launches it; the download that the page hands on runs DownloadFileTask on the
	 * address it is handed.
	 */
	@Test
	public void recommendedAppsPageFollowsItsLinks() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 11);
		HongRuiAd ad = Robolectric.buildActivity(HongRuiAd.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ad.findViewById(R.id.webview);
		assertEquals("http://ads.example/android_index.php?a=1&app_id=girl-app-key", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "load://com.example.notes;http://market.example/app?id=com.example.notes"));
		Intent market = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.notes", market.getDataString());

		String apk = Setting.download_url;
		assertTrue(client.shouldOverrideUrlLoading(web, "load://com.example.notes;" + apk));
		assertEquals(apk, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
		assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
		final HongRuiAd.DownloadFileTask task = ad.downloadTask;
		int served = new URL(apk).openConnection().getContentLength();
		TestSupport.waitUntil(() -> task.fileLength == served, 10000);

		assertFalse(client.shouldOverrideUrlLoading(web, "load://com.gartanor.girl"));
		assertEquals(Start.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	/** The parameters and user id the page is opened with go to the server with the app key. */
	@Test
	public void pageAddressCarriesPassedParameters() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HongRuiAd.class)
				.putExtra("URL_PARAMS", "&channel=7").putExtra("USER_ID", "u1");
		HongRuiAd ad = Robolectric.buildActivity(HongRuiAd.class, open).setup().get();
		assertEquals("http://ads.example/android_index.php?a=1&channel=7&publisher_user_id=u1&app_id=girl-app-key",
				shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
