/*
 * Holds one question's detail: its ids, author and avatar, text and attachment, time fields, flags
 * and counters kept as strings, a list of pictures and the replies. As a BaseResultEntity of its
 * own type, it also carries a reply's status, message and result list. A parsed reply can hold
 * detail objects in respResult, and getRespSingResult returns the first.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the class itself, so getRespResult gives a List<AskDetailEntity>.
 */
public class AskDetailEntity extends BaseResultEntity<AskDetailEntity> {

	private static final long serialVersionUID = 1L;

	private String aid;
	private String uid;
	private String username;
	private String avater;
	private String message;
	private String attachment;
	private String pic;
	private String dateline;
	private String timetext;
	private String tags;
	private String essence;
	private String hot;
	/**
	 * Counters are Strings, so they pass through as text and are never parsed here.
	 */
	private String discussnum;
	private String replynum;
	private String follownum;
	/**
	 * isfollow is a string flag; its values are not checked here.
	 */
	private String isfollow;
	private String intergral;
	private String isclose;
	/**
	 * Declared as ArrayList rather than List, so setPislist needs that concrete type.
	 */
	private ArrayList<PicEntity> pislist;
	/**
	 * Replies come as ReplyAskEntity rows and stay null until setReply is called.
	 */
	private List<ReplyAskEntity> reply;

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

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setEssence(String essence) {
		this.essence = essence;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setDiscussnum(String discussnum) {
		this.discussnum = discussnum;
	}

	public String getReplynum() {
		return replynum;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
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

	public void setIntergral(String intergral) {
		this.intergral = intergral;
	}

	public void setIsclose(String isclose) {
		this.isclose = isclose;
	}

	public ArrayList<PicEntity> getPislist() {
		return pislist;
	}

	public void setPislist(ArrayList<PicEntity> pislist) {
		this.pislist = pislist;
	}

	public List<ReplyAskEntity> getReply() {
		return reply;
	}

	public void setReply(List<ReplyAskEntity> reply) {
		this.reply = reply;
	}
}
