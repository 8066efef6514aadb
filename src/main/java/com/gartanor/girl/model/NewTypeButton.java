package com.gartanor.girl.model;

/**
 * One news type: the id sent with the list request and the name shown on its tab.
 */
public class NewTypeButton {
	private String newTypeId;
	private String newTypeName;
	
	public String getNewTypeId() {
		return newTypeId;
	}
	public void setNewTypeId(String newTypeId) {
		this.newTypeId = newTypeId;
	}
	public String getNewTypeName() {
		return newTypeName;
	}
	public void setNewTypeName(String newTypeName) {
		this.newTypeName = newTypeName;
	}
}
