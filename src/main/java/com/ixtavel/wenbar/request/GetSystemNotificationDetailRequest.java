/*
 * Requests the detail of one system notification: the constructor hand-builds a JSON string from
 * the page range, the signed-in uid from the application singleton and the pmid, and results maps
 * the reply's single Data object onto one AskEntity. Status 0 yields a one-entry result list, any
 * other Status keeps only the server message, and a JSONException sets Status -1 with a fixed
 * message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息详情数据
 * 
 */
public class GetSystemNotificationDetailRequest extends BaseRequest<AskEntity> {

	public GetSystemNotificationDetailRequest(int startpage,int endpage,String pmid) {
		super();
		// Every value is quoted as a string; startpage 1, endpage 10, uid u7 and pmid 42 give
		// {"startpage":"1","endpage":"10","uid":"u7","pmid":"42"}.
		String string = "{\"startpage\":\"" + startpage + "\"" + "," + "\"endpage\":\""
				+ endpage + "\"" + "," + "\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\"" +  "," + "\"pmid\":\"" + pmid + "\"}";
		paremeters.put("getweilundetailstring", string);
	}

	@Override
	public String getFunctionName() {
		return "getSystemnotification";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONObject json = jsonObject.getJSONObject("Data");
				AskEntity entity = new AskEntity();
				entity.setAid(json.optString("pmid"));
				entity.setDateline(json.optString("dateline"));
				entity.setAsk(json.optString("subject"));
				String message = json.optString("message");
				entity.setMessage(message);
				entity.setTimetext(json.optString("timetext"));
				entity.setText3(json.optString("new"));
				
				list.add(entity);
				root.setRespResult(list);
			} else {
				root.setRespMessage(jsonObject.getString("message"));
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
