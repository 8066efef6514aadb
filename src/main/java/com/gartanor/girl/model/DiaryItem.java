package com.gartanor.girl.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日記情報（一件分の日記情報_DB用）を保持するクラス
 */
public class DiaryItem {
	private int	id;				//Local Database Index
	private String title;		//日記 タイトル
	private String content;	//日記 内容
	private Date date;
	
	public DiaryItem(){
		date = new Date();
	}
	/**
	 * pamid is not stored, so id stays 0 until setId is called. pamdate is kept as the same
	 * object, so the date setters below change the caller's Date.
	 */
	public DiaryItem(int pamid, String pamtitle, String pamcontent, Date pamdate){
		title = pamtitle;
		content = pamcontent;
		date = pamdate; 
	}
	
	public void setId(int pamid){
		id = pamid;
	}
	public void setTitle(String pamtitle){
		title = pamtitle;
	}
	public void setContent(String pamcontent){
		content = pamcontent;
	}
	public void setDate(Date pamdate){
		date = pamdate;
	}
	/**
	 * Date.setYear expects the year minus 1900, and setMonth below counts from 0.
	 * setMonth starts from day 1, so that a day the month lacks does not roll into the next
	 * month; setDay follows it.
	 */
	public void setYear(int pamyear){
		date.setYear(pamyear);
	}
	public void setMonth(int pammonth){
		date.setDate(1);
		date.setMonth(pammonth);
	}
	public void setDay(int pamday){
		date.setDate(pamday);
	}
	public void setHour(int pamhour){
		date.setHours(pamhour);
	}
	public void setMinute(int pamminute){
		date.setMinutes(pamminute);
	}
	
	public int getId(){
		return id;
	}
	public String getTitle(){
		return title;
	}
	public String getContent(){
		return content;
	}
	public Date getDate(){
		return date;
	}
	/**
	 * getYear() returns the year minus 1900, so 2012-03-05 prints as "112-3-5".
	 */
	public String getDateString(){
		return "" + (date.getYear()) + "-" + (date.getMonth()+1) + "-" + date.getDate();
	}
	public String getDateString1(){
		// HH is the 24-hour clock, so 14:05 prints as "14:05".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		return "" + (date.getYear()) + "年" + (date.getMonth()+1) + "月" + date.getDate() + "日    " + df.format(date);
	}
}
