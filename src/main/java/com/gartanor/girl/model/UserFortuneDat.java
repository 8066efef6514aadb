/*
 * Holds one day's fortune: a date key, four ratings, a lucky colour and number, and a comment.
 * Each field has a default and a plain setter and getter with no checks.
 */
package com.gartanor.girl.model;

/**
 *	占い情報を保持するクラス
 */
public class UserFortuneDat {
	/**
	 * Kept as a string, so a leading zero, as in the default "0101", is preserved.
	 */
	private String mmdd = "0101";			//日付
	/**
	 * The four ratings start at 1 and accept any int; no range is enforced here.
	 */
	private int generic = 1;		//総合（総評）
	private int love = 1;			//恋愛
	private int work = 1;			//仕事
	private int money = 1;			//金運
	private String lucky_color = "";	//ラッキーカラー
	private int lucky_num = 1;		//ラッキー ナンバー
	private String comment = "";		//今日の総評
	
	public UserFortuneDat(){
		
	}
	
	public void setMmdd(String val){
		this.mmdd = val;
	}
	public String getMmdd(){
		return this.mmdd;
	}
	
	public void setGeneric(int val){
		this.generic = val;
	}
	public int getGeneric(){
		return this.generic;
	}
	
	public void setLove(int val){
		this.love = val;
	}
	public int getLove(){
		return this.love;
	}
	
	public void setWork(int val){
		this.work = val;
	}
	public int getWork(){
		return this.work;
	}
	
	public void setMoney(int val){
		this.money = val;
	}
	public int getMoney(){
		return this.money;
	}
	
	public void setLuckyColor(String color){
		this.lucky_color = color;
	}
	public String getLuckyColor(){
		return this.lucky_color;
	}
	
	public void setLuckyNum(int num){
		this.lucky_num = num;
	}
	public int getLuckyNum(){
		return this.lucky_num;
	}
	
	public void setComment(String val){
		this.comment = val;
	}
	public String getComment(){
		return this.comment;
	}
}
