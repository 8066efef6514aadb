package com.gartanor.girl;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.gartanor.girl.handler.UserLogHandler;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start's update check: 确定 downloads the update, the version rule, registration parsing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String CLOSED = "http://127.0.0.1:1";

	private static Start launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gartanor.girl");
		return Robolectric.buildActivity(Start.class, launch).setup().get();
	}

	/** The server's own register answer, read without the app's handler. */
	private static JSONObject registerAnswer(String udid) throws Exception {
		return TestSupport.data(Setting.server_url + "&udid=" + udid).getJSONObject(0);
	}

	/**
	 * 确定 downloads the update into the sdcard folder; the file is not a package signed like the
	 * app, so it is deleted and the app goes on to the main screen, not to the installer.
	 */
	@Test
	public void confirmDownloadsUpdateDeletesUnsignedFileAndGoesOn() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000002");
		Start start = launch();
		WatchService watch = FileSystems.getDefault().newWatchService();
		Paths.get(Setting.sdcard_path).register(watch, ENTRY_CREATE, ENTRY_DELETE);
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("正在下载安装包,请稍候...",
				((TextView) start.findViewById(R.id.start_process_info)).getText().toString());

		Intent next = TestSupport.waitForStartedActivity(start, 15000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		List<String> events = new ArrayList<String>();
		for (WatchKey key = watch.poll(2, TimeUnit.SECONDS); key != null; key = watch.poll(500, TimeUnit.MILLISECONDS)) {
			for (WatchEvent<?> e : key.pollEvents()) {
				events.add(e.kind().name() + " " + e.context());
			}
			key.reset();
		}
		watch.close();
		assertEquals(Arrays.asList("ENTRY_CREATE " + Setting.download_name, "ENTRY_DELETE " + Setting.download_name), events);
		assertFalse(new File(Setting.sdcard_path + Setting.download_name).exists());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** When the server names the app's own version, Start goes straight to the main screen. */
	@Test
	public void sameVersionGoesStraightToMain() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000003");
		String serverVersion = registerAnswer("860000000000003").getString("version");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.gartanor.girl").versionName = serverVersion;
		Start start = launch();
		Intent next = TestSupport.waitForStartedActivity(start, 10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(serverVersion, Setting.now_version);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Registration answers {version, ad_mode}; no address or no server gives {"0.0","HONGRUI"},
	 * and "0.0" never offers an update: with the server down Start goes on to the main screen.
	 */
	@Test
	public void registrationParsingAndTheZeroVersionRule() throws Exception {
		TestSupport.startServer();
		JSONObject answer = registerAnswer("860000000000004");
		assertArrayEquals(new String[] { answer.getString("version"), answer.getString("ad_mode") },
				UserLogHandler.sendDevice(Setting.server_url + "&udid=860000000000004"));
		assertArrayEquals(new String[] { "0.0", "HONGRUI" }, UserLogHandler.sendDevice(null));

		String saved = Setting.server_url;
		Setting.server_url = CLOSED + "/api.php?act=register";
		try {
			TestSupport.phoneOnWifi("860000000000005");
			Start start = launch();
			Intent next = TestSupport.waitForStartedActivity(start, 10000);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Setting.server_url = saved;
		}
	}

	/** Back while the server has not answered: the worker stops, goes nowhere, and the next launch asks again. */
	@Test
	public void backDuringVersionCheckStopsTheWorker() throws Exception {
		TestSupport.startServer();
		TestSupport.phoneOnWifi("860000000000007");
		String saved = Setting.server_url;
		try (ServerSocket slow = new ServerSocket(0)) {
			Setting.server_url = "http://127.0.0.1:" + slow.getLocalPort() + "/api.php?act=register";
			slow.setSoTimeout(10000);
			Start start = launch();
			Socket pending = slow.accept();
			start.finish();
			pending.close();
			slow.close();
			Thread.sleep(1000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertNull(shadowOf(start).getNextStartedActivity());
			assertEquals("", Setting.new_version);
		} finally {
			Setting.server_url = saved;
		}
	}
}
