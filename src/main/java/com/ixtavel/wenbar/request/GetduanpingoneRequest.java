/*
 * Parses one short-review detail response into an AskEntity holding the server Status and a
 * single-item list. The item is built from the Data object with the same field mapping as the list
 * request. Pictures become AsklabelEntity entries, with width and height in the description and
 * displayorder setters, and comments become ReplyShaishaiEntity entries. Any JSONException gives
 * status -1 and a fixed parse-error message.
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
 * 获取短评详情
 */
public class GetduanpingoneRequest extends BaseRequest<AskEntity> {

	public GetduanpingoneRequest(String gethotqastring) {
		paremeters.put("gethotqastring", gethotqastring);
	}

	@Override
	public String getFunctionName() {
		return "getNewsdetail";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String result) {
		AskEntity root = new AskEntity();
		List<AskEntity> entities = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Status is set first so that a non-zero value survives into the else branch; a
			// missing Status throws into the catch.
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// Data must be an object here; an array or an absent Data makes getJSONObject
				// throw.
				JSONObject json = jsonObject.getJSONObject("Data");
				AskEntity entity = new AskEntity();
				entity.setAid(json.optString("sid"));
				entity.setDateline(json.optString("dateline"));
				entity.setPic(json.optString("pic"));
				List<AsklabelEntity> tagarray = new ArrayList<AsklabelEntity>();
				// The length test separates an empty picture array, whose text "[]" has length 2,
				// from a populated one; the taglist is set either way and stays empty when the
				// test fails.
				if (json.optString("pic").length() > 4) {
					JSONArray arraypic = json.getJSONArray("pic");
					for (int j = 0; j < arraypic.length(); j++) {
						JSONObject jsonpic = arraypic.getJSONObject(j);
						AsklabelEntity picentity = new AsklabelEntity();
						picentity.setPic(jsonpic.optString("thumbpath"));
						picentity.setDescription(jsonpic.optString("width"));
						picentity
								.setDisplayorder(jsonpic.optString("height"));
						tagarray.add(picentity);
					}
				}
				entity.setTaglist(tagarray);
				entity.setMessage(json.optString("message"));
				entity.setUid(json.optString("uid"));
				entity.setUsername(json.optString("username")
						.replace("&#39;", "'"));
				entity.setTimetext(json.optString("timetext"));
				entity.setAvater(json.optString("avater"));
				JSONArray arraycomment = json.getJSONArray("comment");
				List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
				// Each getJSONObject(j) call fetches the same comment element again; a non-object
				// element throws and fails the whole parse.
				for (int j = 0; j < arraycomment.length(); j++) {
					ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
					reply.setMessage(arraycomment.getJSONObject(j).optString(
							"message"));
					reply.setUid(arraycomment.getJSONObject(j)
							.optString("uid"));
					reply.setSid(arraycomment.getJSONObject(j)
							.optString("sid"));
					reply.setUsername(arraycomment.getJSONObject(j).optString(
							"username"));
					reply.setTouid(arraycomment.getJSONObject(j)
							.optString("touid"));
					reply.setTimetext(arraycomment.getJSONObject(j).optString(
							"timetext"));
					reply.setTousername(arraycomment.getJSONObject(j)
							.optString("tousername"));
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
				// The server message is passed through unchanged; if message is missing, the catch
				// replaces it with the parse-error text.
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
