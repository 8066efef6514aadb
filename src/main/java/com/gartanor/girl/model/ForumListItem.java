/*
 * Holds one forum entry's id, title, nickname, udid and content through plain accessors.
 */
package com.gartanor.girl.model;

public class ForumListItem {
	/**
	 * Until set, the id is 0 and every string field is null, so readers must allow for null.
	 */
	private int bbs_id = 0;
	private String title = null;
	private String nickname = null;
	private String udid = null;
	private String content = null;
	
	public ForumListItem(){}
	
	public void SetBbsId(int pamid){
		bbs_id = pamid;
	}
	public void SetNickName(String pamname){
		nickname = pamname;
	}
	public void SetTitle(String pamtitle){
		title = pamtitle;
	}
	public void SetUdid(String pamudid){
		udid = pamudid;
	}
	
	public int GetBbsId(){
		return bbs_id;
	}
	public String GetNickName(){
		return nickname;
	}
	public String GetTitle(){
		return title;
	}
	public String GetUdid(){
		return udid;
	}
	
	public void SetContent(String pamcontent){
		content = pamcontent;
	}
	public String GetContent(){
		return content;
	}
}
