/*
 * Shows a downloaded wallpaper file, named by the "setWpName" extra, from the wallpaper folder
 * under Setting.sdcard_path, and at once asks in a dialog whether to make it the wallpaper. Yes
 * streams the file to WallpaperManager and closes the screen; no and cancel just close it. The
 * path is worked out once in onCreate and kept in wpPath for setWallpaper.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 壁纸下载完成后打开：显示下载的壁纸，并询问是否设为桌面壁纸。
 */
public class SettingWallpaper extends Activity {
	/**
	 * Kept as a field so that the button listeners created in showSetWpDialog can dismiss it.
	 */
	Dialog dialog = null;
	/**
	 * WallpaperButListAdapter downloads into "/Women/wallpaper" under the sdcard, which is the
	 * wallpaper folder under Setting.sdcard_path.
	 */
	private String wpPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwallpaper);
		ExitApplication.getInstance().addActivity(this);// 记录活动

		// 下载的壁纸文件名
		Intent intent = getIntent();
		String wpName = intent.getStringExtra("setWpName");
		// For example, the extra "a.jpg" gives sdcard_path + "wallpaper/a.jpg". A missing extra is
		// joined as the text "null".
		wpPath = Setting.sdcard_path + "wallpaper/" + wpName;

		// 显示壁纸，读不到时为空白
		ImageView wpImage = (ImageView) findViewById(R.id.settingWp);
		Bitmap bm = Util.readImage(wpPath);
		wpImage.setImageBitmap(bm);

		showSetWpDialog();
	}

	// ==========================是否设为壁纸===================================
	private void showSetWpDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.setwpdialog);
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// 设为壁纸
		Button yes = (Button) dialog.findViewById(R.id.yesWpButton);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish so that its window is not left attached to
				// a finishing activity.
				dialog.dismiss();
				// setWallpaper shows its toast before finish, and the toast stays on screen after
				// the activity is gone.
				setWallpaper();
				finish();
			}
		});

		// 不设置或关闭对话框，都是离开
		View.OnClickListener leave = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		};
		dialog.findViewById(R.id.noWpButton).setOnClickListener(leave);
		dialog.findViewById(R.id.cancelWpButton).setOnClickListener(leave);
	}

	/**
	 * Hands the downloaded file to WallpaperManager as it is. A missing or unreadable file only
	 * gives the failure toast.
	 */
	private void setWallpaper() {
		WallpaperManager wpManager = WallpaperManager.getInstance(this);
		try {
			// FileNotFoundException is an IOException, so a missing file lands in the same catch
			// and gives the failure toast.
			InputStream in = new FileInputStream(wpPath);
			try {
				wpManager.setStream(in);
			} finally {
				// The inner finally closes the stream whether setStream succeeds or throws; an
				// IOException from setStream still reaches the outer catch.
				in.close();
			}
			Toast.makeText(this, "壁纸设置成功!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "壁纸设置失败!", Toast.LENGTH_SHORT).show();
		}
	}
}
