/*
 * Sends a private message through "sendmessage". At construction time, the sender's uid and
 * username are read from AskbarApplication's singleton rather than passed in. The caller's pics
 * text is spliced into the JSON object verbatim. The five-argument constructor adds a "did" key.
 * results reduces the reply to a status and message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageRequest extends BaseRequest<BaseResultEntity<?>> {

	public SendMessageRequest(String fuid, String fusername, String message, String pics) {
		// pics is placed after a comma and before the closing brace. It must therefore be raw text
		// forming one or more complete JSON key-value members, already escaped by the caller.
		paremeters.put("sendmessagestring", "{\"uid\":\"" + AskbarApplication.getInstance().getUid()
				+ "\",\"username\":\"" + StringUtil.escapeJson(AskbarApplication.getInstance().getUserName()) + "\",\"fuid\":\"" + fuid + "\",\"fusername\":\""
				+ StringUtil.escapeJson(fusername) + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\"," + pics + "}");
	}
	public SendMessageRequest(String fuid, String fusername, String message, String pics,String did) {
		// Same layout as the four-argument form, with "did" inserted between fuid and fusername.
		paremeters.put("sendmessagestring", "{\"uid\":\"" + AskbarApplication.getInstance().getUid()
				+ "\",\"username\":\"" + StringUtil.escapeJson(AskbarApplication.getInstance().getUserName()) + "\",\"fuid\":\"" + fuid + "\",\"did\":\""+did+"\",\"fusername\":\""
				+ StringUtil.escapeJson(fusername) + "\",\"message\":\"" + StringUtil.escapeJson(message) + "\"," + pics + "}");
	}

	@Override
	public String getFunctionName() {

		return "sendmessage";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
		// status starts at -1 and is updated once Status is read. The catch therefore reports -1
		// only when Status itself is missing or unreadable. For example, {"Status":4} with no
		// "message" ends as status 4 with "解析异常".
		int status = -1;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			status = jsonObject.getInt("Status");
			root.setStatus(status);
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				root.setRespMessage("成功");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(status);
		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {

	}
}
