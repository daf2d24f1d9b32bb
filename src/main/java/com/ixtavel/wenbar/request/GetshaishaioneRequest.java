/*
 * Parses one shaishai detail response into an AskEntity holding the server Status and a
 * single-item list built from the Data object. Pictures are kept as plain strings in tagarray and
 * comments become ReplyShaishaiEntity entries, the same mapping as the shaishai list. Any
 * JSONException gives status -1 and a fixed parse-error message.
 */
package com.ixtavel.wenbar.request;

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
 * 获取晒晒详情
 */
public class GetshaishaioneRequest extends BaseRequest<AskEntity> {

	public GetshaishaioneRequest(String gethotqastring) {
		// The single argument is stored under the key gethotqastring in the inherited paremeters
		// map.
		paremeters.put("gethotqastring", gethotqastring);
	}

	@Override
	public String getFunctionName() {
		return "getShaidetail";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String result) {
		AskEntity root = new AskEntity();
		List<AskEntity> entities = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONObject json = jsonObject.getJSONObject("Data");
				AskEntity entity = new AskEntity();
				entity.setAid(json.optString("sid"));
				entity.setDateline(json.optString("dateline"));
				entity.setPic(json.optString("pic"));
				// Unlike the list request there is no length check: pic must be present as an
				// array, so an absent or plain-string pic throws and the whole detail fails with
				// status -1.
				JSONArray arraypic = json.getJSONArray("pic");
				List<String> tagarray = new ArrayList<String>();
				for (int j = 0; j < arraypic.length(); j++) {
					// Elements must be JSON strings; any other type raises ClassCastException,
					// which escapes the JSONException catch.
					String pic = (String) arraypic.get(j);
					tagarray.add(pic);
				}
				entity.setTagarray(tagarray);
				entity.setMessage(json.optString("message"));
				entity.setUid(json.optString("uid"));
				entity.setUsername(json.optString("username").replace("&#39;",
						"'"));
				entity.setTimetext(json.optString("timetext"));
				entity.setAvater(json.optString("avater"));
				// comment is required as well, even when it holds no entries.
				JSONArray arraycomment = json.getJSONArray("comment");
				List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
				for (int j = 0; j < arraycomment.length(); j++) {
					ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
					reply.setMessage(arraycomment.getJSONObject(j).optString(
							"message"));
					reply.setUid(arraycomment.getJSONObject(j).optString("uid"));
					reply.setSid(arraycomment.getJSONObject(j).optString("sid"));
					reply.setUsername(arraycomment.getJSONObject(j).optString(
							"username"));
					reply.setTouid(arraycomment.getJSONObject(j).optString(
							"touid"));
					reply.setTimetext(arraycomment.getJSONObject(j).optString(
							"timetext"));
					reply.setTousername(arraycomment.getJSONObject(j).optString(
							"tousername"));
					reply.setDateline(arraycomment.getJSONObject(j).optString(
							"dateline"));
					reply.setCid(arraycomment.getJSONObject(j).optString("cid"));
					reply.setToxid(arraycomment.getJSONObject(j).optString(
							"tocid"));
					commentarray.add(reply);
				}
				entity.setReplylist(commentarray);
				entities.add(entity);

				root.setRespResult(entities);
			} else {
				// On a non-zero Status no result list is set, and only the server message is
				// returned.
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
