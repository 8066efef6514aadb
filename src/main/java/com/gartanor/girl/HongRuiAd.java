package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartanor.android.util.ExitApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 类介绍：浏览器
 */
public class HongRuiAd extends Activity {
	/* 声明一个WebView对象 */
	private WebView webView = null;
	/**
	 * Final page address; it always carries a query string, so each later parameter can be
	 * appended starting with "&".
	 */
	private String clickURL = null;
	private Dialog dialog = null;
	private String clientPackage = "";
	/**
	 * Default base address, replaced by the "URL" extra when one is supplied.
	 */
	private String URL = "http://ads.example/android_index.php";
	/**
	 * Query text from the URL_PARAMS extra; initMetaData appends the publisher user id to it.
	 */
	private String urlParams = "";
	private String userID = "";
	/**
	 * Only the exact string "true" turns on close mode: a toast in onCreate, and the activity
	 * finishing as soon as a download is handed off.
	 */
	private String isFinishClose = "false";
	// -----------------------------------------------下载功能
	private TextView downloadTextView;// 提示下载进度
	private Notification notification;
	private NotificationManager manager;
	private ProgressBar progressBar;

	/**
	 * Created once by registerReceiver() and unregistered in onDestroy when it is non-null.
	 */
	AppTracker appTracker;

	/**
	 * The last URL seen by the download listener or shouldOverrideUrlLoading; the task only logs
	 * it and downloads from its own argument.
	 */
	private String path;

