/*
 * Holds one message record: the sender's id, name and avatar, the same three for the other party
 * in the f-prefixed fields, plus subject, text, picture and time. Accessors only store or return
 * fields, so values keep the caller's form.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

public class MessageEntity extends BaseResultEntity<MessageEntity> {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String nid;
	private String uid;
	private String username;
	private String avater;
	/**
	 * The f-prefixed trio mirrors uid, username and avater for the other party and is set
	 * independently of them.
	 */
	private String fuid;
	private String fusername;
	private String favater;
	private String subject;
	private String message;
	/**
	 * The picture reference is kept as a single string, and this class does not split or check it.
	 */
	private String pic;
	private String dateline;
	private String ignoreuid;
	private String reply;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setNid(String nid) {
		this.nid = nid;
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

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public void setFusername(String fusername) {
		this.fusername = fusername;
	}

	public void setFavater(String favater) {
		this.favater = favater;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/** The answer-detail request stores the question's date under this name; it is the row's dateline. */
	public void setDateline2(String dateline2) {
		// Writes the same field as setDateline, so whichever of the two runs last decides the
		// value.
		this.dateline = dateline2;
	}

	public void setIgnoreuid(String ignoreuid) {
		this.ignoreuid = ignoreuid;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
