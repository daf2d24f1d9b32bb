/*
 * Calls the remote function getNewBox. Its reply nests the items one level deeper than the other
 * list requests: Data is an object whose list array holds the entries. Each entry becomes an
 * AskEntity, with many reply keys stored in fields of other names. results returns one wrapper
 * entity with the server status and either the list or the server's message. A JSONException gives
 * status -1 with a fixed parse-error message.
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

public class GetNewBoxRequest extends BaseRequest<AskEntity> {
    public GetNewBoxRequest(String hotnewstring) {
        // The argument is stored under getnewboxstring without changes.
        paremeters.put("getnewboxstring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getNewBox";
    }

    @Override
    public BaseResultEntity<AskEntity> results(String jsonString) {
        AskEntity mRespEntity = new AskEntity();
        List<AskEntity> mRespResult = new ArrayList<AskEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            if (json.getInt("Status") == 0) {
                // Data must be an object containing a list array. If Data is an array, or list is
                // missing, this throws and the reply ends as status -1.
                JSONObject data=json.getJSONObject("Data");
                JSONArray jsonall = data.getJSONArray("list");
                for (int i = 0; i < jsonall.length(); i++) {
                    json = jsonall.getJSONObject(i);
                    AskEntity mAskEntity = new AskEntity();
                    // id goes to aid and the reply's uid goes to pid. The sender's id comes from
                    // authorid, which fills uid further down.
                    mAskEntity.setAid(json.optString("id"));
                    mAskEntity.setPid(json.optString("uid"));
                    mAskEntity.setTimetext(json.optString("timetext"));
                    // The reply's title becomes the message field, while the reply's own message
                    // key is stored in lastauthorid below.
                    String message = json.optString("title");
                    mAskEntity.setMessage(message);
                    mAskEntity.setAsk(json.optString("note"));
                    mAskEntity.setUid(json.optString("authorid"));
                    mAskEntity.setUsername(json.optString("author").replace("&#39;", "'"));
                    mAskEntity.setText1(json.optString("type"));
                    // newcount is kept in approvalnum and the flag new in discussnum. tid goes to
                    // isaccept a few lines down.
                    mAskEntity.setApprovalnum(json.optString("newcount"));
                    mAskEntity.setDiscussnum(json.optString("new"));
                    mAskEntity.setReplynum(json.optString("replynum"));
                    mAskEntity.setDateline(json.optString("dateline"));
                    mAskEntity.setIsaccept(json.optString("tid"));
                    mAskEntity.setLastauthorid(json.optString("message"));
                    // pmid is held in tags and isnew in pic. status and subject follow into text2
                    // and text3.
                    mAskEntity.setTags(json.optString("pmid"));
                    mAskEntity.setPic(json.optString("isnew"));

                    mAskEntity.setText2(json.optString("status"));
                    mAskEntity.setText3(json.optString("subject"));
                    mRespResult.add(mAskEntity);
                }
                mRespEntity.setRespResult(mRespResult);
            } else {
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mRespEntity.setRespMessage("解析异常");
            // Overwrites any Status already stored, so a broken Data object always reads as -1 to
            // the caller.
            mRespEntity.setStatus(-1);
        }
        return mRespEntity;
    }

    @Override
    public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
    }
}
