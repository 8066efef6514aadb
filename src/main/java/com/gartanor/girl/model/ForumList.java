/*
 * Pairs the request settings for one page of forum entries, a page number and a list type, with
 * the counts returned for it and the entries themselves. The list is created in the constructor
 * and GetList returns that same object, so callers fill it in place.
 */
package com.gartanor.girl.model;

import java.util.ArrayList;

public class ForumList {
	/*
	 * 取得するリストタイプ
	 */
	public final static String TYPE_NEW = "NEW";		//取得リストタイプ：新しい順
	public final static String TYPE_HOT = "HOT";		//取得リストタイプ：人気順
	public final static String TYPE_MY = "MY";			//取得リストタイプ：手前作成タイプ
	
	/*パラメータ関連*/
	private int page = 0;
	/**
	 * SetType stores any string; it is not checked against the three TYPE constants.
	 */
	private String type = TYPE_NEW;
	
	/*結果関連*/
	private int count_num = 0;		//項目件数
	private int count_page = 0;
	private int count_result = 0;
	ArrayList<ForumListItem> list;
	
	public ForumList(){
		list = new ArrayList<ForumListItem>();
	}
	
	/*データ処理系*/
	public ArrayList<ForumListItem> GetList(){
		return list;
	}
	
	public void SetPage(int pampage){
		page = pampage;
	}
	public int GetPage(){
		return page;
	}
	
	public void SetType(String pamtype){
		type = pamtype;
	}
	public String GetType(){
		return type;
	}
	
	public void SetCountNum(int pamnum){
		count_num = pamnum;
	}
	public int GetCountNum(){
		return count_num;
	}
	
	public void SetCountPage(int pampage){
		count_page = pampage;
	}
	public int GetCountPage(){
		return count_page;
	}
	
	public void SetCountResult(int pamresult){
		count_result = pamresult;
	}
	public int GetCountResult(){
		return count_result;
	}
}
