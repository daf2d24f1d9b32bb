/*
 * Robolectric tests that drive the profile, profile-edit and "me" screens against the server the
 * StandIn helpers reach. Each test follows the same steps. It signs in fresh users and seeds data
 * with requests sent through StandIn.send. It then picks the current user with saveUserInfo,
 * builds the activity, and checks its views and the activities it starts. Screens fill in after
 * their requests answer, so each check on loaded data is preceded by StandIn.waitUntil.
 */
package com.ixtavel.wenbar.account;

import static com.ixtavel.wenbar.StandIn.open;
import static com.ixtavel.wenbar.StandIn.text;
import static com.ixtavel.wenbar.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.AskMyMessageActivity;
import com.ixtavel.wenbar.client.home.AskshaishaiOnepeopleActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.client.home.PostUserinfoActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.request.PostshaishaiRequest;
import com.ixtavel.wenbar.request.SendMessageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's profile page, editing one's own profile and avatar, and the me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Application app;

	@Before
	public void host() throws Exception {
		// Runs before the application is fetched, once for every test.
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Suffixes the prefix with at most eight digits of nanoTime (e.g. "fa" + 12345678 gives
	 * "fa12345678"), so names from different runs are unlikely to clash with users already stored.
	 */
	private static String name(String prefix) {
		return prefix + System.nanoTime() % 100000000;
	}

	@Test
	public void aProfileShowsTheUsersQuestionsAndPhotoPostsAndOpensTheirPages() throws Exception {
		// The author owns the seeded question and the three photo posts, and is the only user
		// whose profile is opened.
		UserEntity author = StandIn.signIn(name("fa"), "pw");
		AskbarApplication.getInstance().saveUserInfo(author);
		assertNull(StandIn.send(new PostaskRequest(author.getUid(), author.getUsername(), "\"pics\":[]", "问一个问题", "", "", "")).error);
		for (String post : new String[] { "一", "二", "三" }) {
			assertNull(StandIn.send(new PostshaishaiRequest(author.getUid(), author.getUsername(), "\"pics\":[]", post)).error);
		}
		// The viewer is switched to a second user only after seeding, so the profile is seen by
		// someone other than its owner.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn(name("fb"), "pw"));

		// A bare activity serves only as the context that gotofriend starts the profile from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AskbarApplication.getInstance().gotofriend(author.getUid(), from, author.getUsername());
		Activity profile = StandIn.show(shadowOf(app).getNextStartedActivity());
		assertEquals(FriendActivity.class, profile.getClass());
		assertEquals(author.getUsername(), text(profile, R.id.title_text));
		ListView list = StandIn.list(profile);
		// The list is filled by an asynchronous load, so counting rows before the adapter is set
		// would see nothing.
		StandIn.waitUntil(() -> list.getAdapter() != null);
		// Three is the row count expected from the one question and three photo posts seeded
		// above.
		assertEquals(3, StandIn.rows(list));
		assertEquals(profile.getString(R.string.ask_interesting_ask), text(profile, R.id.ta_ask));
		assertEquals(profile.getString(R.string.ask_interesting_shaishai), text(profile, R.id.ta_shaishai));
		assertEquals("问一个问题", text(profile, R.id.ask_content));

		// getNextStartedActivity takes the next started intent in order, so each click must be
		// followed by its own read before the next click.
		profile.findViewById(R.id.user_answeritem).performClick();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(AskDetailActivity.class.getName(), ask.getComponent().getClassName());
		profile.findViewById(R.id.ask_shaishai_more).performClick();
		Intent posts = shadowOf(app).getNextStartedActivity();
		assertEquals(AskshaishaiOnepeopleActivity.class.getName(), posts.getComponent().getClassName());
		// The extra carries the author's uid, not the viewer's, so the list shows the author's
		// posts.
		assertEquals(author.getUid(), posts.getStringExtra("uid"));
		profile.findViewById(R.id.chat_user).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(author.getUid(), chat.getStringExtra("uid"));
	}

	@Test
	public void editingOnesProfileAndAvatarIsSavedAndShownAgain() throws Exception {
		UserEntity me = StandIn.signIn(name("pe"), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		Activity edit = Robolectric.buildActivity(PostUserinfoActivity.class).setup().get();
		// The form is filled from the server's answer, and typing before it arrives could be
		// overwritten.
		StandIn.waitUntil(() -> me.getUsername().equals(text(edit, R.id.post_username)));

		// Age 2 lies below the allowed 3 to 120, so saving is refused with a toast; the server's
		// updateuserprofile checks the same range.
		type(edit, R.id.post_userage, "2");
		edit.findViewById(R.id.title_action).performClick();
		assertEquals("用户年龄不合法，只能在3-120之间选择", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.post_userage, "31");
		edit.findViewById(R.id.usersex_update).performClick();
		// The sex choice is a popup window, not a dialog, so it is reached through the latest
		// popup; "man" is later read back as "1" and shown as 男.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sex_man).performClick();

		// the avatar: a picture chosen from the gallery, then cropped by the crop screen
		edit.findViewById(R.id.userimg_upload).performClick();
		// The photo button starts the gallery pick for a result; answering it with a content uri
		// makes the screen start the crop screen next.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_photoButton).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		// A 60x60 JPEG at quality 90 is served at the crop's EXTRA_OUTPUT uri, so the screen has
		// real bytes to read when the crop returns.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(app.getContentResolver()).registerInputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new ByteArrayInputStream(jpeg.toByteArray()));
		// The crop returns no data intent, so the screen must read the picture from the output uri
		// registered above.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		// The avatar path ending in .jpg shows that the upload has finished and the new address
		// has been stored.
		StandIn.waitUntil(() -> AskbarApplication.getInstance().getUserAvater().endsWith(".jpg"));

		edit.findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(edit::isFinishing);
		// Sex is stored as "1" for the man choice.
		assertEquals("1", AskbarApplication.getInstance().getSex());

		// Reading the profile back from the server proves the avatar was saved there, not only
		// locally.
		UserEntity saved = StandIn.<UserEntity>send(new GetUserInfoRequest(me.getUid(), me.getUid(), 0)).result.getRespSingResult();
		assertEquals(AskbarApplication.getInstance().getUserAvater(), saved.getAvater());
		// A fresh edit screen must load age 31 and sex 男 from the saved profile.
		Activity again = Robolectric.buildActivity(PostUserinfoActivity.class).setup().get();
		StandIn.waitUntil(() -> "31".equals(text(again, R.id.post_userage)));
		assertEquals("男", text(again, R.id.post_usersex));
	}

	@Test
	public void theMeTabShowsTheUserAndNewLettersAndOpensItsScreens() throws Exception {
		UserEntity me = StandIn.signIn(name("mt"), "pw");
		// The letter is sent while the second user is current, with me as its recipient; only then
		// is me made current.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn(name("ms"), "pw"));
		assertNull(StandIn.send(new SendMessageRequest(me.getUid(), me.getUsername(), "你好", "\"pics\":[]")).error);
		AskbarApplication.getInstance().saveUserInfo(me);

		Activity home = StandIn.meTab();
		// has_news shows because me has the unread letter from the other user.
		StandIn.waitUntil(() -> me.getUsername().equals(text(home, R.id.my_name))
				&& home.findViewById(R.id.has_news).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.message_flag).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ask_my_ask).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ask_my_askask).getVisibility());

		// open clicks the entry and returns the activity it started.
		assertEquals(AskMyMessageActivity.class, open(home, R.id.ask_my_message).getClass());
		assertTrue(AskbarApplication.getInstance().isLogin());
	}
}
