/*
 * Holds the user's cycle settings, start date, sign and name. getStartDate substitutes
 * Util.getNowYMD when no start date is set, and getStartYYYYMM takes the first six characters of
 * that result.
 */
package com.gartanor.girl.model;

import com.gartanor.android.util.Util;

/**
 *	ユーザ設定情報を保持するクラス
 */
public class UserSetting {
	private int average_days = 28;			//平均周期日数
	private int continue_days = 5;			//平均続き日数
	/**
	 * The text "0" marks an unset date; getStartDate treats null the same way.
	 */
	private String start_date = "0";		//月経開始日（yyyyMMdd）
	private int astro = 6;					//星座情報
	private String name = "";				//ユーザネーム
	
	public UserSetting(){
		
	}
	
	public void setAverageDays(int days){
		this.average_days = days;
	}
	public int getAverageDays(){
		return this.average_days;
	}
	
	public void setContinueDays(int days){
		this.continue_days = days;
	}
	public int getContinueDays(){
		return this.continue_days;
	}
	
	public void setStartDate(String date){
		this.start_date = date;
	}
	public String getStartDate(){
		// 未設定の場合は今日の日付を返す
		if(this.start_date == null || this.start_date.equals("0"))
		{
			return Util.getNowYMD();
		}
		return this.start_date;
	}
	public String getStartYYYYMM(){
		// For "20140305" this returns "201403"; a value shorter than six characters makes
		// substring throw StringIndexOutOfBoundsException.
		return getStartDate().substring(0,6);
	}
	
	public void setAstro(int astro){
		this.astro = astro;
	}
	public int getAstro(){
		return this.astro;
	}
	
	public void setName(String pamname){
		name = pamname;
	}
	public String getName(){
		return name;
	}
}
