/*
 * Checks the favourites round trip. One user posts a piece, and a second user marks it from its
 * detail page. The favourites list then shows one row with the post's text, and tapping the row
 * opens the same post by its `wid`. Toggling the mark there must empty the favourites list that is
 * still open.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskMyShoucangActivity;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetweilunlistRequest;
import com.ixtavel.wenbar.request.PostweilunRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post marked as a favourite on its page is listed in my favourites; unmarking it there empties them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void markedPostIsListedUntilUnmarked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserEntity author = StandIn.signIn("fva" + System.nanoTime(), "pw");
		// The author is only posted as, never saved, so the reader who marks the post is a
		// different user.
		assertNull(StandIn.send(new PostweilunRequest(author.getUid(), author.getUsername(), "周评", "本周震荡", "normal")).error);
		// `get(0)` takes the post just made as the newest in the list.
		String wid = StandIn.<AskEntity>send(new GetweilunlistRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\"\"}"))
				.result.getRespResult().get(0).getAid();
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("fvr" + System.nanoTime(), "pw"));
		Intent open = new Intent(app, AskWeilunDetailActivity.class).putExtra("wid", wid);
		AskWeilunDetailActivity post = Robolectric.buildActivity(AskWeilunDetailActivity.class, open).setup().get();
		View mark = post.findViewById(R.id.title_action1);
		// The mark button becomes visible only after the page has loaded, so clicking earlier
		// would be lost.
		StandIn.waitUntil(() -> mark.getVisibility() == View.VISIBLE);
		mark.performClick();

		AskMyShoucangActivity favourites = Robolectric.buildActivity(AskMyShoucangActivity.class).setup().get();
		ListView list = StandIn.list(favourites);
		// The list must hold exactly the one marked post, because the reader is new.
		StandIn.waitUntil(() -> StandIn.rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(((TextView) row.findViewById(R.id.topic_content)).getText().toString().contains("本周震荡"));
		row.performClick();
		Intent again = shadowOf(app).getNextStartedActivity();
		// The row must open the same post, shown by its `wid` extra.
		assertEquals(wid, again.getStringExtra("wid"));
		AskWeilunDetailActivity same = Robolectric.buildActivity(AskWeilunDetailActivity.class, again).setup().get();
		StandIn.waitUntil(() -> same.findViewById(R.id.title_action1).getVisibility() == View.VISIBLE);
		// The second click on the same button removes the mark.
		same.findViewById(R.id.title_action1).performClick();
		// This is the favourites list built earlier, so the wait passes only if that list reloads
		// by itself after the mark is removed.
		StandIn.waitUntil(() -> StandIn.rows(list) == 0);
	}
}
