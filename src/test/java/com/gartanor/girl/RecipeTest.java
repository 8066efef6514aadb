/*
 * Drives the daily-recipe screen against the local test server and reads the result back from its
 * views, the adapter rows of the favourites list and the latest hint dialog. The first test
 * reaches the screen from the main grid, checks today's fields, adds the recipe to favourites
 * twice, then points the recipe address at a dead port to show the day's saved copy. The second
 * test writes thirteen older favourites to the recipe file before launch, so that today's addition
 * makes fourteen to page through. Each test that changes the static Setting.recipe_url puts it
 * back in a finally block.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.girl.handler.RecipeHandler;
import com.gartanor.girl.model.RecipeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 每日菜谱: today's recipe and picture, 加入收藏 once, the favourites pages, the day's cache. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

	/** Runs the main looper (its clock too) until the screen shows the view, or fails. */
	private static void awaitView(final Activity a, final int id) throws Exception {
		// The wait ends as soon as the view exists, and 20000 is the limit passed to
		// TestSupport.waitUntil.
		TestSupport.waitUntil(() -> a.findViewById(id) != null, 20000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// Idling the main looper after the click lets any work the click posted run before the
		// caller asserts.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String hint() {
		// Each message checked here appears in the hint_string view of the most recent dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_string)).getText().toString();
	}

	private static String rowTitle(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.repicelist_list);
		// The list's adapter holds one Map per row, so the title is read from the row data under
		// "item_title" rather than from a child view.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("item_title");
	}

	private static void assertPicture(Activity a, int id) {
		// The cast fails if the image view holds anything other than a bitmap drawable.
		BitmapDrawable pic = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		assertNotNull(pic.getBitmap());
	}

	/** The server, and the app's sdcard folder, which Start makes at launch. */
	private static void startServer() throws Exception {
		TestSupport.startServer();
		// The folder is made here because these tests build the screens directly and Start never
		// runs.
		new File(Setting.sdcard_path).mkdirs();
	}

	@Test
	public void todaysRecipeCollectedOnceAndCachedForTheDay() throws Exception {
		startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		// Position 5 of the main grid is 每日菜谱.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		Intent next = shadowOf(main).getNextStartedActivity();
		RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, next).setup().get();
		awaitView(recipe, R.id.recipe_title);

		// Today's screen shows the first element of the array that the server returns for the
		// recipe address.
		JSONObject r = TestSupport.data(Setting.recipe_url).getJSONObject(0);
		assertEquals(r.getString("title"), text(recipe, R.id.recipe_title));
		// The material and seasoning fields share one view, joined by a newline.
		assertEquals(r.getString("material") + "\n" + r.getString("seasoning"), text(recipe, R.id.recipe_material));
		assertEquals(r.getString("step"), text(recipe, R.id.recipe_step));
		assertEquals(r.getString("comment"), text(recipe, R.id.recipe_comment));
		assertPicture(recipe, R.id.recipe_pic);

		// The first 加入收藏 switches to the favourites list, which now holds just this one recipe.
		click(recipe, R.id.recipe_addcollect);
		assertEquals("全部菜谱    有1篇", text(recipe, R.id.repicelist_total));
		assertEquals(r.getString("title"), rowTitle(recipe, 0));
		click(recipe, R.id.repicelist_back);
		// After returning from the list, a second 加入收藏 for the same recipe is refused with a hint
		// and adds no row.
		click(recipe, R.id.recipe_addcollect);
		assertEquals("已经加入收藏!", hint());

		// Opened again the same day, the saved recipe shows without the server.
		String saved = Setting.recipe_url;
		// Nothing listens on port 1 of the loopback address, so any fetch fails and only the
		// cached recipe can fill the screen.
		Setting.recipe_url = "http://127.0.0.1:1/api.php?act=recipe";
		try {
			RecipeActivity again = Robolectric.buildActivity(RecipeActivity.class).setup().get();
			awaitView(again, R.id.recipe_title);
			assertEquals(r.getString("title"), text(again, R.id.recipe_title));
			assertEquals(r.getString("step"), text(again, R.id.recipe_step));
			assertPicture(again, R.id.recipe_pic);
		} finally {
			Setting.recipe_url = saved;
		}
	}

	/** 13 older favourites plus today's: two pages of 12, page steps clamp, jump, show, up and down. */
	@Test
	public void favouritesPageByTwelve() throws Exception {
		startServer();
		// The phone's clock shows today's date (the app stamps recipes with Time.setToNow()).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ArrayList<RecipeItem> favourites = new ArrayList<RecipeItem>();
		// Item i is dated i days back, so 收藏1 is the newest of the thirteen and 收藏13 the oldest.
		for (int i = 1; i <= 13; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, -i);
			RecipeItem item = new RecipeItem();
			item.SetTitle("收藏" + i);
			item.SetMaterial("鸡蛋 & 番茄 <" + i + "个>");
			item.SetSeasoning("");
			item.SetStep("");
			item.SetComment("");
			item.setYear(day.get(Calendar.YEAR));
			// Calendar months are zero-based; the date shown in the list below adds one.
			item.setMonth(day.get(Calendar.MONTH));
			item.setDay(day.get(Calendar.DAY_OF_MONTH));
			favourites.add(item);
		}
		RecipeHandler.SaveRecipe(RuntimeEnvironment.getApplication(), favourites, Setting.recipe_file);
		RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
		awaitView(recipe, R.id.recipe_title);
		String today = text(recipe, R.id.recipe_title);

		// Today's recipe makes 14 favourites, which at 12 a page gives 2 pages.
		click(recipe, R.id.recipe_addcollect);
		Calendar now = Calendar.getInstance();
		ListView list = (ListView) recipe.findViewById(R.id.repicelist_list);
		assertEquals("全部菜谱    有14篇", text(recipe, R.id.repicelist_total));
		assertEquals("当前页码1  (总共有2页)", text(recipe, R.id.repicelist_currentpage));
		assertEquals(12, list.getCount());
		// Rows run newest first: page 1 holds today's recipe and 收藏1 to 收藏11, page 2 holds 收藏12
		// and 收藏13.
		assertEquals(today, rowTitle(recipe, 0));
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
				((Map<?, ?>) list.getAdapter().getItem(0)).get("item_date"));
		click(recipe, R.id.repicelist_downpage);
		// The second press would go past page 2, so the page stays at 2.
		click(recipe, R.id.repicelist_downpage);
		assertEquals("当前页码2  (总共有2页)", text(recipe, R.id.repicelist_currentpage));
		list = (ListView) recipe.findViewById(R.id.repicelist_list);
		assertEquals(2, list.getCount());
		assertEquals("收藏13", rowTitle(recipe, 1));
		((EditText) recipe.findViewById(R.id.repicelist_jumpedit)).setText("3");
		click(recipe, R.id.repicelist_confirm);
		assertEquals("输入页数有误!", hint());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) recipe.findViewById(R.id.repicelist_jumpedit)).setText("99999999999");
		click(recipe, R.id.repicelist_confirm);
		assertEquals("输入页数有误!", hint());
		ShadowDialog.getLatestDialog().dismiss();

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("每日菜谱-我的收藏-收藏13", text(recipe, R.id.recipeshow_position));
		// The seasoning is empty, so the joined text ends with the newline, and &, < and > appear
		// as typed.
		assertEquals("鸡蛋 & 番茄 <13个>\n", text(recipe, R.id.recipeshow_material));
		// 收藏13 is the last favourite, so down leaves it in place.
		click(recipe, R.id.repiceshow_down);
		assertEquals("收藏13", text(recipe, R.id.recipeshow_title));
		click(recipe, R.id.repiceshow_up);
		// Two steps up go from 收藏13 through 收藏12 to 收藏11, which is on page 1.
		click(recipe, R.id.repiceshow_up);
		assertEquals("收藏11", text(recipe, R.id.recipeshow_title));
		click(recipe, R.id.recipeshow_back);
		// Back shows page 1, where 收藏11 sits, with its 12 rows.
		assertEquals("当前页码1  (总共有2页)", text(recipe, R.id.repicelist_currentpage));
		assertTrue(((ListView) recipe.findViewById(R.id.repicelist_list)).getCount() == 12);
	}

	/** A server that answers with a failure: the hint shows, and its 确定 leaves. */
	@Test
	public void failedFetchShowsHintAndLeaves() throws Exception {
		startServer();
		String saved = Setting.recipe_url;
		// The server answers this act with a failure instead of recipe data.
		Setting.recipe_url = Setting.base_url + "/api.php?act=none";
		try {
			RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
			TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);
			assertEquals("获取数据失败!", hint());
			ShadowDialog.getLatestDialog().findViewById(R.id.hint_confirm).performClick();
			// The hint's 确定 finishes the screen.
			assertTrue(recipe.isFinishing());
		} finally {
			Setting.recipe_url = saved;
		}
	}
}
