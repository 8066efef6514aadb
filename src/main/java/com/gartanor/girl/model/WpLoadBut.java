/*
 * Pairs a display title with a wallpaper name; both are null until set.
 */
package com.gartanor.girl.model;

public class WpLoadBut {
	private String title;
	private String wpName;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWpName() {
		return wpName;
	}
	public void setWpName(String wpName) {
		this.wpName = wpName;
	}
}
