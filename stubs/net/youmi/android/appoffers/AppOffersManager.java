/*
 * Stand-in for the Youmi ad/offer-wall SDK, which is not rebuilt here. It keeps only the members
 * the app calls. The real SDK shows an offer wall where the user earns points by installing
 * offered apps; this stand-in shows nothing and gives no points. Points are payment: a fresh
 * install has 0, and only awardPoints, which no app code calls (tests call it), adds to them.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppOffersManager {
	private static final String PREFS_NAME = "youmi_appoffers";
	private static final String KEY_POINTS = "points";

	public static void init(Context context, String appId, String appSecret, boolean isTestModel) {
	}

	/**
	 * The real SDK opens the offer wall here; the stand-in opens nothing.
	 */
	public static void showAppOffers(Context context) {
	}

	public static int getPoints(Context context) {
		return prefs(context).getInt(KEY_POINTS, 0);
	}

	/**
	 * Takes amount from the points when there are enough; returns false and takes nothing
	 * otherwise.
	 */
	public static boolean spendPoints(Context context, int amount) {
		synchronized (AppOffersManager.class) {
			int points = getPoints(context);
			if (amount < 0 || points < amount) {
				return false;
			}
			prefs(context).edit().putInt(KEY_POINTS, points - amount).commit();
			return true;
		}
	}

	/**
	 * Adds amount to the points. Not called by the app: only tests give points.
	 */
	public static boolean awardPoints(Context context, int amount) {
		synchronized (AppOffersManager.class) {
			if (amount < 0) {
				return false;
			}
			int points = getPoints(context);
			prefs(context).edit().putInt(KEY_POINTS, points + amount).commit();
			return true;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}
}
