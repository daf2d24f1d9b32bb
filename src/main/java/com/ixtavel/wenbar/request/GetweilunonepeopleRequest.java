/*
 * Fetches one person's weilun entries through getOneWeilunlist and maps each Data item into an
 * AskEntity the same way the general list does. The caller-built parameter string is sent as
 * given. The reply's Status decides whether Data is read or the server message is kept.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetweilunonepeopleRequest extends BaseRequest<AskEntity> {

	public GetweilunonepeopleRequest(String hotnewstring) {
		paremeters.put("gethotqastring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getOneWeilunlist";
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

				JSONArray array = jsonObject.getJSONArray("Data");

				AskEntity entity;
				// This HTML apostrophe entity is turned back into a plain apostrophe in usernames,
				// so "a&#39;b" becomes "a'b".
				String s = "&#39;";
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);

					entity = new AskEntity();

					entity.setAid(json.optString("wid"));
					entity.setDateline(json.optString("dateline"));
					entity.setAsk(json.optString("title"));
					String message = json.optString("message");
					entity.setMessage(message);
					entity.setPic(json.optString("pic"));

					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username")
							.replace(s, "'"));
					entity.setTimetext(json.optString("timetext"));
					entity.setAvater(json.optString("avater"));

					// Fields are reused here: type goes to text3, collectnum to follownum, viewnum
					// to replynum, displayorder to discussnum and cover to essence. Missing keys
					// give empty strings.
					entity.setText3(json.optString("type"));
					entity.setFollownum(json.optString("collectnum"));
					entity.setReplynum(json.optString("viewnum"));
					entity.setDiscussnum(json.optString("displayorder"));
					entity.setEssence(json.optString("cover"));
					list.add(entity);
				}
				// This line is reached only when the loop finishes, so a JSON error in any item
				// leaves the result list unset.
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
