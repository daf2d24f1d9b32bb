/*
 * Holds one notice record: whom it concerns and who caused it, a type, note and news text, a
 * new-flag, two time fields, and one string for each notice category. Every accessor only stores
 * or returns its field, so values stay in whatever form the caller gave.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

public class MessageAlertEntity extends BaseResultEntity<MessageAlertEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * id and tid are separate identifiers, both kept as text.
	 */
	private String id;
	private String tid;
	private String uid;
	private String username;
	private String avater;
	/**
	 * type is a free string, and nothing here checks it against the category fields further down.
	 */
	private String type;
	private String note;
	private String news;
	/**
	 * The new-flag is text, and which value marks a notice as unread is not fixed in this class.
	 */
	private String isnew;
	/**
	 * dateline and timetext are independent; neither is computed from the other.
	 */
	private String dateline;
	private String timetext;
	/**
	 * The author fields are set apart from uid and username, so one record may name two different
	 * users.
	 */
	private String author;
	private String authorid;
	private String authoravater;
	/**
	 * From here down there is one string per notice category, each stored as given; nothing here
	 * sums them, parses them or ties them to type.
	 */
	private String askfor;
	private String backtoanswer;
	private String priletter;
	private String replyevent;
	private String replynews;
	private String replyquestion;
	private String replyshaishai;
	private String systemnotification;

	public void setId(String id) {
		this.id = id;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getAuthoravater() {
		return authoravater;
	}

	public void setAuthoravater(String authoravater) {
		this.authoravater = authoravater;
	}

	public String getAskfor() {
		return askfor;
	}

	public void setAskfor(String askfor) {
		this.askfor = askfor;
	}

	public String getBacktoanswer() {
		return backtoanswer;
	}

	public void setBacktoanswer(String backtoanswer) {
		this.backtoanswer = backtoanswer;
	}

	public String getPriletter() {
		return priletter;
	}

	public void setPriletter(String priletter) {
		this.priletter = priletter;
	}

	public String getReplyevent() {
		return replyevent;
	}

	public void setReplyevent(String replyevent) {
		this.replyevent = replyevent;
	}

	public String getReplynews() {
		return replynews;
	}

	public void setReplynews(String replynews) {
		this.replynews = replynews;
	}

	public String getReplyquestion() {
		return replyquestion;
	}

	public void setReplyquestion(String replyquestion) {
		this.replyquestion = replyquestion;
	}

	public String getReplyshaishai() {
		return replyshaishai;
	}

	public void setReplyshaishai(String replyshaishai) {
		this.replyshaishai = replyshaishai;
	}

	public String getSystemnotification() {
		return systemnotification;
	}

	public void setSystemnotification(String systemnotification) {
		this.systemnotification = systemnotification;
	}
}
