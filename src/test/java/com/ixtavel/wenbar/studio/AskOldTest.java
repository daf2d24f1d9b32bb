/*
 * Exercises the older question form, whose title and content fields sit on pages 1 and 2 of a
 * ViewPager. Three bad titles must each raise their own toast. A valid title, content and a picked
 * photo are then sent, and the asker's own list must hold one question whose message joins title
 * and content with a newline and carries the photo as an img tag.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.PostAskoldActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMyQaRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older question form: its title checks, then a question whose text holds a picture. */
@RunWith(RobolectricTestRunner.class)
public class AskOldTest {

	@Test
	public void titleChecksThenQuestionWithPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserEntity me = StandIn.signIn("aot" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		PostAskoldActivity ask = Robolectric.buildActivity(PostAskoldActivity.class).setup().get();
		ViewPager pages = (ViewPager) ask.findViewById(R.id.pager);
		// Both fields share the id post_content, so each is found through its ViewPager page
		// rather than through the activity.
		EditText title = (EditText) pages.getChildAt(1).findViewById(R.id.post_content);
		EditText content = (EditText) pages.getChildAt(2).findViewById(R.id.post_content);
		// An empty title, a one-character title and a 151-character title: new char[151] holds 151
		// NUL characters, and each one is replaced.
		String[] titles = { "", "涨", new String(new char[151]).replace('\0', '涨') };
		// Index i of this array is the toast expected for titles[i].
		int[] refusals = { R.string.please_input_askcontent, R.string.please_input_min_askcontent,
				R.string.please_input_max_askcontent };
		for (int i = 0; i < titles.length; i++) {
			title.setText(titles[i]);
			ask.findViewById(R.id.tv_action).performClick();
			// Only the latest toast is read, so each click must raise a new one for the check to
			// mean anything.
			assertEquals(app.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
		}

		title.setText("这只股票能买吗");
		content.setText("走势如图");
		StandIn.pickPhoto(ask, pages.getChildAt(2).findViewById(R.id.ask_addpic));
		// Picking appends a bracketed marker to the content; in the sent message below, an img tag
		// stands where the marker was.
		assertEquals("走势如图[OUPOnIMg0]", content.getText().toString());
		ask.findViewById(R.id.tv_action).performClick();
		StandIn.waitUntil(ask::isFinishing);

		List<AskEntity> mine = StandIn.<AskEntity>send(new GetMyQaRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ me.getUid() + "\"}")).result.getRespResult();
		// A fresh user, so the one entry is the question just sent.
		assertEquals(1, mine.size());
		assertTrue(mine.get(0).getMessage(), mine.get(0).getMessage().startsWith("这只股票能买吗\n走势如图<img src=\\\"http://askserver.example/"));
	}
}
