/*
 * Logs in through a third-party account by sending openid, nickname, device id and type, then maps
 * the reply into one UserEntity with its profile and interest tags. On a non-zero status, the
 * numeric code is translated into a fixed local message instead of using the server's text. On
 * success, Data.userinfo supplies the profile. Data itself supplies the room-creator flag and the
 * tagarr list, which becomes AsklabelEntity objects.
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

@SuppressWarnings("deprecation")
public class OtherLoginRequest extends BaseRequest<UserEntity> {

	public OtherLoginRequest(String openid, String username, String email,String deviceid,String type) {
		// Only the nickname is escaped; openid, deviceid and type are inserted as given.
		paremeters
				.put("otherloginstring",
						"{\"openid\":\""
								+ openid
								+ "\",\"nickname\":\""+ StringUtil.escapeJson(username)+ "\",\"deviceid\":\"" + deviceid+ "\",\"type\":\"" + type + "\"}");
	}

	@Override
	public String getFunctionName() {
		return "otherlogin";
	}

	@Override
	public BaseResultEntity<UserEntity> results(String jsonString) {
		UserEntity root = new UserEntity();
		List<UserEntity> list = new ArrayList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			if (jsonObject.getInt("Status") != 0) {
				String ls_returnerr = "";
				// Codes 100011 through 100017 each map to one message. Any other non-zero code
				// leaves the message empty, so Status 5 yields status 5 with "".
				switch (jsonObject.getInt("Status")) {
				case 100011:
					ls_returnerr = "用户名不合法";
					break;
				case 100012:
					ls_returnerr = "包含敏感词";
					break;
				case 100013:
					ls_returnerr = "用户名已经存在";
					break;
				case 100014:
					ls_returnerr = "邮箱格式不正确";
					break;
				case 100015:
					ls_returnerr = "邮箱不正确";
					break;
				case 100016:
					ls_returnerr = "邮箱已经被注册";
					break;
				case 100017:
					ls_returnerr = "注册错误";
					break;
				}
				root.setRespMessage(ls_returnerr);
			} else {
				JSONObject jsonroot = jsonObject.getJSONObject("Data");
				JSONObject json = jsonroot.getJSONObject("userinfo");
				UserEntity entity = new UserEntity();

				String s = "&#39;";
				entity.setUsername(json.optString("username")
						.replace(s, "'"));
				entity.setUid(json.optString("uid"));
				entity.setBirthday(json.optString("birthday"));// 日期
				entity.setBirthmonth(json.optString("birthmonth"));// 月
				entity.setBirthyear(json.optString("birthyear"));// 年

				entity.setEmail(json.optString("email"));
				entity.setQq(json.optString("qq"));
				entity.setResidecity(json.optString("residecity"));
				entity.setResideprovince(json.optString("resideprovince"));
				entity.setSex(json.optString("sex"));
				entity.setAvater(json.optString("avater"));
				entity.setHaoyou_num(json.optString("friendnum"));
				entity.setHuati_num(json.optString("threadnum"));
				entity.setAge(json.optString("age"));
				// Double quotes become single quotes, so ["7"] is stored as ['7'].
				entity.setFriends((json.optString("friends"))
						.replaceAll("\"", "'"));

				// This flag is read from Data rather than from userinfo.
				entity.setIsroomcreater(jsonroot.optString("isCreateor"));

				// tagarr is required: a reply without it throws here, and the catch turns the
				// whole login into status -1 with no user returned.
				JSONArray jsontags = jsonroot.getJSONArray("tagarr");
				List<AsklabelEntity> tags = new ArrayList<AsklabelEntity>();
				// An empty tagarr gives an empty tag list, not null.
				for (int i = 0; i < jsontags.length(); i++) {
					JSONObject jsontag = jsontags.getJSONObject(i);
					AsklabelEntity tag = new AsklabelEntity();
					tag.setTagid(jsontag.optString("tagid"));
					tag.setTagname(jsontag.optString("tagname"));
					tags.add(tag);
				}
				entity.setAsktags(tags);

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
