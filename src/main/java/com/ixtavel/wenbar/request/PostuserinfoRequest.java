/*
 * Calls updateuserprofile with a user's city, sex and age packed as JSON under updateuserstring,
 * and maps the reply to a status and a message. results copies Status, then uses the server's
 * message when it is nonzero and a fixed success text when it is zero.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户的个人信息
 */
public class PostuserinfoRequest extends
        BaseRequest<BaseResultEntity<?>> {
    public PostuserinfoRequest(String uid, String city, String age, String sex) {
        // The JSON order differs from the parameter order: arguments ("1","Paris","30","m") give
        // {"uid":"1","city":"Paris","sex":"m","age":"30"}. age is sent as a quoted string, and no
        // value is escaped.
        paremeters.put("updateuserstring", "{"
                + "\"uid\":" + "\"" + uid + "\","
                + "\"city\":" + "\"" + city + "\","
                + "\"sex\":" + "\"" + sex + "\","
                + "\"age\":" + "\"" + age + "\""
                + "}");
    }

    @Override
    public String getFunctionName() {
        return "updateuserprofile";
    }

    @Override
    public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
        BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
        try {
            JSONObject jsonObject = new JSONObject(
                    jsonString);
            root.setStatus(jsonObject.getInt("Status"));
            if (jsonObject.getInt("Status") != 0) {
                root.setRespMessage(jsonObject.getString("message"));
            } else {
                root.setRespMessage("成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            root.setRespMessage("解析异常");
            // Reached for unparsable text or a nonzero Status missing message; the -1 replaces any
            // copied status.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
