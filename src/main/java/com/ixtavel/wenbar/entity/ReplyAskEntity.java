/*
 * Holds one answer with its author, text, picture, time text, vote and reply counters, and a
 * nested list of further entries of this same type. Unlike AskEntity it extends nothing, and every
 * accessor only stores or returns a field.
 */
package com.ixtavel.wenbar.entity;

import java.util.List;

public class ReplyAskEntity {

	private String pid;
	private String aid;
	private String uid;
	private String username;
	/**
	 * This field is spelled avator here, unlike the avater fields of the other entities in this
	 * package, so anything that maps values by name must use this spelling.
	 */
	private String avator;
	private String message;
	private String pic;
	private String timetext;
	/**
	 * Counters and the approval flag are text and are passed through unparsed.
	 */
	private String approvalnum;
	private String disapprovalnum;
	private String isapproval;
	private String discussnum;
	private String replynum;
	/**
	 * Holds entries of this same type, so records can nest to any depth; the setter keeps the
	 * caller's list itself, not a copy.
	 */
	private List<ReplyAskEntity> answerdetail;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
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

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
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

	public String getTimetext() {
		return timetext;
	}

	public void setTimetext(String timetext) {
		this.timetext = timetext;
	}

	public void setApprovalnum(String approvalnum) {
		this.approvalnum = approvalnum;
	}

	public void setDisapprovalnum(String disapprovalnum) {
		this.disapprovalnum = disapprovalnum;
	}

	public void setIsapproval(String isapproval) {
		this.isapproval = isapproval;
	}

	public void setDiscussnum(String discussnum) {
		this.discussnum = discussnum;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
	}

	public List<ReplyAskEntity> getAnswerdetail() {
		return answerdetail;
	}

	public void setAnswerdetail(List<ReplyAskEntity> answerdetail) {
		this.answerdetail = answerdetail;
	}
}
