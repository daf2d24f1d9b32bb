/*
 * Asks the server to delete an answer by user id and answer id. Only the outcome is reported, and
 * nothing in the reply is parsed beyond Status.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PostDeleteAnswerRequest extends BaseRequest<BaseResultEntity<?>> {

	public PostDeleteAnswerRequest(String uid, String aid) {
		// uid and aid are placed into the JSON as given, without escaping.
		paremeters.put("addreportstring", "{\"uid\":\"" + uid + "\",\"aid\":\""
				+ aid + "\"}");
	}

	@Override
	public String getFunctionName() {
		return "deleteAnswer";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity root = new BaseResultEntity<BaseResultEntity<?>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// A missing or non-integer Status throws, so the catch reports -1.
			root.setStatus(jsonObject.getInt("Status"));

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
