/*
 * Parses the reply of the remote function getMyMessagelist into MessageAlertEntity objects. The
 * constructor stores the caller's string under getmymessagestring. results reads Status first. On
 * 0 it maps each element of the Data array to a new entity and attaches the list to a wrapper
 * entity. Otherwise it copies the server's message. Any JSONException, whether from the top level
 * or from an element, turns the wrapper into status -1 with a fixed parse-error message and no
 * list.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyMessageRequest extends BaseRequest<MessageAlertEntity> {
    public GetMyMessageRequest(String hotnewstring) {
        // The caller's string is passed through as is; this class does not build or check it.
        paremeters.put("getmymessagestring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getMyMessagelist";
    }

    @Override
    public BaseResultEntity<MessageAlertEntity> results(String jsonString) {
        MessageAlertEntity mRespEntity = new MessageAlertEntity();
        List<MessageAlertEntity> mRespResult = new ArrayList<MessageAlertEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            // Only status 0 leads to item parsing. A missing Status key throws before either
            // branch runs.
            if (json.getInt("Status") == 0) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    // From this line json refers to the current element. The else branch still
                    // sees the top-level object because it runs only when the loop does not.
                    json = jarray.getJSONObject(i);
                    MessageAlertEntity mMessageAlertEntity = new MessageAlertEntity();
                    mMessageAlertEntity.setAuthor(json.optString("author"));
                    mMessageAlertEntity.setId(json.optString("id"));
                    mMessageAlertEntity.setAuthorid(json.optString("authorid"));
                    // The reply key favater fills the author avatar, and the separate key avater
                    // below fills the entity's own avatar.
                    mMessageAlertEntity.setAuthoravater(json.optString("favater"));
                    mMessageAlertEntity.setDateline(json.optString("dateline"));
                    // The reply key new becomes isnew, and newcount further down becomes news.
                    // These are two distinct fields.
                    mMessageAlertEntity.setIsnew(json.optString("new"));
                    mMessageAlertEntity.setType(json.optString("type"));
                    // replaceAll takes a regex, but &nbsp; has no special characters, so each
                    // occurrence becomes a plain space.
                    mMessageAlertEntity.setNote(json.optString("note").replaceAll("&nbsp;", " "));
                    mMessageAlertEntity.setTimetext(json.optString("timetext"));
                    mMessageAlertEntity.setUid(json.optString("uid"));
                    mMessageAlertEntity.setUsername(json.optString("username"));
                    mMessageAlertEntity.setAvater(json.optString("avater"));
                    mMessageAlertEntity.setTid(json.optString("tid"));
                    mMessageAlertEntity.setNews(json.optString("newcount"));
                    mRespResult.add(mMessageAlertEntity);
                }
                mRespEntity.setRespResult(mRespResult);
            } else {
                // A nonzero status with no message key throws here, so the caller then sees -1
                // instead of the server's status.
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The wrapper keeps no partial list. Items built before the failure are discarded
            // together with the local list.
            mRespEntity.setRespMessage("解析异常");
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
