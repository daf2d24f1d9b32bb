/*
 * Builds a status-only request named "postWeilun". Its single parameter, "addanswerstring", is a
 * hand-assembled JSON object holding uid, username, type, message and title. results reduces the
 * reply text to a status code and message, with no payload list.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class PostweilunRequest extends BaseRequest<BaseResultEntity<?>> {

	public PostweilunRequest(String uid, String username, String title, String message, String type) {
		// Keys are written in the order uid, username, type, message, title. username, message and
		// title go through StringUtil.escapeJson before being placed between quotes.
		paremeters.put("addanswerstring", "{\"uid\":\"" + uid + "\",\"username\":\""
				+ StringUtil.escapeJson(username) + "\",\"type\":\"" + type + "\",\"message\":\"" + StringUtil.escapeJson(message)
				+ "\",\"title\":\"" + StringUtil.escapeJson(title) + "\"}");
	}

	@Override
	public String getFunctionName() {

		return "postWeilun";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			// Any nonzero Status takes the server's "message". If that key is absent, getString
			// throws and the catch turns the result into status -1 with "解析异常".
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				root.setRespMessage("成功");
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
