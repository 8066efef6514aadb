package com.gartanor.girl.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this install that the server requests carry.
 */
public class PhoneInfo {
	private Context context;

	public PhoneInfo(Context context) {
		this.context = context;
	}

	/**
	 * The app key from the manifest meta-data "HongRui_AppKey"; "" when it cannot be read.
	 */
	public String getApkKey() {
		String key = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			key = appInfo.metaData.getString("HongRui_AppKey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return key;
	}
}
