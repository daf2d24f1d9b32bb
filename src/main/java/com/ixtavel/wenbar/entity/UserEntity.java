/*
 * Holds one user profile: identity, contact and place fields, birth data, several counters and
 * text lists, plus nested tag and question lists. Each accessor only stores or returns its field,
 * so values keep the caller's form and numbers stay strings. Its AskEntity lists can in turn hold
 * UserEntity objects through AskEntity's niurenlist, so one profile may carry a deep tree.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

import java.util.List;

public class UserEntity extends BaseResultEntity<UserEntity> {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String username;
	private String email;
	private String avater;
	private String sex;
	/**
	 * age is kept apart from the three birth fields, and nothing here computes one from the
	 * others, so they can disagree.
	 */
	private String age;
	private String birthyear;
	private String birthmonth;
	private String birthday;
	private String resideprovince;
	private String residecity;
	private String qq;
	private String mobile;
	private String sinagure;
	/**
	 * The _num counters are text, so parse them before any arithmetic and expect null when a value
	 * was never set.
	 */
	private String dianzan_num;
	private String haoyou_num;
	private String huati_num;
	private String qunzu_num;
	/**
	 * friends and labels are single strings, and this class does not split them into items.
	 */
	private String friends;
	private String labels;
	private String note;
	/**
	 * These counts are set as strings and kept unparsed.
	 */
	private String answercount;
	private String circlecount;
	private String questioncount;
	private String saycount;
	/**
	 * This flag is held as text, and which value means yes is not fixed in this class.
	 */
	private String isroomcreater;
	private List<AsklabelEntity> asktags;
	/**
	 * askme, answerme and shaishai all hold AskEntity objects; only the field they are stored in
	 * tells them apart, not their type.
	 */
	private List<AskEntity> askme;
	private List<AskEntity> answerme;
	private List<AskEntity> shaishai;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBirthyear(String birthyear) {
		this.birthyear = birthyear;
	}

	public void setBirthmonth(String birthmonth) {
		this.birthmonth = birthmonth;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSinagure() {
		return sinagure;
	}

	public String getDianzan_num() {
		return dianzan_num;
	}

	public String getHaoyou_num() {
		return haoyou_num;
	}

	public void setHaoyou_num(String haoyou_num) {
		this.haoyou_num = haoyou_num;
	}

	public String getHuati_num() {
		return huati_num;
	}

	public void setHuati_num(String huati_num) {
		this.huati_num = huati_num;
	}

	public String getQunzu_num() {
		return qunzu_num;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAnswercount(String answercount) {
		this.answercount = answercount;
	}

	public void setCirclecount(String circlecount) {
		this.circlecount = circlecount;
	}

	public void setQuestioncount(String questioncount) {
		this.questioncount = questioncount;
	}

	public String getSaycount() {
		return saycount;
	}

	public void setSaycount(String saycount) {
		this.saycount = saycount;
	}

	public String getIsroomcreater() {
		return isroomcreater;
	}

	public void setIsroomcreater(String isroomcreater) {
		this.isroomcreater = isroomcreater;
	}

	public List<AsklabelEntity> getAsktags() {
		return asktags;
	}

	public void setAsktags(List<AsklabelEntity> asktags) {
		this.asktags = asktags;
	}

	public List<AskEntity> getAskme() {
		return askme;
	}

	/**
	 * Keeps the caller's list object, not a copy, so later edits to it show through getAskme; the
	 * other list setters behave the same way.
	 */
	public void setAskme(List<AskEntity> askme) {
		this.askme = askme;
	}

	public List<AskEntity> getAnswerme() {
		return answerme;
	}

	public void setAnswerme(List<AskEntity> answerme) {
		this.answerme = answerme;
	}

	public List<AskEntity> getShaishai() {
		return shaishai;
	}

	public void setShaishai(List<AskEntity> shaishai) {
		this.shaishai = shaishai;
	}
}
