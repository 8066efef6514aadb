/*
 * Drives the 姐妹堂 forum against the TestSupport server, both through ForumActivity's screens and,
 * to seed data, straight through ForumHandler. setUp gives each test a fresh device id, stored
 * both in Setting.udid and on the simulated phone. Lists filtered by device therefore hold only
 * that test's posts, while NEW and HOT still see the shared board. The activity swaps whole views
 * when it changes screen, so the helpers wait until the view with the wanted id differs from the
 * one seen before the click. Confirming a hint dialog through hint_confirm reloads the post list.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.girl.handler.ForumHandler;
import com.gartanor.girl.handler.UserLogHandler;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * This test's device id, also built into post titles so they can be told apart from other
	 * tests' posts on the shared board.
	 */
	private String udid;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// A device of its own, so MY and 回复数 hold only what this test writes (the board itself
		// is shared with other tests); Start would set Setting.udid from the device id.
		udid = "86" + System.nanoTime();
		TestSupport.phoneOnWifi(udid);
		Setting.udid = udid;
	}

	/**
	 * 姐妹堂 from the main screen: password, nickname, publish (listed first), open the post,
	 * reply (2楼), then MY lists the post and 回复数 counts the reply.
	 */
	@Test
	public void publishBrowseReplyFromMainScreen() throws Exception {
		// The saved password must match the one typed into the dialog for the forum to open.
		MainActivity.save_setting(RuntimeEnvironment.getApplication(), "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		// Item 8 of the main grid opens the password dialog first; the forum starts only after it
		// is confirmed.
		grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.password_input)).setText("123456");
		password.findViewById(R.id.password_confirm).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), next.getComponent().getClassName());

		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, next).setup().get();
		// The nickname ends with the udid's last four digits, e.g. udid 86123456789 gives 妹6789.
		String nick = "妹" + udid.substring(udid.length() - 4);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nameDialog.findViewById(R.id.setting_name)).setText(nick);
		// Captured before confirming so the wait can tell the reloaded list from this one.
		View old = forum.findViewById(R.id.forumlist_list);
		// The negative button of the nickname dialog both saves the name and loads the list, as
		// the next check shows.
		nameDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForNewScreen(forum, R.id.forumlist_list, old);
		assertEquals(nick, UserLogHandler.load_setting(forum).getName());

		forum.findViewById(R.id.forumlist_publish).performClick();
		// Idling lets the publish screen replace the list before its fields are looked up.
		idle();
		String title = "标题" + udid;
		((EditText) forum.findViewById(R.id.forum_pubtitle)).setText(title);
		((EditText) forum.findViewById(R.id.forum_pubcontent)).setText("大家好");
		forum.findViewById(R.id.forum_publishbutton).performClick();
		// Null is passed because the publish screen has no list, so any list that appears is the
		// new one.
		ListView list = (ListView) waitForNewScreen(forum, R.id.forumlist_list, null);
		assertEquals(title, row(list, 0).get("forumitem_title"));
		assertEquals(nick, row(list, 0).get("forumitem_name"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ListView floors = (ListView) waitForNewScreen(forum, R.id.forumbro_content, null);
		assertEquals(title, text(forum, R.id.forumbro_title));
		assertEquals(1, floors.getAdapter().getCount());
		// Floors are numbered from 1, with four spaces before the poster's name.
		assertEquals("1楼    " + nick, row(floors, 0).get("forumitem_broname"));
		assertEquals("大家好", row(floors, 0).get("forumitem_brocontent"));

		((EditText) forum.findViewById(R.id.forumbro_revert)).setText("顶一下");
		forum.findViewById(R.id.forumbro_revertbtn).performClick();
		// The old floors view is passed so the wait ends only once the reply has reloaded the
		// thread.
		floors = (ListView) waitForNewScreen(forum, R.id.forumbro_content, floors);
		assertEquals(2, floors.getAdapter().getCount());
		assertEquals("2楼    " + nick, row(floors, 1).get("forumitem_broname"));
		assertEquals("顶一下", row(floors, 1).get("forumitem_brocontent"));

		forum.findViewById(R.id.forumbro_back).performClick();
		idle();
		old = forum.findViewById(R.id.forumlist_list);
		forum.findViewById(R.id.forumlist_my).performClick();
		list = (ListView) waitForNewScreen(forum, R.id.forumlist_list, old);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(title, row(list, 0).get("forumitem_title"));
		// A single post fits on one page.
		assertEquals("当前页码1  (总共有1页)", text(forum, R.id.forumlist_currentpage));
		// 回复数 shows 1 after the one reply on this device's post.
		assertEquals("回复数1", text(forum, R.id.forumlist_mycount));
	}

	/**
	 * NEW lists the newest first, HOT the post with most replies first, MY this device's posts in
	 * pages of 10; 上一页/下一页 stop at the ends; a jump checks its input.
	 */
	@Test
	public void listsPagesAndJumps() throws Exception {
		// Eleven titles, -1 to -11, are one more than a page of 10.
		String prefix = "帖" + udid + "-";
		for (int i = 1; i <= 11; i++) {
			// Posted directly through the handler under the nickname 甲, oldest first.
			ForumHandler.setdatDat(udid, "内容" + i, "甲", prefix + i);
		}
		// The oldest of them gets one reply more than the hottest post so far.
		int most = ForumHandler.getForumCommentDat(ForumHandler.getForumListDat(0, "HOT", udid).GetList().get(0).GetBbsId()).size();
		// Handler pages count from 0, so page 1 is the second page, which holds only the oldest
		// post, -1.
		int oldest = ForumHandler.getForumListDat(1, "MY", udid).GetList().get(0).GetBbsId();
		// i runs from 0 to most inclusive, which gives most + 1 replies.
		for (int i = 0; i <= most; i++) {
			ForumHandler.setRevertDat(udid, "回复" + i, "甲", oldest);
		}

		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nameDialog.findViewById(R.id.setting_name)).setText("甲");
		// The first list shown is NEW, newest first.
		ListView list = clickAndWaitForList(forum, nameDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(prefix + 11, row(list, 0).get("forumitem_title"));
		// All most + 1 replies went to this device's post, and 回复数 shows that total.
		assertEquals("回复数" + (most + 1), text(forum, R.id.forumlist_mycount));
		list = clickAndWaitForList(forum, forum.findViewById(R.id.forumlist_hot));
		assertEquals(prefix + 1, row(list, 0).get("forumitem_title"));

		list = clickAndWaitForList(forum, forum.findViewById(R.id.forumlist_my));
		// Eleven posts split as 10 + 1 over two pages.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(prefix + 11, row(list, 0).get("forumitem_title"));
		assertEquals("当前页码1  (总共有2页)", text(forum, R.id.forumlist_currentpage));
		// On page 1, 上一页 only raises a hint; confirming it reloads the list.
		assertHint(forum, R.id.forumlist_uppage, "已是首页!");
		list = clickAndWaitForList(forum, forum.findViewById(R.id.forumlist_downpage));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(prefix + 1, row(list, 0).get("forumitem_title"));
		assertEquals("当前页码2  (总共有2页)", text(forum, R.id.forumlist_currentpage));
		// On the last page, 下一页 also only hints, and the page stays 2 after the reload.
		assertHint(forum, R.id.forumlist_downpage, "已是末页!");
		assertEquals("当前页码2  (总共有2页)", text(forum, R.id.forumlist_currentpage));

		// Empty jump input is refused before any number check.
		assertHint(forum, R.id.forumlist_confirm, "请输入页数!");
		((EditText) forum.findViewById(R.id.forumlist_jumpedit)).setText("3");
		// Page 3 is past the two pages there are.
		assertHint(forum, R.id.forumlist_confirm, "输入页数有误!");
		((EditText) forum.findViewById(R.id.forumlist_jumpedit)).setText("12345678901");
		// 12345678901 is beyond int range, yet it gives the same hint.
		assertHint(forum, R.id.forumlist_confirm, "输入页数有误!");
		((EditText) forum.findViewById(R.id.forumlist_jumpedit)).setText("1");
		// A valid page 1 jumps there and reloads.
		list = clickAndWaitForList(forum, forum.findViewById(R.id.forumlist_confirm));
		assertEquals("当前页码1  (总共有2页)", text(forum, R.id.forumlist_currentpage));
		assertEquals(prefix + 11, row(list, 0).get("forumitem_title"));
	}

	/** Publishing checks title, content and nickname in turn; an empty reply is refused too. */
	@Test
	public void publishAndReplyHints() throws Exception {
		String title = "提示" + udid;
		// Seeded so that this post is the newest on the board when row 0 is checked later.
		ForumHandler.setdatDat(udid, "内容", "乙", title);
		// A user who has never set a nickname leaves the dialog empty.
		UserLogHandler.getUserSettingInstance(RuntimeEnvironment.getApplication()).setName("");
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The empty nickname is hinted; confirming the hint lists the board.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("请输入昵称!", ((TextView) hint.findViewById(R.id.hint_string)).getText().toString());
		ListView list = clickAndWaitForList(forum, hint.findViewById(R.id.hint_confirm));

		forum.findViewById(R.id.forumlist_publish).performClick();
		idle();
		// An empty title is checked first.
		assertHint(forum, R.id.forum_publishbutton, "标题不能为空!");
		// Each refused publish returns to the list through the hint, so the publish screen must be
		// reopened before the next case.
		forum.findViewById(R.id.forumlist_publish).performClick();
		idle();
		((EditText) forum.findViewById(R.id.forum_pubtitle)).setText("无名");
		assertHint(forum, R.id.forum_publishbutton, "内容不能为空!");
		forum.findViewById(R.id.forumlist_publish).performClick();
		idle();
		((EditText) forum.findViewById(R.id.forum_pubtitle)).setText("无名");
		((EditText) forum.findViewById(R.id.forum_pubcontent)).setText("无名内容");
		// With title and content filled, the still empty nickname is the last check.
		assertHint(forum, R.id.forum_publishbutton, "昵称不能为空,请设置昵称!");

		list = (ListView) forum.findViewById(R.id.forumlist_list);
		assertEquals(title, row(list, 0).get("forumitem_title"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitForNewScreen(forum, R.id.forumbro_content, null);
		// An empty reply gets the same wording as empty content.
		assertHint(forum, R.id.forumbro_revertbtn, "内容不能为空!");
	}

	/** Clicks the view, checks the hint it raises, and confirms it (which fetches the list again). */
	private static void assertHint(ForumActivity forum, int id, String hint) throws Exception {
		forum.findViewById(id).performClick();
		// Idling lets the hint dialog show before it is read.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(hint, ((TextView) dialog.findViewById(R.id.hint_string)).getText().toString());
		// Confirming reloads the list, so this returns only once the new list is up.
		clickAndWaitForList(forum, dialog.findViewById(R.id.hint_confirm));
	}

	private static ListView clickAndWaitForList(ForumActivity forum, View button) throws Exception {
		View old = forum.findViewById(R.id.forumlist_list);
		button.performClick();
		return (ListView) waitForNewScreen(forum, R.id.forumlist_list, old);
	}

	private static void idle() {
		// Advances the main looper by 200 ms so posted UI work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Waits until the screen shows a new view with this id, and returns it. */
	private static View waitForNewScreen(ForumActivity forum, int id, View old) throws Exception {
		// Both conditions must hold: the view exists, and it is not the one seen before; with old
		// null, any view counts. Polls for at most 15000 ms.
		TestSupport.waitUntil(() -> forum.findViewById(id) != null && forum.findViewById(id) != old, 15000);
		return forum.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int i) {
		// List rows are maps keyed by names such as forumitem_title.
		return (Map<String, Object>) list.getAdapter().getItem(i);
	}

	private static String text(ForumActivity forum, int id) {
		return ((TextView) forum.findViewById(id)).getText().toString();
	}
}
