/*
 * Checks the exit dialog that the back key raises on the main screen, one button per round. The
 * neutral button sends an invitation SMS, the negative one closes the dialog, and the positive one
 * finishes activities. CharmWomenActivity is built first so the last round can show that finishing
 * reaches beyond the main screen.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	/**
	 * Back on the main screen asks 确定退出?: 邀请朋友 hands the invitation to the SMS app, 取消
	 * closes the dialog and keeps the app, 确定 finishes every registered activity.
	 */
	@Test
	public void backKeyAsksAndExitsEveryActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CharmWomenActivity charm = Robolectric.buildActivity(CharmWomenActivity.class).setup().get();

		AlertDialog dialog = pressBack(main);
		assertEquals("确定退出?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper lets the work the button click posted run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("介绍一个女孩子专用的软件"));

		dialog = pressBack(main);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		dialog = pressBack(main);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(charm.isFinishing());
	}

	private static AlertDialog pressBack(MainActivity main) {
		// onKeyDown must return true, reporting the back key as handled.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Each press raises a new dialog, so the latest one is the one just shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
