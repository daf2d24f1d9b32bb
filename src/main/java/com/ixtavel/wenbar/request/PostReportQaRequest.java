/*
 * Calls reportQa with five fields packed as one JSON text under addreportstring, and maps the
 * reply to a status and a message. Only username passes through StringUtil.escapeJson. The other
 * four values are inserted as given. results is the same Status check used across this package.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问吧举报
 */
public class PostReportQaRequest extends
        BaseRequest<BaseResultEntity<?>> {
    public PostReportQaRequest(String uid, String username, String aid,
            String pid, String type) {
        // Field order is uid, username, aid, pid, type. For example, uid "1", username "a", aid
        // "2", pid "3" and type "4" give
        // {"uid":"1","username":"a","aid":"2","pid":"3","type":"4"}, assuming escapeJson leaves
        // "a" unchanged.
        paremeters.put("addreportstring", "{"
                + "\"uid\":" + "\"" + uid + "\","
                + "\"username\":" + "\"" + StringUtil.escapeJson(username)
                + "\"," + "\"aid\":" + "\"" + aid + "\","
                + "\"pid\":" + "\"" + pid + "\"," + "\"type\":" + "\"" + type
                + "\"" + "}");
    }

    @Override
    public String getFunctionName() {
        return "reportQa";
    }

    @Override
    public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
        BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            root.setStatus(jsonObject.getInt("Status"));
            if (jsonObject.getInt("Status") != 0) {
                root.setRespMessage(jsonObject.getString("message"));
            } else {
                root.setRespMessage("成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            root.setRespMessage("解析异常");
            // Applies to unparsable replies and to a nonzero Status whose message key is missing.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
