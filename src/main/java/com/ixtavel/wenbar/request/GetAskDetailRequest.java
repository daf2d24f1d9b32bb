/*
 * Loads one question with its pictures and answers, each answer with its nested follow-ups. The
 * constructor sends the page range, question id, nid and the current uid as one JSON parameter.
 * results builds a single AskDetailEntity from Data.ask, attaches PicEntity items from ask.pic and
 * ReplyAskEntity items from Data.answer, and nests each answer's answerdetail list under it.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.AskDetailEntity;
import com.ixtavel.wenbar.entity.PicEntity;
import com.ixtavel.wenbar.entity.ReplyAskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAskDetailRequest extends BaseRequest<AskDetailEntity> {
	public GetAskDetailRequest(int startpage ,int endpage,String tid,String nid) {
		// startpage and endpage are sent as quoted strings, the tid argument goes out under the
		// key aid, and uid is read from AskbarApplication when the request is built.
		paremeters.put("getquestiondetailstring", "{\"startpage\":\""+startpage+"\",\"endpage\":\""+endpage+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\",\"nid\":\""+nid+"\",\"aid\":\""+tid+"\"}");
	}
	@Override
	public String getFunctionName() {
	    return "getOnequestion";
	}
	@Override
	public BaseResultEntity<AskDetailEntity> results(String soapObject) {
		AskDetailEntity root = new AskDetailEntity();
		List<AskDetailEntity> list = new ArrayList<AskDetailEntity>();
		try {
			JSONObject jsonObject = new JSONObject(soapObject);
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// Data must hold both an ask object and an answer array; a missing one throws and
				// the whole result falls back to Status -1.
				JSONObject data = jsonObject.getJSONObject("Data");
				JSONObject json = data.getJSONObject("ask");
				AskDetailEntity entity = new AskDetailEntity();
				entity.setMessage(json.optString("message"));
				entity.setAid(json.optString("aid"));
				entity.setAttachment(json.optString("attachment"));
				entity.setDateline(json.optString("dateline"));
				entity.setUid(json.optString("uid"));
				// Apostrophe entities are decoded in every username here, as in the answer and
				// follow-up loops below.
				entity.setUsername(json.optString("username").replace("&#39;", "'"));
				entity.setAvater(json.optString("avater"));
				entity.setTimetext(json.optString("timetext"));
				entity.setDiscussnum(json.optString("discussnum"));
				entity.setEssence(json.optString("essence"));
				entity.setFollownum(json.optString("follownum"));
				entity.setIsfollow(json.optString("isfollow"));
				entity.setHot(json.optString("hot"));
				entity.setIntergral(json.optString("intergral"));
				entity.setIsclose(json.optString("isclose"));
				entity.setReplynum(json.optString("replynum"));
				entity.setTags(json.optString("tags"));
				// pic is stored as raw text and then parsed again as an array, so the entity keeps
				// both forms; if pic is not an array, getJSONArray throws.
				entity.setPic(json.optString("pic"));
				JSONArray tagarry = json.getJSONArray("pic");
				ArrayList<PicEntity> pislist = new ArrayList<PicEntity>();
				for (int i = 0; i < tagarry.length(); i++) {
					JSONObject postjson = tagarry.getJSONObject(i);
					PicEntity postEntity = new PicEntity();
					postEntity.setPid(postjson.optString("pid"));
					postEntity.setFilepath(postjson.optString("filepath"));
					postEntity.setThumbpath(postjson.optString("thumbpath"));
					pislist.add(postEntity);
				}
				entity.setPislist(pislist);
				// Answers keep server order; an empty array gives a question with no replies.
				JSONArray array = data.getJSONArray("answer");
				ArrayList<ReplyAskEntity> postList = new ArrayList<ReplyAskEntity>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject postjson = array.getJSONObject(i);
					ReplyAskEntity postEntity = new ReplyAskEntity();
					postEntity.setMessage(postjson.optString("message"));
					postEntity.setPid(postjson.optString("pid"));
					postEntity.setAvator(postjson.optString("avater"));
					postEntity.setUid(postjson.optString("uid"));
					postEntity.setAid(postjson.optString("aid"));
					postEntity.setUsername(postjson.optString("username").replace("&#39;", "'"));
					postEntity.setTimetext(postjson.optString("timetext"));
					postEntity.setApprovalnum(postjson.optString("approvalnum"));
					postEntity.setDisapprovalnum(postjson.optString("disapprovalnum"));
					postEntity.setPic(postjson.optString("pic"));
					postEntity.setDiscussnum(postjson.optString("discussnum"));
					postEntity.setReplynum(postjson.optString("replynum"));
					// The server's islike flag is stored as isapproval.
					postEntity.setIsapproval(postjson.optString("islike"));
					// Every answer needs an answerdetail array, even an empty one; follow-up
					// entities carry only message, avatar, uid, username, time and pic.
					JSONArray arraydetail = postjson.getJSONArray("answerdetail");
					ArrayList<ReplyAskEntity> postdetail = new ArrayList<ReplyAskEntity>();
					for (int j = 0; j < arraydetail.length(); j++) {
						JSONObject detailjson = arraydetail.getJSONObject(j);
						ReplyAskEntity detailEntity = new ReplyAskEntity();
						detailEntity.setMessage(detailjson.optString("message"));
						detailEntity.setAvator(detailjson.optString("avater"));
						detailEntity.setUid(detailjson.optString("uid"));
						detailEntity.setUsername(detailjson.optString("username").replace("&#39;", "'"));
						detailEntity.setTimetext(detailjson.optString("timetext"));
						detailEntity.setPic(detailjson.optString("pic"));
						postdetail.add(detailEntity);
					}
					postEntity.setAnswerdetail(postdetail);
					postList.add(postEntity);
				}
				entity.setReply(postList);
				// On success the result list always holds exactly one entity.
				list.add(entity);
				root.setRespResult(list);
			}else{
				root.setRespMessage(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			// A parse failure replaces Status with -1 and a fixed failure text.
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
		}
		return root;
	}
	@Override
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {}
}
