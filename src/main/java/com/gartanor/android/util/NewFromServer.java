/*
 * Fetches news categories and pages of news as JSON from the server and turns them into
 * NewTypeButton and New objects. Every request URL ends with the app_id taken from the PhoneInfo
 * given at construction. getData does the HTTP GET and unwraps the reply, and getNews and getTypes
 * copy each array entry into a model object field by field. Failures are logged and reported as
 * null, except in getMoreTypeButton, which turns null into an empty list.
 */
package com.gartanor.android.util;

import android.util.Log;

import com.gartanor.girl.Setting;
import com.gartanor.girl.model.New;
import com.gartanor.girl.model.NewTypeButton;
import com.gartanor.girl.util.PhoneInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日悦读的服务器接口: 分类按钮和新闻列表。请求带上应用的 app_id, 在后台线程调用。
 */
public class NewFromServer {
	/**
	 * Supplies the apk key that is appended as app_id to every request URL.
	 */
	private PhoneInfo phone;

	public NewFromServer(PhoneInfo phone) {
		this.phone = phone;
	}

	/**
	 * 主分类: 前四个是标签页, 第五个放进"更多"。网络或解析失败返回 null。
	 */
	public List<NewTypeButton> getTypeButton() {
		return getTypes(Setting.news_type_url);
	}

	/**
	 * 更多分类。失败时返回空列表, 调用者还要往里添加。
	 */
	public List<NewTypeButton> getMoreTypeButton() {
		List<NewTypeButton> list = getTypes(Setting.news_more_type_url);
		// Null here means getTypes caught a network or parse error.
		if (list == null) {
			list = new ArrayList<NewTypeButton>();
		}
		return list;
	}

	/**
	 * 从第 start 条起取一页(10 条)新闻。网络或解析失败返回 null。
	 */
	public List<New> getNews(String type, int start) {
		// For example, type "3" with start 10 gives news_list_url + "&type=3&start=10&app_id=" +
		// key. The base URL already carries "?act=news_list", so each added parameter starts with
		// "&".
		String url = Setting.news_list_url + "&type=" + type + "&start=" + start + "&app_id=" + phone.getApkKey();
		Log.v("NewFromServer", "getNews..url=" + url);

		List<New> news = new ArrayList<New>();
		try {
			// A reply whose status is not "1" gives an empty array, so the result is an empty
			// list, not null.
			JSONArray arr = getData(url);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				New item = new New();
				// getString throws when a field is missing, so one bad entry turns the whole page
				// into null rather than a shorter list.
				item.setNewId(obj.getString("id"));
				item.setNewTitle(obj.getString("title"));
				news.add(item);
			}
		} catch (Exception e) {
			Log.e("getNews", "failed: " + e);
			// Items already added before the error are dropped along with the list.
			news = null;
		}
		return news;
	}

	private List<NewTypeButton> getTypes(String typeUrl) {
		// Both type URLs already end with "?act=...", so app_id is joined with "&".
		String url = typeUrl + "&app_id=" + phone.getApkKey();
		Log.v("NewFromServer", "getTypes..url=" + url);

		List<NewTypeButton> list = new ArrayList<NewTypeButton>();
		try {
			JSONArray arr = getData(url);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				NewTypeButton but = new NewTypeButton();
				but.setNewTypeId(obj.getString("type_id"));
				but.setNewTypeName(obj.getString("type_name"));
				list.add(but);
			}
		} catch (Exception e) {
			Log.e("getTypes", "failed: " + e);
			list = null;
		}
		return list;
	}

	/**
	 * GETs url and returns the reply's data array; a reply whose status is not "1" gives an empty
	 * array. Network and parse errors are thrown.
	 */
	public static JSONArray getData(String url) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The read (socket) and connect timeouts are both 20 seconds.
		httpClient.getParams().setIntParameter("http.socket.timeout", 20000);
		httpClient.getParams().setIntParameter("http.connection.timeout", 20000);
		StringBuilder builder = new StringBuilder();

		HttpGet get = new HttpGet(url);
		HttpResponse response = httpClient.execute(get);
		// The reply is read as UTF-8, and its lines are joined without line breaks, which JSON
		// does not need between tokens.
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		for (String s = reader.readLine(); s != null; s = reader.readLine()) {
			builder.append(s);
		}
		reader.close();
		JSONObject jsobj = new JSONObject(builder.toString());
		// The status is compared as a string. A reply without a "status" key, or with status "1"
		// but no "data" key, throws JSONException.
		return "1".equals(jsobj.getString("status")) ? jsobj.getJSONArray("data") : new JSONArray();
	}
}
