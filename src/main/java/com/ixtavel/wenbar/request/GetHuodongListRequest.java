/*
 * Requests the event list through getEventlist and parses each "Data" element into an AskEntity.
 * The constructor stores the caller's string under "gethotqastring", the same key GetAskmeRequest
 * uses. results copies Status and then either fills the list or copies the server's message.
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
 * 获取活动列表
 * 
 **/
public class GetHuodongListRequest extends BaseRequest<AskEntity> {

	public GetHuodongListRequest(String hotnewstring) {
		paremeters.put("gethotqastring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getEventlist";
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
				JSONArray array = jsonObject.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AskEntity entity = new AskEntity();
					// Event fields are mapped onto question slots: eventid goes to aid, title to
					// ask, viewnum to discussnum and cover to pic. GetHuodongDetailRequest uses
					// the same mapping, so list and detail entities line up.
					entity.setAid(json.optString("eventid"));
					entity.setReplynum(json.optString("replynum"));
					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setAvater(json.optString("avater"));
					entity.setAsk(json.optString("title"));
					entity.setMessage(json.optString("message"));
					entity.setDiscussnum(json.optString("viewnum"));
					entity.setPic(json.optString("cover"));
					entity.setTimetext(json.optString("timetext"));
					// optString turns missing per-event fields into empty strings, so one sparse
					// item does not cause the list to be dropped.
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
