/*
 * Checks two tabs of the message centre, AskMessageActivity, under Robolectric. Each tab is
 * reached by its pager fragment's "android:switcher" tag and its list is polled through
 * StandIn.rows. The first test sets up b's reply on a's photo post through requests, sees it
 * listed under a, deletes it by a long press and confirms on the server that the reply list is
 * empty. The second opens a new user's first system notice in its detail screen and then checks
 * the notice flags the server reports.
 */
package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.StandIn.Answer;
import com.ixtavel.wenbar.client.home.AskMessageActivity;
import com.ixtavel.wenbar.client.home.MessageSystemNotificationDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetAnswermeRequest;
import com.ixtavel.wenbar.request.GetNewBoxRequest;
import com.ixtavel.wenbar.request.GetshaishaionepeopleRequest;
import com.ixtavel.wenbar.request.PostshaishaiRequest;
import com.ixtavel.wenbar.request.ReplyshaishaiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message centre: what another user did to one's photo post (listed, deleted by a long press); a system notice read in its detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Test
	public void aCommentOnMyPhotoPostShowsUpAndCanBeDeleted() throws Exception {
		String a = "mca" + System.nanoTime(), b = "mcb" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		UserEntity me = StandIn.signIn(a, "pw");
		StandIn.send(new PostshaishaiRequest(me.getUid(), a, "\"pics\":[]", "我的晒晒"));
		Answer<AskEntity> mine = StandIn.send(new GetshaishaionepeopleRequest(
				"{\"uid\":\"" + me.getUid() + "\",\"startpage\":\"0\",\"endpage\":\"10\"}"));
		// a has one post, so get(0) gives the aid that b's reply targets; the null error below
		// shows the server accepted the reply.
		String sid = mine.result.getRespResult().get(0).getAid();
		assertNull(StandIn.send(new ReplyshaishaiRequest(other.getUid(), b, sid, "", "拍得真好")).error);
		AskbarApplication.getInstance().saveUserInfo(me);

		AskMessageActivity screen = Robolectric.buildActivity(AskMessageActivity.class).setup().get();
		// Pager position 2 holds the replies to a's photo posts; the next test uses position 4 for
		// system notices.
		Fragment tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		final ListView list = StandIn.list(tab.getView());
		StandIn.waitUntil(() -> StandIn.rows(list) == 1);
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals(b, ((TextView) row.findViewById(R.id.topic_user_name)).getText().toString());
		// The note is matched by containment, not equality, so any text around the reply does not
		// matter.
		assertTrue(((TextView) row.findViewById(R.id.topic_note)).getText().toString().contains("拍得真好"));

		row.performLongClick();
		// The popup's post_btqd button deletes the row, and the server's replyshaishai list for a,
		// page 0, must then be empty as well.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.post_btqd).performClick();
		StandIn.waitUntil(() -> StandIn.rows(list) == 0);
		Answer<AskEntity> left = StandIn.send(new GetAnswermeRequest("{\"startpage\":\"0\",\"type\":\"replyshaishai\",\"uid\":\""
				+ me.getUid() + "\"}", "replyshaishai"));
		assertEquals(0, left.result.getRespResult().size());
	}

	@Test
	public void aSystemNoticeOpensInItsDetailAndIsThenRead() throws Exception {
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("mcn" + System.nanoTime(), "pw"));
		AskMessageActivity screen = Robolectric.buildActivity(AskMessageActivity.class).setup().get();
		Fragment tab = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4");
		final ListView list = StandIn.list(tab.getView());
		// A new user has two system notices, the same "2" that the poll and push tests read from
		// getSystemnotificationcount.
		StandIn.waitUntil(() -> StandIn.rows(list) == 2);
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("系统维护通知", ((TextView) row.findViewById(R.id.topic_title)).getText().toString());
		// The first notice is still unread, so its new mark shows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ask_waitanswer_new).getVisibility());

		row.performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The detail activity is built from the intent the row click started, and it shows the
		// notice as a single row.
		MessageSystemNotificationDetailActivity notice = Robolectric
				.buildActivity(MessageSystemNotificationDetailActivity.class, detail).setup().get();
		ListView text = StandIn.list(notice);
		StandIn.waitUntil(() -> StandIn.rows(text) == 1);
		Answer<AskEntity> box = StandIn.send(new GetNewBoxRequest("{\"startpage\":\"0\",\"type\":\"systemnotification\",\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\"}"));
		// After the detail has been opened, the first notice's pic field is "0" while the second,
		// unopened one stays "1".
		assertEquals("0", box.result.getRespResult().get(0).getPic());
		assertEquals("1", box.result.getRespResult().get(1).getPic());
	}
}
