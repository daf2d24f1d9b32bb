/*
 * Sends a gift-to-money request as a hand-assembled JSON string. The reply is read only for
 * Status, and the result reports either success or the server's message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GiftToMoneyRequest extends BaseRequest<BaseResultEntity<?>> {
	public GiftToMoneyRequest(String account,String password,String uid,String username,String deviceId,String products,String money) {
		// Account, password and username go through escapeJson, while deviceId, money and uid are
		// inserted as given. products is placed without quotes, so the caller must pass valid JSON
		// text for it, such as an array.
		paremeters.put(
				"gifttomoneystring",
				"{\"account\":\"" + StringUtil.escapeJson(account) + "\",\"deviceId\":\"" + deviceId
						+ "\",\"products\":" + products + ",\"password\":\""
						+ StringUtil.escapeJson(password) + "\",\"money\":\"" + money + "\",\"username\":\"" + StringUtil.escapeJson(username)
						+ "\",\"uid\":\"" + uid + "\"}");
	}
	@Override
	public String getFunctionName() {
		return "gift2money";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
		BaseResultEntity root = new BaseResultEntity<BaseResultEntity<?>>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				// A zero status gets a fixed success message.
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
