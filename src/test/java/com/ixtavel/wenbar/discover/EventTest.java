/*
 * Follows one event from the discover tab's events list to its detail page. The user comments
 * through the reply box, then a second account replies to that comment by direct request, and the
 * notification count is checked. The test ends with the share dialog. The detail adapter's
 * AskEntity is read once and its reply list is polled, so that list is the shared state the waits
 * rely on.
 */
package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.StandIn.Answer;
import com.ixtavel.wenbar.client.home.AskHuodongDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetNotificationRequest;
import com.ixtavel.wenbar.request.ReplyhuodongRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Events from the data file: the list, an event, a comment on it, a reply that notifies, sharing. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void aCommentShowsUnderTheEventAndAReplyToItNotifiesItsAuthor() throws Exception {
		String name = "eva" + System.nanoTime();
		UserEntity me = StandIn.signIn(name, "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		Activity events = StandIn.open(StandIn.tab(StandIn.home(), 1), R.id.huodongask_layout);
		ListView list = StandIn.list(events);
		StandIn.waitUntil(() -> list.getAdapter() != null);
		// The list holds two events, and the first one's title is checked.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("年末晒单大赛", ((TextView) first.findViewById(R.id.recommand_text)).getText().toString());

		Activity event = StandIn.show(StandIn.click(first));
		assertEquals(AskHuodongDetailActivity.class, event.getClass());
		ListView detail = StandIn.list(event);
		StandIn.waitUntil(() -> detail.getAdapter() != null);
		AskEntity shown = (AskEntity) detail.getAdapter().getItem(0);
		// The reply count before commenting, so the new comment is found at exactly this index.
		int before = shown.getReplylist().size();
		// The reply button reveals the reply layout with its message box.
		detail.getAdapter().getView(0, null, detail).findViewById(R.id.topic_reply).performClick();
		assertEquals(View.VISIBLE, event.findViewById(R.id.reply_layout).getVisibility());
		EditText box = (EditText) event.findViewById(R.id.MessageText);
		box.setText("好的");
		// With the cursor after the second character, a delete press and release removes one
		// character and leaves the first.
		box.setSelection(2);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("好", box.getText().toString());
		box.setText("我报名参加");
		event.findViewById(R.id.MessageButton).performClick();
		// Posting is asynchronous. The wait holds until the same entity's reply list has grown by
		// one.
		StandIn.waitUntil(() -> shown.getReplylist().size() == before + 1);
		LinearLayout replies = (LinearLayout) detail.getAdapter().getView(0, null, detail).findViewById(R.id.shaishai_replycontent);
		// The new comment is appended, so its view sits at index before in the rebuilt row.
		TextView mine = (TextView) replies.getChildAt(before).findViewById(R.id.topic_user_name);
		// Its text starts with the user name, " : " and the comment.
		assertTrue(mine.getText().toString(), mine.getText().toString().startsWith(name + " : 我报名参加"));

		ReplyShaishaiEntity comment = shown.getReplylist().get(before);
		UserEntity other = StandIn.signIn("evb" + System.nanoTime(), "pw");
		// A second account replies to the comment by its sid and cid, and status 0 is the success
		// expected.
		assertEquals(0, StandIn.send(new ReplyhuodongRequest(other.getUid(), other.getUsername(), comment.getSid(),
				comment.getCid(), "一起去")).result.getStatus());
		Answer<MessageAlertEntity> counts = StandIn.send(new GetNotificationRequest());
		// The reply on that comment raises the event-reply count to "1".
		assertEquals("1", counts.result.getRespSingResult().getReplyevent());

		event.findViewById(R.id.title_action).performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// The share dialog lists four targets, and choosing position 2 dismisses it.
		assertEquals(4, share.getListView().getAdapter().getCount());
		share.getListView().performItemClick(null, 2, 2);
		assertFalse(share.isShowing());
	}
}
