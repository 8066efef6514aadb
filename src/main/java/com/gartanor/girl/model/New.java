package com.gartanor.girl.model;

/**
 * One news entry of a list page: its id and title.
 */
public class New {
	private String newId;
	private String newTitle;
	
	public String getNewId() {
		return newId;
	}
	public void setNewId(String newId) {
		this.newId = newId;
	}
	public String getNewTitle() {
		return newTitle;
	}
	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}
}
