/*
 * Holds one picture's id, file path and thumbnail path as given; only the thumbnail path can be
 * read back.
 */
package com.ixtavel.wenbar.entity;

public class PicEntity {

	private String pid;
	private String filepath;
	private String thumbpath;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}
}
