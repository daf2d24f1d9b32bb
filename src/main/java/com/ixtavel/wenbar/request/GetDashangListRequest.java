/*
 * Builds the parameters for the getGiftLog call and parses its reply into AskEntity items, one per
 * "Data" element. The constructor stores the caller's string under "getdashangstring". results
 * copies Status and then either fills the list or copies the server's message. The gift-log fields
 * are packed into AskEntity slots whose names do not match them, so code reading these items must
 * use the mapping below.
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
 * 获取打赏列表
 * 
 **/
public class GetDashangListRequest extends BaseRequest<AskEntity> {

	public GetDashangListRequest(String hotnewstring) {
		paremeters.put("getdashangstring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getGiftLog";
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
	}

	/**
	 * Status 0 fills the list from the "Data" array. Any other status copies "message". A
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
					// Mapping: did goes to aid, proName to replynum, touid to avater, tousername
					// to ask, count to approvalnum, proid to discussnum and status to
					// lastauthorid.
					entity.setAid(json.optString("did"));
					entity.setReplynum(json.optString("proName"));
					entity.setUid(json.optString("uid"));
					// Only username gets the "&#39;" to apostrophe replacement; tousername is
					// stored as sent.
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setTimetext(json.optString("timetext"));
					entity.setAvater(json.optString("touid"));
					entity.setAsk(json.optString("tousername"));
					entity.setApprovalnum(json.optString("count"));
					entity.setDiscussnum(json.optString("proid"));
					entity.setPid(json.optString("pid"));
					entity.setLastauthorid(json.optString("status"));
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
