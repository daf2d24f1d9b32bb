/*
 * Exposes one reply's author, text, time and reply count through getters only; no method here
 * assigns a field, so each reads null unless filled from outside.
 */
package com.ixtavel.wenbar.entity;

public class ReplyEntity {

	private String uid;
	private String username;
	private String avator;
	private String message;
	private String timetext;
	private String replycount;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvator() {
		return avator;
	}

	public String getMessage() {
		return message;
	}

	public String getTimetext() {
		return timetext;
	}

	public String getReplycount() {
		return replycount;
	}
}
