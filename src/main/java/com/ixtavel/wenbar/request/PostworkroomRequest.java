/*
 * Sends a "createWorkroom" call. The constructor packs nine form values into one JSON string under
 * "addanswerstring". results reduces the server reply to a status code plus message, using the
 * fixed text "成功" on Status 0.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.util.StringUtil;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import org.json.JSONException;
import org.json.JSONObject;

public class PostworkroomRequest extends BaseRequest<BaseResultEntity<?>>
{

	public PostworkroomRequest(String uid, String username, String name, String qqh, String dianhua, String roomname, String reason, String jieshao, String pic)
	{
		// Several parameters map to differently named JSON keys: roomname→wname,
		// jieshao→description, name→realname, qqh→qqnum and dianhua→phonenum. This string is the
		// only place that mapping is kept.
		paremeters.put("addanswerstring", "{\"uid\":\"" + uid + "\",\"username\":\"" + StringUtil.escapeJson(username) + "\",\"wname\":\"" + StringUtil.escapeJson(roomname) + "\",\"description\":\"" + StringUtil.escapeJson(jieshao) + "\",\"realname\":\"" + StringUtil.escapeJson(name) + "\",\"qqnum\":\"" + StringUtil.escapeJson(qqh) + "\",\"phonenum\":\"" + StringUtil.escapeJson(dianhua) + "\",\"pic\":\"" + pic + "\",\"reason\":\"" + StringUtil.escapeJson(reason) + "\"}");
	}

	@Override
	public String getFunctionName()
	{

		return "createWorkroom";
	}

	@Override
	public BaseResultEntity<BaseResultEntity<?>> results(String jsonString)
	{
		BaseResultEntity<BaseResultEntity<?>> root = new BaseResultEntity<BaseResultEntity<?>>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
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
			// The catch forces status -1 after writing the message, overriding any Status already
			// read. For example, {"Status":5} with no "message" first sets 5, then getString
			// throws, and the result ends as -1 with "解析异常".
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
