/*
 * Calls answerQuestion with a reply's text and context packed as JSON under addanswerstring, and
 * maps the server's reply to a status and a message. username and content go through
 * StringUtil.escapeJson. uid, aid and pid are quoted unescaped, and pics is inserted raw.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论数据的提交
 */
public class PostaskanswerRequest extends BaseRequest<BaseResultEntity<?>> {
    public PostaskanswerRequest(String uid, String username, String pics,
            String content, String aid, String pid) {
        // The content argument is sent under the JSON key message. pics sits between pid and
        // message and must be one or more whole "key":value members. For example, a pics of
        // "p":"x" yields ...,"pid":"5","p":"x","message":"..."}.
        paremeters.put("addanswerstring", "{" + "\"uid\":" + "\"" + uid + "\","
                + "\"username\":" + "\"" + StringUtil.escapeJson(username)
                + "\"," + "\"aid\":" + "\"" + aid + "\"," + "\"pid\":" + "\""
                + pid + "\"," + pics + "," + "\"message\":" + "\""
                + StringUtil.escapeJson(content) + "\"" + "}");
    }

    @Override
    public String getFunctionName() {
        return "answerQuestion";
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
            // A status copied from the reply is replaced by -1 when the later message lookup
            // throws.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
