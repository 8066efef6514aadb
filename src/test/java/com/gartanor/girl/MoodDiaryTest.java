/*
 * Robolectric tests that drive the mood diary the way a user would: they click views by id, type
 * into EditTexts and read hint dialogs, list rows and page labels. The shared diary field holds
 * the activity the helpers act on, so each test must build or reassign it before it calls click,
 * type, row, page or text. click and openRow idle the main looper after acting, so posted work
 * finishes before the next assertion. What reached the diary file is checked by building a fresh
 * activity with no Intent.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.girl.handler.DiaryHandler;
import com.gartanor.girl.model.DiaryItem;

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
public class MoodDiaryTest {

	/**
	 * The activity every helper reads from; tests replace it when they rebuild the screen to check
	 * what was written.
	 */
	private MoodDiaryActivity diary;

	/** Behind the password: write (empty-field hints), newest first, show, edit, delete, reopen. */
	@Test
	public void writeShowEditDeleteAndReopen() {
		// The phone's clock (android.text.format.Time reads it) shows the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The password is stored before MainActivity is built, so grid position 4 shows the unlock
		// dialog instead of the set-password one.
		MainActivity.save_setting(RuntimeEnvironment.getApplication(), "secret12");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.menu_gridView)).performItemClick(null, 4, 4);
		Dialog unlock = ShadowDialog.getLatestDialog();
		((EditText) unlock.findViewById(R.id.password_input)).setText("secret12");
		unlock.findViewById(R.id.password_confirm).performClick();
		// The unlock click only records an Intent; building MoodDiaryActivity from
		// getNextStartedActivity runs the diary with what MainActivity sent.
		diary = Robolectric.buildActivity(MoodDiaryActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();

		click(R.id.diary_write);
		// The title is checked before the content: with both empty the title hint comes first, and
		// with only a title the content hint follows.
		type(R.id.write_title, "");
		click(R.id.diarywrite_savebutton);
		assertEquals("标题不能为空!", hint());
		type(R.id.write_title, "第一篇");
		click(R.id.diarywrite_savebutton);
		assertEquals("内容不能为空!", hint());
		type(R.id.write_content, "今天很开心");
		click(R.id.diarywrite_savebutton);
		// The second entry is saved after the first, which is what puts it at row 0 below.
		click(R.id.diary_write);
		type(R.id.write_title, "第二篇");
		type(R.id.write_content, "下雨了");
		click(R.id.diarywrite_savebutton);
		assertEquals("全部日记    有2篇", text(R.id.diary_total));
		assertEquals("第二篇 第一篇", row(0, R.id.item_title) + " " + row(1, R.id.item_title));
		// The date has no zero padding, for example March 5 2012 is "2012-3-5"; it matches only
		// because the clock was set at the start of the test.
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date()), row(0, R.id.item_date));

		// Row 1 is the older entry, 第一篇.
		openRow(1);
		assertEquals("第一篇 今天很开心", text(R.id.diaryshow_title) + " " + text(R.id.diaryshow_content));
		// Edit opens the write form filled with the entry, and saving replaces it in place: the
		// entry is still at row 1 afterwards.
		click(R.id.diaryshow_editbutton);
		assertEquals("第一篇", text(R.id.write_title));
		type(R.id.write_content, "吃了蛋糕");
		click(R.id.diarywrite_savebutton);
		openRow(1);
		assertEquals("吃了蛋糕", text(R.id.diaryshow_content));
		click(R.id.diaryshow_back);
		openRow(0);
		// The delete button only asks; hint() presses the confirm button, and that removes the
		// entry, so the total drops to 1.
		click(R.id.diaryshow_deletebutton);
		assertEquals("确定删除！", hint());
		assertEquals("全部日记    有1篇", text(R.id.diary_total));

		// A fresh activity with no Intent reads the diary file, so this proves the edit and the
		// delete were written to it.
		diary = Robolectric.buildActivity(MoodDiaryActivity.class).setup().get();
		assertEquals("全部日记    有1篇 第一篇", text(R.id.diary_total) + " " + row(0, R.id.item_title));
	}

	/** The XML file gives back every field; 25 entries make 3 pages of 12; paging and jump checks. */
	@Test
	public void diaryFileRoundTripAndPaging() {
		ArrayList<DiaryItem> items = new ArrayList<DiaryItem>();
		// Ids go from 24 down to 0, so the first item in the list and in the file is id 24.
		for (int i = 24; i >= 0; i--) {
			DiaryItem item = new DiaryItem();
			item.setId(i);
			// Only id 24 carries markup characters, to check that the XML file escapes and
			// restores < and &.
			item.setTitle("日记" + i + (i == 24 ? " <a&b>" : ""));
			item.setContent("第一行\n第二行 " + i);
			item.setYear(2012);
			// getDateString1 shows 3月 for a stored month of 2, so the stored month is one less
			// than the month shown.
			item.setMonth(2);
			item.setDay(5);
			item.setHour(14);
			item.setMinute(i);
			items.add(item);
		}
		DiaryHandler.SaveDiary(RuntimeEnvironment.getApplication(), items);
		ArrayList<DiaryItem> read = DiaryHandler.ReadDiary(RuntimeEnvironment.getApplication());
		DiaryItem first = read.get(0);
		// The string joins 25 items, id 24, the title with its markup, the content with its
		// newline intact, and the date with minute 24.
		assertEquals("25 24 日记24 <a&b>|第一行\n第二行 24|2012年3月5日    14:24", read.size() + " " + first.getId()
				+ " " + first.getTitle() + "|" + first.getContent() + "|" + first.getDateString1());

		diary = Robolectric.buildActivity(MoodDiaryActivity.class).setup().get();
		// With 12 rows a page, 25 entries split 12, 12 and 1, giving 3 pages and 12 rows on page
		// 1.
		assertEquals("全部日记    有25篇 当前页码1  (总共有3页) 12", text(R.id.diary_total) + " " + page());
		click(R.id.diary_uppage);
		assertEquals("已是首页!", hint());
		// Refused jumps are empty input, 0, 4 (past the last page) and a number too large for an
		// int, which gets the same hint as any page out of range.
		String[][] jumps = { { "", "请输入页数!" }, { "0", "输入页数有误!" }, { "4", "输入页数有误!" },
				{ "99999999999", "输入页数有误!" } };
		for (String[] jump : jumps) {
			type(R.id.diary_jumpedit, jump[0]);
			click(R.id.diary_confirm);
			assertEquals(jump[1], hint());
		}
		type(R.id.diary_jumpedit, "3");
		click(R.id.diary_confirm);
		// Page 3 holds only the 25th row, id 0.
		assertEquals("当前页码3  (总共有3页) 1 日记0", page() + " " + row(0, R.id.item_title));
		click(R.id.diary_downpage);
		assertEquals("已是末页!", hint());
		click(R.id.diary_uppage);
		assertEquals("当前页码2  (总共有3页) 12", page());
		// Page 2 holds ids 12 down to 1, so its row 1 is id 11.
		openRow(1);
		assertEquals("日记11", text(R.id.diaryshow_title));
	}

	/** A diary file that cannot be written is told; the entry stays to be saved once it can. */
	@Test
	public void failedSaveIsTold() {
		// A directory at the diary file's path makes writing the file fail.
		java.io.File file = RuntimeEnvironment.getApplication().getFileStreamPath(Setting.diary_file);
		file.mkdirs();
		diary = Robolectric.buildActivity(MoodDiaryActivity.class).setup().get();
		click(R.id.diary_write);
		type(R.id.write_content, "今天很开心");
		click(R.id.diarywrite_savebutton);
		// After the failed save the form stays open with the typed content.
		assertEquals("保存失败! 今天很开心", hint() + " " + text(R.id.write_content));
		// Removing the directory lets the same form save on the next click.
		file.delete();
		click(R.id.diarywrite_savebutton);
		assertEquals("全部日记    有1篇", text(R.id.diary_total));
	}

	private void click(int id) {
		diary.findViewById(id).performClick();
		// Idling runs anything the click posted to the main looper before the test reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String value) {
		((EditText) diary.findViewById(id)).setText(value);
	}

	private void openRow(int position) {
		((ListView) diary.findViewById(R.id.titile_list)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String row(int position, int id) {
		ListView list = (ListView) diary.findViewById(R.id.titile_list);
		// A row view is built fresh from the adapter, so reading a row does not depend on the
		// ListView having laid out any children.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * The current-page label, then the number of rows the adapter holds for that page.
	 */
	private String page() {
		return text(R.id.diary_currentpage) + " "
				+ ((ListView) diary.findViewById(R.id.titile_list)).getAdapter().getCount();
	}

	private String text(int id) {
		return ((TextView) diary.findViewById(id)).getText().toString();
	}

	/** The text of the hint dialog on screen, closed with its confirm button. */
	private static String hint() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.hint_string)).getText().toString();
		// Confirming closes the dialog; for the delete prompt this click is also what carries out
		// the delete.
		dialog.findViewById(R.id.hint_confirm).performClick();
		return text;
	}
}
