/*
 * Holds the profile fields a login reply carries. UserLoginRequest.results fills them from JSON
 * keys named by the constants below. The state, status and message setters it also uses come from
 * BaseResultEntity.
 */
package com.easy.cn.ws;

import com.easy.cn.ws.result.BaseResultEntity;

public class UserEntity extends BaseResultEntity<UserEntity> {

	/**
	 * Fixed because the entity is Serializable through IResultEntity, so stored instances stay
	 * readable when fields change.
	 */
	private static final long serialVersionUID = -2332825744446031292L;

	private String username;	//用户名
	private String usersafety;
	private String email;		// 邮箱
	private String hy_card;		// 会员卡号
	private String hy_cardSore;	// 会员积分
	private String bank_card;	// 银行卡号

	/**
	 * These strings must match the reply's JSON keys exactly. EMAIL is "Email" with a capital
	 * letter, unlike the field name, and changing its case would make parsing fail.
	 */
	public static final String USERNAME = "username";
	public static final String USERSAFETY = "usersafety";
	public static final String EMAIL = "Email";
	public static final String HY_CARD = "hy_card";
	public static final String HY_CARDSORE = "hy_cardSore";
	public static final String BANK_CARD = "bank_card";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsersafety() {
		return usersafety;
	}

	public void setUsersafety(String usersafety) {
		this.usersafety = usersafety;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHy_card() {
		return hy_card;
	}

	public void setHy_card(String hy_card) {
		this.hy_card = hy_card;
	}

	public String getHy_cardSore() {
		return hy_cardSore;
	}

	public void setHy_cardSore(String hy_cardSore) {
		this.hy_cardSore = hy_cardSore;
	}

	public String getBank_card() {
		return bank_card;
	}

	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}
}
