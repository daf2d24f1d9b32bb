/*
 * Fetches the chat messages between the current user and one other user through
 * getMyMessagefromone and expands each server message into display rows. The constructor builds
 * the request JSON from AskbarApplication's uid, the partner's uid and the start page. results
 * splits a message that has both text and pictures into one text row followed by one row per
 * picture. A single server item can therefore yield several MessageEntity rows that share the same
 * cid, users and dateline.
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

/**
 * 获取我的消息
 * 
 **/
public class GetMessageRequest extends BaseRequest<MessageEntity> {

	/**
	 * Values go in as JSON strings; chatuid "42" with startPage 2 produces
	 * "touid":"42","startpage":"2" beside the current user's uid.
	 */
	public GetMessageRequest(String chatuid, int startPage) {
		// {"uid":"","touid":"","startpage":""}
		String querymessagestring = "{\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\",\"touid\":\""
				+ chatuid + "\",\"startpage\":\"" + startPage + "\"}";
		paremeters.put("querymessagestring", querymessagestring);
	}

	@Override
	public String getFunctionName() {
		return "getMyMessagefromone";
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
	}

	@Override
	public BaseResultEntity<MessageEntity> results(String jsonString) {
		MessageEntity root = new MessageEntity();
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONArray array = jsonObject.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					MessageEntity entity = new MessageEntity();
					entity.setCid(json.optString("cid"));
					entity.setSubject(json.optString("subject"));
					entity.setUid(json.optString("uid"));
					entity.setUsername(json.optString("username").replace(
							"&#39;", "'"));
					entity.setFuid(json.optString("fuid"));
					entity.setFusername(json.optString("fusername"));
					entity.setDateline(json.optString("dateline"));
					entity.setIgnoreuid(json.optString("ignoreuid"));
					entity.setNid(json.optString("nid"));
					entity.setReply(json.optString("reply"));
					entity.setAvater(json.optString("avater"));
					entity.setFavater(json.optString("favater"));
					// Both message and pic pass through strnull before the branches below compare
					// them with "0".
					String messs = AskbarApplication.getInstance().strnull(
							json.optString("message"));
					String mpic = AskbarApplication.getInstance().strnull(
							json.optString("pic"));

					// 既有文字又有图片：先加文字消息，再每张图片各加一条
					if (!"0".equals(messs) && !"0".equals(mpic)) {
						entity.setMessage(messs);
						entity.setPic("");
						list.add(entity);

						// 去掉数组符号和转义后按逗号拆分出图片地址
						String[] pic = mpic.replace("[", "").replace("]", "")
								.replace("\\r\\n", "").replace("<br />", "")
								.replace("\\", "").replaceAll("\"", "")
								.split(",");
						// Each picture row copies the message's identity fields but carries an
						// empty message, so the text appears once, ahead of its pictures. The
						// literal backslash-r-backslash-n text is removed before single
						// backslashes are, because the other order would leave "rn" behind. A pic
						// of ["a.jpg","b.jpg"] cleans to a.jpg,b.jpg and yields two rows.
						for (int j = 0; j < pic.length; j++) {
							MessageEntity entitypic = new MessageEntity();
							entitypic.setCid(json.optString("cid"));
							entitypic.setSubject(json.optString("subject"));
							entitypic.setUid(json.optString("uid"));
							entitypic.setUsername(json.optString("username")
									.replace("&#39;", "'"));
							entitypic.setFuid(json.optString("fuid"));
							entitypic
									.setFusername(json.optString("fusername"));
							entitypic.setDateline(json.optString("dateline"));
							entitypic
									.setIgnoreuid(json.optString("ignoreuid"));
							entitypic.setNid(json.optString("nid"));
							entitypic.setReply(json.optString("reply"));
							entitypic.setAvater(json.optString("avater"));
							entitypic.setFavater(json.optString("favater"));
							entitypic.setMessage("");
							entitypic.setPic(pic[j].toString());
							list.add(entitypic);
						}
					} else {
						// This branch is reached when message or pic equals "0". A pic of "0"
						// gives a single text row, even when the message is "0" as well.
						if ("0".equals(mpic)) {
							entity.setMessage(messs);
							entity.setPic("");
							list.add(entity);
						} else {
							// Only the message is "0" here, so the item yields picture rows alone,
							// with no text row.
							String[] pic = mpic.replace("[", "")
									.replace("]", "").replace("\\r\\n", "")
									.replace("<br />", "").replace("\\", "")
									.replaceAll("\"", "").split(",");
							// A pic such as [] cleans to an empty string, which split turns into
							// one element, so one row with an empty pic is still added.
							for (int j = 0; j < pic.length; j++) {
								MessageEntity entitypic = new MessageEntity();
								entitypic.setCid(json.optString("cid"));
								entitypic.setSubject(json.optString("subject"));
								entitypic.setUid(json.optString("uid"));
								entitypic.setUsername(json.optString(
										"username").replace("&#39;", "'"));
								entitypic.setFuid(json.optString("fuid"));
								entitypic.setFusername(json
										.optString("fusername"));
								entitypic.setDateline(json
										.optString("dateline"));
								entitypic.setIgnoreuid(json
										.optString("ignoreuid"));
								entitypic.setNid(json.optString("nid"));
								entitypic.setReply(json.optString("reply"));
								entitypic.setAvater(json.optString("avater"));
								entitypic.setFavater(json.optString("favater"));
								entitypic.setMessage("");
								entitypic.setPic(pic[j].toString());
								list.add(entitypic);
							}
						}
					}
				}
			} else {
				root.setRespMessage(jsonObject.getString("message"));
			}
			// The list is attached outside the Status check, so a non-zero Status still returns an
			// empty list along with the server's message. A JSONException skips this line.
			root.setRespResult(list);
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}
}
