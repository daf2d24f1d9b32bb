/*
 * Drives one question through three users: the asker posts it and its aid is read back from the
 * asker's own list, then one Intent opens the question page twice, first after saving the owner as
 * user and then the asker. The owner answers in the answer talk with two messages, the asker
 * follows up in the same talk, and a third user posts an answer with a photo. Each step waits on
 * list adapters or button state before asserting, because the screens load their data after setup
 * returns.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.AskanswerDetailActivity;
import com.ixtavel.wenbar.client.home.PostAskanswerkActivity;
import com.ixtavel.wenbar.entity.AskDetailEntity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.MessageEntity;
import com.ixtavel.wenbar.entity.ReplyAskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAnswerDetailRequest;
import com.ixtavel.wenbar.request.GetAskDetailRequest;
import com.ixtavel.wenbar.request.GetMyQaRequest;
import com.ixtavel.wenbar.request.PostaskRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The owner answers from the question's page; the asker follows up in the answer's talk; another answers with a picture. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

	@Test
	public void answerTalkAndAnswerWithPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The nanoTime suffix keeps every user fresh, so the asker's list holds only this test's
		// question.
		String owner = "ant" + System.nanoTime();
		UserEntity teacher = StandIn.studioOwner(owner);
		UserEntity asker = StandIn.signIn("ana" + System.nanoTime(), "pw");
		// A null error means the post was accepted; the pics argument carries an empty array.
		assertNull(StandIn.send(new PostaskRequest(asker.getUid(), asker.getUsername(), "\"pics\":[]", "银行股怎么看", "", "", "")).error);
		// Page 0 to 10 of a fresh asker's questions holds one entry, so get(0) is the question
		// just posted.
		String aid = StandIn.<AskEntity>send(new GetMyQaRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ asker.getUid() + "\"}")).result.getRespResult().get(0).getAid();
		// Built once and reused, so the owner's page and the asker's page show the same question.
		Intent question = new Intent(app, AskDetailActivity.class).putExtra("aid", aid).putExtra("nid", "")
				.putExtra("askname", asker.getUsername()).putExtra("askuid", asker.getUid());

		AskbarApplication.getInstance().saveUserInfo(teacher);
		AskDetailActivity page = Robolectric.buildActivity(AskDetailActivity.class, question).setup().get();
		// The adapter is set only once the page has loaded, so clicking earlier could miss the
		// answer entry.
		StandIn.waitUntil(() -> StandIn.list(page).getAdapter() != null);
		page.findViewById(R.id.askanswer_layout).performClick();
		// Robolectric records the start without running it, so the talk activity is built from
		// this Intent by hand.
		Intent answering = shadowOf(page).getNextStartedActivity();
		assertEquals("银行股怎么看", answering.getStringExtra("title"));
		AskanswerDetailActivity talk = Robolectric.buildActivity(AskanswerDetailActivity.class, answering).setup().get();
		// The first of the owner's two messages becomes the answer text that the asker's page
		// shows below.
		send(talk, "估值低，可以配置");
		send(talk, "注意分红");

		AskbarApplication.getInstance().saveUserInfo(asker);
		AskDetailActivity mine = Robolectric.buildActivity(AskDetailActivity.class, question).setup().get();
		ListView answers = StandIn.list(mine);
		StandIn.waitUntil(() -> answers.getAdapter() != null);
		// Position getHeaderViewsCount() skips the header rows, so this is the first answer.
		View answer = answers.getAdapter().getView(answers.getHeaderViewsCount(), null, answers);
		assertEquals("估值低，可以配置", ((TextView) answer.findViewById(R.id.topic_content)).getText().toString());
		answer.findViewById(R.id.topic_content).performClick();
		// The start is read from the application's shadow, not from the page's.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("银行股怎么看", open.getStringExtra("title"));
		AskanswerDetailActivity follow = Robolectric.buildActivity(AskanswerDetailActivity.class, open).setup().get();
		ListView rows = ((PullToRefreshListView) follow.findViewById(R.id.list)).getRefreshableView();
		// The talk must show three rows beyond the headers before the follow-up, which becomes the
		// fourth entry checked below.
		StandIn.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 3);
		send(follow, "谢谢老师");
		// The thread is fetched by the aid and the pid the answer row put in the Intent, as the
		// asker.
		List<MessageEntity> said = StandIn.<MessageEntity>send(new GetAnswerDetailRequest(aid, "", open.getStringExtra("pid"),
				asker.getUid())).result.getRespResult();
		assertEquals(4, said.size());
		// Index 3 is the asker's follow-up, marked with subject "ask".
		assertEquals("ask", said.get(3).getSubject());

		// A third, fresh user answers, so the reply comes from neither the owner nor the asker.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("ane" + System.nanoTime(), "pw"));
		PostAskanswerkActivity other = Robolectric.buildActivity(PostAskanswerkActivity.class,
				new Intent().putExtra("aid", aid)).setup().get();
		EditText content = (EditText) other.findViewById(R.id.post_content);
		content.setText("看图");
		StandIn.pickPhoto(other, other.findViewById(R.id.tv_action_pic));
		other.findViewById(R.id.tv_action).performClick();
		// isFinishing turning true is the sign that the post went through.
		StandIn.waitUntil(other::isFinishing);
		AskDetailEntity detail = StandIn.<AskDetailEntity>send(new GetAskDetailRequest(0, 10, aid, "")).result
				.getRespResult().get(0);
		List<ReplyAskEntity> replies = detail.getReply();
		// Two replies: the owner's answer from the talk first, then this picture answer.
		assertEquals(2, replies.size());
		// The picked photo appears in the saved message as an img tag with escaped quotes,
		// straight after the typed text.
		assertTrue(replies.get(1).getMessage(), replies.get(1).getMessage().startsWith("看图<img src=\\\"http://askhost.example/"));
	}

	/**
	 * Waits for the talk to load, types the text and clicks send, then waits until the send button
	 * is enabled again, which the callers take as the message having been sent. Two calls in a row
	 * therefore never overlap.
	 */
	private static void send(AskanswerDetailActivity talk, String text) throws Exception {
		ListView rows = ((PullToRefreshListView) talk.findViewById(R.id.list)).getRefreshableView();
		StandIn.waitUntil(() -> rows.getAdapter() != null);
		((EditText) talk.findViewById(R.id.MessageText)).setText(text);
		View button = talk.findViewById(R.id.MessageButton);
		button.performClick();
		StandIn.waitUntil(button::isEnabled);
	}
}
