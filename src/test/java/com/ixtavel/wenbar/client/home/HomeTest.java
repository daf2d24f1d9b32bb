/*
 * Checks HomeActivity's four tab indicators and its ask button. The first test clicks the
 * indicators in turn and expects the pager page and the single checked label to follow each click.
 * The second walks the ask button through four cases: signed out, no studio viewed, the user's own
 * studio and another user's studio. Each case is read from the started intent or the latest toast,
 * and the AskbarApplication state set between clicks carries forward.
 */
package com.ixtavel.wenbar.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.CheckedTextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home: the four tabs switched by their indicators, and the ask button's three cases. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void theIndicatorsSwitchTheTabs() throws Exception {
		HomeActivity home = StandIn.home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.id_viewpager);
		// Clicking starts from indicator two, so every click changes the page. At i = 3 indicator
		// one is clicked and (3 + 1) % 4 gives page 0.
		int[] indicators = { R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four, R.id.id_indicator_one };
		int[] texts = { R.id.id_text_two, R.id.id_text_three, R.id.id_text_four, R.id.id_text_one };
		for (int i = 0; i < indicators.length; i++) {
			home.findViewById(indicators[i]).performClick();
			assertEquals((i + 1) % 4, pager.getCurrentItem());
			// After each click only the label at the clicked indicator's index is checked.
			for (int t = 0; t < texts.length; t++) {
				assertEquals(t == i, ((CheckedTextView) home.findViewById(texts[t])).isChecked());
			}
		}
	}

	@Test
	public void askingNeedsALoginAndAnotherUsersStudio() throws Exception {
		HomeActivity home = StandIn.home();
		home.findViewById(R.id.id_postask).performClick();
		// When signed out, the ask button starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		UserEntity user = StandIn.signIn("home" + System.nanoTime(), "pw");
		AskbarApplication app = AskbarApplication.getInstance();
		// Now signed in but with no room set, the button only toasts.
		app.saveUserInfo(user);
		home.findViewById(R.id.id_postask).performClick();
		assertEquals("您还没有浏览过任何工作室，无法进行提问", ShadowToast.getTextOfLatestToast());

		// Marking the user as a room creator and making the room's creator id the user's own uid
		// selects the own-studio case.
		user.setIsroomcreater("1");
		app.saveUserInfo(user);
		app.setRoomid("7");
		app.setRoomcreaterid(user.getUid());
		home.findViewById(R.id.id_postask).performClick();
		assertEquals("您在自己的工作室，不能提问自己", ShadowToast.getTextOfLatestToast());

		// Only the creator id changes. With a room still set and a different creator, the ask
		// screen starts, matched by class name suffix.
		app.setRoomcreaterid("other");
		home.findViewById(R.id.id_postask).performClick();
		assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("PostAskActivity"));
	}
}
