/*
 * Parses the getNewBox reply into AskEntity rows. The caller passes the finished JSON parameter
 * string, and the type given to the constructor decides which fields of each Data.list entry are
 * read and which Data-level counter is attached to the first row.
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

public class GetAnswermeRequest extends BaseRequest<AskEntity> {
	/**
	 * Kept from the constructor because results needs it to pick the parsing branch; it is not
	 * sent to the server.
	 */
	private String mtype;
	public GetAnswermeRequest(String hotnewstring,String type) {
		// The argument becomes the whole parameter value, so the caller must supply the JSON
		// string already built.
		paremeters.put("getnewboxstring", hotnewstring);
		mtype = type;
	}
	@Override
	public String getFunctionName() {
	    return "getNewBox";
	}
	@Override
	public BaseResultEntity<AskEntity> results(String soapObject) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		JSONObject jsonroot;
		JSONArray array;
		String message = null;
		try {
			JSONObject jsonObject = new JSONObject(soapObject);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") != 0) {
				root.setRespMessage(jsonObject.getString("message"));
			} else {
				// Data must be an object holding list; a missing list throws and yields Status -1.
				JSONObject json = jsonroot = jsonObject
						.getJSONObject("Data");
				// backtoanswer entries carry answermessage and asktitle; every other type reads
				// note and pic into the same two fields.
				if ("backtoanswer".equals(mtype)) {
					array = jsonroot.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						AskEntity entity = new AskEntity();
						// 发帖id
						entity.setAid(json.optString("id"));
						// 添加的uid
						entity.setPid(json.optString("uid"));
						// 时间
						entity.setTimetext(json.optString("timetext"));
						// 主内容
						message = json.optString("answermessage");
						entity.setMessage(message);
						// 回复的主题
						entity.setAsk(json.optString("asktitle"));
						// 发帖人的uid
						entity.setUid(json.optString("authorid"));
						// 用户姓名
						entity.setUsername(json.optString("author").replace("&#39;","\'"));
						// 头像
						entity.setAvater(json.optString("authoravater"));
						// 标签 回复我的 标签
						entity.setText1(json.optString("type"));
						// 小红点
						entity.setApprovalnum(json.optString("newcount"));
						// 回复或赞过我的
						entity.setDiscussnum(json.optString("new"));
						// 已回答的数量
						entity.setReplynum(json.optString("replynum"));
						// 时间
						entity.setDateline(json.optString("dateline"));
						// 该答案是否被采纳
						entity.setIsaccept(json.optString("askaid"));
						// Row 0's own newcount is replaced by the Data-level backtomecount, so the
						// total rides on the first row; with an empty list the total is dropped.
						if (i == 0) {
							entity.setApprovalnum(jsonroot.optString("backtomecount"));
						}
						list.add(entity);
					}
				} else {
					array = jsonroot.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						AskEntity entity = new AskEntity();
						// 发帖id
						entity.setAid(json.optString("id"));
						// 添加的uid
						entity.setPid(json.optString("uid"));
						// 时间
						entity.setTimetext(json.optString("timetext"));
						// 主内容
						message = json.optString("note");
						entity.setMessage(message);
						// 回复的pic
						entity.setAsk(json.optString("pic"));
						// 发帖人的uid
						entity.setUid(json.optString("authorid"));
						// 用户姓名
						entity.setUsername(json.optString("author").replace("&#39;","\'"));
						// 头像
						entity.setAvater(json.optString("authoravater"));
						// 标签 回复我的 标签
						entity.setText1(json.optString("type"));
						// 新的回答数
						entity.setDiscussnum(json.optString("new"));
						// 添加时间
						entity.setDateline(json.optString("dateline"));
						// 这次回复的id
						entity.setIsaccept(json.optString("sid"));
						// Only replyshaishai and replyevent attach a Data-level count to row 0;
						// other types leave approvalnum unset on every row.
						if (i == 0) {
							if ("replyshaishai".equals(mtype)) {
								entity.setApprovalnum(jsonroot.optString("replyshaishaicount"));
							}
							if ("replyevent".equals(mtype)) {
								entity.setApprovalnum(jsonroot.optString("replyeventcount"));
							}
						}
						list.add(entity);
					}
				}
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
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {}
}
