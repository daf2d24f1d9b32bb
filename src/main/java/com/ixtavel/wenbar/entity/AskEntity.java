/*
 * Holds one question record as plain fields behind getters and setters: its author, counters,
 * flags and nested tag, reply and user lists. Each method only stores or returns a field, so
 * values keep whatever form the caller gives them. Numbers and flags stay strings and must be
 * parsed before any arithmetic or test. The nested lists link this type to AsklabelEntity,
 * ReplyShaishaiEntity and UserEntity, and UserEntity in turn holds lists of this type, so one
 * record can carry a tree of the others.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

import java.util.List;

/**
 * Adds only fields and their accessors to BaseResultEntity, which is typed with this class itself.
 */
public class AskEntity extends BaseResultEntity<AskEntity> {

	private static final long serialVersionUID = 1L;

	private String aid;
	private String uid;
	private String username;
	private String avater;
	private String ask;
	private String message;
	private String pic;
	private String pid;
	/**
	 * dateline and timetext are set on their own, and nothing here derives one from the other, so
	 * the two can disagree.
	 */
	private String dateline;
	private String timetext;
	private String type;
	private String tags;
	private String essence;
	private String hot;
	/**
	 * Counters are kept as text and passed through as given, so a null or non-numeric value
	 * reaches readers unchanged; parse it and handle failure before doing arithmetic.
	 */
	private String approvalnum;
	private String discussnum;
	private String replynum;
	private String follownum;
	private String intergral;
	/**
	 * Yes/no states are strings as well, and no code in this class fixes which value means true,
	 * so compare with equals against the exact value in use.
	 */
	private String isaccept;
	private String iscare;
	private String isclose;
	private String lastauthorid;
	private String replyid;
	private String text1;
	private String text2;
	private String text3;
	/**
	 * This is the only primitive field, so it reads 0 when never set, while every String and List
	 * field reads null.
	 */
	private int lb;
	/**
	 * Tags come both as one string and as two lists; all three are set separately and nothing
	 * keeps them in step.
	 */
	private List<String> tagarray;
	private List<AsklabelEntity> taglist;
	private List<ReplyShaishaiEntity> replylist;
	private List<UserEntity> niurenlist;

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

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDateline() {
		return dateline;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getEssence() {
		return essence;
	}

	public void setEssence(String essence) {
		this.essence = essence;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getApprovalnum() {
		return approvalnum;
	}

	public void setApprovalnum(String approvalnum) {
		this.approvalnum = approvalnum;
	}

	public String getDiscussnum() {
		return discussnum;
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

	public String getFollownum() {
		return follownum;
	}

	public void setFollownum(String follownum) {
		this.follownum = follownum;
	}

	public void setIntergral(String intergral) {
		this.intergral = intergral;
	}

	public String getIsaccept() {
		return isaccept;
	}

	public void setIsaccept(String isaccept) {
		this.isaccept = isaccept;
	}

	public String getIscare() {
		return iscare;
	}

	public void setIscare(String iscare) {
		this.iscare = iscare;
	}

	public String getIsclose() {
		return isclose;
	}

	public void setIsclose(String isclose) {
		this.isclose = isclose;
	}

	public String getLastauthorid() {
		return lastauthorid;
	}

	public void setLastauthorid(String lastauthorid) {
		this.lastauthorid = lastauthorid;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public int getLb() {
		return lb;
	}

	public void setLb(int lb) {
		this.lb = lb;
	}

	public List<String> getTagarray() {
		return tagarray;
	}

	/**
	 * Stores the caller's list object itself, not a copy, so later changes to that list show
	 * through the getter; every list setter here works the same way.
	 */
	public void setTagarray(List<String> tagarray) {
		this.tagarray = tagarray;
	}

	public List<AsklabelEntity> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<AsklabelEntity> taglist) {
		this.taglist = taglist;
	}

	public List<ReplyShaishaiEntity> getReplylist() {
		return replylist;
	}

	public void setReplylist(List<ReplyShaishaiEntity> replylist) {
		this.replylist = replylist;
	}

	public List<UserEntity> getNiurenlist() {
		return niurenlist;
	}

	public void setNiurenlist(List<UserEntity> niurenlist) {
		this.niurenlist = niurenlist;
	}
}
