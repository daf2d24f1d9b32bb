/*
 * Calls the remote function getMyProductlist and parses its reply into AsklabelEntity objects,
 * reusing that entity's tag-style setters to carry product fields. The constructor puts the
 * caller's string under the key getdaojustring. results returns one wrapper entity holding the
 * server status and either the server's message or the item list. Any JSONException becomes status
 * -1 with a fixed parse-error message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的道具
 *
 */
public class GetMyDaojuListRequest extends BaseRequest<AsklabelEntity> {
    public GetMyDaojuListRequest(String hotnewstring) {
        paremeters.put("getdaojustring", hotnewstring);
    }

    @Override
    public String getFunctionName() {
        return "getMyProductlist";
    }

    @Override
    public BaseResultEntity<AsklabelEntity> results(String jsonString) {
        AsklabelEntity mRespEntity = new AsklabelEntity();
        List<AsklabelEntity> mRespResult = new ArrayList<AsklabelEntity>();
        try {
            JSONObject json = new JSONObject(jsonString);
            mRespEntity.setStatus(json.getInt("Status"));
            if (json.getInt("Status") == 0) {

                JSONArray jarray = json.getJSONArray("Data");
                // ispay must be read here, before the loop reassigns json to each array element. A
                // missing ispay throws and fails the whole parse even when Data is present.
                String ispay = json.getString("ispay");
                // If Data is an empty array the loop is skipped, and an empty list is still
                // attached below.
                if (jarray.length() > 0) {
                    for (int i = 0; i < jarray.length(); i++) {
                        json = jarray.getJSONObject(i);
                        AsklabelEntity mAsklabelEntity = new AsklabelEntity();
                        mAsklabelEntity.setTagid(json.optString("id"));
                        mAsklabelEntity.setTagname(json.optString("proName"));
                        // Product fields travel in setters with other names: proId goes to
                        // description, salePrice fills both follownum and displayorder, and count
                        // goes to isfollow.
                        mAsklabelEntity.setDescription(json.optString("proId"));
                        mAsklabelEntity.setDateline(json.optString("dateline"));
                        mAsklabelEntity.setFollownum(json.optString("salePrice"));
                        mAsklabelEntity.setDisplayorder(json.optString("salePrice"));
                        mAsklabelEntity.setIsfollow(json.optString("count"));
                        mAsklabelEntity.setPic(json.optString("pic"));
                        // Every item receives the same top-level ispay value. For example, three
                        // products all carry one shared ispay string.
                        mAsklabelEntity.setQuestionnum(ispay);
                        mRespResult.add(mAsklabelEntity);
                    }
                }

                mRespEntity.setRespResult(mRespResult);
            } else {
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
