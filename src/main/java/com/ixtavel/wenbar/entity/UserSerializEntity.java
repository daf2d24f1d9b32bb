/*
 * Serializable holder of a user's id, name and avatar, fixed at construction; only the name can be
 * read back.
 */
package com.ixtavel.wenbar.entity;

import java.io.Serializable;

public class UserSerializEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String username;
	private String avater;

	public UserSerializEntity(String uid, String username, String avater) {
		this.uid = uid;
		this.username = username;
		this.avater = avater;
	}

	public String getUsername() {
		return username;
	}
}
