/*
 * Sends a caller-built request string to the server function for one person's sharing list, then
 * turns the JSON reply into AskEntity items, each with its picture list and nested reply entries.
 * results reads Status first, and only a zero status leads into the Data array. Each item's
 * comment array becomes ReplyShaishaiEntity objects, which are attached as that item's reply list.
 * Any JSONException leaves the returned root with status -1 and a fixed message.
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

@SuppressWarnings("deprecation")
public class GetshaishaionepeopleRequest extends BaseRequest<AskEntity> {

	public GetshaishaionepeopleRequest(String hotnewstring) {
		// The argument is sent unchanged under this key, and no JSON is built here, so the caller
		// must supply the complete parameter value.
		paremeters.put("gethotqastring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getOnepeopleShaishailist";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			// A non-zero Status stores the server message and sets no result list. If the message
			// key is missing, getString throws and control ends in the catch block.
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				JSONArray array = jsonObject.getJSONArray("Data");
				JSONArray arraypic;
				AskEntity entity;
				String s = "&#39;";
				List<String> tagarray;
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);

					entity = new AskEntity();

					entity.setAid(json.optString("sid"));
					entity.setDateline(json.optString("dateline"));
					// "pic" is read here as text and below as an array, so the entity keeps both
					// the array's JSON text and a list of its strings.
					entity.setPic(json.optString("pic"));
					
					arraypic = json.getJSONArray("pic");
					tagarray = new ArrayList<String>();
					for (int j = 0; j < arraypic.length(); j++) {
						String pic = (String) arraypic.get(j);
						tagarray.add(pic);
					}
					entity.setTagarray(tagarray);
					
					entity.setMessage(json.optString("message"));
					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username")
							.replace(s, "'"));
					entity.setTimetext(json.optString("timetext"));
					entity.setAvater(json.optString("avater"));
					
					// getJSONArray throws if an item has no comment array, and that fails the
					// whole reply rather than only this item.
					JSONArray arraycomment = json.getJSONArray("comment");
					List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
					for (int j = 0; j < arraycomment.length(); j++) {
						ReplyShaishaiEntity reply = new ReplyShaishaiEntity();
						reply.setMessage(arraycomment.getJSONObject(j).optString("message"));
						reply.setUid(arraycomment.getJSONObject(j).optString("uid"));
						reply.setSid(arraycomment.getJSONObject(j).optString("sid"));
						reply.setUsername(arraycomment.getJSONObject(j).optString("username"));
						reply.setTouid(arraycomment.getJSONObject(j).optString("touid"));
						reply.setTimetext(arraycomment.getJSONObject(j).optString("timetext"));
						reply.setTousername(arraycomment.getJSONObject(j).optString("tousername"));
						reply.setDateline(arraycomment.getJSONObject(j).optString("dateline"));
						reply.setCid(arraycomment.getJSONObject(j).optString("cid"));
						reply.setToxid(arraycomment.getJSONObject(j).optString("tocid"));
						commentarray.add(reply);
					}	
					
					entity.setReplylist(commentarray);
					
					list.add(entity);
				}
				// The list is set only after every item has parsed, so a failure partway through
				// leaves no partial list on the root.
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
