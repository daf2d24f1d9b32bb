/*
 * Parses a shaishai list response into an AskEntity holding the server Status and one AskEntity
 * per Data item. Unlike the short-review list, pictures are kept as plain strings in tagarray
 * rather than as AsklabelEntity objects. No canpost value or empty-list placeholder is added, so
 * an empty Data array yields an empty result list. Any JSONException gives status -1 and a fixed
 * parse-error message.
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
 * 获取晒晒列表
 */
public class GetshaishailistRequest extends BaseRequest<AskEntity> {

	public GetshaishailistRequest(String gethotqastring) {
		// The single argument is stored under the key gethotqastring in the inherited paremeters
		// map.
		paremeters.put("gethotqastring", gethotqastring);
	}

	@Override
	public String getFunctionName() {
		return "getNewShaishailist";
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
					entity.setPic(json.optString("pic"));
					List<String> tagarray = new ArrayList<String>();
					// A populated array's text is longer than "[]", so only then is pic read again
					// as an array; the raw pic text is kept on the entity by setPic just above
					// either way.
					if (json.optString("pic").length() > 4) {
						JSONArray arraypic = json.getJSONArray("pic");
						for (int j = 0; j < arraypic.length(); j++) {
							// Each element is cast to String, so picture entries must be JSON
							// strings; any other element raises ClassCastException, which the
							// JSONException catch below does not handle.
							String pic = (String) arraypic.get(j);
							tagarray.add(pic);
						}
					}
					entity.setTagarray(tagarray);
					entity.setMessage(json.optString("message"));
					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setTimetext(json.optString("timetext"));
					entity.setAvater(json.optString("avater"));
					// comment is required on every item; a single item without it fails the whole
					// list.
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

				root.setRespResult(entities);
			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 overrides whatever server Status was stored before the failure.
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
