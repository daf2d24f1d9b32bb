/*
 * Requests notification counts for the current user from the remote function getnotification and
 * returns them as one MessageAlertEntity. The constructor builds the JSON parameter itself from
 * the application's uid instead of taking an argument. results reads Data as a single object, not
 * an array. On status 0 the wrapper's list therefore holds exactly one entity with each count
 * copied as a string. A JSONException yields status -1 with a fixed parse-error message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//查看消息
public class GetNotificationRequest extends BaseRequest<MessageAlertEntity> {
    public GetNotificationRequest() {
        // The uid is concatenated as is between quotes, so a uid of 42 yields {"uid":"42"}. The
        // uid is read once, when the request is constructed.
        paremeters.put("notificationstring", "{\"uid\":\"" + AskbarApplication.getInstance().getUid() + "\"}");
    }

    @Override
    public String getFunctionName() {
        return "getnotification";
    }

    @Override
    public BaseResultEntity<MessageAlertEntity> results(String jsonString) {
        MessageAlertEntity mRespEntity = new MessageAlertEntity();
        List<MessageAlertEntity> mRespResult = new ArrayList<MessageAlertEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            if (json.getInt("Status") == 0) {
                // Data must be an object. If it is missing or an array, getJSONObject throws, and
                // the result becomes -1.
                JSONObject jarray = json.getJSONObject("Data");
                MessageAlertEntity mMessageAlertEntity = new MessageAlertEntity();
                // Each count is kept as the raw string from the reply. An absent count key becomes
                // an empty string, not "0", so callers that convert these values must handle an
                // empty string.
                mMessageAlertEntity.setBacktoanswer(jarray.optString("backtoanswercount"));
                mMessageAlertEntity.setPriletter(jarray.optString("prilettercount"));
                mMessageAlertEntity.setReplyquestion(jarray.optString("replyquestioncount"));
                mMessageAlertEntity.setAskfor(jarray.optString("askforcount"));
                mMessageAlertEntity.setSystemnotification(jarray.optString("systemnotificationcount"));
                mMessageAlertEntity.setReplyshaishai(jarray.optString("replyshaishaicount"));
                mMessageAlertEntity.setReplyevent(jarray.optString("replyeventcount"));
                mMessageAlertEntity.setReplynews(jarray.optString("replynewscount"));
                // The list always has one element on success, so callers read index 0.
                mRespResult.add(mMessageAlertEntity);
                mRespEntity.setRespResult(mRespResult);
            } else {
                // A nonzero status without a message key throws and is reported as -1.
                mRespEntity.setRespMessage(json.getString("message"));
            }
        } catch (JSONException e) {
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
