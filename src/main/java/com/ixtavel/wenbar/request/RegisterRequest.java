/*
 * Registers an account. The constructor packs name, password, email, location, device id and type
 * into a JSON string under "loginstring". results parses the reply into a UserEntity root. On
 * Status 0, the root's list receives exactly one UserEntity built from Data.userinfo, plus
 * isCreateor and tagarr read directly from Data. On any other status the root carries only the
 * server message. A missing Data, userinfo, tagarr or error message makes the whole parse fall
 * back to status -1.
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

public class RegisterRequest extends BaseRequest<UserEntity> {

	public RegisterRequest(String name, String pass, String email, String province, String city, String deviceid,
			String type) {
		this.paremeters.put("loginstring", "{\"name\":\"" + StringUtil.escapeJson(name) + "\",\"password\":\"" + StringUtil.escapeJson(pass)
				+ "\",\"email\":\"" + StringUtil.escapeJson(email) + "\",\"province\":\"" + StringUtil.escapeJson(province) + "\",\"city\":\"" + StringUtil.escapeJson(city) + "\",\"deviceid\":\"" + deviceid
				+ "\",\"type\":\"" + type + "\"}");
	}

	@Override
	public String getFunctionName() {

		return "register";
	}

	@Override
	public BaseResultEntity<UserEntity> results(String jsonString) {
		// root only carries status, message and the result list. The parsed user is a separate
		// entity placed inside that list.
		UserEntity root = new UserEntity();
		List<UserEntity> list = new ArrayList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// Data and userinfo are read with getJSONObject, so either one being absent throws
				// into the catch. The fields below use optString and become "" when missing.
				JSONObject jsonroot = jsonObject.getJSONObject("Data");
				JSONObject json = jsonroot.getJSONObject("userinfo");
				UserEntity entity = new UserEntity();
				// Turns the HTML entity &#39; back into an apostrophe.
				entity.setUsername(json.optString("username").replace("&#39;","'"));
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
				// Every double quote in friends is replaced by a single quote. For example, the
				// text ["12","34"] is stored as ['12','34'].
				entity.setFriends(json.optString("friends").replaceAll("\"","'"));
				// isCreateor is taken from Data itself, not from userinfo.
				entity.setIsroomcreater(jsonroot.optString("isCreateor"));
				// tagarr is required, but an empty array simply yields an empty tag list. Each
				// element must be an object, or getJSONObject throws.
				JSONArray jsontags = jsonroot.getJSONArray("tagarr");
				List<AsklabelEntity> tags = new ArrayList<AsklabelEntity>();
				for (int i = 0; i < jsontags.length(); i++) {
					JSONObject jsontag = jsontags.getJSONObject(i);
					AsklabelEntity tag = new AsklabelEntity();
					tag.setTagid(jsontag.optString("tagid"));
					tag.setTagname(jsontag.optString("tagname"));
					tags.add(tag);
				}
				entity.setAsktags(tags);
				list.add(entity);
				// The list always holds exactly the one entity built above.
				root.setRespResult(list);

			} else {
				// On a nonzero Status the result list is never set; only the message is filled.
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 sends the error text to onError, whatever was read before the failure.
			root.setStatus(-1);
			root.setRespMessage("解析异常");

		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {

	}

}
