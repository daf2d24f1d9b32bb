// Stand-in for the push SDK's com.igexin.sdk.PushManager (the SDK and its service can't be had).
// initialize() makes this install's client id (kept in the app's preferences) and hands it to the
// app as the service does: a broadcast with action 10002 and "clientid". A push message reaches
// the app the same way through deliverMessage() (action 10001 with "payload", "taskid" and
// "messageid"). Broadcasts go to the app's own package with the action ACTION, which the app's
// push receiver must list in its <intent-filter>.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static final PushManager instance = new PushManager();
	private static int messageCount = 0;

	private String clientid;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientid == null) {
			SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
			clientid = prefs.getString("clientid", null);
			if (clientid == null) {
				clientid = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("clientid", clientid).commit();
			}
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientid);
		context.sendBroadcast(intent);
	}

	/** The receipt for a delivered message; true when the message came from a task. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		// Nothing is sent anywhere here; the SDK reports the receipt to its server.
		return clientid != null && taskid != null && taskid.length() > 0;
	}

	/** Delivers one push message (its payload bytes) to the app, as the push service would. */
	public static void deliverMessage(Context context, byte[] payload) {
		int n;
		synchronized (PushManager.class) {
			n = ++messageCount;
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "task" + n);
		intent.putExtra("messageid", "msg" + n);
		context.sendBroadcast(intent);
	}
}
