package com.gartanor.girl.model;

import android.graphics.Bitmap;

/**
 * One entry of the home grid: a title and an icon.
 */
public class MainItem {
	private String title;
	private Bitmap icon;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
