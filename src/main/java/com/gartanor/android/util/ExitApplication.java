package com.gartanor.android.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every activity that registered itself, so exit can finish them all at once.
 */
public class ExitApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every activity added so far and forgets them.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
