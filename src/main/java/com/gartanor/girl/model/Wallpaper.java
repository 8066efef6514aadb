/*
 * Holds one wallpaper's id, title, Bitmap and a list of WpLoadBut entries, each a title paired
 * with a wallpaper name.
 */
package com.gartanor.girl.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 *	壁紙情報を保持するモデル
 */
public class Wallpaper {
	private String wpId;
	private Bitmap wpImage;
	private String wpTitle;
	
	/**
	 * Null until setWpRatio is called; the setter keeps the caller's list itself.
	 */
	private List<WpLoadBut> wpRatio;
	
	public List<WpLoadBut> getWpRatio() {
		return wpRatio;
	}
	public void setWpRatio(List<WpLoadBut> wpRatio) {
		this.wpRatio = wpRatio;
	}
	public String getWpId() {
		return wpId;
	}
	public void setWpId(String wpId) {
		this.wpId = wpId;
	}
	
	public String getWpTitle(){
		return wpTitle;
	}
	public void setWpTitle(String pamwptitle){
		wpTitle = pamwptitle;
	}
	public Bitmap getWpImage() {
		return wpImage;
	}
	public void setWpImage(Bitmap wpImage) {
		this.wpImage = wpImage;
	}
}
