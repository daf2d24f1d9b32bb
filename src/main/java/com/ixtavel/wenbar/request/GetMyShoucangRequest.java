/*
 * Calls the remote function getCollectlist and maps each element of the reply's Data array to an
 * AskEntity. The constructor uses the same parameter key, getmyanswerstring, as the answer-list
 * request, so both take their argument under one name. results wraps the status and either the
 * server's message or the list in one entity. Any JSONException becomes status -1 with a fixed
 * parse-error message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyShoucangRequest extends BaseRequest<AskEntity> {
    public GetMyShoucangRequest(String hotnewstring) {
        // The caller's string is stored unchanged.
        paremeters.put("getmyanswerstring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getCollectlist";
    }

    @Override
    public BaseResultEntity<AskEntity> results(String jsonString) {
        AskEntity mRespEntity = new AskEntity();
        List<AskEntity> mRespResult = new ArrayList<AskEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            if (json.getInt("Status") == 0) {
                JSONArray jsonall = json.getJSONArray("Data");
                for (int i = 0; i < jsonall.length(); i++) {
                    json = jsonall.getJSONObject(i);
                    AskEntity mAskEntity = new AskEntity();
                    // Collected-item keys are carried in AskEntity fields of other names: wid goes
                    // to aid and title goes to ask.
                    mAskEntity.setAid(json.optString("wid"));
                    mAskEntity.setDateline(json.optString("dateline"));
                    mAskEntity.setAsk(json.optString("title"));
                    String message = json.optString("message");
                    mAskEntity.setMessage(message);
                    mAskEntity.setPic(json.optString("pic"));
                    mAskEntity.setUid(json.optString("uid"));
                    mAskEntity.setUsername(json.optString("username").replace("&#39;", "'"));
                    mAskEntity.setTimetext(json.optString("timetext"));
                    mAskEntity.setAvater(json.optString("avater"));
                    // The reply's type lands in text3, collectnum in follownum, displayorder in
                    // discussnum, and cover in essence. Code reading these items must use those
                    // fields.
                    mAskEntity.setText3(json.optString("type"));
                    mAskEntity.setFollownum(json.optString("collectnum"));
                    mAskEntity.setDiscussnum(json.optString("displayorder"));
                    mAskEntity.setEssence(json.optString("cover"));
                    mRespResult.add(mAskEntity);
                }
                mRespEntity.setRespResult(mRespResult);
            } else {
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            // Items parsed before the exception are dropped, because the list is attached only
            // after the loop finishes.
            e.printStackTrace();
            mRespEntity.setRespMessage("解析异常");
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
