/*
 * Builds the parameters for the getHelp call and parses its reply into one AskEntity per help item
 * in "Data". The caller's string goes unchanged under "gethelpstring". results copies Status, then
 * either fills the list or copies the server's message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取帮助信息
 * 
 **/
public class GetHelpRequest extends BaseRequest<AskEntity> {

	public GetHelpRequest(String hotnewstring) {
		paremeters.put("gethelpstring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getHelp";
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
	}

	/**
	 * Status 0 fills the list from the "Data" array. Other statuses copy "message". A
	 * JSONException returns the entity with Status -1.
	 */
	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONArray jsonall = jsonObject.getJSONArray("Data");
				for (int i = 0; i < jsonall.length(); i++) {
					JSONObject json = jsonall.getJSONObject(i);
					AskEntity entity = new AskEntity();
					// Help items reuse AskEntity: id becomes aid and title is stored in hot, while
					// pic and message keep their names; all other fields stay unset.
					entity.setPic(json.optString("pic"));
					entity.setAid(json.optString("id"));
					String message = json.optString("message");
					entity.setMessage(message);
					entity.setHot(json.optString("title"));
					// Items are appended in array order, so the list keeps the server's ordering.
					list.add(entity);
				}
				root.setRespResult(list);
			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}
}
