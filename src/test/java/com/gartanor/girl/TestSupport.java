package com.gartanor.girl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Waits for the app's background threads, which post their results to the main looper. */
public class TestSupport {

	/** Runs the main looper until the activity starts another one, or fails after the timeout. */
	public static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started within " + timeoutMs + " ms");
	}
}
