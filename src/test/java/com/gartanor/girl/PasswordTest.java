package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * The first 心情日记 click asks for a new password, which is saved and shown; the next clicks
	 * ask for it: a wrong one is refused, the right one opens the diary.
	 */
	@Test
	public void firstUseSetsPasswordThenItOpensTheScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);

		grid.performItemClick(null, 4, 4);
		Dialog dialog = setPassword("secret12", "secret12");
		assertEquals("您的密码是    secret12", ((TextView) dialog.findViewById(R.id.succeed_password)).getText()
				.toString());
		dialog.findViewById(R.id.passwordsucceed_confirm).performClick();

		grid.performItemClick(null, 4, 4);
		assertEquals("您的密码输入有误!", enterPassword("secret13"));
		grid.performItemClick(null, 4, 4);
		assertNull(enterPassword("secret12"));
		assertEquals(MoodDiaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/**
	 * Both entries need 6 to 12 characters and must agree; the password file gives back what was
	 * typed, markup characters included.
	 */
	@Test
	public void passwordRulesAndStoredFile() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		String[][] refused = { { "12345", "12345", "密码应在6到12位之间!" },
				{ "1234567890123", "1234567890123", "密码应在6到12位之间!" },
				{ "123456", "1234567", "两次输入密码不同!" },
				{ "", "", "密码应在6到12位之间!" } };
		for (String[] r : refused) {
			grid.performItemClick(null, 4, 4);
			Dialog dialog = setPassword(r[0], r[1]);
			assertEquals(r[2], ((TextView) dialog.findViewById(R.id.hint_string)).getText().toString());
			dialog.findViewById(R.id.hint_confirm).performClick();
			assertNull(MainActivity.load_setting(main));
		}
		grid.performItemClick(null, 4, 4);
		setPassword("a<b&c>d12345", "a<b&c>d12345");
		assertEquals("a<b&c>d12345", MainActivity.load_setting(main));
	}

	/** Types both entries into the set-password dialog and confirms; returns the dialog that follows. */
	private static Dialog setPassword(String first, String second) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.setpassword_input0)).setText(first);
		((EditText) dialog.findViewById(R.id.setpassword_input1)).setText(second);
		dialog.findViewById(R.id.setpassword_confirm).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Types the password into the unlock dialog; returns the hint shown, or null when none. */
	private static String enterPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_input)).setText(password);
		dialog.findViewById(R.id.password_confirm).performClick();
		Dialog after = ShadowDialog.getLatestDialog();
		if (after == dialog) {
			return null;
		}
		String hint = ((TextView) after.findViewById(R.id.hint_string)).getText().toString();
		after.findViewById(R.id.hint_confirm).performClick();
		return hint;
	}
}
