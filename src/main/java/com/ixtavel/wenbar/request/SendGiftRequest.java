/*
 * Sends a "sendGift" call. Its "sendgiftstring" JSON holds fuid, deviceId, productId,
 * productCount, pid and uid, each inserted as given between quotes. results reduces the reply to a
 * status and message.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftRequest extends BaseRequest<BaseResultEntity<?>> {

	public SendGiftRequest(String fuid,String uid, String deviceId, String productId, String productCount,String pid) {
		// productCount is sent as a JSON string, not a number. For example, "3" becomes
		// "productCount":"3".
		paremeters.put("sendgiftstring", "{\"fuid\":\"" + fuid + "\",\"deviceId\":\"" + deviceId + "\",\"productId\":\""
				+ productId + "\",\"productCount\":\"" + productCount + "\",\"pid\":\"" + pid + "\",\"uid\":\"" + uid + "\"}");
	}

	@Override
	public String getFunctionName() {

		return "sendGift";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			// Status 0 yields "成功". Any other value needs a "message" key, or the catch sets -1.
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				root.setRespMessage("成功");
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
