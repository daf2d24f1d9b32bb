/*
 * Calls the remote function getmyquestion and maps each element of the reply's Data array to an
 * AskEntity. Each item is stamped with status 3. The constructor stores the caller's string under
 * getmyquestionstring. results builds a wrapper entity with the server status and either the list
 * or the server's message. A JSONException becomes status -1 with a fixed parse-error message.
 * Apart from three differences, the field mapping matches the answer-list request: the source of
 * ask, the source of iscare, and the item status.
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

public class GetSettingaskRequest extends BaseRequest<AskEntity> {
    public GetSettingaskRequest(String hotnewstring) {
        // The caller's string is put into the parameter map unchanged.
        paremeters.put("getmyquestionstring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        // Lower-case getmyquestion, distinct from the getMyquestion name used by the other
        // question-list request.
        return "getmyquestion";
    }

    @Override
    public BaseResultEntity<AskEntity> results(String jsonString) {
        AskEntity mRespEntity = new AskEntity();
        List<AskEntity> mRespResult = new ArrayList<AskEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            if (json.getInt("Status") == 0) {
                JSONArray jarray = json.getJSONArray("Data");
                for (int i = 0; i < jarray.length(); i++) {
                    json = jarray.getJSONObject(i);
                    AskEntity mAskEntity = new AskEntity();
                    mAskEntity.setDateline(json.optString("dateline"));
                    mAskEntity.setAid(json.optString("aid"));
                    // The reply key attachment fills ask, so for these items ask holds attachment
                    // data, not question text.
                    mAskEntity.setAsk(json.optString("attachment"));
                    mAskEntity.setApprovalnum(json.optString("approvalnum"));
                    mAskEntity.setDateline(json.optString("dateline"));
                    mAskEntity.setDiscussnum(json.optString("discussnum"));
                    String message = json.optString("message");
                    mAskEntity.setMessage(message);
                    // Each optString lookup tolerates an absent key and yields an empty string
                    // instead of throwing.
                    mAskEntity.setReplynum(json.optString("replynum"));
                    mAskEntity.setEssence(json.optString("essence"));
                    mAskEntity.setFollownum(json.optString("follownum"));
                    mAskEntity.setUid(json.optString("uid"));
                    mAskEntity.setHot(json.optString("hot"));
                    // Only the &#39; entity is turned back into an apostrophe.
                    mAskEntity.setUsername(json.optString("username").replace("&#39;", "'"));
                    mAskEntity.setIntergral(json.optString("intergral"));
                    mAskEntity.setTimetext(json.optString("timetext"));
                    mAskEntity.setIsaccept(json.optString("isaccept"));
                    mAskEntity.setIsclose(json.optString("isclose"));
                    mAskEntity.setPid(json.optString("pid"));
                    mAskEntity.setTags(json.optString("tags"));
                    mAskEntity.setAvater(json.optString("avater"));
                    // isfollow goes to iscare, so iscare holds follow state for question items.
                    mAskEntity.setIscare(json.optString("isfollow"));
                    // Item status 3 marks question entries, against 2 for answer entries. The
                    // wrapper's status still comes from the reply.
                    mAskEntity.setStatus(3);
                    mRespResult.add(mAskEntity);
                }
                mRespEntity.setRespResult(mRespResult);
            } else {
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mRespEntity.setRespMessage("解析异常");
            // Any partly built list is discarded, and the server status is replaced by -1.
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
