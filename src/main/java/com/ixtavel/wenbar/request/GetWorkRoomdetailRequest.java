/*
 * Loads a workroom and its items: the constructor passes the caller's string through as the only
 * parameter, and results returns a flat list whose first entry is the room from workroomdes,
 * followed by one entry per object in list. Parsing the room also writes its id, creator id and
 * creator name into the application singleton for other code to read. Status 0 sets the result
 * list, a non-zero Status keeps the server message with the Status number appended, and a
 * JSONException sets Status -1 with a fixed message.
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
 * 工作室详情
 */
public class GetWorkRoomdetailRequest extends BaseRequest<AskEntity>{
	
	public GetWorkRoomdetailRequest(String hotnewstring) {
		super();
		paremeters.put("getroomdetailstring", hotnewstring);
		
	}

	@Override
	public String getFunctionName() {
		return "getWorkroomDetail";
	}

	@Override
	public BaseResultEntity<AskEntity> results(String jsonString) {
		AskEntity root = new AskEntity();
		List<AskEntity> list = new ArrayList<AskEntity>();
		try {
			JSONObject  jsonObject = new JSONObject(jsonString);
			root.setStatus(jsonObject.getInt("Status"));
			if(jsonObject.getInt("Status")!=0)
			{
				// The code is appended to the text, so message failed with Status 3 gives failed3.
				root.setRespMessage(jsonObject.getString("message")+jsonObject.getInt("Status"));
			}else
			{    
				
				// The room and items are parsed only when ValidateUtil.isNull does not flag the
				// text of list; otherwise the result list is set empty.
				if (!ValidateUtil.isNull(jsonObject.optString("list"))) {
					// first entry (status 1) is the room itself, the rest (status 2) are its items
					JSONObject roomdetail=jsonObject.getJSONObject("workroomdes");
					AskEntity entityroom = new AskEntity();
					entityroom.setAid(roomdetail.optString("wid"));
					entityroom.setAsk(roomdetail.optString("wname"));
					entityroom.setPic(roomdetail.optString("pic"));
					entityroom.setUid(roomdetail.optString("creatorid"));
					entityroom.setUsername(roomdetail.optString("creatorname"));
					
					entityroom.setDiscussnum(roomdetail.optString("thanksnum"));
					entityroom.setMessage(roomdetail.optString("description"));
					entityroom.setFollownum(roomdetail.optString("listenernum"));
					// These singleton writes happen before list is read, so if the items then fail
					// to parse the application already holds the new room while the result reports
					// Status -1.
					AskbarApplication.getInstance().setRoomid(roomdetail.optString("wid"));
					AskbarApplication.getInstance().setRoomcreaterid(roomdetail.optString("creatorid"));
					AskbarApplication.getInstance().setRoomcreatername(roomdetail.optString("creatorname"));
					
					entityroom.setApprovalnum(roomdetail.optString("answernum"));
					// Several room fields sit in unrelated slots, such as helpusernum in dateline,
					// days in essence and viewpoint in replynum; code reading the room entry must
					// look there.
					entityroom.setDateline(roomdetail.optString("helpusernum"));
					entityroom.setEssence(roomdetail.optString("days"));
					entityroom.setReplynum(roomdetail.optString("viewpoint"));
					entityroom.setIscare(roomdetail.optString("Guidingtheory"));
					entityroom.setIntergral(roomdetail.optString("Actualstrength"));
					entityroom.setIsaccept(roomdetail.optString("Painfulexperience"));
					entityroom.setReplyid(roomdetail.optString("Achievementexperience"));
					entityroom.setHot(roomdetail.optString("HablaMiCorazon"));
					entityroom.setIsclose(roomdetail.optString("isclose"));
					entityroom.setText1(roomdetail.optString("text1"));
					entityroom.setText2(roomdetail.optString("text2"));
					entityroom.setStatus(1);
					list.add(entityroom);
				
			
                JSONArray array=jsonObject.getJSONArray("list");
				if(array.length()>0)
				{
					for(int i=0;i<array.length();i++){
						JSONObject json = array.getJSONObject(i);
						AskEntity entity = new AskEntity();
						
						entity.setAid(json.optString("aid"));
						entity.setType(json.optString("type"));
						entity.setAsk(json.optString("asktitle"));
						String message = json.optString("askmessage");
						entity.setMessage(message);
						
						entity.setUid(json.optString("askuid"));
						entity.setUsername(json.optString("askusername").replace("&#39;", "\'"));
						
						entity.setPic(json.optString("askpic"));
						entity.setTimetext(json.optString("asktimetext"));
						entity.setDiscussnum(json.optString("discussnum"));
						entity.setReplyid(json.optString("replyid"));
						entity.setApprovalnum(json.optString("answertype"));
						entity.setIsclose(json.optString("isdelete"));

						entity.setPid(json.optString("pid"));
						// The answer half of each item reuses spare slots: answerpic in dateline,
						// answertimetext in essence, answermessage in follownum, answeruid in
						// text1 and answerusername in text2.
						entity.setDateline(json.optString("answerpic"));
						entity.setEssence(json.optString("answertimetext"));
						entity.setFollownum(json.optString("answermessage"));
						entity.setText1(json.optString("answeruid"));
						entity.setText2(json.optString("answerusername"));
						entity.setText3(json.optString("displayorder"));
						entity.setStatus(2);
					    
						list.add(entity);
					}
				}else
				{
					// An empty list still yields one item row, aid 0 and type weilun, so the
					// result has an entry after the room.
					AskEntity entity = new AskEntity();
					entity.setAid("0");
					entity.setType("weilun");
					entity.setStatus(2);
				    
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
	public void setHttpTransportSE(HttpTransportSE httpTransportSE) {
		
	}

}
