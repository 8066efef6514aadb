/*
 * Robolectric tests of the news screens against a local test server started by TestSupport.
 * Expected values are fetched from the same Setting URLs through TestSupport.data, so assertions
 * compare the screen with the server's JSON instead of fixed strings. Loading is asynchronous, so
 * every check that depends on a response goes through await, which polls while the main looper's
 * clock runs. Failures are forced by handing NewsActivity too few types through DataMap, or by
 * pointing a static Setting URL at a closed port and restoring it in finally, because later tests
 * read the same static field.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.android.util.DataMap;
import com.gartanor.android.util.NewFromServer;
import com.gartanor.girl.model.NewTypeButton;
import com.gartanor.girl.util.PhoneInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 每日悦读: type tabs handed over by MainActivity, pages of news, more types, the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Port 1 on the loopback address, where no server is expected to listen, so requests to it
	 * fail to connect.
	 */
	private static final String CLOSED = "http://127.0.0.1:1";

	/** Waits with the main looper's clock running, so delayed posts (the loaders) run too. */
	private static void await(Callable<Boolean> condition) throws Exception {
		TestSupport.waitUntil(condition, 20000);
	}

	private static NewsActivity openNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		// Position 1 is the news entry; unlike the diary tests, a real item view from the grid's
		// adapter is passed to the click.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The start is only recorded; building NewsActivity from this Intent is what runs the
		// screen with the data MainActivity prepared.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(NewsActivity.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowTitle(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.newstitle)).getText().toString();
	}

	private static String hintText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : ((TextView) d.findViewById(R.id.hint_string)).getText().toString();
	}

	@Test
	public void tabsPagesMoreTypesAndArticle() throws Exception {
		TestSupport.startServer();
		NewsActivity news = openNews();
		// The server's type list in tab order: entries 0 to 3 name the four tabs, and entry 4 ends
		// up in the more list.
		JSONArray types = TestSupport.data(Setting.news_type_url);
		int[] labels = { R.id.newText, R.id.amusementText, R.id.fashionText, R.id.affectionText };
		int[] tabs = { R.id.newlist_new, R.id.newlist_amusement, R.id.newlist_fashion, R.id.newlist_affection };
		for (int i = 0; i < labels.length; i++) {
			// Each tab shows one name, the server's, laid over its nameless button.
			assertEquals(types.getJSONObject(i).getString("type_name"), text(news, labels[i]));
			assertEquals("", text(news, tabs[i]));
			// A shared parent is how the test confirms that each label lies over its button.
			assertEquals(news.findViewById(tabs[i]).getParent(), news.findViewById(labels[i]).getParent());
		}

		// The first tab lists its first page of 10, with 加载更多 under it.
		final ListView list = (ListView) news.findViewById(R.id.newlist);
		// The adapter is set only once the first page has arrived.
		await(() -> list.getAdapter() != null);
		String type0 = types.getJSONObject(0).getString("type_id");
		JSONArray page0 = TestSupport.data(Setting.news_list_url + "&type=" + type0 + "&start=0");
		JSONArray page1 = TestSupport.data(Setting.news_list_url + "&type=" + type0 + "&start=10");
		// Ten news rows plus the load-more footer make 11.
		assertEquals(11, list.getCount());
		assertEquals(page0.getJSONObject(0).getString("title"), rowTitle(list, 0));
		View footer = list.getAdapter().getView(10, null, list);
		TextView loadMore = (TextView) footer.findViewById(R.id.loadMoreButton);
		assertEquals("加载更多", loadMore.getText().toString());

		// 加载更多 appends the next page; a short page is the last, so the footer goes.
		loadMore.performClick();
		// The second page has fewer than 10 rows, which makes it the last, so after it the footer
		// is removed.
		await(() -> list.getCount() == 10 + page1.length());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(page1.getJSONObject(page1.length() - 1).getString("title"), rowTitle(list, list.getCount() - 1));

		// 更多 lists the more types and the fifth main type; picking one lists its news.
		news.findViewById(R.id.newlist_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog more = ShadowDialog.getLatestDialog();
		ListView moreList = (ListView) more.findViewById(R.id.morelist);
		JSONArray moreTypes = TestSupport.data(Setting.news_more_type_url);
		// The dialog lists the server's more types followed by the fifth main type, so the
		// expected list appends types[4] at the end.
		moreTypes.put(types.getJSONObject(4));
		assertEquals(moreTypes.length(), moreList.getCount());
		// The last row is that fifth main type.
		int pick = moreTypes.length() - 1;
		View pickRow = moreList.getAdapter().getView(pick, null, moreList);
		assertEquals(moreTypes.getJSONObject(pick).getString("type_name"),
				((TextView) pickRow.findViewById(R.id.newTypeButName)).getText().toString());
		// A new type installs a new adapter, so the wait compares the adapter by identity with
		// this one.
		final Object firstAdapter = list.getAdapter();
		moreList.performItemClick(pickRow, pick, pick);
		await(() -> list.getAdapter() != firstAdapter);
		JSONArray picked = TestSupport.data(Setting.news_list_url + "&type=" + moreTypes.getJSONObject(pick).getString("type_id") + "&start=0");
		// The count equals the page's length, so no footer row is added for this type.
		assertEquals(picked.length(), list.getCount());
		assertEquals(picked.getJSONObject(0).getString("title"), rowTitle(list, 0));

		// A row opens the article: its WebView loads the article address with app key and news id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		NewsInformation info = Robolectric.buildActivity(NewsInformation.class, open).setup().get();
		final WebView web = (WebView) info.findViewById(R.id.newinfomation);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// A non-empty app key keeps the URL check from passing with an empty app_id.
		String key = new PhoneInfo(info).getApkKey();
		assertFalse(key.length() == 0);
		assertEquals(Setting.base_url + "/android_article.php?app_id=" + key + "&id=" + picked.getJSONObject(0).getString("id"),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(picked.getJSONObject(0).getString("title"), text(info, R.id.newofwindow));
	}

	@Test
	public void fewerThanFiveTypesShowsFailureHint() throws Exception {
		TestSupport.startServer();
		// The real types are fetched directly, and only the first four are handed to NewsActivity
		// under the keys MainActivity uses; fewer than five makes the screen report failure.
		List<NewTypeButton> types = new NewFromServer(new PhoneInfo(RuntimeEnvironment.getApplication())).getTypeButton();
		new DataMap("MainActivity", "NewsActivity").putData("newTypeButList", types.subList(0, 4));
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The loading dialog has no hint_string view, so the wait ends once the latest dialog is
		// the hint.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.hint_string) != null);
		assertEquals("获取列表信息失败!", hintText());
		// The loading dialog must be closed after the failure.
		assertFalse(news.dialogLoad.isShowing());
	}

	@Test
	public void serverDownShowsNetworkHint() throws Exception {
		TestSupport.startServer();
		String saved = Setting.news_type_url;
		Setting.news_type_url = CLOSED + "/api.php?act=news_type";
		try {
			NewsActivity news = openNews();
			await(() -> "网络连接失败!".equals(hintText()));
			// When the type request fails, no adapter is ever set on the news list.
			assertNull(((ListView) news.findViewById(R.id.newlist)).getAdapter());
		} finally {
			Setting.news_type_url = saved;
		}
	}
}
