/*
 * Shows a short toast with the package name whenever it receives a package-added broadcast and
 * ignores every other action.
 */
package com.gartanor.girl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 监听应用是否已成功安装：HongRuiAd 下载并打开安装界面后注册，收到 ACTION_PACKAGE_ADDED 时提示安装成功。
 */
public class AppTracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// The data URI has the form "package:name", so its scheme-specific part is the package
			// name.
			Toast.makeText(context, "安装成功:" + intent.getData().getSchemeSpecificPart(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
