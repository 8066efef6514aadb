/*
 * Holds one recipe: its text fields, an image URL, a cache file name, an optional Bitmap, and a
 * Date that starts as the creation time. The date can be adjusted through setYear, setMonth and
 * setDay, and getDateString formats it back using the same Date offsets.
 */
package com.gartanor.girl.model;

import android.graphics.Bitmap;

import java.util.Date;

public class RecipeItem {
	private int id;
	private String title;
	private String material;
	private String seasoning;
	private String step;
	private String comment;
	private String imageUrl;
	/**
	 * Name of the cached file; nothing in this class reads or writes that file.
	 */
	private String FileName;					//キャッシュFile名
	private Date date;
	
	/**
	 * SetBmp stores the given Bitmap reference and GetPic returns it; it is null until set.
	 */
	private Bitmap picBmp;		//写真イメージ
	
	public RecipeItem(){
		date = new Date();
		
	}
	
	public void SetId(int pamid){
		id = pamid;
	}
	public void SetTitle(String pamtitle){
		title = pamtitle;
	}
	public void SetMaterial(String pammaterial){
		material = pammaterial;
	}
	public void SetImageUrl(String pamimage){
		imageUrl = pamimage;
	}
	public void SetFileName(String pamFileName){
		FileName = pamFileName;
	}
	public void SetSeasoning(String pamseasoning){
		seasoning = pamseasoning;
	}
	public void SetStep(String pamstep){
		step = pamstep;
	}
	public void SetComment(String pamcomment){
		comment = pamcomment;
	}
	/**
	 * Uses Date offsets: the year is minus 1900 and the month counts from 0.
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
	public void SetBmp(Bitmap pampic){
		picBmp = pampic;
	}
	
	public int GetId(){
		return id;
	}
	public String GetTitle(){
		return title;
	}
	public String GetMaterial(){
		return material;
	}
	public String GetImageUrl(){
		return imageUrl;
	}
	public String GetStep(){
		return step;
	}
	public String GetSeasoning(){
		return seasoning;
	}
	public String GetComment(){
		return comment;
	}
	public Date GetDate(){
		return date;
	}
	public String GetFileName(){
		return FileName;
	}
	/**
	 * 日付を文字列で取得
	 */
	public String getDateString(){
		// getMonth counts from 0, hence the +1, and the year prints as Date holds it: after
		// setYear(114), setMonth(2) and setDay(5) this gives "114-3-5".
		return "" + (date.getYear()) + "-" + (date.getMonth()+1) + "-" + date.getDate();
	}
	
	public Bitmap GetPic(){
		return picBmp;
	}

}
