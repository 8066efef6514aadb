/*
 * Holds one photo row in mutable fields that setters fill and getters return without checks. The
 * picture is kept as a decoded Bitmap, and the id is an int that stays 0 until it is set.
 */
package com.gartanor.girl.model;

import android.graphics.Bitmap;

/**
 * One row of the photos table: id, name, caption and picture.
 */
public class Photo {
	private int photoId;
	private String photoName;
	private String photoSay;
	private Bitmap photoImage;
	
	public int getPhotoId() {
		return photoId;
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public String getPhotoName() {
		return photoName;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	public String getPhotoSay() {
		return photoSay;
	}
	public void setPhotoSay(String photoSay) {
		this.photoSay = photoSay;
	}
	public Bitmap getPhotoImage() {
		return photoImage;
	}
	public void setPhotoImage(Bitmap photoImage) {
		this.photoImage = photoImage;
	}
}
