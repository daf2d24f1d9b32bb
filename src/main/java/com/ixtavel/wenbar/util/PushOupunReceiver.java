package com.ixtavel.wenbar.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.AskAskmeQaActivity;
import com.ixtavel.wenbar.client.home.AskDashangListActivity;
import com.ixtavel.wenbar.client.home.AskHuodongListActivity;
import com.ixtavel.wenbar.client.home.AskMessageActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.request.GetNotificationRequest;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOupunReceiver extends BroadcastReceiver {
	public static int mNewNum = 0;

	public static ArrayList<onNewMessageListener> msgListeners = new ArrayList<onNewMessageListener>();
	private static final int NOTIFICATION_FLAG = 0;
	
	/**
	 * 消息到达监听
	 */
	public interface onNewMessageListener {
		public void onNewMessage(ChatMessage message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("PushOupunReceiever",
				"onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			handledata(bundle, context, 0);
			break;

		case 10002:

			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			if (ValidateUtil.isNull(cid)) {
				Toast.makeText(context, "获取客户id失败，请在卸载本应用及清除Sdcard下libs文件夹后重新安装",
						Toast.LENGTH_LONG).show();
			} else {
				AskbarApplication.getInstance().setClientid(cid);
			}
			break;

		case 10006:
			bundle.getString("appid");
			bundle.getString("taskid");
			bundle.getString("actionid");
			bundle.getString("result");
			bundle.getLong("timestamp");
			break;
			
		case 10007:
			// 获取透传数据
			handledata(bundle, context, 1);
			break;
			
		default:
			break;
		}

	}

	/**
	 * 处理透传过来的消息
	 */
	@SuppressWarnings("deprecation")
	private void handledata(Bundle bundle, Context context, int lb) {
		// 获取透传数据
		byte[] payload = bundle.getByteArray("payload");

		// 第三方回执调用接口
		String taskid = bundle.getString("taskid");
		String messageid = bundle.getString("messageid");
		if (taskid != null && !"".equals(taskid)) {
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			String data = new String(payload);
			Log.d("PushOupunReceiver", "Got Payload");
			try {
				JSONObject jsonObject = new JSONObject(data);
				String type = jsonObject.getString("type");
				if ("0".equals(type)) { // 单聊回复消息
					if (AskbarApplication.getInstance().isLogin()) {
						String uid = jsonObject.getString("uid");
						String fuid = jsonObject.getString("fuid");
						String fmessage = jsonObject.getString("message");
						String pics = jsonObject.getString("pics");
						if ("null".equals(pics)) {
							pics = "";
						}
						if (msgListeners.size() > 0) {
							if (msgListeners.size() > 0
									&& AskbarApplication.getInstance()
											.getUid().equals(fuid)
									&& uid.equals(ChatActivity.fuid)) {
								for (int i = 0; i < msgListeners.size(); i++) {
									msgListeners.get(i).onNewMessage(
											new ChatMessage("", fmessage,
													R.layout.chatting_item_from, "",
													"", uid, fuid, pics,
													"0", null));
								}
							} else {
								notifyshow(context, uid, "", "", true, "");

							}
						} else { // 没有监听者，生成通知栏
							if ("0".equals(type)) { // 推送信息
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "hasnewroomnews");
								context.sendBroadcast(intent);

								if ("0".equals(AskbarApplication
										.getInstance().getIszhibopush())) {
									notifyshow(context, "", "", "", false,
											"5");
								}
							} else {
								notifyshow(context, uid, "", "", true, "");
							}
						}
					}

				} else if ("1".equals(type)) { // 消息提醒
					JSONObject jsonmess = jsonObject.getJSONObject("message");
					AskbarApplication.getInstance().setAskfor(
							jsonmess.optString("askforcount")); // 新提问
					AskbarApplication.getInstance().setPriletter(
							jsonmess.optString("prilettercount")); // 私信
					AskbarApplication.getInstance().setReplyquestion(
							jsonmess.optString("replyquestioncount")); // 新回答
					AskbarApplication.getInstance().setBacktoanswer(
							jsonmess.optString("backtoanswercount")); // 新追问
					AskbarApplication.getInstance().setShaishaicount(
							jsonmess.optString("replyshaishaicount")); // 晒晒数
					AskbarApplication.getInstance().setHuodongcount(
							jsonmess.optString("replyeventcount")); // 活动消息数
					AskbarApplication.getInstance().setReplynew(
							jsonmess.optString("replynewscount")); // 新回复

					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "hasnewmessage");
					context.sendBroadcast(intent);

					if (!"0".equals(jsonmess.optString("askforcount"))) { // 消息提醒，新提问
						notifyshow(context, "", "", "", false, "1");
						AskbarApplication.getInstance().setRoomhasnewask(
								jsonmess.optString("askforcount"));

						intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", "hasnewtiwen");
						context.sendBroadcast(intent);

					} else if (!"0".equals(jsonmess
							.optString("replyquestioncount"))
							|| !"0".equals(jsonmess.optString("backtoanswercount"))
							|| !"0".equals(jsonmess.optString("prilettercount")) ||
							!"0".equals(jsonmess.optString("replyeventcount"))) {
						
						notifyshow(context, "", "", "", false, "7");
						
						if (!"0".equals(jsonmess
								.optString("replyquestioncount"))) { // 消息提醒，新回答
							// 通知房间新消息，话题里列表有新消息提示
							intent = new Intent("jason.broadcast.action");
							intent.putExtra("data", "hasnewroomnews");
							context.sendBroadcast(intent);
						}
					}
					
				} else if ("3".equals(type)) { // 问题/问吧有新追问/回答
					JSONObject jsonmess = jsonObject.getJSONObject("message");
					if (jsonmess.getString("touid").equals(
							AskbarApplication.getInstance().getUid())) { 
						// 被赠送道具
						notifyshow(context, "", "", "", false, "6");
						
					} else {
						if (AskbarApplication.getInstance().isLogin()) {
							if (jsonObject.optString("wid").equals(
									AskbarApplication.getInstance().getRoomid())) {
								if ("0".equals(AskbarApplication.getInstance()
										.getIszhibopush())) {
									notifyshow(context, "", "", "", false, "5");
								}
							}
						}
					}
					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "hasnewroomnews");
					context.sendBroadcast(intent);

				} else if ("5".equals(type)) { // 系统通知有新消息
					if (AskbarApplication.getInstance().isLogin()) {
						GetNotificationRequest request = new GetNotificationRequest();
						new Sender().send(request,
								new RequestListener<MessageAlertEntity>() {
									@Override
									public void onReceived(
											BaseResultEntity<MessageAlertEntity> result,
											IRequest<?> message) {
										// 更新各类消息计数
										MyPost.post(new Runnable() {
											@Override
											public void run() {
												MessageAlertEntity mess = result
														.getRespResult().get(0);
												AskbarApplication
														.getInstance()
														.setAskfor(
																mess.getAskfor());
												AskbarApplication
														.getInstance()
														.setRoomhasnewask(
																mess.getAskfor());
												AskbarApplication
														.getInstance()
														.setPriletter(
																mess.getPriletter());
												AskbarApplication
														.getInstance()
														.setReplyquestion(
																mess.getReplyquestion());
												AskbarApplication
														.getInstance()
														.setBacktoanswer(
																mess.getBacktoanswer());
												AskbarApplication
														.getInstance()
														.setSystemnotificationcount(
																mess.getSystemnotification());
												AskbarApplication
														.getInstance()
														.setShaishaicount(
																mess.getReplyshaishai());
												AskbarApplication
														.getInstance()
														.setHuodongcount(
																mess.getReplyevent());
												AskbarApplication
														.getInstance()
														.setReplynew(
																mess.getReplynews());
											}
										});
									}

									@Override
									public void onError(final Exception e,
											IRequest<?> message) {
										MyPost.post(new Runnable() {
											@Override
											public void run() {
												ErrorInfo errinfo = new ErrorInfo(
														context, e.getMessage());
												errinfo.editerrorinfo();
											}
										});
									}
								});
					}
					notifyshow(context, "", "", "", false, "7");
					
				} else if ("2".equals(type)) {
					// 问吧有新微论
					JSONObject jsonmess = jsonObject.getJSONObject("message");

					if (jsonObject.optString("wid").equals(
							AskbarApplication.getInstance().getRoomid())) {
						
						AskbarApplication.getInstance().setWeilununreads(
								jsonmess.optString("newweiluncount")); // 微论
						
						Intent intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", "hasnewroomnews");
						context.sendBroadcast(intent);

						if (AskbarApplication.getInstance().isLogin()) {
							if ("0".equals(AskbarApplication.getInstance()
									.getIszhibopush())
									&& !AskbarApplication.getInstance()
											.isRoomcreatorin()) {
								notifyshow(context, "", "", "", false, "5");
							}
						}
					}
					
				} else if ("6".equals(type)) {
					// 有新晒晒
					AskbarApplication.getInstance().setIsnewshaishai("1");
					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "hasnewshaishai");
					context.sendBroadcast(intent);
					
				} else if ("7".equals(type)) {
					// 房间有新说说
					if (jsonObject.optString("wid").equals(
							AskbarApplication.getInstance().getRoomid())) {
						AskbarApplication.getInstance()
								.setRoomhasnewshuoshuo("1");

						Intent intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", "hasnewshuoshuo");
						context.sendBroadcast(intent);
					}
					
				} else if ("4".equals(type)) {
					// 发布新活动了
					AskbarApplication.getInstance().setHasnewhuodong("1");

					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "hasnewhuodong");
					context.sendBroadcast(intent);
					notifyshow(context, "", "", "", false, "9");
					
				} else if ("8".equals(type)) {
					// 有新短评
					AskbarApplication.getInstance().setHasnewduanping("1");
					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "hasnewduanping1");
					context.sendBroadcast(intent);
				} else {
					// 普通的通知在这里显示
					notifyshow(context, "", "", "", false, "");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void notifyshow(Context context, String userid, String username,
			String useravatar, Boolean chat, String type) {
		mNewNum++;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mn = (NotificationManager) context
				.getApplicationContext().getSystemService(ns);
		
		Intent mIntent = new Intent();
		Intent launchIntent = new Intent();
		launchIntent.setClassName(context, HomeActivity.class.getName());
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent,
				0);
		if (resolveInfo == null) {
			mIntent.setClass(context, HomeActivity.class);

		} else {
			if (AskbarApplication.getInstance().isLogin()) {
				if (chat) {
					mIntent.setClass(context, ChatActivity.class);
					mIntent.putExtra("isExit", Boolean.valueOf(true));
					mIntent.putExtra("uid", userid);
					mIntent.putExtra("username", username);
					mIntent.putExtra("avatar", useravatar);
				} else if ("6".equals(type)) {
					mIntent.setClass(context, AskDashangListActivity.class);
				} else if ("7".equals(type)) {
					mIntent.setClass(context, AskMessageActivity.class);
				} else if ("1".equals(type)) {
					mIntent.setClass(context, AskAskmeQaActivity.class);
				} else if ("9".equals(type)) {
					mIntent.setClass(context, AskHuodongListActivity.class);
				} else {
					mIntent.setClass(context, HomeActivity.class);
				}
			} else {
				mIntent.setClass(context, LoginActivity.class);
			}
		}
		PendingIntent pedingIntent = PendingIntent.getActivity(context,
				NOTIFICATION_FLAG, mIntent, 0);
		// 定义一个notification
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.contentView = null;

		if (chat) {
			notification.tickerText = "您有新信息未查看，请注意查收！";
			notification.setLatestEventInfo(context, "问吧", "您有新信息未查看，请注意查收！",
					pedingIntent);
		} else {
			if ("1".equals(type)) {
				notification.tickerText = "有人向您提问了，快去看看哦！";
				notification.setLatestEventInfo(context, "问吧", "有人向您提问了，快去看看哦！",
						pedingIntent);
			} else if ("2".equals(type)) {
				notification.tickerText = "有人回答了您的问题，快去看看哦！";
				notification.setLatestEventInfo(context, "问吧", "有人回答了您的问题，快去看看哦！",
						pedingIntent);
			} else if ("3".equals(type)) {
				notification.tickerText = "有人追问您了，快去看看哦！";
				notification.setLatestEventInfo(context, "问吧", "有人追问您了，快去看看哦！",
						pedingIntent);
			} else if ("4".equals(type)) {

			} else if ("5".equals(type)) {
				notification.tickerText = "您选择的直播室有内容更新";
				notification.setLatestEventInfo(context, "问吧", "您选择的直播室有内容更新",
						pedingIntent);
			} else if ("6".equals(type)) {
				notification.tickerText = "收到用户赠送的道具，请查看“我的道具”";
				notification.setLatestEventInfo(context, "问吧",
						"收到用户赠送的道具，请查看“我的道具”", pedingIntent);
			} else if ("7".equals(type)) {
				notification.tickerText = "您有新消息，请注意查收！";
				notification.setLatestEventInfo(context, "问吧", "您有新消息，请注意查收！",
						pedingIntent);
			} else if ("8".equals(type)) {
				notification.tickerText = "有人有人回复了您的活动消息，快去看看哦！";
				notification.setLatestEventInfo(context, "问吧", "有人有人回复了您的活动消息，快去看看哦！",
						pedingIntent);
			} else if ("9".equals(type)) {
				notification.tickerText = "有新活动发布了，快来参加吧！";
				notification.setLatestEventInfo(context, "问吧", "有新活动发布了，快来参加吧！",
						pedingIntent);
			} else if ("10".equals(type)) {
				notification.tickerText = "有新短评发布了，快来看看吧！";
				notification.setLatestEventInfo(context, "问吧", "有新短评发布了，快来看看吧！",
						pedingIntent);
			} else if (ValidateUtil.isNull(type)) {
				notification.tickerText = "您有新消息，请注意查收！";
				notification.setLatestEventInfo(context, "问吧", "您有新消息，请注意查收！",
						pedingIntent);

			}
		}
		notification.number = mNewNum;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置通知自动清除
		mn.notify(NOTIFICATION_FLAG, notification);
	}

}
