/*
 * Feeds push payloads straight into the app as UTF-8 JSON bytes through
 * PushManager.deliverMessage, with a chat screen open for the signed-in user. The type field
 * selects the path. Type 0 adds a line to the open chat. Type 1 carries new counts and raises a
 * notification that opens AskMessageActivity. After type 5, the counts match what the server
 * holds, not what was pushed.
 */
package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskMessageActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.SendMessageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages as the push service delivers them: the client id, a chat line, new counts, a system notice. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushedMessagesReachTheAppScreensAndCounts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserEntity other = StandIn.signIn("pub" + System.nanoTime(), "pw");
		UserEntity me = StandIn.signIn("pua" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		Intent open = new Intent(app, ChatActivity.class).putExtra("uid", other.getUid())
				.putExtra("username", other.getUsername()).putExtra("avatar", "");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView talk = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
		StandIn.waitUntil(() -> talk.getAdapter() != null);
		// The push client id is already set by the time the chat screen has loaded.
		assertFalse(AskbarApplication.getInstance().getClientid().isEmpty());

		// uid is the other user and fuid is me, so the line lands in this open chat as its first
		// item.
		push(app, "{\"type\":\"0\",\"uid\":\"" + other.getUid() + "\",\"fuid\":\"" + me.getUid()
				+ "\",\"message\":\"推送来的话\",\"pics\":\"null\"}");
		StandIn.waitUntil(() -> talk.getAdapter().getCount() == 1);
		assertEquals("推送来的话", ((ChatMessage) talk.getAdapter().getItem(0)).getText());

		push(app, "{\"type\":\"1\",\"message\":{\"askforcount\":\"0\",\"prilettercount\":\"3\",\"replyquestioncount\":\"1\","
				+ "\"backtoanswercount\":\"0\",\"replyshaishaicount\":\"0\",\"replyeventcount\":\"0\",\"replynewscount\":\"0\"}}");
		// Counts from a type 1 push are stored as strings, so prilettercount "3" comes back from
		// getPriletter as "3".
		StandIn.waitUntil(() -> "3".equals(AskbarApplication.getInstance().getPriletter()));
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted opens the message centre when tapped.
		Notification shown = shadowOf(notices).getAllNotifications().get(0);
		assertEquals(AskMessageActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// b is saved only to send one real letter, then me is saved again; after the type 5 push
		// the letter count is "1", which replaces the pushed "3".
		AskbarApplication.getInstance().saveUserInfo(other);
		StandIn.send(new SendMessageRequest(me.getUid(), me.getUsername(), "hi", "\"pics\":[]"));
		AskbarApplication.getInstance().saveUserInfo(me);
		push(app, "{\"type\":\"5\"}");
		StandIn.waitUntil(() -> "1".equals(AskbarApplication.getInstance().getPriletter()));
		assertEquals("2", AskbarApplication.getInstance().getSystemnotificationcount());
	}

	/**
	 * Hands one payload to the app the way the push service would, encoded as UTF-8.
	 */
	private static void push(Application app, String payload) throws Exception {
		PushManager.deliverMessage(app, payload.getBytes("UTF-8"));
	}
}
