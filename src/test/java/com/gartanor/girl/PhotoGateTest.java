package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartanor.android.view.ScrollLayout;

import net.youmi.android.appoffers.AppOffersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 私密相册 on the main screen: the 60-point activation, then the password. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGateTest {

	private static final String SHORT = "感谢支持正版软件，请下载一个精品软件来激活该功能(您的积分不够，需要60积分，还差";

	/**
	 * With the stand-in's 0 points the album item asks for 60 more; after the test gives 60 points,
	 * 确定激活 spends them, then the first use sets a password and the password opens the album.
	 */
	@Test
	public void albumItemActivatesWithPointsThenOpensBehindPassword() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog prompt = clickAlbum(main);
		assertEquals(SHORT + "60积分)。", text(prompt, R.id.dialogMessage));
		assertEquals("精品软件", text(prompt, R.id.dialogButton));
		prompt.findViewById(R.id.dialogButton).performClick();

		AppOffersManager.awardPoints(main, 60);
		prompt = clickAlbum(main);
		assertEquals("确定激活改功能", text(prompt, R.id.dialogMessage));
		assertEquals("确定激活", text(prompt, R.id.dialogButton));
		prompt.findViewById(R.id.dialogButton).performClick();
		assertEquals("激活成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppOffersManager.getPoints(main));

		Dialog set = clickAlbum(main);
		((EditText) set.findViewById(R.id.setpassword_input0)).setText("rose2012");
		((EditText) set.findViewById(R.id.setpassword_input1)).setText("rose2012");
		set.findViewById(R.id.setpassword_confirm).performClick();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("您的密码是    rose2012", text(done, R.id.succeed_password));
		done.findViewById(R.id.passwordsucceed_confirm).performClick();

		Dialog pass = clickAlbum(main);
		((EditText) pass.findViewById(R.id.password_input)).setText("rose2012");
		pass.findViewById(R.id.password_confirm).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
		PhotoActivity album = Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
		assertEquals(0, ((ScrollLayout) album.findViewById(R.id.photo_ScrollLayoutTest)).getChildCount());
	}

	/**
	 * The shortfall is 60 minus the points (59 asks for 1 more); 取消 on 确定激活 neither spends
	 * nor activates; the activation outlives the screen, so a later main screen with 0 points asks
	 * for the password, and a wrong one opens nothing.
	 */
	@Test
	public void gateCountsShortfallAndKeepsActivation() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppOffersManager.awardPoints(app, 59);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog prompt = clickAlbum(main);
		assertEquals(SHORT + "1积分)。", text(prompt, R.id.dialogMessage));
		prompt.findViewById(R.id.cancelButton).performClick();

		AppOffersManager.awardPoints(app, 1);
		prompt = clickAlbum(main);
		prompt.findViewById(R.id.cancelButton).performClick();
		assertEquals(60, AppOffersManager.getPoints(app));
		prompt = clickAlbum(main);
		assertEquals("确定激活", text(prompt, R.id.dialogButton));
		prompt.findViewById(R.id.dialogButton).performClick();
		assertEquals(0, AppOffersManager.getPoints(app));

		MainActivity.save_setting(app, "lily520");
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog pass = clickAlbum(later);
		((EditText) pass.findViewById(R.id.password_input)).setText("lily521");
		pass.findViewById(R.id.password_confirm).performClick();
		assertEquals("您的密码输入有误!", text(ShadowDialog.getLatestDialog(), R.id.hint_string));
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	/** Taps 私密相册 (grid position 7) and returns the dialog it opens. */
	private static Dialog clickAlbum(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
