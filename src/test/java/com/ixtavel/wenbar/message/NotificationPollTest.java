/*
 * Checks home's unread-letter marks against the server. b sends a letter to a, a is saved, and
 * home is opened until AskbarApplication reports one private letter and the id_new_four dot is
 * shown. The me tab, reached through id_indicator_four, must also show has_news. Reading b's
 * conversation clears the letter on the server, and advancing the main looper by a minute lets the
 * poll run again and hide both marks.
 */
package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMessageRequest;
import com.ixtavel.wenbar.request.SendMessageRequest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's poll marks the "me" tab and its letters entry while a letter is unread, and clears them once it is read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPollTest {

	@Test
	public void theMeTabShowsUnreadLettersUntilRead() throws Exception {
		UserEntity other = StandIn.signIn("npb" + System.nanoTime(), "pw");
		UserEntity me = StandIn.signIn("npa" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(other);
		StandIn.send(new SendMessageRequest(me.getUid(), me.getUsername(), "在吗", "\"pics\":[]"));
		AskbarApplication.getInstance().saveUserInfo(me);

		HomeActivity home = StandIn.home();
		View dot = home.findViewById(R.id.id_new_four);
		// The wait needs both the stored letter count and the dot, since the dot follows the
		// count.
		StandIn.waitUntil(() -> "1".equals(AskbarApplication.getInstance().getPriletter()) && dot.getVisibility() == View.VISIBLE);

		home.findViewById(R.id.id_indicator_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The me tab is position 3 of the home ViewPager, found by FragmentPagerAdapter's tag.
		View meTab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":3").getView();
		assertEquals(View.VISIBLE, meTab.findViewById(R.id.has_news).getVisibility());

		StandIn.send(new GetMessageRequest(other.getUid(), 0));
		// Idling the looper for a minute lets the delayed poll fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		StandIn.waitUntil(() -> dot.getVisibility() == View.GONE);
		assertEquals(View.GONE, meTab.findViewById(R.id.has_news).getVisibility());
		assertEquals("0", AskbarApplication.getInstance().getPriletter());
		// The system notice count stays at "2", the same as in the message centre test.
		assertEquals("2", AskbarApplication.getInstance().getSystemnotificationcount());
	}
}
