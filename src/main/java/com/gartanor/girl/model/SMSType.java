/*
 * Holds a category's id and title as plain strings, set and read without checks.
 */
package com.gartanor.girl.model;

/**
 * One blessing SMS category from assets/category.xml.
 */
public class SMSType {
	private String id;
	private String title;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
