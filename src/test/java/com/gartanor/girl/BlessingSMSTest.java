/*
 * Walks the blessing SMS feature end to end. Main grid item 9 starts the category screen, and row
 * 1 opens category id 2. Its message list is checked against the asset file read directly, and
 * then both buttons of the message dialog are exercised. Each screen is built from the intent its
 * predecessor queued on its shadow, so the test follows the same path as a user.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlessingSMSTest {

	/**
	 * 祝福短信 lists the categories of assets/category.xml; a category lists the lines of its
	 * category_<id>.txt; a message shows in the dialog, 取消 closes it and 使用 hands it to the
	 * SMS app.
	 */
	@Test
	public void categoryMessageToSmsApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.menu_gridView)).performItemClick(null, 9, 9);
		Intent next = shadowOf(main).getNextStartedActivity();
		BlessingSMSMain types = Robolectric.buildActivity(BlessingSMSMain.class, next).setup().get();
		ListView typeList = (ListView) types.findViewById(R.id.sms_typeList);
		assertEquals("新年祝福\n生日祝福\n节日问候\n姐妹情谊", rows(typeList, R.id.smstype_title));
		// Row 1 holds the second title, 生日祝福, which must carry id "2" in the started intent.
		typeList.performItemClick(typeList.getAdapter().getView(1, null, typeList), 1, 1);
		Intent open = shadowOf(types).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("id"));

		BlessingsSMSItem item = Robolectric.buildActivity(BlessingsSMSItem.class, open).setup().get();
		assertEquals("生日祝福", ((TextView) item.findViewById(R.id.smsitem_type)).getText().toString());
		// The expected lines are read from the asset itself: the \A delimiter takes the whole
		// file, which is then trimmed and split on \n. The test therefore follows any edit to
		// category_2.txt.
		String[] lines = new Scanner(item.getAssets().open("category_2.txt"), "UTF-8").useDelimiter("\\A").next()
				.trim().split("\n");
		ListView smsList = (ListView) item.findViewById(R.id.smsitem_List);
		assertEquals(String.join("\n", lines), rows(smsList, R.id.smsitem_title));

		// A click on row 2 must show lines[2], so a row's position maps straight to the file's
		// line index.
		smsList.performItemClick(smsList.getAdapter().getView(2, null, smsList), 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(lines[2], ((TextView) dialog.findViewById(R.id.smsshow_message)).getText().toString());
		dialog.findViewById(R.id.smsshow_no).performClick();
		assertFalse(dialog.isShowing());
		// 取消 must close the dialog and start no activity.
		assertNull(shadowOf(item).getNextStartedActivity());

		smsList.performItemClick(smsList.getAdapter().getView(0, null, smsList), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.smsshow_use).performClick();
		Intent sms = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The smsto: recipient is empty, and the message travels only in the sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(lines[0], sms.getStringExtra("sms_body"));
	}

	/** The texts that the list's rows show, one a line. */
	private static String rows(ListView list, int id) {
		// Builds a fresh row view for each position, with no view to recycle, and reads the given
		// TextView. This also checks that getView fills every row.
		String out = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out += (i > 0 ? "\n" : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText();
		}
		return out;
	}
}
