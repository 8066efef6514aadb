/*
 * Keeps the user's settings and the last fortune in small XML files in private app storage,
 * fetches fortune data and app info over HTTP, and downloads a file to a path built from
 * Setting.sdcard_path. Each save method writes a whole file that its matching load method reads
 * back tag by tag, so the tag names in each pair must match. Each load starts from a new default
 * object and keeps whatever fields it read before a missing file or a parse error. sendDevice and
 * getFortuneDat use 20-second timeouts; getFortuneDat and downLoadFile return null on failure,
 * while sendDevice falls back to defaults.
 */
package com.gartanor.girl.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.gartanor.android.util.Util;
import com.gartanor.girl.Setting;
import com.gartanor.girl.model.UserFortuneDat;
import com.gartanor.girl.model.UserSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UserLogHandler {

	/**
	 * Filled by the first getUserSettingInstance call. Nothing in this class resets or reloads it,
	 * so later calls return that same object even after save_setting writes a different one.
	 */
	private static UserSetting user_setting;
	public static UserSetting getUserSettingInstance(Context context) {
		if (user_setting == null) {
			user_setting = load_setting(context);
		}
		
		return user_setting;
	}
	
	/**
	 * Replaces the settings file with values from the given object. Numbers and start_date are
	 * written as plain text, and load_setting parses average_days, continue_days and astro with
	 * Integer.parseInt. Errors are only printed.
	 */
	public static void save_setting(Context context, UserSetting user_setting) {
		Log.v("UserLogHandler", "save_title..start.");
		try {
			OutputStream os = context.openFileOutput(Setting.setting_file, Context.MODE_PRIVATE);
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.write("<root>\r\n");
			out.write("<average_days>" + user_setting.getAverageDays() + "</average_days>\r\n");
			out.write("<continue_days>" + user_setting.getContinueDays() + "</continue_days>\r\n");
			out.write("<start_date>" + user_setting.getStartDate() + "</start_date>\r\n");
			out.write("<astro>" + user_setting.getAstro() + "</astro>\r\n");
			// The name is the user's own text, so its markup characters are written escaped.
			out.write("<name>" + TextUtils.htmlEncode(user_setting.getName()) + "</name>\r\n");
			out.write("</root>\r\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v("UserLogHandler", "save_title..end.");
	} 
	
	/**
	 * Returns the defaults of a new UserSetting when the file is missing. A bad number or
	 * malformed XML stops the read but keeps the fields set before it. Tags other than the five
	 * written by save_setting are ignored.
	 */
	public static UserSetting load_setting(Context context) {
		Log.v("UserLogHandler", "load_setting..start.");
		UserSetting user_setting = new UserSetting();
		
		try (FileInputStream is = context.openFileInput(Setting.setting_file)) {
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(is, "utf-8");
			int eventCode = xmlpull.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("average_days".equals(xmlpull.getName())) {
						user_setting.setAverageDays(Integer.parseInt(xmlpull .nextText()));
					} else if ("continue_days".equals(xmlpull.getName())) {
						user_setting.setContinueDays(Integer.parseInt(xmlpull .nextText()));
					} else if ("start_date".equals(xmlpull.getName())) {
						user_setting.setStartDate(xmlpull.nextText());
					} else if ("astro".equals(xmlpull.getName())) {
						user_setting.setAstro(Integer.parseInt(xmlpull.nextText()));
					} else if ("name".equals(xmlpull.getName())) {
						user_setting.setName(xmlpull.nextText());
					}
					break;
				}
				eventCode = xmlpull.next();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		Log.v("UserLogHandler", "load_setting..end.");
		return user_setting;
	}
	
	
	/**
	 * Sends a POST with no body and returns {version, ad_mode} from the first data entry when
	 * status is "1". Otherwise the two defaults come back, including on any error such as a null
	 * url failing at new URL. An error between the two assignments leaves a new version next to
	 * the default ad_mode.
	 */
	public static String[] sendDevice(String url) {
		if (url == null) {
			System.out.println("sendDevice url is Null!!");
		}
		Log.e("DataHandler","sendDevice..url==" + url);
		String result = "";
		String app_info[] = {"0.0","HONGRUI"};
		HttpURLConnection conn = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.connect();

			InputStream inStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inStream));
			String line = reader.readLine();
			// only the last line of the response is kept
			while (line != null) {
				result = line;
				line = reader.readLine();
			}
			Log.e("sendDevicexxxxxxx", "result=" + result);
			JSONObject jsonObject = new JSONObject(result);
			String	status = jsonObject.getString("status");
			Log.e("getTitleListxxxxxxx", "status=" + status);
			if ("1".equals(status)) {
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < 1; i++) {
					JSONObject obj = data.getJSONObject(i);
					app_info[0] = obj.getString("version");
					app_info[1] = obj.getString("ad_mode");
				}
			}
			Log.e("RESPONSE",result);
			inStream.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Also closes the reply's stream when reading or parsing failed before the closes above.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return app_info;
	}

	
	
	/**
	 * Overwrites the fortune file with the given scores and texts, plus today's date from
	 * Util.getNowYMD under the <mmdd> tag. load_last_fortune hands that date back through setMmdd,
	 * where a caller can compare it with today.
	 */
	public static void save_last_fortune(Context context, UserFortuneDat fortune_dat) {
		Log.v("UserLogHandler", "save_title..start.");
		try {
			String yyyymmdd = Util.getNowYMD();
			OutputStream os = context.openFileOutput(Setting.fortune_file, Context.MODE_PRIVATE);
			OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.write("<root>\r\n");
			out.write("<mmdd>" + yyyymmdd + "</mmdd>\r\n");
			out.write("<generic>" + fortune_dat.getGeneric() + "</generic>\r\n");
			out.write("<love>" + fortune_dat.getLove() + "</love>\r\n");
			out.write("<work>" + fortune_dat.getWork() + "</work>\r\n");
			out.write("<money>" + fortune_dat.getMoney() + "</money>\r\n");
			out.write("<lucky_color>" + fortune_dat.getLuckyColor() + "</lucky_color>\r\n");
			out.write("<lucky_num>" + fortune_dat.getLuckyNum() + "</lucky_num>\r\n");
			out.write("<comment>" + fortune_dat.getComment() + "</comment>\r\n");
			out.write("</root>\r\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v("UserLogHandler", "save_title..end.");
	}
	
	/**
	 * Returns a default UserFortuneDat when the file is missing. A non-numeric score or malformed
	 * XML stops the read but keeps the fields set before it. The four scores and lucky_num are
	 * parsed as ints; the colour, comment and date are kept as text.
	 */
	public static UserFortuneDat load_last_fortune(Context context) {
		Log.v("UserLogHandler", "load_last_fortune..start.");
		UserFortuneDat fortune_dat = new UserFortuneDat();
		
		try (FileInputStream is = context.openFileInput(Setting.fortune_file)) {
			XmlPullParser xmlpull = Xml.newPullParser();
			xmlpull.setInput(is, "utf-8");
			int eventCode = xmlpull.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("mmdd".equals(xmlpull.getName())) {
						fortune_dat.setMmdd(xmlpull.nextText());
					} else if ("generic".equals(xmlpull.getName())) {
						fortune_dat.setGeneric(Integer.parseInt(xmlpull.nextText()));
					} else if ("love".equals(xmlpull.getName())) {
						fortune_dat.setLove(Integer.parseInt(xmlpull.nextText()));
					} else if ("work".equals(xmlpull.getName())) {
						fortune_dat.setWork(Integer.parseInt(xmlpull.nextText()));
					} else if ("money".equals(xmlpull.getName())) {
						fortune_dat.setMoney(Integer.parseInt(xmlpull.nextText()));
					} else if ("lucky_color".equals(xmlpull.getName())) {
						fortune_dat.setLuckyColor(xmlpull.nextText());
					} else if ("lucky_num".equals(xmlpull.getName())) {
						fortune_dat.setLuckyNum(Integer.parseInt(xmlpull.nextText()));
					} else if ("comment".equals(xmlpull.getName())) {
						fortune_dat.setComment(xmlpull.nextText());
					}
					break;
				}
				eventCode = xmlpull.next();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		
		Log.v("UserLogHandler", "load_last_fortune..end.");
		return fortune_dat;
	}
	
	/**
	 * Appends the sign to the base URL, so astro 3 requests fortune_url followed by &astro=3.
	 * Returns a filled object when status is "1", an unfilled default when the reply parses with
	 * another status, and null on any network or JSON error, including a missing required key or
	 * an empty data array.
	 */
	public static UserFortuneDat getFortuneDat(int astro) {
		String url = Setting.fortune_url + "&astro=" + astro;
		Log.v("DataHandler", "getFortuneDat..url=" + url);

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(
				"http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter(
				"http.connection.timeout", 20000);

		StringBuilder strBuilder = new StringBuilder();
		HttpGet httpGet = new HttpGet(url);
		UserFortuneDat fortune_dat = new UserFortuneDat();
		String status = "";
		try {
			HttpResponse response = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = reader.readLine();
			while (line != null) {
				strBuilder.append(line);
				line = reader.readLine();
			}

			JSONObject jsonObject = new JSONObject(strBuilder.toString());
			status = jsonObject.getString("status");
			Log.e("getTitleListxxxxxxx", "status=" + status);
			if ("1".equals(status)) {
				JSONArray data = jsonObject.getJSONArray("data");
				// Runs once, so only data[0] is read.
				for (int i = 0; i < 1; i++) {
					JSONObject obj = data.getJSONObject(i);
					fortune_dat.setGeneric(obj.getInt("generic"));
					fortune_dat.setLove(obj.getInt("love"));
					// A reply without a work score keeps the default.
					fortune_dat.setWork(obj.optInt("work", fortune_dat.getWork()));
					fortune_dat.setMoney(obj.getInt("money"));
					fortune_dat.setLuckyColor(obj.getString("lucky_color"));
					fortune_dat.setLuckyNum(obj.getInt("lucky_num"));
					fortune_dat.setComment(obj.getString("comment"));
				}
			}

		} catch (ConnectTimeoutException e) {
			Log.e("getFortuneDat", "time out0");
			fortune_dat = null;
		} catch (ClientProtocolException e) {
			Log.e("getFortuneDat", "time out1");
			e.printStackTrace();
			fortune_dat = null;
		} catch (Exception e) {
			fortune_dat = null;
		} finally {
			// Shuts down this call's own client on every path.
			httpClient.getConnectionManager().shutdown();
		}


		return fortune_dat;
	}
	
	/**
	 * Saves the body at httpUrl to Setting.sdcard_path + fileName, joined as plain strings, so the
	 * path must end with a separator: "/x/" + "a.png" gives /x/a.png. Returns the File on success,
	 * and null for a bad URL, an I/O error or a status of 400 or above. When null comes back, the
	 * file may already exist on disk, empty or partly written.
	 */
	public static File downLoadFile(Context context, String httpUrl, String fileName) {
		File file = new File(Setting.sdcard_path + fileName);

		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// getInputStream connects by itself, so the later connect() finds the connection
				// already open and has no effect.
				InputStream is = conn.getInputStream();
				// Opening the output creates or empties the target before the status is known.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buf = new byte[256];
					conn.connect();
					double count = 0;
					if (conn.getResponseCode() >= 400) {
						file = null;
					} else {
						// Copies up to 256 bytes per read until read returns 0 or -1.
						while (count <= 100) {
							if (is != null) {
								int numRead = is.read(buf);
								if (numRead <= 0) {
									break;
								} else {
									fos.write(buf, 0, numRead);
								}
							} else {
								break;
							}

						}
					}
				} finally {
					// Closed on every way out: done, an error status, or a failed read or write.
					conn.disconnect();
					fos.close();
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}
	
}
