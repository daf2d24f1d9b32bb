/*
 * Loads a user's profile page in one call: the constructor sends the uid, the looked-up uid and a
 * start page, and results builds a single UserEntity from Data.userinfo. Three arrays under Data,
 * myask, myshaishai and weilun, are each mapped to lists of AskEntity and attached to that user.
 * Status 0 sets a one-entry result list, any other Status keeps only the server message, and a
 * JSONException from any step, including a missing array, discards everything and sets Status -1.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class GetUserInfoRequest extends BaseRequest<UserEntity> {
	public GetUserInfoRequest(String id, String lookuid, int startpage) {
		super();
		paremeters.put("uid", id);
		paremeters.put("lookuid", lookuid);
		paremeters.put("startpage", startpage);
	}

	@Override
	public String getFunctionName() {
		return "getuserprofile";
	}

	@Override
	public BaseResultEntity<UserEntity> results(String jsonString) {
		UserEntity root = new UserEntity();
		List<UserEntity> list = new ArrayList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				JSONObject jsonall = jsonObject.getJSONObject("Data");
				// The profile fields come from userinfo, but isCreateor further down is read from
				// Data itself.
				JSONObject json = jsonall.getJSONObject("userinfo");
				UserEntity entity = new UserEntity();
				// Only &#39; is turned back into an apostrophe, here and in the post and weilun
				// usernames; myask usernames are left as sent.
				entity.setUsername(json.optString("username").replace("&#39;", "\'"));
				entity.setUid(json.optString("uid"));
				entity.setBirthday(json.optString("birthday"));
				entity.setBirthmonth(json.optString("birthmonth"));
				entity.setBirthyear(json.optString("birthyear"));
				entity.setEmail(json.optString("email"));
				entity.setQq(json.optString("qq"));
				entity.setResidecity(json.optString("residecity"));
				entity.setResideprovince(json.optString("resideprovince"));
				entity.setSex(json.optString("sex"));
				entity.setAvater(json.optString("avater"));
				// Some fields land in slots named otherwise: followednum in haoyou_num and
				// isfollow in saycount.
				entity.setHaoyou_num(json.optString("followednum"));
				entity.setAnswercount(json.optString("answernum"));
				entity.setSaycount(json.optString("isfollow"));
				entity.setAge(json.optString("age"));
				entity.setNote(json.optString("note"));
				entity.setLabels(json.optString("interesttag"));
				entity.setCirclecount(json.optString("circlecount"));
				entity.setQuestioncount(json.optString("questioncount"));
				entity.setIsroomcreater(jsonall.optString("isCreateor"));
				
				List<AskEntity> listask = new ArrayList<AskEntity>();
				// getJSONArray throws when myask is missing, so the server must send all three
				// arrays, even empty, for the parse to succeed.
				JSONArray arrayask= jsonall.getJSONArray("myask");
				for (int i = 0; i < arrayask.length(); i++) {
					JSONObject jsonask = arrayask.getJSONObject(i);
					AskEntity entityask = new AskEntity();
					entityask.setAid(jsonask.optString("aid"));
					entityask.setUid(jsonask.optString("uid"));
					entityask.setUsername(jsonask.optString("username"));
					entityask.setTimetext(jsonask.optString("timetext"));
					entityask.setReplynum(jsonask.optString("replynum"));
					entityask.setAsk(jsonask.optString("attachment"));
					entityask.setMessage(jsonask.optString("message"));
						
					listask.add(entityask);
				}
				entity.setAskme(listask);
				
				List<AskEntity> listshaishai = new ArrayList<AskEntity>();
				JSONArray arrayshaishai = jsonall.getJSONArray("myshaishai");
				for (int i = 0; i < arrayshaishai.length(); i++) {
					JSONObject jsonshaishai = arrayshaishai.getJSONObject(i);
					AskEntity entityshaishai = new AskEntity();
					entityshaishai.setAid(jsonshaishai.optString("sid"));
					entityshaishai.setDateline(jsonshaishai.optString("dateline"));
					// pic is read twice: here as the optString text of the whole value, and below
					// as an array whose entries fill tagarray; getJSONArray throws if pic is not
					// an array.
					entityshaishai.setPic(jsonshaishai.optString("pic"));
					
					JSONArray arraypic= jsonshaishai.getJSONArray("pic");
                    List<String> tagarray = new ArrayList<String>();
					for (int j = 0; j < arraypic.length(); j++) {
						// The cast throws ClassCastException, not JSONException, for a non-string
						// entry, and the catch below does not handle that.
						String pic= (String) arraypic.get(j);
						tagarray.add(pic);
					}
					entityshaishai.setTagarray(tagarray);
					
					entityshaishai.setMessage(jsonshaishai.optString("message"));
					entityshaishai.setUid(jsonshaishai.optString("uid"));
					entityshaishai.setUsername(jsonshaishai.optString("username").replace("&#39;", "\'"));
					entityshaishai.setTimetext(jsonshaishai.optString("timetext"));
					entityshaishai.setAvater(jsonshaishai.optString("avater"));
					
					List<ReplyShaishaiEntity> commentarray = new ArrayList<ReplyShaishaiEntity>();
					// Each post gets an empty reply list, so callers get a list rather than null;
					// no replies are parsed here.
					entityshaishai.setReplylist(commentarray);
					
					

					listshaishai.add(entityshaishai);
				}
				entity.setShaishai(listshaishai);
				
				List<AskEntity> listanswer = new ArrayList<AskEntity>();
				JSONArray arrayanswer = jsonall.getJSONArray("weilun");
				for (int i = 0; i < arrayanswer.length(); i++) {
					JSONObject jsonanswer = arrayanswer.getJSONObject(i);
					AskEntity entityanswer = new AskEntity();
					entityanswer.setAid(jsonanswer.optString("wid"));
					entityanswer.setDateline(jsonanswer.optString("dateline"));
					entityanswer.setAsk(jsonanswer.optString("title"));
					String message = jsonanswer.optString("message");
					entityanswer.setMessage(message);
					entityanswer.setPic(jsonanswer.optString("pic"));
					entityanswer.setUid(jsonanswer.optString("uid"));
					// Entries from weilun keep title in ask, collectnum in follownum, displayorder
					// in discussnum and cover in essence, the same layout GetWeilunDetailRequest
					// produces.
					entityanswer.setUsername(jsonanswer.optString("username").replace("&#39;", "\'"));
					entityanswer.setTimetext(jsonanswer.optString("timetext"));
					entityanswer.setAvater(jsonanswer.optString("avater"));
					entityanswer.setText3(jsonanswer.optString("type"));
					entityanswer.setFollownum(jsonanswer.optString("collectnum"));
					entityanswer.setDiscussnum(jsonanswer.optString("displayorder"));
					entityanswer.setEssence(jsonanswer.optString("cover"));
					

					listanswer.add(entityanswer);
				}
				entity.setAnswerme(listanswer);

				
				

				list.add(entity);
				// Only one entity ever goes in the result list; the three sublists hang off it.
				root.setRespResult(list);
			} else {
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
