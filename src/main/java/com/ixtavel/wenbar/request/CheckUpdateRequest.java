/*
 * Asks the server whether a newer client is available. The constructor sends the escaped version
 * plus a fixed android client tag, and results maps each entry of the Data array to a
 * VersionEntity carrying the update flag, message, URL and version.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.VersionEntity;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateRequest extends BaseRequest<VersionEntity> {

	public CheckUpdateRequest(String version) {
		paremeters.put("version", StringUtil.escapeJson(version));
		paremeters.put("client", "android");
	}

	@Override
	public String getFunctionName() {
		return "checkupdate";
	}

	@Override
	public BaseResultEntity<VersionEntity> results(String soapObject) {
		VersionEntity root = new VersionEntity();
		List<VersionEntity> list = new ArrayList<VersionEntity>();
		try {
			JSONObject jsonObject = new JSONObject(soapObject);
			// A Status of 0 means success; any other value keeps the server message instead of a
			// list.
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// Every array element becomes one entity, so an empty Data array yields Status 0
				// with an empty list.
				JSONArray array = jsonObject.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					VersionEntity entity = new VersionEntity();
					entity.setClient(json.optString("client"));
					entity.setIsneedupdate(json.optString("isneedupdate"));
					entity.setUpdatemessage(json.optString("updatemessage"));
					entity.setUpdateurl(json.optString("updateurl"));
					entity.setVersion(json.optString("version"));
					list.add(entity);
				}
				root.setRespResult(list);
			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			// On a JSON error Status becomes -1 and the message is a fixed parse-failure text,
			// replacing any value set earlier.
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {}

}