	DownloadFileTask downloadTask;// 声明一个异步任务对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Extras must be read first, since they can replace URL and fill urlParams before the
		// address is assembled.
		Bundle params = getIntent().getExtras();
		initMetaData(params);
		// When the base has no query, "?a=1" becomes a placeholder first parameter so every
		// appended piece can begin with "&"; a base without "?" plus "&x=1" ends as base +
		// "?a=1&x=1".
		if (URL.indexOf("?") > -1) {
			clickURL = URL + urlParams;
		} else {
			clickURL = URL + "?a=1" + urlParams;
		}
		clickURL = clickURL.replaceAll(" ", "%20");
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.hongrui_ad_browser);
		ExitApplication.getInstance().addActivity(this);// 记录活动

		// ==============================================================
		if (URL.indexOf("?") > -1) {
			// app_id comes from manifest meta-data; if the package lookup fails or has no
			// meta-data bundle, the key is an empty string.
			clickURL = URL + urlParams + "&app_id=" + getHrAdAppKeyFromMetaData();
		} else {
			clickURL = URL + "?a=1" + urlParams + "&app_id=" + getHrAdAppKeyFromMetaData();
		}
		System.out.println("clickURL:" + clickURL);
		// Spaces are not allowed in a URL, so each one is replaced with %20 before loading.
		clickURL = clickURL.replaceAll(" ", "%20");
		webView = (WebView) this.findViewById(R.id.webview);
		// The custom client keeps link clicks inside this WebView and shows or hides progressBar
		// around each page load.
		webView.setWebViewClient(new AppWebViewClient());
		downloadTextView = (TextView) this.findViewById(R.id.proTV);
		downloadTextView.setText("0" + " %");

		// ------------------------
		// 使网页支持Javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.OfferProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		// ------------------
		WebView.enablePlatformNotifications();
		if (isFinishClose != null && "true".equals(isFinishClose)) {
			Toast.makeText(HongRuiAd.this, "准备下载,请稍候...",
					Toast.LENGTH_SHORT).show();
		}
		webView.loadUrl(clickURL);
		// 设置下载监听事件
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Toast.makeText(HongRuiAd.this, "正在下载,请稍候...",
						Toast.LENGTH_SHORT).show();

				// Each download request gets a fresh task, with the URL passed as the task
				// argument.
				path = url;// 下载监听交来的地址
				downloadTask = new DownloadFileTask(HongRuiAd.this);
				downloadTask.execute(path);

				if (isFinishClose != null && "true".equals(isFinishClose)) {
					finish();
				}
			}
		});
	}

	// 从清单文件获得的HR-AD-APPKEY
	public String getHrAdAppKeyFromMetaData() {
		// Starts as "" and stays so when the lookup throws; a present bundle without the key gives
		// null from getString.
		String str = "";
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			str = appInfo.metaData.getString("HongRui_AppKey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return str;
	}

	/*
	 * 在通知栏显示下载进度
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(View v, String filename, int id,
			String progress) {
		// A new Notification is built on every progress call; reusing the same id makes the
		// manager replace the earlier one rather than add another.
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "";
		notification.when = System.currentTimeMillis();
		// 点击清除 notication的消息提示
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Define the notification's message and PendingIntent:
		// 点击的时候不会弹出提示
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 100,
				intent, 0);
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, filename);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, "正在下载，已完成"
				+ progress);
		// 得到通知的管理者
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/*
	 * 管理多个通知
	 */
	private void completeNotification(View v, String filename, int id,
			String contentText) {
		// When posted under the download's id, this replaces the progress notification; its intent
		// opens the saved file with the APK MIME type, so a tap starts the package installer.
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;
		// 点击清除 notication的消息提示
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent();
		it.setAction(android.content.Intent.ACTION_VIEW);

		it.setDataAndType(Uri.fromFile(new File("/sdcard/download/" + filename)),
				"application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, it, 0);
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, filename);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		// 得到通知的管理者
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/**
	 * 通过文件路径解析出文件名
	 * 
	 * @param filePath
	 *            文件路径
	 * @return String
	 */
	private String getFilename(String filePath) {
		// Keeps the text after the last "/", so a path ending in "/files/app.apk" gives "app.apk";
		// with no "/" the whole string is returned, because lastIndexOf gives -1.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	/**
	 * 获取文件大小
	 * 
	 * @return 文件大小
	 */

	private int getFileLength(String path) throws Exception {
		// A separate GET connection is opened just to read Content-Length, with a 5-second connect
		// timeout; it yields -1 when the server sends no length, a case doInBackground treats as
		// complete.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		int length = conn.getContentLength();
		conn.disconnect();
		return length;
	}

	// 用于监听应用是否已成功安装
	protected void registerReceiver() {
		// Ensures at most one receiver is registered per activity instance.
		if (appTracker != null) {
			return;
		}
		appTracker = new AppTracker();
		IntentFilter appTrackerFilter = new IntentFilter();
		appTrackerFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry package: URIs, so without this scheme the filter would match
		// nothing.
		appTrackerFilter.addDataScheme("package");
		registerReceiver(appTracker, appTrackerFilter);
	}

	protected void onResume() {
		// Reloads the ad page whenever the activity comes back to the foreground, for example
		// after the installer or market screen closes.
		if (clickURL != null && this.webView != null) {
			this.webView.loadUrl(clickURL);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		Log.w("=====onDestroy=====",
				"=====onDestroy======");
		// The WebView is destroyed here, so nothing may touch it afterwards.
		webView.clearHistory();
		webView.clearCache(true);
		webView.destroy();
		if (appTracker != null) {
			unregisterReceiver(appTracker);
		}
		finish();
		super.onDestroy();
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void initMetaData(Bundle params) {
		// With no extras, the field defaults stay; the close flag is read from the key
		// isFinshClose as spelled.
		if (params != null) {
			if (params.getString("URL") != null)
				URL = params.getString("URL");
			urlParams = params.getString("URL_PARAMS");
			clientPackage = params.getString("CLIENT_PACKAGE");
			userID = params.getString("USER_ID");
			isFinishClose = params.getString("isFinshClose");
			// Appended whenever extras exist, even when USER_ID is absent.
			urlParams += ("&publisher_user_id=" + userID);
		}
	}

	/**
	 * WebViewClient就是帮助WebView去处理一些页面控制和请求通知的类 自定义的 WebViewClient
	 */
	private class AppWebViewClient extends WebViewClient {

		// 当接收到 http error后的处理
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// Replaces the failed page with a local page of white text on black.
			view.loadDataWithBaseURL("",
					"<html><body bgcolor=\"000000\" align=\"center\"><br/><font color=\"ffffff\">网络链接失败，请检查网络。</font><br/></body></html>",
					"text/html", "utf-8", "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * 当webview开始加载页面时会回调这个方法
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		// 网页加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		// 拦截页面加载（返回true则不会继续处理，返回false会继续处理）
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("KaquBrowser", "url=" + url);
			path = url;// 保存下载路径

			// 形如 load://包名;下载地址 的链接
			if (url.startsWith("load://")) {
				String open_package = "";// 要打开/安装的包名
				String newpath = "";
				if (url.indexOf(";http://") > -1) {
					open_package = url.substring("load://".length(),
							url.indexOf(";"));
					newpath = url.substring(url.indexOf(";") + 1);
				} else {
					open_package = url.substring("load://".length());
				}
				Log.i("pathpathpaht", newpath);
				// 判断这个应用是否安装
				if (!open_package.equals("")) {
					PackageManager packageManager = getPackageManager();
					Intent launchIntent = null;
					try {
						launchIntent = packageManager
								.getLaunchIntentForPackage(open_package);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (launchIntent == null) {// 没安装则打开市场或下载页
						if (url.indexOf("market") > -1) {
							try {
								String[] parts = newpath.split("id=");
								String marketUrl = "market://details?id=" + parts[1];
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(marketUrl));
								HongRuiAd.this.startActivity(intent);
							} catch (Exception ex) {
								view.loadUrl(newpath);
							}
						} else {
							view.loadUrl(newpath);
						}
						return true;
					}
					startActivity(launchIntent);
				}
			}
			return false;
		}
	}

	// --------------------------内部类-------------------
	public class DownloadFileTask extends AsyncTask<String, Integer, String> {
		// 定义变量
		long fileLength = 0;
		long downLength = 0;
		NumberFormat formatter = new DecimalFormat("#0");
		float num = 0;

		public DownloadFileTask(Context context) {

		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("DownloadFileTask", "doInBackground..path=" + path);
			InputStream is = null;
			RandomAccessFile randomAccessFile = null; // 随机访问
			// 设置notification的id
			int notificationId = (int) System.currentTimeMillis();
			try {

				String filename = getFilename(params[0]);// 截取文件名称
				String loadPath = "/sdcard/download/"; // 下载文件保存位置/sdcard/download
				fileLength = getFileLength(params[0]); // 获取文件大小
				// 打印日志
				Log.e("DownloadFileTask", "doInBackground..filename="
						+ filename);
				Log.e("DownloadFileTask", "doInBackground..fileLength="
						+ fileLength);
				// 发送请求
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(params[0]);
				HttpResponse httpResponse = client.execute(get);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				int len = -1;
				// 创建一个长度是51200的数组
				byte[] buf = new byte[50 * 1024];
				if (is != null) {
					// 写入SD卡的流
					File destFile = new File(loadPath, filename);
					// "rwd" mode writes file content synchronously to storage.
					randomAccessFile = new RandomAccessFile(destFile, "rwd");
					while ((len = is.read(buf)) != -1) {
						// 比例超过100说明下载出错
						if (Integer.parseInt(formatter.format(num)) > 100) {
							completeNotification(webView, filename,
									notificationId, "下载失败，请重新下载");
							break;
						}

						randomAccessFile.write(buf, 0, len);
						downLength += len;
						// 计算下载的比例
						num = (float) downLength / fileLength * 100;

						// 将下载百分比更新在进度条
						publishProgress((int) (downLength / fileLength) * 100);
						formatter.format(num);
						sendNotification(webView, filename, notificationId,
								formatter.format(num) + " %");

					}

					// 线程睡眠1秒
					Thread.sleep(1000);

					// 下载完(服务器没给长度时读到末尾即完)，显示完成及名称
					if (downLength == fileLength || fileLength < 0) {
						completeNotification(webView, filename,
								notificationId, "下载完成,点击安装");
						String name = loadPath + filename;

						// 打开安装界面
						Intent it = new Intent();
						it.setAction(android.content.Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(new File(name)),
								"application/vnd.android.package-archive");
						startActivity(it);
						// 用于监听应用是否已成功安装
						registerReceiver();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from getFileLength, posts the failure text under
				// the same notification id, replacing the progress notification.
				completeNotification(webView, getFilename(params[0]),
						notificationId, "下载失败，请重新下载");
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (Exception e2) {

				}
			}

			// onPostExecute sets this "" as the window title.
			return "";
		}

		// 在publishProgress()被调用以后执行，publishProgress()用于更新进度
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The integer argument is ignored; the text reads num directly.
			try {
				// 更新进度
				downloadTextView.setText(String.valueOf(formatter.format(num))
						+ " %");
				// Once every announced byte is counted, the text changes after 500 ms.
				if (downLength == fileLength) {
					// 0.5秒后显示完成
					downloadTextView.postDelayed(new Runnable() {
						public void run() {
							downloadTextView.setText("下载已完成，点击这里安装");
						}
					}, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
		@Override
		protected void onPostExecute(String result) {
			setTitle(result);
		}
	}

}
