/*
 * Requests one tag's detail through getOneTagsdetail and flattens the reply into an AskEntity
 * list. The "Data" object carries the tag's questions in "tagdetailist", its users in
 * "niurenlist", and tag-wide values. Questions become list items and users become UserEntity
 * objects; the users and the tag-wide values are then hung on the first list item. Callers
 * therefore read tag-level data from element 0, which exists on every Status 0 reply that parses.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取标签详情
 * 
 **/
public class GetLabelDetailRequest extends BaseRequest<AskEntity> {

	public GetLabelDetailRequest(String hotnewstring) {
		paremeters.put("getlabeldetailstring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getOneTagsdetail";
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
				JSONObject jsonroot = jsonObject.getJSONObject("Data");
				// Both tagdetailist and niurenlist are read with getJSONArray, so if either is
				// missing the parse goes to the catch and returns Status -1.
				JSONArray array = jsonroot.getJSONArray("tagdetailist");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AskEntity entity = new AskEntity();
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
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setIntergral(json.optString("intergral"));
					entity.setTimetext(json.optString("timetext"));
					entity.setIsaccept(json.optString("isaccept"));
					entity.setIsclose(json.optString("isclose"));
					entity.setPid(json.optString("pid"));
					entity.setTags(json.optString("tags"));
					entity.setAvater(json.optString("avater"));
					entity.setIscare(json.optString("isfollow"));
					entity.setText3("ask");

					// The per-question "tag" array is optional. optJSONArray returns null when it
					// is absent, which leaves an empty tag list rather than null.
					JSONArray tag = json.optJSONArray("tag");
					List<String> listtag = new ArrayList<String>();
					if (tag != null) {
						for (int j = 0; j < tag.length(); j++) {
							// Each tag element is cast to String, so the list holds the tag texts
							// in server order.
							String s = (String) tag.get(j);
							listtag.add(s);
						}
					}
					entity.setTagarray(listtag);
					list.add(entity);
				}
				List<UserEntity> listniu = new ArrayList<UserEntity>();
				JSONArray tagarray = jsonroot.getJSONArray("niurenlist");
				for (int i = 0; i < tagarray.length(); i++) {
					JSONObject json = tagarray.getJSONObject(i);
					UserEntity entity = new UserEntity();
					entity.setUid(json.optString("uid"));
					// Users keep only uid, username and avater, and their usernames are stored
					// without the apostrophe replacement that questions get.
					entity.setUsername(json.optString("username"));
					entity.setAvater(json.optString("avater"));
					listniu.add(entity);
				}
				// 标签下的汇总信息挂在列表第一项上，没有问题时补一个占位项
				if (list.size() > 0) {
					list.get(0).setNiurenlist(listniu);
				} else {
					AskEntity ask = new AskEntity();
					ask.setAid("0");
					ask.setNiurenlist(listniu);
					list.add(ask);
				}
				// These tag-wide values overwrite the first question's own fields: askcount goes
				// to approvalnum, isfollow to intergral and tagid to isclose. With an empty
				// tagdetailist they land on the placeholder whose aid is "0".
				list.get(0).setApprovalnum(jsonroot.optString("askcount"));
				list.get(0).setIntergral(jsonroot.optString("isfollow"));
				list.get(0).setIsclose(jsonroot.optString("tagid"));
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
