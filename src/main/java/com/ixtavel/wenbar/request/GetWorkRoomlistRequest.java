/*
 * Parses a work-room response into an AskEntity that carries the server Status and a list of
 * AskEntity items. If ValidateUtil.isNull accepts the roomList string, the response is read as one
 * room's detail plus its post list, and the room id and creator are stored in the
 * AskbarApplication singleton. Otherwise each roomList entry becomes a room summary, and the
 * stored creator values are blanked. Each item's status marks its kind: 1 is the room detail, 2 a
 * post and 0 a summary.
 */
package com.ixtavel.wenbar.request;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.AskEntity;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.HttpTransportSE;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取工作室列表或工作室详情
 */
public class GetWorkRoomlistRequest extends BaseRequest<AskEntity> {

	public GetWorkRoomlistRequest(String getroomliststring) {
		paremeters.put("getroomliststring", getroomliststring);
	}

	@Override
	public String getFunctionName() {
		return "getWorkroomList";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String result) {
		AskEntity root = new AskEntity();
		List<AskEntity> entities = new ArrayList<AskEntity>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Status is stored before branching so that a non-zero server status still reaches the
			// caller; a missing or non-numeric Status throws into the catch.
			root.setStatus(jsonObject.getInt("Status"));
			if (jsonObject.getInt("Status") == 0) {
				// optString turns an absent roomList into an empty string before the isNull check
				// picks the branch.
				if (ValidateUtil.isNull(jsonObject.optString("roomList"))) {
					// 包含roomdetail
					JSONObject roomdetail = jsonObject
							.getJSONObject("workroomdes");
					AskEntity entityroom = new AskEntity();
					entityroom.setAid(roomdetail.optString("wid"));
					entityroom.setAsk(roomdetail.optString("wname"));
					entityroom.setPic(roomdetail.optString("pic"));
					entityroom.setUid(roomdetail.optString("creatorid"));
					entityroom.setUsername(roomdetail.optString("creatorname"));
					entityroom.setDiscussnum(roomdetail.optString("thanksnum"));
					entityroom.setMessage(roomdetail.optString("description"));
					entityroom
							.setFollownum(roomdetail.optString("listenernum"));
					// 设置roomid
					AskbarApplication.getInstance().setRoomid(
							roomdetail.optString("wid"));
					AskbarApplication.getInstance().setRoomcreaterid(
							roomdetail.optString("creatorid"));
					AskbarApplication.getInstance().setRoomcreatername(
							roomdetail.optString("creatorname"));
					entityroom.setHot(roomdetail.optString("HablaMiCorazon"));
					entityroom.setIntergral(roomdetail
							.optString("Actualstrength"));
					entityroom.setIsaccept(roomdetail
							.optString("Painfulexperience"));
					entityroom.setIscare(roomdetail.optString("Guidingtheory"));
					entityroom.setLastauthorid(roomdetail
							.optString("Guidingtheory"));
					entityroom.setIsclose(roomdetail.optString("isclose"));
					entityroom.setReplyid(roomdetail
							.optString("Achievementexperience"));
					entityroom.setReplynum(roomdetail.optString("viewpoint"));
					entityroom.setText1(roomdetail.optString("text1"));
					entityroom.setText2(roomdetail.optString("text2"));
					entityroom.setStatus(1);
					entities.add(entityroom);
					// list is required in this shape; without it the whole parse fails with status
					// -1, and the room header is lost with it.
					JSONArray array = jsonObject.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						AskEntity entity = new AskEntity();
						entity.setAid(json.optString("aid"));
						entity.setType(json.optString("type"));
						entity.setAsk(json.optString("asktitle"));
						String message = json.optString("askmessage");
						entity.setMessage(message);
						entity.setUid(json.optString("askuid"));
						entity.setUsername(json.optString("askusername")
								.replace("&#39;", "'"));
						entity.setPic(json.optString("askpic"));
						entity.setTimetext(json.optString("asktimetext"));
						entity.setDiscussnum(json.optString("discussnum"));
						entity.setReplyid(json.optString("replyid"));
						entity.setApprovalnum(json.optString("answertype"));
						entity.setIsclose(json.optString("isdelete"));
						entity.setPid(json.optString("pid"));

						// From here the answer fields are carried in setters with other names:
						// answerpic in dateline, answertimetext in essence, answermessage in
						// follownum, answeruid in text1 and answerusername in text2. Code that
						// reads status-2 entities must map them back.
						entity.setDateline(json.optString("answerpic"));
						entity.setEssence(json.optString("answertimetext"));
						entity.setFollownum(json.optString("answermessage"));
						entity.setText1(json.optString("answeruid"));
						entity.setText2(json.optString("answerusername"));
						entity.setStatus(2);
						entities.add(entity);
					}
				} else {
					JSONArray array = jsonObject.getJSONArray("roomList");
					// 到一级目录将数据清楚
					AskbarApplication.getInstance().setRoomcreaterid("");
					AskbarApplication.getInstance().setRoomcreatername("");
					AskbarApplication.getInstance().setRoomcreaterid("");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);

						AskEntity entity = new AskEntity();
						entity.setAid(json.optString("wid"));
						entity.setAsk(json.optString("wname"));
						String message = json.optString("description");
						entity.setMessage(message);
						entity.setReplynum(json.optString("listenernum"));
						entity.setPic(json.optString("pic"));
						entity.setText1(json.optString("thanksnum"));
						// 说明不包含数据
						entity.setStatus(0);
						entities.add(entity);
					}
				}

				root.setRespResult(entities);
			} else {
				// The message and the status number are joined, so message "fail" with Status 3
				// gives "fail3"; a missing message throws and turns the result into status -1.
				root.setRespMessage(jsonObject.getString("message")
						+ jsonObject.getInt("Status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			root.setRespMessage("解析异常");
			root.setStatus(-1);
			return root;
		}

		return root;
	}

	@Override
	public void setHttpTransportSE(HttpTransportSE ht) {
	}

}
