/*
 * Loads one weilun entry in detail: the constructor hand-builds a JSON string of page range, the
 * signed-in uid from the application singleton and the wid, and results maps the reply's Data
 * object onto a single AskEntity. A non-zero Status keeps only the server message, Status 0 sets a
 * one-entry result list, and a JSONException sets Status -1 with a fixed message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问论详情数据
 * 
 */
public class GetWeilunDetailRequest extends BaseRequest<AskEntity> {

	public GetWeilunDetailRequest(int startpage,int endpage,String wid) {
		super();
		// All values are quoted strings; startpage 0, endpage 20, uid u7 and wid 9 give
		// {"startpage":"0","endpage":"20","uid":"u7","wid":"9"}.
		String string = "{\"startpage\":\"" + startpage + "\"" + "," + "\"endpage\":\""
				+ endpage + "\"" + "," + "\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\"" +  "," + "\"wid\":\"" + wid + "\"}";
		paremeters.put("getweilundetailstring", string);
	}

	@Override
	public String getFunctionName() {
		return "getOneweilundetail";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {

				JSONObject json = jsonObject.getJSONObject("Data");
				AskEntity entity = new AskEntity();
				entity.setAid(json.optString("wid"));
				entity.setDateline(json.optString("dateline"));
				entity.setAsk(json.optString("title"));
				// &nbsp; entities are removed outright, not replaced by spaces.
				String message = json.optString("message").replace("&nbsp;", "");
				entity.setMessage(message);
				// prefer the first attached picture, fall back to the plain pic field
				JSONArray piclist = json.getJSONArray("pics");
				if (piclist.length()>0) {
					// With pics [{filepath:a.jpg},{filepath:b.jpg}] the entity gets a.jpg; later
					// entries are ignored.
					entity.setPic(piclist.getJSONObject(0).optString("filepath"));
				}else {
					entity.setPic(json.optString("pic"));
				}
				entity.setUid(json.optString("uid"));
				entity.setUsername(json.optString("username").replace("&#39;", "\'"));
				entity.setTimetext(json.optString("timetext"));
				entity.setAvater(json.optString("avater"));
				entity.setText3(json.optString("type"));
				entity.setFollownum(json.optString("collectnum"));
				// viewnum is stored in replynum, iscollect in isaccept and isfollow in iscare.
				entity.setReplynum(json.optString("viewnum"));
				entity.setDiscussnum(json.optString("displayorder"));
				entity.setEssence(json.optString("cover"));
				entity.setIsaccept(json.optString("iscollect"));
				entity.setIscare(json.optString("isfollow"));
				entity.setIsclose(json.optString("displayorder"));
				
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
