package com.gartanor.girl.model;

/**
 * One entry of Wallpaper's wpRatio list: a title and a wallpaper name.
 */
public class WpLoadBut {
	private String Title;
	private String wpName;
	
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getWpName() {
		return wpName;
	}
	public void setWpName(String wpName) {
		this.wpName = wpName;
	}
}
