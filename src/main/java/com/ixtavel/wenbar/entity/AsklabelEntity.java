/*
 * Holds one tag record as plain fields behind getters and setters, each stored exactly as given;
 * AskEntity and UserEntity carry lists of it.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

public class AsklabelEntity extends BaseResultEntity<AsklabelEntity> {

	private static final long serialVersionUID = 1L;

	private String tagid;
	private String tagname;
	private String description;
	private String pic;
	/**
	 * The display order is a string, so sorting by it as text puts "10" before "9"; parse it first
	 * if numeric order is needed.
	 */
	private String displayorder;
	private String follownum;
	/**
	 * Follow state is text, and this class does not fix which value means followed.
	 */
	private String isfollow;
	private String questionnum;
	private String dateline;
	/**
	 * This field is primitive, so it reads false until set, unlike the String fields, which read
	 * null.
	 */
	private boolean isrecommend;

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getFollownum() {
		return follownum;
	}

	public void setFollownum(String follownum) {
		this.follownum = follownum;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

	public String getQuestionnum() {
		return questionnum;
	}

	public void setQuestionnum(String questionnum) {
		this.questionnum = questionnum;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/**
	 * This is the only reader of isrecommend, under exactly this name, and it pairs with
	 * setIsrecommend.
	 */
	public boolean getisIsrecommend() {
		return isrecommend;
	}

	public void setIsrecommend(boolean isrecommend) {
		this.isrecommend = isrecommend;
	}
}
