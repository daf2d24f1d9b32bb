/*
 * Calls postSay with a uid, a wid, a message and a username packed as JSON under
 * postshuoshuotring, with type always set to "Android". Unlike the delete requests, results
 * rebuilds the posted item from the reply's Data object. It returns that item as a one-element
 * list inside an AskEntity, which the declared return type requires to be a BaseResultEntity of
 * AskEntity.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合中说说
 */
public class PostshuoshuoRequest extends BaseRequest<AskEntity> {

    public PostshuoshuoRequest(String uid, String username, String wid,
            String message) {
        // Only message and username go through StringUtil.escapeJson. uid and wid are quoted as
        // given. For example, uid "1" and wid "2" produce
        // {"uid":"1","wid":"2","type":"Android","message":"...","username":"..."}.
        paremeters.put("postshuoshuotring", "{" + "\"uid\":" + "\"" + uid
                + "\"," + "\"wid\":" + "\"" + wid + "\"," + "\"type\":"
                + "\"Android\"," + "\"message\":" + "\""
                + StringUtil.escapeJson(message) + "\"," + "\"username\":"
                + "\"" + StringUtil.escapeJson(username) + "\"" + "}");
    }

    @Override
    public String getFunctionName() {
        return "postSay";
    }

    @Override
    public BaseResultEntity<AskEntity> results(String jsonString) {
        AskEntity root = new AskEntity();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            root.setStatus(jsonObject.getInt("Status"));
            // On failure only the status and server message are set and respResult stays
            // untouched. On success no respMessage is set, unlike the other requests in this
            // package.
            if (jsonObject.getInt("Status") != 0) {
                root.setRespMessage(jsonObject.getString("message"));
            } else {
                // getJSONObject throws when Data is absent or not an object, which sends a Status
                // 0 reply into the catch with status -1.
                JSONObject json = jsonObject.getJSONObject("Data");
                AskEntity entity = new AskEntity();
                // optString returns an empty string for any missing key, so a sparse Data still
                // yields an entity. sayid fills aid and wid fills the ask field.
                entity.setAid(json.optString("sayid"));
                entity.setAsk(json.optString("wid"));
                String message = json.optString("message");// 评论
                entity.setMessage(message);
                entity.setUid(json.optString("uid"));
                // Turns the HTML entity &#39; back into an apostrophe, so a username "O&#39;Neil"
                // is shown as "O'Neil".
                entity.setUsername(json.optString("username").replace("&#39;",
                        "'"));
                entity.setTimetext(json.optString("timetext"));
                // This status 3 is stored on the single list entry, not on root, whose status
                // stays the reply's 0.
                entity.setStatus(3);
                List<AskEntity> commentarray = new ArrayList<AskEntity>();
                commentarray.add(entity);
                root.setRespResult(commentarray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            root.setRespMessage("解析异常");
            // A failure here can occur after root's status was already copied; -1 then overwrites
            // it.
            root.setStatus(-1);
        }
        return root;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
