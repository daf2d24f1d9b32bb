/*
 * Builds the parameters for the getAskforme call and turns its JSON reply into a list of AskEntity
 * items. The constructor stores the caller's query string under the "gethotqastring" key. results
 * then reads the reply: Status decides whether the "Data" array is parsed into one AskEntity per
 * element or the server's message is copied. Every returned item is marked with the text "ask" in
 * text3 and a status of 4, while the outer entity holds the reply's own Status.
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
 * 获取问我的
 * 
 **/
public class GetAskmeRequest extends BaseRequest<AskEntity> {

	/**
	 * The string is passed on unchanged; no request JSON is built here.
	 */
	public GetAskmeRequest(String hotnewstring) {
		paremeters.put("gethotqastring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getAskforme";
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
	}

	/**
	 * Status 0 fills the result list from the "Data" array. Any other status copies the server's
	 * "message" instead. Malformed JSON, or a missing Status, Data or message, ends in the catch,
	 * which returns the entity with Status -1.
	 */
	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Status is copied before the branch, so a failing reply keeps the server's code
			// unless a later step throws and the catch replaces it with -1.
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONArray array = jsonObject.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AskEntity entity = new AskEntity();
					// optString gives an empty string for absent keys, so missing per-item fields
					// never throw; only the envelope keys do.
					entity.setDateline(json.optString("dateline"));
					entity.setAid(json.optString("aid"));
					entity.setAsk(json.optString("ask"));
					entity.setApprovalnum(json.optString("approvalnum"));
					entity.setDateline(json.optString("dateline"));
					entity.setDiscussnum(json.optString("discussnum"));
					String message = json.optString("message");
					entity.setMessage(message);
					entity.setReplynum(json.optString("replynum"));
					entity.setEssence(json.optString("essence"));
					entity.setFollownum(json.optString("follownum"));
					entity.setUid(json.optString("uid"));
					entity.setHot(json.optString("hot"));
					// The HTML entity "&#39;" in usernames is turned back into an apostrophe.
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setIntergral(json.optString("intergral"));
					entity.setTimetext(json.optString("timetext"));
					entity.setIsaccept(json.optString("isaccept"));
					entity.setIsclose(json.optString("isclose"));
					entity.setPid(json.optString("pid"));
					entity.setTags(json.optString("tags"));
					entity.setAvater(json.optString("avater"));
					// The reply's "isfollow" value is stored through setIscare.
					entity.setIscare(json.optString("isfollow"));
					entity.setText3("ask");
					// Each item's own status is fixed at 4, whatever the envelope Status was.
					entity.setStatus(4);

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
