/*
 * Requests a password reset for an email address: the escaped email is sent as a one-field JSON
 * parameter, and results keeps only a Status and a message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordRequest extends BaseRequest<BaseResultEntity<?>> {

	public FindPasswordRequest(String email) {
			paremeters.put("findpassstring", "{\"email\":\""+StringUtil.escapeJson(email)+"\"}");
	}
	
	@Override
	public String getFunctionName() {
	    return "findpassword";
	}
	
	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String soapObject) {
		BaseResultEntity root = new BaseResultEntity();
		try {
			JSONObject jsonObject= new JSONObject(soapObject);
			root.setStatus(jsonObject.getInt("Status"));
			// A non-zero Status copies the server message; 0 sets a fixed success text.
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				root.setRespMessage("成功");
			}
		} catch (JSONException e) {
				// Parse failures report Status -1 and a fixed failure text.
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
