/*
 * Login call. The constructor fills the inherited parameter map that Sender passes to SoapSender,
 * getFunctionName names the service method, and results turns the reply text into a UserEntity.
 */
package com.easy.cn.ws;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BaseRequest<UserEntity> {

	public UserLoginRequest(String userName, String userPwd) {
		// These keys are sent as the SOAP parameter names. Their names also appear in Sender's
		// error texts, but their values do not.
		paremeters.put("userName", userName);
		paremeters.put("userPwd", userPwd);
	}

	@Override
	public String getFunctionName() {
		return "UserLogin";
	}

	@Override
	public BaseResultEntity<UserEntity> results(String str) {
		UserEntity entity = new UserEntity();
		try {
			JSONObject jsonObject = new JSONObject(str);
			// state is required: if it is missing or not a boolean, the outer catch runs and no
			// profile field is read.
			entity.setState(jsonObject.getBoolean("state"));
			// A missing profile key stops at that field, leaving the fields after it unset. It
			// sets the message but does not touch the status.
			try {
				entity.setUsername(jsonObject.getString(UserEntity.USERNAME));
				entity.setUsersafety(jsonObject.getString(UserEntity.USERSAFETY));
				entity.setEmail(jsonObject.getString(UserEntity.EMAIL));
				entity.setHy_card(jsonObject.getString(UserEntity.HY_CARD));
				entity.setHy_cardSore(jsonObject.getString(UserEntity.HY_CARDSORE));
				entity.setBank_card(jsonObject.getString(UserEntity.BANK_CARD));
			} catch (Exception e) {
				e.printStackTrace();
				entity.setRespMessage("解析异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Invalid JSON ends with Status -1, so it reaches onError.
			entity.setStatus(-1);
			entity.setRespMessage("解析异常");
		}
		return entity;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE ht) {
		
	}
}
