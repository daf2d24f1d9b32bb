/*
 * Builds the store-list call: the constructor stores the caller's string as the only parameter,
 * getFunctionName gives the remote function name, and results turns the JSON reply into a result
 * entity. The reply's Status is copied onto the root; Status 0 fills the result list from
 * Data.proplist, any other Status keeps only the server message, and a JSONException sets Status
 * -1 with a fixed message.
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
 * 获取商城列表数据
 */
public class GetShangchengListRequest extends BaseRequest<AsklabelEntity>{
	
	public GetShangchengListRequest(String hotnewstring) {
		super();
		paremeters.put("getshangchengstring", hotnewstring);
		
	}

	@Override
	public String getFunctionName() {
		return "getStorelist";
	}

	@Override
	public BaseResultEntity<AsklabelEntity> results(String jsonString) {
		AsklabelEntity root = new AsklabelEntity();
		List<AsklabelEntity> list = new ArrayList<AsklabelEntity>();
		try {
			JSONObject  jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if(jsonObject.getInt("Status")==0)
			{
				JSONObject jsonroot=jsonObject.getJSONObject("Data");
				JSONArray array=jsonroot.getJSONArray("proplist");
				if(array.length()>0)
				{
					// Missing keys in an item become empty strings through optString instead of
					// throwing.
					for(int i=0;i<array.length();i++){
						JSONObject json = array.getJSONObject(i);
						AsklabelEntity entity = new AsklabelEntity();
						entity.setTagid(json.optString("proId"));
						entity.setTagname(json.optString("proName"));
						entity.setDescription(json.optString("decript"));
						entity.setDateline(json.optString("mycount"));
						entity.setFollownum(json.optString("salePrice"));
						entity.setDisplayorder(json.optString("salePrice"));
						entity.setIsfollow(json.optString("saleCount"));
						
						entity.setPic(json.optString("pic"));
						

						list.add(entity);
					}
				}else
				{
					// placeholder entry so the coin count below always has a holder
					AsklabelEntity entity = new AsklabelEntity();
					entity.setTagid("0");
					list.add(entity);
				}
				
				// mycoin belongs to Data, not to an item, so it is stored on the first entry; with
				// three products it rides on product 0 and the other two keep their default.
				list.get(0).setQuestionnum(jsonroot.optString("mycoin"));
				root.setRespResult(list);
			}else
			{
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
		
	}

}
