/*
 * Requests a say list from the server and maps each say into an AskEntity marked with status 3. A
 * saylist that is present but empty yields a single placeholder entry. A saylist that
 * ValidateUtil.isNull rejects yields an empty result list. Both of these cases still return status
 * 0.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetshuoshuolistRequest extends BaseRequest<AskEntity> {

	public GetshuoshuolistRequest(String hotnewstring) {
		paremeters.put("getshuoshuoliststring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "getSayList";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		List<UserEntity> userslist = new ArrayList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			if (jsonObject.getInt("Status") != 0) {
				// The status code is appended to the message text, so message "fail" with Status 7
				// gives "fail7".
				root.setRespMessage(jsonObject.getString("message")
						+ jsonObject.getInt("Status"));
			} else {

				// optString turns a missing key into an empty string instead of throwing, so this
				// check can run before getJSONArray, which does throw.
				if (!ValidateUtil.isNull(jsonObject.optString("saylist"))) {
					JSONArray array = jsonObject.getJSONArray("saylist");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);

							AskEntity entity = new AskEntity();
							entity.setAid(json.optString("sayid"));
							entity.setAsk(json.optString("wid"));
							String message = json.optString("message");
							entity.setMessage(message);
							entity.setUid(json.optString("uid"));
							entity.setUsername(json.optString("username")
									.replace("&#39;", "'"));
							entity.setTimetext(json.optString("timetext"));
							entity.setStatus(3);
							// Every entity receives the same empty user list instance.
							entity.setNiurenlist(userslist);
							list.add(entity);
						}
					} else {
						// Placeholder entry when the list is empty
						AskEntity entity = new AskEntity();
						entity.setAid("0");
						entity.setType("shuoshuo");
						entity.setStatus(3);
						list.add(entity);
					}
				}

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
