/*
 * Sends a checkotherlogin call and turns the JSON reply into one UserEntity. The constructor packs
 * openid, deviceid, type and username into a single JSON string parameter. On Status 0, results
 * copies the Data.userinfo fields and the Data.tagarr tag list into one entity; otherwise it keeps
 * the server message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOtherLoginRequest extends BaseRequest<UserEntity> {
	public CheckOtherLoginRequest(String openid,String deviceid,String type,String username) {
		// The JSON is built by string concatenation; username goes through StringUtil.escapeJson
		// before being quoted, while openid, deviceid and type are inserted as given.
		paremeters.put("checkotherloginstring", "{\"openid\":\""+openid+"\",\"deviceid\":\""+deviceid+"\",\"username\":\""+StringUtil.escapeJson(username)+"\",\"type\":\""+type+"\"}");
	}
	@Override
	public String getFunctionName() {
	    return "checkotherlogin";
	}
	@Override
	public BaseResultEntity<UserEntity> results(String soapObject) {
		UserEntity root = new UserEntity();
		List<UserEntity> list = new ArrayList<UserEntity>();
		JSONObject jsonroot;
		try {
			JSONObject jsonObject = new JSONObject(soapObject);
			// Status is stored before the branch, so a caller sees the server code on both paths;
			// a missing or non-numeric Status throws and lands in the catch.
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// jsonroot keeps Data itself because isCreateor and tagarr are read from it, not
				// from userinfo.
				JSONObject json = jsonroot = jsonObject.getJSONObject("Data");
				json = jsonroot.getJSONObject("userinfo");
				UserEntity entity = new UserEntity();
				// Turns the HTML numeric entity for an apostrophe back into a plain one, e.g.
				// O&#39;Neil becomes O'Neil.
				entity.setUsername(json.optString("username").replace("&#39;", "'"));
				entity.setUid(json.optString("uid"));
				entity.setBirthday(json.optString("birthday"));
				entity.setBirthmonth(json.optString("birthmonth"));
				entity.setBirthyear(json.optString("birthyear"));
				entity.setEmail(json.optString("email"));
				entity.setQq(json.optString("qq"));
				entity.setResidecity(json.optString("residecity"));
				entity.setResideprovince(json.optString("resideprovince"));
				entity.setSex(json.optString("sex"));
				entity.setAvater(json.optString("avater"));
				entity.setHaoyou_num(json.optString("friendnum"));
				entity.setHuati_num(json.optString("threadnum"));
				entity.setAge(json.optString("age"));
				// Double quotes inside friends are swapped for single quotes before storing.
				entity.setFriends(json.optString("friends").replaceAll("\"", "'"));
				entity.setIsroomcreater(jsonroot.optString("isCreateor"));
				// getJSONArray throws if tagarr is absent, so such a reply ends with Status -1
				// even though the user info was already read.
				JSONArray jsontags = jsonroot.getJSONArray("tagarr");
				List<AsklabelEntity> tags = new ArrayList<AsklabelEntity>();
				for (int i = 0; i < jsontags.length(); i++) {
					JSONObject jsontag = jsontags.getJSONObject(i);
					AsklabelEntity tag =new AsklabelEntity();
					tag.setTagid(jsontag.optString("tagid"));
					tag.setTagname(jsontag.optString("tagname"));
					tags.add(tag);
				}
				entity.setAsktags(tags);
				list.add(entity);
				// On success the result list holds exactly one entity.
				root.setRespResult(list);
			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
				// Any JSON error overrides the stored Status with -1 and a fixed parse-failure
				// message.
				e.printStackTrace();
				root.setRespMessage("解析异常");
				root.setStatus(-1);
		}
		return root;
	}
	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {}
}
