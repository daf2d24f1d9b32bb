/*
 * Submits user feedback: the content is wrapped with the current uid and username from
 * AskbarApplication into one JSON parameter, and results reduces the reply to a Status and a
 * message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest<BaseResultEntity<?>> {

	public FeedbackRequest(String content, String title) {
			// Only content is escaped; uid and username are read from the application singleton
			// when the request is constructed.
			paremeters.put("feedbackstring", "{\"uid\":\""+AskbarApplication.getInstance().getUid()+"\",\"username\":\""+AskbarApplication.getInstance().getUserName()+"\",\"content\":\""+StringUtil.escapeJson(content)+"\"}");
	}
	
	@Override
	public String getFunctionName() {
	    return "feedback";
	}
	
	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String soapObject) {
		BaseResultEntity root = new BaseResultEntity();
		try {
			JSONObject jsonObject= new JSONObject(soapObject);
			root.setStatus(jsonObject.getInt("Status"));
			// A non-zero Status carries the server message; 0 gets a fixed success text.
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				root.setRespMessage("成功");
			}
		} catch (JSONException e) {
				// JSON errors force Status -1 with a fixed failure text.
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
