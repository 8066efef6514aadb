/*
 * Builds each request URL from a Setting address and the app key from PhoneInfo. It fetches a JSON
 * array through NewFromServer and maps the objects onto Wallpaper entries, downloading each image
 * with ImageByUrl along the way. Any exception inside the try comes back as null, so a null return
 * is the only sign of failure.
 */
package com.gartanor.girl.util;

import android.util.Log;

import com.gartanor.android.util.ImageByUrl;
import com.gartanor.android.util.NewFromServer;
import com.gartanor.girl.Setting;
import com.gartanor.girl.model.Wallpaper;
import com.gartanor.girl.model.WpLoadBut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 壁纸下载的服务器接口: 壁纸列表(带缩略图)和一张壁纸的大图与尺寸。在后台线程调用。
 */
public class WallpaperFromServer {
	private PhoneInfo phone;

	public WallpaperFromServer(PhoneInfo phone) {
		this.phone = phone;
	}

	/**
	 * 从第 start 张起取一页(10 张)壁纸: 编号、标题和缩略图。网络或解析失败返回 null。
	 */
	public List<Wallpaper> getWpList(int start) {
		// The offset and key are appended unencoded, and both begin with &, so the base URL must
		// already carry a query string.
		String url = Setting.wp_list_url + "&start=" + start + "&app_id=" + phone.getApkKey();
		Log.v("WallpaperFromServer", "getWpList..url=" + url);

		List<Wallpaper> list = new ArrayList<Wallpaper>();
		try {
			JSONArray arr = NewFromServer.getData(url);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Wallpaper wp = new Wallpaper();
				wp.setWpId(obj.getString("id"));
				wp.setWpTitle(obj.getString("title"));
				// Thumbnails are fetched one by one inside the loop, so a page of n entries costs
				// n image downloads. An exception from any one of them discards the whole page.
				wp.setWpImage(ImageByUrl.getImage(obj.getString("thumbnail")));
				list.add(wp);
			}
		} catch (Exception e) {
			Log.e("getWpList", "failed: " + e);
			// Partial results are dropped: null marks a failure, while an empty array from the
			// server gives an empty list.
			list = null;
		}
		return list;
	}

	/**
	 * 一张壁纸: 大图和可下载的尺寸(标题 "宽/高", 文件名)。没有这张壁纸、取不到大图或网络失败返回 null。
	 */
	public Wallpaper getWpById(String id) {
		String url = Setting.wp_info_url + "&id=" + id + "&app_id=" + phone.getApkKey();
		Log.v("WallpaperFromServer", "getWpById..url=" + url);

		Wallpaper wp = null;
		try {
			JSONArray arr = NewFromServer.getData(url);
			// An empty array means there is no such wallpaper, and wp stays null.
			if (arr.length() > 0) {
				JSONObject obj = arr.getJSONObject(0);
				wp = new Wallpaper();
				wp.setWpId(obj.getString("id"));
				wp.setWpTitle(obj.getString("title"));
				wp.setWpImage(ImageByUrl.getImage(obj.getString("picture")));
				List<WpLoadBut> butList = new ArrayList<WpLoadBut>();
				JSONArray sizes = obj.getJSONArray("sizes");
				for (int i = 0; i < sizes.length(); i++) {
					JSONObject size = sizes.getJSONObject(i);
					WpLoadBut but = new WpLoadBut();
					but.setTitle(size.getString("title"));
					but.setWpName(size.getString("name"));
					butList.add(but);
				}
				wp.setWpRatio(butList);
				// This check runs after the sizes are parsed, so a missing picture still returns
				// null. A missing sizes key throws instead and ends in the catch.
				if (wp.getWpImage() == null) {
					wp = null;
				}
			}
		} catch (Exception e) {
			Log.e("getWpById", "failed: " + e);
			wp = null;
		}
		return wp;
	}
}
