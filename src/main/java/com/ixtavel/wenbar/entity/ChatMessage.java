/*
 * Carries one chat line for display: sender and peer ids, text, a layout id, picture references
 * and an optional Bitmap. Most fields are fixed once a constructor runs; only pics, newflag and
 * picall change later, through their setters.
 */
package com.ixtavel.wenbar.entity;

import android.graphics.Bitmap;

public class ChatMessage {

	private String date;
	private String text;
	/**
	 * The caller chooses this value and it is returned unchanged; this class does not check it.
	 */
	private int layoutID;
	private String avatar;
	private String name;
	private String uid;
	private String fuid;
	private String pics;
	private String newflag;
	/**
	 * Holds the caller's Bitmap object itself; this class neither copies nor recycles it.
	 */
	private Bitmap picbitmap;
	private String subject;
	/**
	 * Neither constructor sets this field, so it reads null until setPicall is called.
	 */
	private String picall;

	/**
	 * Works like the full constructor with subject left null.
	 */
	public ChatMessage(String date, String text, int layoutID, String avatar, String name, String uid,
			String fuid, String pics, String newflag, Bitmap picbitmap) {
		this(date, text, layoutID, avatar, name, uid, fuid, pics, newflag, picbitmap, null);
	}

	public ChatMessage(String date, String text, int layoutID, String avatar, String name, String uid,
			String fuid, String pics, String newflag, Bitmap picbitmap, String subject) {
		this.date = date;
		this.text = text;
		this.layoutID = layoutID;
		this.avatar = avatar;
		this.name = name;
		this.uid = uid;
		this.fuid = fuid;
		this.pics = pics;
		this.newflag = newflag;
		this.picbitmap = picbitmap;
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUid() {
		return uid;
	}

	public String getFuid() {
		return fuid;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getNewflag() {
		return newflag;
	}

	public void setNewflag(String newflag) {
		this.newflag = newflag;
	}

	public Bitmap getPicbitmap() {
		return picbitmap;
	}

	public String getPicall() {
		return picall;
	}

	public void setPicall(String picall) {
		this.picall = picall;
	}
}
