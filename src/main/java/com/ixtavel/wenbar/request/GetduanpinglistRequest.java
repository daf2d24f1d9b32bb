/*
 * Parses a short-review list response into an AskEntity holding the server Status and one
 * AskEntity per Data item. Each item gets its picture list as AsklabelEntity objects and its
 * comments as ReplyShaishaiEntity objects. The top-level canpost value is copied onto every item,
 * and an empty Data array still yields one placeholder item so that canpost reaches the caller.
 * Any JSONException gives status -1 and a fixed parse-error message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短评列表
 */
public class GetduanpinglistRequest extends BaseRequest<AskEntity> {

	public GetduanpinglistRequest(String gethotqastring) {
		// The single argument is stored under the key gethotqastring in the inherited paremeters
		// map.
		paremeters.put("gethotqastring", gethotqastring);
	}

	@Override
	public String getFunctionName() {
		return "getNewslist";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String result) {
		AskEntity root = new AskEntity();
		List<AskEntity> entities = new ArrayList<AskEntity>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONArray array = jsonObject.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AskEntity entity = new AskEntity();
					entity.setAid(json.optString("sid"));
					entity.setDateline(json.optString("dateline"));
					// canpost is read from the top-level object, not from the item, so every item
					// carries the same value.
					entity.setApprovalnum(jsonObject.optString("canpost"));
					entity.setPic(json.optString("pic"));
					List<AsklabelEntity> tagarray = new ArrayList<AsklabelEntity>();
					// optString renders a JSON array as its text. An empty array gives "[]"
					// (length 2) and is skipped, while an array holding an object is longer and
					// gets parsed. A plain pic string over 4 characters makes getJSONArray throw
					// and fails the whole parse.
					if (json.optString("pic").length() > 4) {
						JSONArray arraypic = json.getJSONArray("pic");
						for (int j = 0; j < arraypic.length(); j++) {
							JSONObject jsonpic = arraypic.getJSONObject(j);
							AsklabelEntity picentity = new AsklabelEntity();
							picentity.setPic(jsonpic.optString("thumbpath"));
							// Width and height are carried in the description and displayorder
							// setters of each picture entity.
							picentity.setDescription(jsonpic.optString("width"));
							picentity
									.setDisplayorder(jsonpic.optString("height"));
							tagarray.add(picentity);
						}
					}
					entity.setTaglist(tagarray);
					entity.setMessage(json.optString("message"));
					entity.setUid(json.optString("uid"));
					// Only the &#39; entity is decoded back to an apostrophe; any other entity
					// stays as sent.
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setTimetext(json.optString("timetext"));
					entity.setAvater(json.optString("avater"));
					// comment must be present as an array on every item, or the whole list fails
					// to parse.
					JSONArray arraycomment = json.getJSONArray("comment");
					List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
					for (int j = 0; j < arraycomment.length(); j++) {
						ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
						reply.setMessage(arraycomment.getJSONObject(j)
								.optString("message"));
						reply.setUid(arraycomment.getJSONObject(j).optString(
								"uid"));
						reply.setSid(arraycomment.getJSONObject(j).optString(
								"sid"));
						reply.setUsername(arraycomment.getJSONObject(j)
								.optString("username"));
						reply.setTouid(arraycomment.getJSONObject(j).optString(
								"touid"));
						reply.setTimetext(arraycomment.getJSONObject(j)
								.optString("timetext"));
						reply.setTousername(arraycomment.getJSONObject(j)
								.optString("tousername"));
						reply.setDateline(arraycomment.getJSONObject(j)
								.optString("dateline"));
						reply.setCid(arraycomment.getJSONObject(j).optString(
								"cid"));
						reply.setToxid(arraycomment.getJSONObject(j).optString(
								"tocid"));
						commentarray.add(reply);
					}
					entity.setReplylist(commentarray);
					entities.add(entity);
				}
				// The placeholder has aid "0" and only canpost set, so the result list is never
				// empty when Status is 0.
				if (entities.size() <= 0) {
					AskEntity entity = new AskEntity();
					entity.setAid("0");
					entity.setApprovalnum(jsonObject.optString("canpost"));
					entities.add(entity);
				}
				root.setRespResult(entities);

			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
			return root;
		}

		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE ht) {
	}

}
