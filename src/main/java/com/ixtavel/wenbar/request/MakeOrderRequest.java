/*
 * Places an order using a caller-built parameter string and returns the order id from the reply's
 * Data value in a one-element AsklabelEntity list. A non-zero Status keeps the server message
 * instead, and any JSON error gives status -1.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MakeOrderRequest extends BaseRequest<AsklabelEntity> {
	public MakeOrderRequest(String hotnewstring) {
		paremeters.put("makeorderstring", hotnewstring);
	}

	@Override
	public String getFunctionName() {
		return "makeOrder";
	}

	@Override
	public BaseResultEntity<AsklabelEntity> results(String jsonString) {
		AsklabelEntity root = new AsklabelEntity();
		List<AsklabelEntity> list = new ArrayList<AsklabelEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			root.setStatus(jsonObject.getInt("Status"));

			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				AsklabelEntity entity = new AsklabelEntity();
				// The order id is carried in the tag id field
				entity.setTagid(jsonObject.optString("Data"));
				list.add(entity);
				root.setRespResult(list);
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
