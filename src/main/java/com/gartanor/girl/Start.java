/*
 * Splash screen that reports device details to a server, compares the version it returns with the
 * installed one, and then either offers an update or opens MainActivity. A background thread does
 * the network and download work and talks to the UI thread only through handler message codes 0 to
 * 3. The two threads share running, downfile, file and several Setting fields. A downloaded APK is
 * handed to the installer only when its package name and signatures match the installed app.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.UserLogHandler;
import com.gartanor.girl.model.DeviceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class Start extends Activity {
	private static final int DIALOG1 = 1;
	/**
	 * Set in onCreate so the worker thread can pass it to downLoadFile.
	 */
	public static Activity activity;
	/**
	 * Delay in milliseconds before message 3 starts the loading animation.
	 */
	public static int wait_time = 1200;
	AnimationDrawable anim = null;
	ImageView iv = null;
	TextView tv = null;
	File file = null;
	String url = null;
	View loadLayout = null;
	/**
	 * Set by message 1 on the UI thread and reset by the worker before downloading, so one confirm
	 * causes one download.
	 */
	boolean downfile = false;
	/**
	 * Codes: 0 shows the update prompt, 1 marks a download as requested, 2 goes to MainActivity, 3
	 * starts the animation after wait_time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadLayout.setVisibility(View.INVISIBLE);
				showDialog(DIALOG1);
				break;
			case 1:
				tv.setText("正在下载安装包,请稍候...");
				downfile = true;
				break;
			case 2:
				// Clearing running makes the worker loop exit before the activity is left.
				running = false;
				Intent intent = new Intent(getApplication(), MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				handler.postDelayed(new SplashHandler(), wait_time);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Read by the worker loop and written by both threads; the loop ends once it is false.
	 */
	private boolean running = false;
	public AlertDialog mLoadDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 全屏启动
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title feature must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		setContentView(R.layout.start);
		ExitApplication.getInstance().addActivity(this);

		// 获取设备信息
		try {
			ApplicationInfo info = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			PackageManager manager = this.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(this
					.getPackageName(), 0);
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// 设备的唯一标识
				String duid = telephonyManager.getDeviceId();
				Setting.udid = duid;
				// 判断是否是模拟器
				boolean is_emu = false;
				try {
					// The device counts as an emulator only if the ID parses to the integer 0,
					// e.g. "000000000000000". An ID that does not fit an int or has letters leaves
					// is_emu false.
					int duid_int = Integer.parseInt(duid);
					if (duid_int == 0) {
						is_emu = true;
					}
				} catch (Exception e) {
					is_emu = false;
				}
				// 设备型号
				String device_name = android.os.Build.MODEL;
				// 系统版本
				String os_version = android.os.Build.VERSION.RELEASE;
				// 用户国家信息
				String country_code = Locale.getDefault().getCountry();
				// 用户语言信息
				String language = Locale.getDefault().getLanguage();
				// 用户SIM IMSI的ID。
				String imsi = telephonyManager.getSubscriberId();
				// 用户从何而来
				String user_from = info.metaData.getString("WAPS_PID");
				// 应用版本
				String app_version = packageInfo.versionName;
				// 取得当前网络类型
				String net = "";
				ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = (con == null ? null : con
						.getActiveNetworkInfo());
				// Mobile connections with extra info use that text; any other active network uses
				// its type name, e.g. "wifi". With no active network, net stays "".
				if (networkInfo != null
						&& networkInfo.getTypeName().toLowerCase()
								.equals("mobile") && networkInfo.getExtraInfo() != null) {
					net = networkInfo.getExtraInfo().toLowerCase();
				} else if (networkInfo != null) {
					net = networkInfo.getTypeName().toLowerCase();
				}

				DeviceInfo device = new DeviceInfo(duid, device_name,
						os_version, country_code, language, imsi, net,
						user_from, app_version);
				// url is set only for a non-empty, non-emulator ID; otherwise it stays null and
				// the worker passes null to sendDevice.
				if (duid != null && !duid.equals("") && !is_emu) {
					// 登记用户信息
					url = Setting.server_url + "&" + device.getParamUrl();
					Setting.now_version = device.getAppVersion();
					System.out.println("regist_url:" + url);
				}
			}
		} catch (Exception e) {
			// The message is queued and handled after onCreate returns, so case 2 clears the
			// running flag that is set further down.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		// 获取分辨率信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Setting.screen_width = dm.widthPixels;
		Setting.screen_height = dm.heightPixels;

		loadLayout = (View) findViewById(R.id.start_load);
		iv = (ImageView) findViewById(R.id.view_logo_image);
		iv.setBackgroundResource(R.anim.loading1);
		anim = (AnimationDrawable) iv.getBackground();
		tv = (TextView) findViewById(R.id.start_process_info);
		tv.setText("获取版本信息，请稍候...");

		// 创建存放文件的根目录
		File sdcard_path = new File(Setting.sdcard_path);
		if (!sdcard_path.exists()) {
			try {
				sdcard_path.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 开启线程，启动活动界面
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// On the first pass new_version is empty, so the server is asked once. Later
					// passes only wait for downfile or a downloaded file.
					while (running) {
						Log.e("thread", "thread000");
						if (Setting.new_version.equals("")) {
							Log.e("thread", "thread111");
							String[] app_info = UserLogHandler.sendDevice(url);
							// Checked again after the network call because the user may have left
							// the screen meanwhile.
							if (!running) {
								break;
							}
							Setting.new_version = app_info[0];
							Setting.ad_mode = app_info[1];
							System.out.println("sendDevice:" + app_info[0]
									+ "------" + app_info[1]);
							Log.e("thread", "thread222");
							// E.g. installed "1.0" and server "1.1" brings up the prompt; "0.0" or
							// "1.0" goes straight to MainActivity and stops the loop.
							if (!Setting.now_version
									.equals(Setting.new_version)
									&& !Setting.new_version.equals("0.0")) {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								running = false;
							}
						}
						// Polling interval, so a download starts at most about 3 seconds after the
						// user confirms.
						Thread.sleep(3000);
						// 下载文件
						if (downfile) {
							downfile = false;
							file = UserLogHandler.downLoadFile(activity,
									Setting.download_url, Setting.download_name);
							if (file == null) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
						// Any downloaded file ends the loop; its signature decides between
						// installing it and deleting it.
						if (file != null) {
							running = false;
							if (hasSameSignature(file)) {
								// finish resets Setting.new_version and running before the
								// installer is launched.
								finish();
								openFile();
							} else {
								file.delete();
								file = null;
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		};

		// Must be true before start, or the loop would exit at once.
		running = true;
		thread.start();

		// 启动加载动画
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 打开安装文件
	 */
	public void openFile() {
		// Relies on the file field set by the worker; the intent asks the system to open it as an
		// APK in a new task.
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only if the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element. Any
	 * exception gives false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks the system to uninstall the fixed package given in the URI.
	 */
	public void Uninstall() {
		Uri packageURI = Uri.parse("package:com.gartanor.girl");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	class SplashHandler implements Runnable {
		public void run() {
			anim.start();
		}
	}

	/** Override onCreateDialog, create Dialog base on id */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The update prompt is built once, is not cancelable, and its two buttons send message 1
		// or 2.
		switch (id) {
		case DIALOG1:
			/** Create the dialog once */
			if (mLoadDialog == null) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog.setTitle("提示");
				alertDialog.setMessage("是否下载更新!");

				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("确定", ConfirmListener());

				alertDialog.setNegativeButton("取消", cancelListener());

				mLoadDialog = alertDialog.create();
			}
			return mLoadDialog;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG1:
			if (mLoadDialog != null) {
				mLoadDialog.setMessage("是否下载更新!");
			}
			break;
		}
	}

	/*
	 * 点击"确定"：开始下载更新
	 */
	protected DialogInterface.OnClickListener ConfirmListener() {
		// Shows the loading layout that message 0 hid, then asks the worker to download.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				loadLayout.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				dialog.cancel();
			}
		};
	}

	/*
	 * 点击"取消"：不更新
	 */
	protected DialogInterface.OnClickListener cancelListener() {
		// Declining the update goes on to MainActivity.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// 直接进MainActivity
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				dialog.cancel();
			}
		};
	}

	protected void onResume() {
		// A held file when the activity resumes sends the user on to MainActivity.
		if (file != null) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		super.onResume();
	}

	@Override
	public void finish() {
		// Emptying new_version makes the next launch ask the server again; clearing running stops
		// the worker.
		Setting.new_version = "";
		running = false;
		super.finish();
	}
}
