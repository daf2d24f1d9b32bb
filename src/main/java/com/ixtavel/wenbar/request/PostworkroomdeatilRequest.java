/*
 * Sends an "updateWorkroom" call for the workroom identified by wid. It carries description, pic,
 * guandian and feifu as one JSON string under "addanswerstring". results yields only a status and
 * a message.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class PostworkroomdeatilRequest extends BaseRequest<BaseResultEntity<?>>
{

	public PostworkroomdeatilRequest(String uid, String wid, String description, String pic, String guandian, String feifu)
	{
		// uid and wid identify the caller and the target workroom. description, guandian and feifu
		// are escaped text, while pic is inserted as given.
		paremeters.put("addanswerstring", "{\"uid\":\"" + uid + "\",\"wid\":\"" + wid + "\",\"description\":\"" + StringUtil.escapeJson(description) + "\",\"pic\":\"" + pic + "\",\"guandian\":\"" + StringUtil.escapeJson(guandian) + "\",\"feifu\":\"" + StringUtil.escapeJson(feifu) + "\"}");
	}

	@Override
	public String getFunctionName()
	{

		return "updateWorkroom";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString)
	{
		BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			// Examples: {"Status":2,"message":"x"} gives status 2 and message "x". {"Status":0}
			// gives status 0 and "成功". Unparsable text gives -1 with "解析异常".
			if (jsonObject.getInt("Status") != 0)
			{
				root.setRespMessage(jsonObject.getString("message"));
			}
			else
			{
				root.setRespMessage("成功");
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE)
	{

	}
}
