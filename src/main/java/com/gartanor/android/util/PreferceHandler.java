package com.gartanor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SharedPreferences file of the given name.
 */
public class PreferceHandler {
	private SharedPreferences preferences;

	public PreferceHandler(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing was stored under key.
	 */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void putValue(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
