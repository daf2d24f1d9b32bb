/*
 * Holds one comment record with ids cid and sid, its writer, the user it answers, its text and two
 * time fields, all strings stored as given through plain accessors.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

public class ReplyShaishaiEntity extends BaseResultEntity<ReplyShaishaiEntity> {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String sid;
	private String uid;
	private String username;
	/**
	 * The to- fields name the user being answered and are set apart from uid and username; nothing
	 * here links the two.
	 */
	private String touid;
	private String tousername;
	private String toxid;
	private String message;
	/**
	 * dateline and timetext are set independently; neither is derived from the other.
	 */
	private String dateline;
	private String timetext;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public void setToxid(String toxid) {
		this.toxid = toxid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getTimetext() {
		return timetext;
	}

	public void setTimetext(String timetext) {
		this.timetext = timetext;
	}
}
