/*
 * Holds app-wide mutable static values: device and version fields filled in at run time, private
 * file names, and server endpoint URLs. Each endpoint is built from base_url when the class is
 * initialized, so changing base_url later leaves the derived URLs unchanged. base_url comes from
 * the system property "girl.server" and falls back to a local address when the property is not
 * set.
 */
package com.gartanor.girl;

import android.os.Environment;

/**
 * 全局设置: 设备信息、版本信息、本地文件名和服务器地址。
 */
public class Setting {
	// 设备信息
	public static String udid = "";
	/**
	 * These stay zero until other code stores the measured screen size.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;

	// 版本信息: new_version 为空表示还没有问过服务器
	public static String now_version = "";
	public static String new_version = "";
	public static String ad_mode = "";

	// 存放下载文件的目录, 调用处直接在后面接文件名
	public static String sdcard_path = Environment.getExternalStorageDirectory().getPath() + "/Women/";

	// 私有文件
	public static String setting_file = "setting.xml";
	public static String fortune_file = "fortune.xml";
	public static String password_file = "password.xml";
	public static String diary_file = "diary.xml";
	public static String charge_file = "charge.xml";
	public static String recipe_file = "recipe.xml";
	public static String dayrecipe_file = "dayrecipe.xml";

	// 服务器地址: 全部建立在同一个基地址上
	public static String base_url = System.getProperty("girl.server", "http://127.0.0.1:8808");

	// 用户登记, 后面接 "&" + 设备信息
	public static String server_url = base_url + "/api.php?act=register";
	// 更新安装包
	public static String download_url = base_url + "/download/girl.apk";
	/**
	 * This matches the last path segment of download_url.
	 */
	public static String download_name = "girl.apk";

	// 今日运势, 后面接 "&astro="
	public static String fortune_url = base_url + "/api.php?act=fortune";
	// 每日菜谱
	public static String recipe_url = base_url + "/api.php?act=recipe";

	// 姐妹堂
	public static String bbs_list_url = base_url + "/api.php?act=bbs_list";
	/**
	 * Each of these URLs already contains "?act=", so callers add further parameters with "&", as
	 * NewFromServer does with the news URLs.
	 */
	public static String my_bbs_comment_count_url = base_url + "/api.php?act=bbs_my_count";
	public static String bbs_detail_url = base_url + "/api.php?act=bbs_detail";
	public static String bbs_comment_url = base_url + "/api.php?act=bbs_comment";
	public static String set_bbs_dat_url = base_url + "/api.php?act=bbs_publish";
	public static String set_bbs_comment_url = base_url + "/api.php?act=bbs_reply";

	// 每日悦读
	public static String news_type_url = base_url + "/api.php?act=news_type";
	public static String news_more_type_url = base_url + "/api.php?act=news_more_type";
	public static String news_list_url = base_url + "/api.php?act=news_list";

	// 壁纸下载
	public static String wp_list_url = base_url + "/api.php?act=wp_list";
	public static String wp_info_url = base_url + "/api.php?act=wp_info";
}
