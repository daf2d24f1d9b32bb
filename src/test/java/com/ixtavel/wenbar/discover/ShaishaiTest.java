/*
 * Drives the photo-post screens end to end under Robolectric. Each test first creates users, posts
 * and replies by sending requests through StandIn, and saves the viewing user with saveUserInfo.
 * It then opens a screen from a home tab and waits until the list shows what those requests made.
 * The shared row helper finds a post's row by its message text and rebuilds that row from the
 * adapter, so every check reads the row as it would be drawn now. Names and messages carry
 * System.nanoTime() so a test's lookups do not collide with posts left by other tests.
 */
package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskshaishaiOneActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.client.home.PostShaishaiActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetNotificationRequest;
import com.ixtavel.wenbar.request.GetshaishaionepeopleRequest;
import com.ixtavel.wenbar.request.PostshaishaiRequest;
import com.ixtavel.wenbar.request.ReplyshaishaiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Photo posts: the list from the discover tab, a comment with an emoticon (or a bare "[表情]"), deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class ShaishaiTest {

	@Test
	public void postsAreListedCommentedWithAnEmoticonAndDeleted() throws Exception {
		// User b owns a post that the viewer will comment on, and user a is the viewer whose own
		// post must offer deletion.
		String a = "ssa" + System.nanoTime(), b = "ssb" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		StandIn.send(new PostshaishaiRequest(other.getUid(), b, "\"pics\":[]", "别人的晒晒" + b));
		// Posts are made while each author is signed in, and a is saved last, so the list renders
		// for a; the delete-visibility checks below depend on that order.
		UserEntity me = StandIn.signIn(a, "pw");
		StandIn.send(new PostshaishaiRequest(me.getUid(), a, "\"pics\":[]", "我的晒晒" + a));
		AskbarApplication.getInstance().saveUserInfo(me);

		// Tab 1 of home, then the view with id shaishaiask_layout, leads to the photo-post list.
		Activity screen = StandIn.open(StandIn.tab(StandIn.home(), 1), R.id.shaishaiask_layout);
		ListView list = StandIn.list(screen);
		// The list fills only after the screen opens, so the test waits for both posts before it
		// checks any row.
		StandIn.waitUntil(() -> row(list, "我的晒晒" + a) != null && row(list, "别人的晒晒" + b) != null);
		// A post by another user hides its delete control from the viewer.
		assertEquals(View.GONE, row(list, "别人的晒晒" + b).findViewById(R.id.topic_user_delete).getVisibility());

		// Tapping a row's view count opens the reply bar for that post.
		row(list, "别人的晒晒" + b).findViewById(R.id.topic_viewnum).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reply_layout).getVisibility());
		EditText edit = (EditText) screen.findViewById(R.id.MessageText);
		edit.setText("真好看");
		screen.findViewById(R.id.emotion_happy).performClick();
		// The emoticon popup is posted to the main looper, so the looper must be idled before
		// getLatestPopupWindow can return it.
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The first child of the emoticons pager is the grid of the first page.
		GridView page = (GridView) ((ViewGroup) popup.findViewById(R.id.emoticons_pager)).getChildAt(0);
		// Cell index 2 appends "[em_3]", one above its index, as cell 0 gives "[em_1]" in the chat
		// test.
		page.getAdapter().getView(2, null, page).performClick();
		assertEquals("真好看[em_3]", edit.getText().toString());
		screen.findViewById(R.id.MessageButton).performClick();
		// row() rebuilds the row on every poll, so the wait ends once the post's reply container
		// holds exactly one reply view.
		StandIn.waitUntil(() -> ((ViewGroup) row(list, "别人的晒晒" + b).findViewById(R.id.shaishai_replycontent)).getChildCount() == 1);
		TextView reply = (TextView) ((ViewGroup) row(list, "别人的晒晒" + b).findViewById(R.id.shaishai_replycontent))
				.getChildAt(0).findViewById(R.id.topic_user_name);
		// The sent "[em_3]" comes back as "name : text", where the plain text reads "[表情2]" and
		// carries exactly one ImageSpan.
		assertEquals(a + " : 真好看[表情2]", reply.getText().toString());
		assertEquals(1, ((Spanned) reply.getText()).getSpans(0, reply.length(), ImageSpan.class).length);

		// Deleting one's own post asks for confirmation, and the dialog's positive button confirms
		// it.
		row(list, "我的晒晒" + a).findViewById(R.id.topic_user_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is checked on both sides: the row leaves the list, and the server's first page
		// of a's posts comes back empty.
		StandIn.waitUntil(() -> row(list, "我的晒晒" + a) == null);
		assertEquals(0, StandIn.<AskEntity>send(new GetshaishaionepeopleRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ me.getUid() + "\"}")).result.getRespResult().size());
	}

	/**
	 * A comment holding "[表情]" with no em code is sent and must be shown as typed.
	 */
	@Test
	public void aCommentWithABareEmoticonMarkShowsAsTyped() throws Exception {
		String a = "sea" + System.nanoTime();
		UserEntity me = StandIn.signIn(a, "pw");
		StandIn.send(new PostshaishaiRequest(me.getUid(), a, "\"pics\":[]", "晒晒" + a));
		AskbarApplication.getInstance().saveUserInfo(me);
		Activity screen = StandIn.open(StandIn.tab(StandIn.home(), 1), R.id.shaishaiask_layout);
		ListView list = StandIn.list(screen);
		StandIn.waitUntil(() -> row(list, "晒晒" + a) != null);
		// The view count opens the reply bar, and the bare mark is then typed and sent.
		row(list, "晒晒" + a).findViewById(R.id.topic_viewnum).performClick();
		((EditText) screen.findViewById(R.id.MessageText)).setText("好[表情]");
		screen.findViewById(R.id.MessageButton).performClick();
		StandIn.waitUntil(() -> ((ViewGroup) row(list, "晒晒" + a).findViewById(R.id.shaishai_replycontent)).getChildCount() == 1);
		TextView reply = (TextView) ((ViewGroup) row(list, "晒晒" + a).findViewById(R.id.shaishai_replycontent))
				.getChildAt(0).findViewById(R.id.topic_user_name);
		// The typed mark reaches the reply text unchanged, after the "name : " prefix.
		assertEquals(a + " : 好[表情]", reply.getText().toString());
	}

	@Test
	public void myPostsAndOnePostOpenedFromTheMessageCentre() throws Exception {
		String a = "sma" + System.nanoTime(), b = "smb" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		UserEntity me = StandIn.signIn(a, "pw");
		StandIn.send(new PostshaishaiRequest(me.getUid(), a, "\"pics\":[]", "我的晒晒" + a));
		// a has made exactly one post, so get(0) is that post, and its aid is the id the reply
		// request needs.
		String sid = StandIn.<AskEntity>send(new GetshaishaionepeopleRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ me.getUid() + "\"}")).result.getRespResult().get(0).getAid();
		StandIn.send(new ReplyshaishaiRequest(other.getUid(), b, sid, "0", "拍得好"));
		AskbarApplication.getInstance().saveUserInfo(me);
		HomeActivity home = StandIn.home();

		// Tab 3 of home, with ask_my_shaishai, lists the user's own posts: here just the one, with
		// its delete control shown and b's reply already attached.
		ListView mine = StandIn.list(StandIn.open(StandIn.tab(home, 3), R.id.ask_my_shaishai));
		StandIn.waitUntil(() -> mine.getAdapter() != null);
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(mine, "我的晒晒" + a).findViewById(R.id.topic_user_delete).getVisibility());
		assertEquals(1, ((ViewGroup) row(mine, "我的晒晒" + a).findViewById(R.id.shaishai_replycontent)).getChildCount());

		// Tab 1 with home_message_content opens the message centre, whose pager fragments carry
		// FragmentPagerAdapter's tag "android:switcher:<pager id>:<position>"; position 2 is used
		// here.
		FragmentActivity centre = (FragmentActivity) StandIn.open(StandIn.tab(home, 1), R.id.home_message_content);
		Fragment tab = centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		ListView notices = StandIn.list(tab.getView());
		// The child count must pass the header count so that at least one real notice is laid out;
		// the first row after the headers is then clicked.
		StandIn.waitUntil(() -> notices.getAdapter() != null && notices.getChildCount() > notices.getHeaderViewsCount());
		Activity one = StandIn.show(StandIn.click(notices.getChildAt(notices.getHeaderViewsCount())));
		// The notice opens the single-post screen for the commented post.
		assertTrue(one instanceof AskshaishaiOneActivity);
		ListView post = StandIn.list(one);
		StandIn.waitUntil(() -> row(post, "我的晒晒" + a) != null);
		// Clicking the post row opens its reply bar, and a's answer makes two replies on the post:
		// b's and a's.
		row(post, "我的晒晒" + a).performClick();
		((EditText) one.findViewById(R.id.MessageText)).setText("谢谢");
		one.findViewById(R.id.MessageButton).performClick();
		StandIn.waitUntil(() -> ((ViewGroup) row(post, "我的晒晒" + a).findViewById(R.id.shaishai_replycontent)).getChildCount() == 2);
		// Once the post has been viewed and answered, the server's unread count for photo-post
		// replies is back to "0".
		assertEquals("0", StandIn.<MessageAlertEntity>send(new GetNotificationRequest()).result.getRespSingResult().getReplyshaishai());
	}

	/**
	 * Native graphics mode makes Robolectric handle bitmaps for real, which the picture steps here
	 * go through.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoPostWithAPictureFromTheAlbum() throws Exception {
		String a = "spa" + System.nanoTime();
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn(a, "pw"));
		Application app = RuntimeEnvironment.getApplication();
		// DuanpingTest.album is called before any screen opens, because the picker later takes the
		// album's first picture.
		DuanpingTest.album(app);
		Activity list = StandIn.open(StandIn.tab(StandIn.home(), 1), R.id.shaishaiask_layout);
		// The list's title action starts PostShaishaiActivity, and the test builds that activity
		// itself from the returned intent.
		Intent open = StandIn.click(list.findViewById(R.id.title_action));
		assertEquals(PostShaishaiActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<PostShaishaiActivity> post = Robolectric.buildActivity(PostShaishaiActivity.class, open).setup();
		GridView grid = (GridView) post.get().findViewById(R.id.recommandgridview);
		// Before any picture is chosen, item 0 opens a chooser dialog, whose photo button starts
		// the album picker.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog choose = ShadowDialog.getLatestDialog();
		Activity pick = StandIn.show(StandIn.click(choose.findViewById(R.id.button_photoButton)));
		GridView pics = (GridView) pick.findViewById(R.id.gridview);
		pics.performItemClick(pics.getAdapter().getView(0, null, pics), 0, 0);
		// Confirming with bt in the picker leads back to PostShaishaiActivity.
		assertEquals(PostShaishaiActivity.class.getName(), StandIn.click(pick.findViewById(R.id.bt)).getComponent().getClassName());
		// Pausing and resuming the post screen brings in the picked picture, after which its grid
		// holds two cells.
		post.pause().resume();
		assertEquals(2, grid.getAdapter().getCount());
		// Older started intents are cleared so that getNextStartedActivity returns the one the
		// next click starts.
		shadowOf(app).clearNextStartedActivities();
		// Item 0 is now the picture, and clicking it opens a preview whose ViewPager has a single
		// page.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Activity preview = StandIn.show(shadowOf(app).getNextStartedActivity());
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());

		((EditText) post.get().findViewById(R.id.post_content)).setText("窗外");
		post.get().findViewById(R.id.title_action).performClick();
		// Sending from the title action finishes the post screen, which is then destroyed; the
		// list must show the new post with its picture grid visible.
		StandIn.waitUntil(() -> post.get().isFinishing());
		post.destroy();
		ListView shown = StandIn.list(list);
		StandIn.waitUntil(() -> row(shown, "窗外") != null);
		assertEquals(View.VISIBLE, row(shown, "窗外").findViewById(R.id.recommandgridview).getVisibility());
	}

	/** The row the list's adapter makes for the post whose message is text, or null. */
	static View row(ListView list, String text) {
		// While the list has not loaded, the adapter is null and the loop runs zero times, so null
		// comes back and the waits treat the post as not there yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not AskEntity are skipped, and the first match wins, so duplicate
			// messages resolve to the earliest row.
			if (item instanceof AskEntity && text.equals(((AskEntity) item).getMessage())) {
				// getView with no convertView builds a fresh row on each call, so tests fetch the
				// row again after the data changes instead of keeping the old one.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}
}
