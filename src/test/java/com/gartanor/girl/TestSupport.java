package com.gartanor.girl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;

/** Starts the server stand-in, sets up the phone, and waits for the app's background threads. */
public class TestSupport {

	/**
	 * Starts the server stand-in at Setting's base address, and points Setting's sdcard folder at
	 * this test's external storage (Robolectric makes a new one for every test).
	 */
	public static void startServer() throws Exception {
		AppServer.start(URI.create(Setting.base_url).getPort());
		Setting.sdcard_path = Environment.getExternalStorageDirectory().getPath() + "/Women/";
		new java.io.File(Setting.sdcard_path).mkdirs();
	}

	/** The server's data array at this address, read without the app's handlers. */
	public static JSONArray data(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
		}
	}

	/** A phone with a device id on Wi-Fi, as Start reads it. */
	public static void phoneOnWifi(String deviceId) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper, with its clock moving on, until the activity starts another one, or fails after the timeout. */
	public static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started within " + timeoutMs + " ms");
	}

	/** Runs the main looper, with its clock moving on, until the condition holds, or fails after the timeout. */
	public static void waitUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met within " + timeoutMs + " ms");
	}
}
