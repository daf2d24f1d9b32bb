/*
 * Logs in with a name and password and turns the reply into a single UserEntity holding the
 * profile and its counters. The constructor assembles the login JSON and escapes the name and
 * password. results reads Status, then takes the profile from Data.userinfo and the room-creator
 * flag from Data itself. A non-zero status keeps the server message, and any JSON error gives
 * status -1.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoginRequest extends BaseRequest<UserEntity> {

	public LoginRequest(String name, String pass,String deviceid,String type) {
		paremeters
				.put("loginstring", "{\"name\":\"" + StringUtil.escapeJson(name) + "\",\"password\":\""
						+ StringUtil.escapeJson(pass) + "\",\"deviceid\":\"" + deviceid+ "\",\"type\":\"" + type + "\"}");
	}

	@Override
	public String getFunctionName() {
		return "login";
	}

	@Override
	public BaseResultEntity<UserEntity> results(String jsonString) {
		// root only holds the result; the parsed user goes into its list rather than into root
		// itself.
		UserEntity root = new UserEntity();
		List<UserEntity> list = new ArrayList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				// Data and its userinfo object are both required, and getJSONObject throws if
				// either is missing, which ends in the catch.
				JSONObject jsonall = jsonObject.getJSONObject("Data");
				JSONObject json = jsonall.getJSONObject("userinfo");
				UserEntity entity = new UserEntity();

				String s = "&#39;";
				entity.setUsername(json.optString("username")
						.replace(s, "'"));
				entity.setUid(json.optString("uid"));
				entity.setBirthday(json.optString("birthday"));// 日期
				entity.setBirthmonth(json.optString("birthmonth"));// 月
				entity.setBirthyear(json.optString("birthyear"));// 年

				entity.setEmail(json.optString("email"));
				entity.setQq(json.optString("qq"));
				entity.setResidecity(json.optString("residecity"));
				entity.setResideprovince(json.optString("resideprovince"));
				entity.setSex(json.optString("sex"));
				entity.setAvater(json.optString("avater"));
				entity.setHaoyou_num(json.optString("friendnum"));
				entity.setHuati_num(json.optString("threadnum"));
				entity.setAge(json.optString("age"));
				// Every double quote in friends becomes a single quote, so ["1","2"] is stored as
				// ['1','2'].
				entity.setFriends((json.optString("friends"))
						.replaceAll("\"", "'"));

				entity.setLabels(json.optString("labels"));
				entity.setNote(json.optString("note"));
				entity.setAnswercount(json.optString("answercount"));
				entity.setCirclecount(json.optString("circlecount"));
				entity.setQuestioncount(json.optString("questioncount"));
				entity.setSaycount(json.optString("saycount"));

				// This flag is read from Data, not from userinfo.
				entity.setIsroomcreater(jsonall.optString("isCreateor"));

				// On a zero status the result list always holds exactly one user.
				list.add(entity);
				root.setRespResult(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {

	}

}
