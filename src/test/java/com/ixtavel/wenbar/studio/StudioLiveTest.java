/*
 * Plays a studio owner through the post screen, then checks the outcome by asking the server
 * directly. The owner is signed in, types a review, attaches a picture and sends it. The owner's
 * room list and that room's review page are then requested through StandIn.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.PostZhiboActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetWorkRoomdetailRequest;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The owner posts a review with a picture; it shows on the studio's page under the review tab. */
@RunWith(RobolectricTestRunner.class)
public class StudioLiveTest {

	@Test
	public void reviewWithPictureShowsOnTheStudioPage() throws Exception {
		// The time suffix gives a new user name on each run, since register refuses a name that is
		// already taken.
		String owner = "slt" + System.nanoTime();
		UserEntity teacher = StandIn.studioOwner(owner);
		AskbarApplication.getInstance().saveUserInfo(teacher);

		PostZhiboActivity post = Robolectric.buildActivity(PostZhiboActivity.class).setup().get();
		post.findViewById(R.id.rb2).performClick();
		EditText content = (EditText) post.findViewById(R.id.post_content);
		content.setText("今日收评");
		// With the cursor at the end, the picture marker is added after the typed text, which is
		// what the assertion below expects.
		content.setSelection(content.length());
		StandIn.pickPhoto(post, post.findViewById(R.id.tv_action_pic));
		assertEquals("今日收评[WENBAIMg0]", content.getText().toString());
		post.findViewById(R.id.title_action).performClick();
		// Sending the post finishes the activity, so the server queries below run only after the
		// send.
		StandIn.waitUntil(post::isFinishing);

		StandIn.Answer<AskEntity> rooms = StandIn.send(new GetWorkRoomlistRequest(
				"{\"startpage\":\"0\",\"deviceID\":\"\",\"removeJoin\":\"1\",\"uid\":\"" + teacher.getUid() + "\"}"));
		StandIn.Answer<AskEntity> reviews = StandIn.send(new GetWorkRoomdetailRequest("{\"startpage\":\"0\",\"type\":\"shouping\","
				+ "\"roomID\":\"" + rooms.result.getRespResult().get(0).getAid() + "\",\"uid\":\"\"}"));
		List<AskEntity> page = reviews.result.getRespResult();
		assertEquals(2, page.size());
		assertEquals("shouping", page.get(1).getApprovalnum());
		// The stored message has the marker replaced by an image tag whose quotes are
		// backslash-escaped, e.g. 今日收评<img src=\"…/pic42.jpg\" />. The first argument prints the
		// actual message when the match fails.
		assertTrue(page.get(1).getMessage(), page.get(1).getMessage()
				.matches("今日收评<img src=\\\\\"http://upload-host\\.example/data/attachment/pic\\d+\\.jpg\\\\\" />"));
	}
}
