/*
 * Calls postShaishai with a uid, a username, text and raw picture members packed as JSON under
 * addanswerstring, and maps the reply to a status and a message. Escaping covers only username and
 * title. uid is inserted inside quotes as given, and pics is inserted as bare JSON.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交晒晒
 */
public class PostshaishaiRequest extends
        BaseRequest<BaseResultEntity<?>> {

    public PostshaishaiRequest(String uid, String username, String pics,
            String title) {
        // title is sent under the key message, followed directly by pics before the closing brace.
        // For example, a pics of "pic":"a.jpg" yields ...,"message":"...","pic":"a.jpg"}. An empty
        // pics leaves a trailing comma.
        paremeters.put("addanswerstring",
                "{" + "\"uid\":" + "\"" + uid + "\","
                        + "\"username\":" + "\""
                        + StringUtil.escapeJson(username)
                        + "\","
                        + "\"message\":" + "\""
                        + StringUtil.escapeJson(title)
                        + "\","
                        + pics + "}");
    }

    @Override
    public String getFunctionName() {
        return "postShaishai";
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
            // Status already copied from the reply is replaced by -1 whenever parsing fails
            // afterwards.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
