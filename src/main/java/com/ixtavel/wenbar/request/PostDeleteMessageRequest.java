/*
 * Sends a uid and an author id to the function deletepriletterfromone and reduces the reply to a
 * status and a message. The constructor stores one JSON text under the key addreportstring in the
 * inherited paremeters. results then parses the reply's Status: it copies the server's message
 * when Status is nonzero and sets a fixed success text when it is zero.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量删除信息
 */
public class PostDeleteMessageRequest extends
        BaseRequest<BaseResultEntity<?>> {
    public PostDeleteMessageRequest(String uid, String aid) {
        // Both values are wrapped in quotes as given, without escaping. For example, uid "12" and
        // aid "34" produce {"uid":"12","authorid":"34"}, and a null argument is sent as the quoted
        // text "null".
        paremeters.put("addreportstring", "{"
                + "\"uid\":" + "\"" + uid + "\","
                + "\"authorid\":" + "\"" + aid + "\""
                + "}");
    }

    @Override
    public String getFunctionName() {
        return "deletepriletterfromone";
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
            // Reached for unparsable text, a missing or non-numeric Status, or a nonzero Status
            // that has no message. In the last case -1 replaces the status already copied.
            root.setRespMessage("解析异常");
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
