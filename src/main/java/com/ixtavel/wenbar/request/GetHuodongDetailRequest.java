/*
 * Requests the detail of one event through getOneEventdetail and parses the reply into a one-item
 * AskEntity list. The constructor builds the request JSON itself from the paging bounds, the
 * eventid and nid values, and the current user's uid taken from AskbarApplication. results reads
 * the event from the "Data" object and its comments from the top-level "comment" array. The
 * comments are attached to the entity as ReplyShaishaiEntity objects.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动详情
 * 
 **/
public class GetHuodongDetailRequest extends BaseRequest<AskEntity> {

	/**
	 * All values are written as JSON strings, so startpage 1 and endpage 10 produce
	 * "startpage":"1","endpage":"10".
	 */
	public GetHuodongDetailRequest(int startpage, int endpage, String eventid,
			String nid) {
		// {"startpage":"","endpage":"","uid":"","eventid":"","nid":""}
		String getweilundetailstring = "{\"startpage\":\"" + startpage
				+ "\",\"endpage\":\"" + endpage + "\",\"uid\":\""
				+ AskbarApplication.getInstance().getUid()
				+ "\",\"eventid\":\"" + eventid + "\",\"nid\":\"" + nid
				+ "\"}";
		paremeters.put("getweilundetailstring", getweilundetailstring);
	}

	@Override
	public String getFunctionName() {
		return "getOneEventdetail";
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// Unlike the list requests, Data here is a single object, so the result list holds
				// exactly one entity.
				JSONObject json = jsonObject.getJSONObject("Data");
				AskEntity entity = new AskEntity();
				entity.setAid(json.optString("eventid"));
				entity.setReplynum(json.optString("replynum"));
				entity.setUid(json.optString("uid"));
				entity.setUsername(json.optString("username").replace("&#39;",
						"'"));
				entity.setAvater(json.optString("avater"));
				entity.setAsk(json.optString("title"));
				entity.setMessage(json.optString("message"));
				// The field mapping matches GetHuodongListRequest: eventid goes to aid, title to
				// ask, viewnum to discussnum and cover to pic.
				entity.setDiscussnum(json.optString("viewnum"));
				entity.setPic(json.optString("cover"));
				entity.setTimetext(json.optString("timetext"));
				// The comments sit beside Data, not inside it. getJSONArray throws if "comment" is
				// absent, which sends the whole parse to the catch with Status -1 and no result
				// list.
				JSONArray arraycomment = jsonObject.getJSONArray("comment");
				List<ReplyShaishaiEntity> replylist = new ArrayList<ReplyShaishaiEntity>();
				for (int j = 0; j < arraycomment.length(); j++) {
					ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
					reply.setMessage(arraycomment.getJSONObject(j).optString(
							"message"));
					reply.setUid(arraycomment.getJSONObject(j).optString("uid"));
					reply.setSid(arraycomment.getJSONObject(j).optString(
							"eventid"));
					reply.setUsername(arraycomment.getJSONObject(j).optString(
							"username"));
					reply.setTouid(arraycomment.getJSONObject(j).optString(
							"touid"));
					reply.setTimetext(arraycomment.getJSONObject(j).optString(
							"timetext"));
					reply.setTousername(arraycomment.getJSONObject(j)
							.optString("tousername"));
					reply.setDateline(arraycomment.getJSONObject(j).optString(
							"dateline"));
					reply.setCid(arraycomment.getJSONObject(j).optString("cid"));
					// The reply's "tocid" value is stored through setToxid.
					reply.setToxid(arraycomment.getJSONObject(j)
							.optString("tocid"));
					replylist.add(reply);
				}
				entity.setReplylist(replylist);
				list.add(entity);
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
