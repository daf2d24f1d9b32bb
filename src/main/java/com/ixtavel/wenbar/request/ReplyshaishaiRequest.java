/*
 * Posts a "CommentShaishai" comment. The constructor builds a JSON string under
 * "replyshaishaistring" from uid, sid, an optional parent cid, message and username. results turns
 * a successful reply's Data object into a single ReplyShaishaiEntity in a one-element list on a
 * separate root entity. Nonzero statuses keep only the server message, and parse errors become
 * status -1.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyshaishaiRequest extends BaseRequest<ReplyShaishaiEntity> {

	public ReplyshaishaiRequest(String uid, String username, String sid, String cid, String message) {
		// "0" for cid means no parent and is sent as "cid":"". Other values, such as "57", are
		// sent unchanged.
		if ("0".equals(cid)) {
			paremeters.put("replyshaishaistring", "{\"uid\":\"" + uid + "\",\"sid\":\"" + sid + "\",\"cid\":\"" + "" + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\",\"username\":\"" + StringUtil.escapeJson(username) + "\"}");
		} else {
			paremeters.put("replyshaishaistring", "{\"uid\":\"" + uid + "\",\"sid\":\"" + sid + "\",\"cid\":\"" + cid + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\",\"username\":\"" + StringUtil.escapeJson(username) + "\"}");
		}

	}

	@Override
	public String getFunctionName() {
		return "CommentShaishai";
	}

	@Override
	public BaseResultEntity<ReplyShaishaiEntity> results(String jsonString) {
		ReplyShaishaiEntity root = new ReplyShaishaiEntity();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			// For example, {"Status":3,"message":"x"} yields status 3 and "x". {"Status":3}
			// without message throws and ends as -1 with "解析异常".
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				// Data must be an object. Its fields are read with optString and default to ""
				// when absent.
				JSONObject arraycomment = jsonObject.getJSONObject("Data");
				ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
				reply.setMessage(arraycomment.optString("message"));
				reply.setUid(arraycomment.optString("uid"));
				reply.setSid(arraycomment.optString("sid"));
				reply.setUsername(arraycomment.optString("username"));
				reply.setTouid(arraycomment.optString("touid"));
				reply.setTimetext(arraycomment.optString("timetext"));
				reply.setTousername(arraycomment.optString("tousername"));
				reply.setDateline(arraycomment.optString("dateline"));
				reply.setCid(arraycomment.optString("cid"));
				reply.setToxid(arraycomment.optString("tocid"));
				List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
				// The result list always holds exactly the one parsed reply.
				commentarray.add(reply);
				root.setRespResult(commentarray);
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
