/*
 * Wraps one remote call that lists answer entries and turns its JSON reply into AskEntity objects.
 * The constructor stores the caller's argument string in the inherited parameter map, and
 * getFunctionName supplies the remote function name. results builds one wrapper AskEntity that
 * carries the server status plus either an error message or a list with one AskEntity per element
 * of the reply's Data array. JSON errors do not escape results; they become status -1 with a fixed
 * parse-error message. The transport setter has an empty body.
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

public class GetMyAnswerRequest extends BaseRequest<AskEntity> {
    public GetMyAnswerRequest(String hotnewstring) {
        // The argument is stored unchanged under this key, with no validation or encoding here.
        paremeters.put("getmyanswerstring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getMyanswer";
    }

    @Override
    public BaseResultEntity<AskEntity> results(String jsonString) {
        AskEntity mRespEntity = new AskEntity();
        List<AskEntity> mRespResult = new ArrayList<AskEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            // Status is read again instead of reusing the stored value. Only 0 leads to parsing
            // Data; any other number takes the error branch. A missing or non-numeric Status
            // throws before anything is set, which ends in status -1.
            if (json.getInt("Status") == 0) {
                JSONArray jsonall = json.getJSONArray("Data");
                for (int i = 0; i < jsonall.length(); i++) {
                    // json is reused for each element, so after this line it no longer points at
                    // the top-level object. Any top-level field must be read before the loop.
                    // optString returns an empty string for an absent key, so a missing field
                    // never fails the parse.
                    json = jsonall.getJSONObject(i);
                    AskEntity mAskEntity = new AskEntity();
                    mAskEntity.setTags(json.optString("tags"));
                    mAskEntity.setUid(json.optString("uid"));
                    mAskEntity.setEssence(json.optString("essence"));
                    mAskEntity.setPic(json.optString("pic"));
                    mAskEntity.setAid(json.optString("aid"));
                    String message = json.optString("message");
                    mAskEntity.setMessage(message);
                    // Only the &#39; entity is turned back into an apostrophe; other entities stay
                    // as sent.
                    mAskEntity.setUsername(json.optString("username").replace("&#39;", "'"));
                    mAskEntity.setTimetext(json.optString("timetext"));
                    mAskEntity.setReplynum(json.optString("replynum"));
                    mAskEntity.setDateline(json.optString("dateline"));
                    mAskEntity.setDiscussnum(json.optString("discussnum"));
                    mAskEntity.setFollownum(json.optString("follownum"));
                    mAskEntity.setHot(json.optString("hot"));
                    mAskEntity.setIsclose(json.optString("isclose"));
                    mRespResult.add(mAskEntity);
                }
                mRespEntity.setRespResult(mRespResult);
            } else {
                // Reached only for a nonzero status. If that reply has no message key, getString
                // throws, and the catch replaces the server status with -1.
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException lands here, including one thrown partway through Data. The list is
            // then never attached, so items already parsed are dropped.
            mRespEntity.setRespMessage("解析异常");
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
