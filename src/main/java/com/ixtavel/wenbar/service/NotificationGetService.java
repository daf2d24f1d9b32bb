/*
 * Polls from a main-looper Handler: onCreate posts the poll Runnable at once, and each run calls
 * getNotification and then posts itself again after POLL_MILLIS, until onDestroy removes it. The
 * next run is scheduled as soon as the request is sent, not when the answer comes, so the poll
 * rate does not depend on the server. A bound screen gets this instance through
 * MyBinder.getService and registers its GetConnectState. That listener field is the only state the
 * poll shares with the screen. Answers and errors come back through MyPost.post before they touch
 * the counts or the listener.
 */
package com.ixtavel.wenbar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.request.GetNotificationRequest;
import com.ixtavel.wenbar.util.NetWorkUtils;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.List;

/**
 * Bound service that, while a screen is bound to it, asks the server every POLL_MILLIS for the
 * logged-in user's message counts (GetNotificationRequest), stores them in AskbarApplication and
 * broadcasts "hasnewmessage" on "jason.broadcast.action" so the badges refresh. Each poll's
 * outcome (answer received or not) goes to the GetConnectState the bound screen registered.
 */
public class NotificationGetService extends Service {

	/**
	 * 60 * 1000 ms, so one request a minute.
	 */
	private static final long POLL_MILLIS = 60 * 1000;

	public interface GetConnectState {
		void GetState(boolean isConnected);
	}

	/**
	 * Hands bound clients this service instance itself, so they can call setOnGetConnectState
	 * directly.
	 */
	public class MyBinder extends Binder {
		public NotificationGetService getService() {
			return NotificationGetService.this;
		}
	}

	private final MyBinder binder = new MyBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until a client registers one; report checks for that.
	 */
	private GetConnectState onGetConnectState;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			getNotification();
			// The poll is rescheduled on every run, including runs skipped for a logged-out user,
			// so polling keeps going until onDestroy.
			handler.postDelayed(this, POLL_MILLIS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The first poll runs right after creation instead of a minute later.
		handler.post(poll);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Removes the pending poll so no new request starts after the service is destroyed.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	public void setOnGetConnectState(GetConnectState onGetConnectState) {
		this.onGetConnectState = onGetConnectState;
	}

	private void getNotification() {
		// A logged-out user gets no request and no report at all, so the listener is not told "not
		// connected".
		if (!AskbarApplication.getInstance().isLogin()) {
			return;
		}
		if (!NetWorkUtils.isNetworkConnected(this)) {
			// With no usable network, no request is sent and the listener is told false straight
			// away.
			report(false);
			return;
		}
		new Sender().send(new GetNotificationRequest(),
				new RequestListener<MessageAlertEntity>() {
					@Override
					public void onReceived(final BaseResultEntity<MessageAlertEntity> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								List<MessageAlertEntity> list = result.getRespResult();
								// Only the first entity of the answer is stored; a null or empty
								// list stores nothing but still counts as connected.
								if (list != null && !list.isEmpty()) {
									store(list.get(0));
								}
								// Any answer from the server means the connection worked, whatever
								// the list held.
								report(true);
							}
						});
					}

					@Override
					public void onError(Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								report(false);
							}
						});
					}
				});
	}

	private void store(MessageAlertEntity mess) {
		AskbarApplication app = AskbarApplication.getInstance();
		app.setAskfor(mess.getAskfor());
		// The room's new-ask count is given the same askfor value as setAskfor.
		app.setRoomhasnewask(mess.getAskfor());
		app.setPriletter(mess.getPriletter());
		app.setReplyquestion(mess.getReplyquestion());
		app.setBacktoanswer(mess.getBacktoanswer());
		app.setSystemnotificationcount(mess.getSystemnotification());
		app.setShaishaicount(mess.getReplyshaishai());
		app.setHuodongcount(mess.getReplyevent());
		app.setReplynew(mess.getReplynews());
		// The broadcast goes out only after every count is stored, so receivers read the new
		// values.
		Intent intent = new Intent("jason.broadcast.action");
		intent.putExtra("data", "hasnewmessage");
		sendBroadcast(intent);
	}

	private void report(boolean isConnected) {
		if (onGetConnectState != null) {
			onGetConnectState.GetState(isConnected);
		}
	}
}
