/*
 * Posts a "commentEvent" comment on an event. The constructor puts JSON with uid, eventid, cid,
 * message and username under the "replyshaishaistring" parameter. results maps a successful
 * reply's Data object into one ReplyShaishaiEntity inside a one-element list. Failures give the
 * server message, or status -1 when parsing fails.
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

public class ReplyhuodongRequest extends BaseRequest<ReplyShaishaiEntity> {

	public ReplyhuodongRequest(String uid, String username, String eventid, String cid, String message) {
		// cid "0" is written as an empty string, while any other value, including null as the text
		// null, is written as given.
		if ("0".equals(cid)) {
			paremeters.put("replyshaishaistring", "{\"uid\":\"" + uid + "\",\"eventid\":\"" + eventid + "\",\"cid\":\"" + "" + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\",\"username\":\"" + StringUtil.escapeJson(username)
					+ "\"}");
		} else {
			paremeters.put("replyshaishaistring", "{\"uid\":\"" + uid + "\",\"eventid\":\"" + eventid + "\",\"cid\":\"" + cid + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\",\"username\":\"" + StringUtil.escapeJson(username)
					+ "\"}");
		}
	}

	@Override
	public String getFunctionName() {
		return "commentEvent";
	}

	@Override
	public BaseResultEntity<ReplyShaishaiEntity> results(String jsonString) {
		ReplyShaishaiEntity root = new ReplyShaishaiEntity();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				// A Status 0 reply without a Data object still throws here and ends as status -1
				// with "解析异常".
				JSONObject arraycomment = jsonObject.getJSONObject("Data");
				ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
				reply.setMessage(arraycomment.optString("message"));
				reply.setUid(arraycomment.optString("uid"));
				// The reply's eventid is stored through setSid, so readers of the entity find the
				// event id in its sid field.
				reply.setSid(arraycomment.optString("eventid"));
				reply.setUsername(arraycomment.optString("username"));
				reply.setTouid(arraycomment.optString("touid"));
				reply.setTimetext(arraycomment.optString("timetext"));
				reply.setTousername(arraycomment.optString("tousername"));
				reply.setDateline(arraycomment.optString("dateline"));
				reply.setCid(arraycomment.optString("cid"));
				// tocid from the reply is stored through setToxid.
				reply.setToxid(arraycomment.optString("tocid"));
				List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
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
