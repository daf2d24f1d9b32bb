package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskMessageActivity;
import com.ixtavel.wenbar.client.home.AskMyMessageActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMessageRequest;
import com.ixtavel.wenbar.request.SendMessageRequest;
import com.ixtavel.wenbar.service.NotificationGetService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home's poll marks the "me" tab and its letters entry while a letter is unread, and clears them once it is read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPollTest {

	@Test
	public void theMeTabShowsUnreadLettersUntilRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserEntity other = StandIn.signIn("npb" + System.nanoTime(), "pw");
		UserEntity me = StandIn.signIn("npa" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(other);
		StandIn.send(new SendMessageRequest(me.getUid(), me.getUsername(), "在吗", "\"pics\":[]"));
		AskbarApplication.getInstance().saveUserInfo(me);
		NotificationGetService service = Robolectric.buildService(NotificationGetService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationGetService.class),
				service.onBind(null));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View dot = home.findViewById(R.id.id_new_four);
		StandIn.waitUntil(() -> "1".equals(AskbarApplication.getInstance().getPriletter()) && dot.getVisibility() == View.VISIBLE);

		home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":1").getView()
				.findViewById(R.id.home_message_content).performClick();
		assertEquals(AskMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.id_indicator_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View meTab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":3").getView();
		assertEquals(View.VISIBLE, meTab.findViewById(R.id.has_news).getVisibility());
		meTab.findViewById(R.id.ask_my_message).performClick();
		assertEquals(AskMyMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		StandIn.send(new GetMessageRequest(other.getUid(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		StandIn.waitUntil(() -> dot.getVisibility() == View.GONE);
		assertEquals(View.GONE, meTab.findViewById(R.id.has_news).getVisibility());
		assertEquals("0", AskbarApplication.getInstance().getPriletter());
		assertEquals("2", AskbarApplication.getInstance().getSystemnotificationcount());
	}
}
