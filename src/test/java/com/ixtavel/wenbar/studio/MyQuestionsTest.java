/*
 * Checks four question lists and the deletes their rows offer. An asker posts two questions to a
 * studio owner, and the owner answers the first. The owner sees both questions in the incoming
 * list and one in the answered list, then deletes the answer, and the server confirms none are
 * left. The asker sees both questions, deletes the newest, and that person's list then shows only
 * the first question.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskAskmeQaActivity;
import com.ixtavel.wenbar.client.home.AskMyAnsawerActivity;
import com.ixtavel.wenbar.client.home.AskMyAskActivity;
import com.ixtavel.wenbar.client.home.AskOnepeopleAskActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetAskmeRequest;
import com.ixtavel.wenbar.request.GetMyAnswerRequest;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.request.PostaskanswerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Questions for me, my questions, one person's questions and my answers; the deletes their rows offer. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {

	@Test
	public void listsAndDeletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String owner = "mqt" + System.nanoTime();
		UserEntity teacher = StandIn.studioOwner(owner);
		String wid = StandIn.<AskEntity>send(new GetWorkRoomlistRequest("{\"startpage\":\"0\",\"uid\":\"\"}"))
				.result.getRespResult().get(0).getAid();
		UserEntity asker = StandIn.signIn("mqa" + System.nanoTime(), "pw");
		for (String q : new String[] { "第一问", "第二问" }) {
			assertNull(StandIn.send(new PostaskRequest(asker.getUid(), asker.getUsername(), "\"pics\":[]", q, "", "", wid)).error);
		}
		// Index 1 is taken as the first question asked; the check on the incoming list below
		// expects the later question at index 0.
		String first = StandIn.<AskEntity>send(new GetAskmeRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ teacher.getUid() + "\"}")).result.getRespResult().get(1).getAid();
		assertNull(StandIn.send(new PostaskanswerRequest(teacher.getUid(), owner, "\"pics\":[]", "答第一问", first, "")).error);

		AskbarApplication.getInstance().saveUserInfo(teacher);
		// Each list helper waits for an exact row count, so a list that is still loading cannot
		// pass early.
		ListView forMe = list(Robolectric.buildActivity(AskAskmeQaActivity.class).setup().get(), 2);
		assertTrue(text(forMe, 0).contains("第二问"));
		ListView answered = list(Robolectric.buildActivity(AskMyAnsawerActivity.class).setup().get(), 1);
		assertTrue(text(answered, 0).contains("第一问"));
		delete(answered);
		// A direct request confirms that the delete from the row reached the server, not just the
		// list.
		assertEquals(0, StandIn.<AskEntity>send(new GetMyAnswerRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ teacher.getUid() + "\"}")).result.getRespResult().size());

		AskbarApplication.getInstance().saveUserInfo(asker);
		ListView mine = list(Robolectric.buildActivity(AskMyAskActivity.class).setup().get(), 2);
		// The row text is expected to contain the owner's name followed by a suffix, with the row
		// text as the failure message.
		assertTrue(text(mine, 0), text(mine, 0).contains(owner + "老师"));
		// This deletes row 0, the newer question, so one person's list below keeps only the first
		// question.
		delete(mine);
		Intent hers = new Intent(app, AskOnepeopleAskActivity.class).putExtra("uid", asker.getUid());
		ListView one = list(Robolectric.buildActivity(AskOnepeopleAskActivity.class, hers).setup().get(), 1);
		assertTrue(text(one, 0).contains("第一问"));
	}

	/**
	 * Returns the screen's list once it holds exactly `rows` data rows.
	 */
	private static ListView list(Activity screen, int rows) throws Exception {
		ListView list = StandIn.list(screen);
		StandIn.waitUntil(() -> StandIn.rows(list) == rows);
		return list;
	}

	/**
	 * Gets the text of data row `i`, where position `i` plus the header count skips the headers.
	 */
	private static String text(ListView list, int i) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(R.id.topic_content)).getText().toString();
	}

	/** Long-presses the first row and confirms the delete it offers; waits until the row is gone. */
	private static void delete(ListView list) throws Exception {
		// The count is taken before the click so the wait below can check that exactly one row
		// went away.
		int before = StandIn.rows(list);
		// Child views are indexed from the first visible position. With one header and the list
		// scrolled to the top, for example, this is 1 - 0 = child 1, the first data row.
		list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.post_btqd).performClick();
		StandIn.waitUntil(() -> StandIn.rows(list) == before - 1);
	}
}
