/*
 * Carries one device's identity and environment fields and turns them into a URL query string.
 * Each field starts with a default and can be replaced through the nine-argument constructor or
 * its setter. getParamUrl then reads every field in a fixed order and passes each through encode,
 * which percent-escapes it as UTF-8.
 */
package com.gartanor.girl.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * デバイス情報を保持するクラス
 */
public class DeviceInfo {
	private String udid = "";				//UDID
	private String device_name = "";		//デバイス名
	private String os_version = "";			//OSバージョン
	private String country_code = "";		//国コード
	private String language = "";			//使用言語
	/**
	 * The default is the four-letter text "null", not a null reference, so it appears as imsi=null
	 * in the query string.
	 */
	private String imsi = "null";			//SIM識別番号(IMSI)
	private String net = "wifi";			//ネットワーク種別
	private String app_version = "1.0";		//アプリのバージョン
	private String user_from = "WAPS";		//送付元
	
	public DeviceInfo(){
	}
	
	/**
	 * The last two parameters come in the order userfrom, appversion, the reverse of the field
	 * order; swapped arguments are stored in each other's field without error.
	 */
	public DeviceInfo(String udid, String devname, String osversion, String countrycode, String lang, String imsi, String net, String userfrom, String appversion){
		this.udid = udid;
		this.device_name = devname;
		this.os_version = osversion;
		this.country_code = countrycode;
		this.language = lang;
		this.imsi = imsi;
		this.net = net;
		this.user_from = userfrom;
		this.app_version = appversion;
	}
	
	public void setUid(String uid){
		this.udid = uid;
	}
	public String getUid(){
		return this.udid;
	}
	
	public void SetDeviceName(String name){
		this.device_name = name;
	}
	public String getDeviceName(){
		return this.device_name;
	}
	
	public void setOsVersion(String version){
		this.os_version = version;
	}
	public String getDeviceOs(){
		return this.os_version;
	}

	public void setCountryCode(String code){
		this.country_code = code;
	}
	public String getCountryCode(){
		return this.country_code;
	}
	
	public void setLanguage(String lang){
		this.language = lang;
	}
	public String getLanguage(){
		return this.language;
	}
	
	public void setImsi(String imsi){
		this.imsi = imsi;
	}
	public String getImsi(){
		return this.imsi;
	}
	
	public void setNet(String net){
		this.net = net;
	}
	public String getNet(){
		return this.net;
	}
	
	public void setAppVersion(String ver){
		this.app_version = ver;
	}
	public String getAppVersion(){
		return this.app_version;
	}
	
	public void setUserFrom(String from){
		this.user_from = from;
	}
	public String getUserFrom(){
		return this.user_from;
	}
	
	/**
	 * デバイス情報をURLパラメータ文字列に変換（空白は%20）
	 */
	public String getParamUrl(){
		String result = "";
		result += "udid=" + encode(this.udid);
		result += "&device_name="+ encode(this.device_name);
		result += "&os_version="+ encode(this.os_version);
		result += "&country_code="+ encode(this.country_code);
		result += "&language="+ encode(this.language);
		result += "&imsi="+ encode(this.imsi);
		result += "&net="+ encode(this.net);
		result += "&app_version="+ encode(this.app_version);
		result += "&user_from="+ encode(this.user_from);
		// encode already removes spaces on its normal path, so only values from its fallback
		// branch can still hold spaces here.
		return result.replaceAll(" ", "%20");
	}	
	
	/**
	 * URLパラメータ値をエンコード（null は "null"、空白は%20）
	 */
	private static String encode(String value){
		try {
			// URLEncoder writes a space as + and a literal plus as %2B, so this replace only
			// changes spaces: "My Phone+1" becomes "My%20Phone%2B1".
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected; if reached,
			// the value is returned unescaped.
			return String.valueOf(value);
		}
	}
}
