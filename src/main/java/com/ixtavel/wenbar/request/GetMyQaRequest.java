/*
 * Calls the remote function getMyquestion and maps each element of the reply's Data array to an
 * AskEntity. Each entity also gets a comma-joined string of the users named in that element's
 * askfor array. The constructor stores the caller's string under getmyqastring. results returns
 * one wrapper entity with the server status and either the server's message or the built list. Any
 * JSONException makes it status -1 with a fixed parse-error message.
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

public class GetMyQaRequest extends BaseRequest<AskEntity> {
    public GetMyQaRequest(String hotnewstring) {
        // The argument goes into the inherited parameter map unchanged.
        paremeters.put("getmyqastring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getMyquestion";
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
                    mAskEntity.setTags(json.optString("tags"));
                    mAskEntity.setUid(json.optString("uid"));
                    mAskEntity.setEssence(json.optString("essence"));
                    mAskEntity.setPic(json.optString("pic"));
                    mAskEntity.setAid(json.optString("aid"));
                    String message = json.optString("message");
                    mAskEntity.setMessage(message);
                    // Unlike the optString fields, askfor is required. An element without an
                    // askfor array, or with a non-array value, throws and fails the whole reply
                    // with status -1.
                    JSONArray jsonaskfor=json.getJSONArray("askfor");
                    String askfor="";
                    for (int j=0;j<jsonaskfor.length();j++){
                        JSONObject json1=jsonaskfor.getJSONObject(j);
                        // The last entry gets no trailing comma. For tousername values a, b and c
                        // the result is "a,b,c". With one entry it is just that name. With an
                        // empty array askfor stays an empty string. An entry missing tousername
                        // adds an empty name, for example "a,,c".
                        if (j==jsonaskfor.length()-1)
                            askfor=askfor+json1.optString("tousername");
                        else
                            askfor=askfor+json1.optString("tousername")+",";
                    }
                    // The joined names are kept in the replyid field, not in a field of their own.
                    mAskEntity.setReplyid(askfor);
                    // Only the &#39; entity is turned back into an apostrophe.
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
                // Runs only for a nonzero status; a missing message key here throws and ends in
                // -1.
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the wrapper keeps the Status it may already have read only until this
            // line overwrites it with -1.
            mRespEntity.setRespMessage("解析异常");
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
