/*
 * Calls addQuestion with a question's text and metadata packed as JSON under addanswerstring, and
 * maps the reply to a status and a message. Only username and title go through
 * StringUtil.escapeJson. The pics argument is spliced in as raw JSON members rather than as a
 * quoted value.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在问吧区进行提问提交问题
 */

public class PostaskRequest extends BaseRequest<BaseResultEntity<?>> {

    // 提问的Id，提问者用户名，提问内容，提问标签,指定专家,问吧的Id
    public PostaskRequest(String uid, String username, String pics,
            String title, String tags, String expertslist, String wid) {
        // pics must be complete JSON members without surrounding commas, such as "pics":[]. An
        // empty pics leaves ",," between expertslist and title, so the server receives text that
        // is not valid JSON.
        paremeters.put("addanswerstring", "{" + "\"uid\":" + "\"" + uid + "\","
                + "\"username\":" + "\"" + StringUtil.escapeJson(username)
                + "\"," + "\"tags\":" + "\"" + tags + "\"," + "\"wid\":"
                + "\"" + wid + "\"," + "\"expertslist\":" + "\"" + expertslist
                + "\"," + pics + "," + "\"title\":" + "\""
                + StringUtil.escapeJson(title) + "\"" + "}");
    }

    @Override
    public String getFunctionName() {
        return "addQuestion";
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
            // Reached on any JSONException, including a nonzero Status that carries no message.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
