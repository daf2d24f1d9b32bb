/*
 * Calls deleteSinglenews with three string fields packed as one JSON text under addreportstring.
 * results reduces the reply to its Status plus either the server's message or a fixed success
 * text. A reply that cannot be parsed, or a failure reply without message, yields status -1.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除聚合的信息
 */
public class PostDeleteSinglenewsRequest extends
        BaseRequest<BaseResultEntity<?>> {
    public PostDeleteSinglenewsRequest(String uid, String aid, String type) {
        // The aid argument travels under the JSON key id, not aid. For example, uid "1", aid "2"
        // and type "3" give {"uid":"1","id":"2","type":"3"}, with no escaping of any value.
        paremeters.put("addreportstring", "{"
                + "\"uid\":" + "\"" + uid + "\","
                + "\"id\":" + "\"" + aid + "\","
                + "\"type\":" + "\"" + type + "\""
                + "}");
    }

    @Override
    public String getFunctionName() {
        return "deleteSinglenews";
    }

    @Override
    public BaseResultEntity<BaseResultEntity<?>> results(String jsonString) {
        BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
        try {
            JSONObject jsonObject = new JSONObject(
                    jsonString);
            root.setStatus(jsonObject.getInt("Status"));
            if (jsonObject.getInt("Status") != 0) {
                // getString throws when message is absent. The catch below then turns, for
                // example, {"Status":4} into status -1.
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
