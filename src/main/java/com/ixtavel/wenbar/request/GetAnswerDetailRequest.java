/*
 * Fetches the discussion under one answer and flattens it into MessageEntity rows. The constructor
 * sends aid, nid, pid and uid as one JSON parameter. results walks the Data array and emits for
 * each item a text row, one row per picture, or both, so the list can be longer than the array.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.MessageEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnswerDetailRequest extends BaseRequest<MessageEntity> {
	public GetAnswerDetailRequest(String aid ,String nid,String pid,String uid) {
		paremeters.put("getanswerdetailstring", "{\"aid\":\""+aid+"\",\"nid\":\""+nid+"\",\"uid\":\""+uid+"\",\"pid\":\""+pid+"\"}");
	}
	@Override
	public String getFunctionName() {
	    return "getAnswerdisucss";
	}
	@Override
	public BaseResultEntity<MessageEntity> results(String soapObject) {
		MessageEntity root = new MessageEntity();
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		JSONArray jsonarray;
		try {
			JSONObject jsonObject = new JSONObject(soapObject);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				jsonarray = jsonObject.getJSONArray("Data");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject json = jsonarray.getJSONObject(i);
					MessageEntity entity = new MessageEntity();
					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username").replace("&#39;","\'"));
					entity.setDateline2(json.optString("date"));
					entity.setAvater(json.optString("avater"));
					entity.setSubject(json.optString("type"));
					// Both values pass through AskbarApplication.strnull, after which the string
					// "0" is treated as no message or no picture.
					String messs = AskbarApplication.getInstance().strnull(json.optString("message"));
					String mpic = AskbarApplication.getInstance().strnull(json.optString("pic"));
					// With pictures, a text row comes first only if the message is not "0",
					// followed by one row per picture; e.g. message hi with pic ["a.jpg","b.jpg"]
					// gives three rows.
					if(!"0".equals(mpic)){
						if(!"0".equals(messs)){
							entity.setMessage(messs);
							entity.setPic("");
							list.add(entity);
						}
						// Strips brackets, literal \r\n escapes, <br /> tags, backslashes and
						// double quotes, then splits on commas into bare paths.
						String[] pic =mpic.replace("[", "").replace("]", "").replace("\\r\\n", "").replace("<br />", "").replace("\\", "").replaceAll("\"","").split(",");
						for (int j = 0; j < pic.length; j++) {
							// Picture rows copy more fields than text rows (cid, fuid, nid and
							// others), use dateline rather than date, and carry an empty message.
							MessageEntity entitypic = new MessageEntity();
							entitypic.setCid(json.optString("cid"));
							entitypic.setSubject(json.optString("subject"));
							entitypic.setUid(json.optString("uid"));
							entitypic.setUsername(json.optString("username").replace("&#39;","\'"));
							entitypic.setFuid(json.optString("fuid"));
							entitypic.setFusername(json.optString("fusername"));
							entitypic.setDateline(json.optString("dateline"));
							entitypic.setIgnoreuid(json.optString("ignoreuid"));
							entitypic.setNid(json.optString("nid"));
							entitypic.setReply(json.optString("reply"));
							entitypic.setAvater(json.optString("avater"));
							entitypic.setFavater(json.optString("favater"));
							entitypic.setMessage("");
							entitypic.setPic(pic[j].toString());
							list.add(entitypic);
						}
					}else{
						// Without pictures the text row is added even when the message is "0".
						entity.setMessage(messs);
						entity.setPic("");
						list.add(entity);
					}
				}
				root.setRespResult(list);
			}else{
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
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {}
}
