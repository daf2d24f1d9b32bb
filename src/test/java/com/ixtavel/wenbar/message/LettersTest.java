/*
 * Checks the letters screen, AskMyMessageActivity, from the receiver's side. The sender is saved
 * only long enough to send one letter, and the receiver is saved before the screen opens. The test
 * reads the first row under the list headers, taps it to check the chat intent it starts, and
 * long-presses it to delete the conversation through a popup. It then asks the server again to
 * confirm that nothing is left.
 */
package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.StandIn.Answer;
import com.ixtavel.wenbar.client.home.AskMyMessageActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMyMessageRequest;
import com.ixtavel.wenbar.request.SendMessageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A letter sent to a user is a new conversation in their letters; a tap opens the chat, a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LettersTest {

	@Test
	public void aReceivedLetterIsListedOpenedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = "lta" + System.nanoTime();
		UserEntity me = StandIn.signIn("ltb" + System.nanoTime(), "pw");
		UserEntity sender = StandIn.signIn(a, "pw");
		// The letter is sent while sender is the saved user, and me is saved only afterwards so
		// that the screen opens as the receiver.
		AskbarApplication.getInstance().saveUserInfo(sender);
		assertNull(StandIn.send(new SendMessageRequest(me.getUid(), me.getUsername(), "晚上好", "\"pics\":[]")).error);
		AskbarApplication.getInstance().saveUserInfo(me);

		AskMyMessageActivity screen = Robolectric.buildActivity(AskMyMessageActivity.class).setup().get();
		ListView list = StandIn.list(screen);
		StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount());
		// getChildAt counts from the first visible position, so subtracting that position finds
		// the first row after the headers even if the list has scrolled.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals(a, ((TextView) row.findViewById(R.id.topic_user_name)).getText().toString());
		assertEquals("晚上好", ((TextView) row.findViewById(R.id.topic_note)).getText().toString());
		// A letter that has not been opened shows the new mark.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ask_waitanswer_new).getVisibility());

		row.performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the sender's uid, the other party from the receiver's point of view.
		assertEquals(sender.getUid(), chat.getStringExtra("uid"));

		row.performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.post_btqd).performClick();
		// Once the conversation is deleted, the adapter holds only its header and footer views.
		StandIn.waitUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
		Answer<MessageAlertEntity> left = StandIn.send(new GetMyMessageRequest(
				"{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\"" + me.getUid() + "\"}"));
		assertEquals(0, left.result.getRespResult().size());
	}
}
