/*
 * Fetches the system-message list: the constructor passes the caller's string through as the only
 * parameter, and results turns each object in Data.list into one AskEntity. Status 0 sets the
 * result list, any other Status keeps only the server message, and a JSONException sets Status -1
 * with a fixed message.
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

/**
 * 消息中心（系统消息）
 */
public class GetSystemnotificationRequest extends BaseRequest<AskEntity>{
	
	
	public GetSystemnotificationRequest(String hotnewstring) {
		super();
		paremeters.put("getSystemnotificationstring", hotnewstring);
		
	}

	@Override
	public String getFunctionName() {
		return "getSystemnotification";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject  jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if(jsonObject.getInt("Status")==0){
				JSONObject json = jsonObject.getJSONObject("Data");
				// A missing list throws and ends in the catch with Status -1; an empty list gives
				// an empty result list with no placeholder.
				JSONArray piclist = json.getJSONArray("list");
				for(int i=0;i<piclist.length();i++){
					JSONObject piclistjson= piclist.getJSONObject(i);
					
					AskEntity entity = new AskEntity();
					// id becomes aid and uid becomes pid, while authorid is what fills uid.
					entity.setAid(piclistjson.optString("id"));
					entity.setPid(piclistjson.optString("uid"));
					entity.setTimetext(piclistjson.optString("timetext"));
					String message = piclistjson.optString("title");
					entity.setMessage(message);
					entity.setAsk(piclistjson.optString("note"));
					entity.setUid(piclistjson.optString("authorid"));
					// Only &#39; is turned back into an apostrophe. Other HTML entities stay as
					// they are.
					entity.setUsername(piclistjson.optString("author").replace("&#39;", "\'"));
					// Several reply fields land in unrelated slots: type in text1, newcount in
					// approvalnum, new in discussnum and tid in isaccept, so code reading the
					// entity must look for them there.
					entity.setText1(piclistjson.optString("type"));	
					entity.setApprovalnum(piclistjson.optString("newcount"));	
					entity.setDiscussnum(piclistjson.optString("new"));
					entity.setReplynum(piclistjson.optString("replynum"));
					entity.setDateline(piclistjson.optString("dateline"));
					entity.setIsaccept(piclistjson.optString("tid"));
					list.add(entity);
				}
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
