/*
 * Runs ChatActivity against the server, with the intent extras uid, username and avatar naming the
 * other user. The first test sends a text with an emoticon, a gallery picture and a camera
 * picture. It then destroys the screen and builds a new one that must show all three from the
 * server's history, in the order they were sent. The second test holds the server's store monitor
 * while the screen is built and a letter is sent, so the first history load cannot answer
 * meanwhile. The letter must still be the last row. Both tests destroy their controllers.
 */
package com.ixtavel.wenbar.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/**
 * A letter with an emoticon, then a picture from the gallery and one from the camera; all are there when the chat
 * opens again. A letter sent before the first load has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void textWithEmoticonAndPictureAreSentAndShownAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String b = "chb" + System.nanoTime();
		// The other user must be registered so the chat has a real uid to address.
		UserEntity other = StandIn.signIn(b, "pw");
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("cha" + System.nanoTime(), "pw"));
		Intent open = new Intent(app, ChatActivity.class).putExtra("uid", other.getUid()).putExtra("username", b)
				.putExtra("avatar", "");
		ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = first.get();
		// loading_view becomes GONE once the first history load has answered.
		StandIn.waitUntil(() -> chat.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		final View send = chat.findViewById(R.id.MessageButton);

		((EditText) chat.findViewById(R.id.MessageText)).setText("你好");
		chat.findViewById(R.id.emotion_happy).performClick();
		// The emoticon button opens a popup with a pager of icon grids; the pager makes its pages
		// lazily, hence the wait.
		ViewPager pages = (ViewPager) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.emoticons_pager);
		StandIn.waitUntil(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0);
		// Clicking the first icon appends the code [em_1] to the typed text.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("你好[em_1]", ((EditText) chat.findViewById(R.id.MessageText)).getText().toString());
		send.performClick();
		// The send button is disabled while a text is in flight, so enabled again means the server
		// has answered.
		StandIn.waitUntil(send::isEnabled);

		// Picks a new JPEG from the media store through the gallery choice of the picture dialog.
		StandIn.pickPhoto(chat, chat.findViewById(R.id.uploadimg));
		StandIn.waitUntil(() -> lastPictureSent(chat)); // the send button stays enabled for pictures
		// Hands back a 30x20 camera.jpg with normal EXIF orientation, so no rotation applies.
		StandIn.takePhoto(chat, chat.findViewById(R.id.uploadimg), ExifInterface.ORIENTATION_NORMAL);
		StandIn.waitUntil(() -> lastPictureSent(chat));

		first.destroy();
		// A new controller with the same intent loads the conversation from the server, not from
		// the first screen's rows.
		ActivityController<ChatActivity> second = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity again = second.get();
		ListView talk = ((PullToRefreshListView) again.findViewById(R.id.list)).getRefreshableView();
		// The last three items are the text, the gallery picture and the camera picture, in the
		// order they were sent.
		StandIn.waitUntil(() -> talk.getAdapter() != null && talk.getAdapter().getCount() >= 3);
		ChatMessage text = (ChatMessage) talk.getAdapter().getItem(talk.getAdapter().getCount() - 3);
		ChatMessage pic = (ChatMessage) talk.getAdapter().getItem(talk.getAdapter().getCount() - 2);
		ChatMessage photo = (ChatMessage) talk.getAdapter().getItem(talk.getAdapter().getCount() - 1);
		assertTrue(photo.getPics(), photo.getPics().startsWith("http://chat-server.example/data/attachment/pic"));
		// The server returns the emoticon code as an img tag pointing to the icon's GIF.
		assertEquals("你好<img src=\"http://chat-server.example/source/arclist/1.gif\"/>", text.getText());
		assertEquals("刚刚", text.getDate());
		assertTrue(pic.getPics(), pic.getPics().startsWith("http://chat-server.example/data/attachment/pic"));
		// The gallery picture's row uses the R.layout.chatting_item_to layout.
		assertEquals(R.layout.chatting_item_to, pic.getLayoutID());
		second.destroy();
	}

	/** A sent picture's row holds the address the upload answered instead of the local file. */
	private static boolean lastPictureSent(ChatActivity chat) {
		// Reads the last adapter item; the check becomes true once its pics value starts with
		// "http", replacing the local file path.
		ListView talk = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
		return ((ChatMessage) talk.getAdapter().getItem(talk.getAdapter().getCount() - 1)).getPics().startsWith("http");
	}

	@Test
	public void aLetterSentBeforeTheFirstLoadAnswersIsShown() throws Exception {
		String b = "chd" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("chc" + System.nanoTime(), "pw"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", other.getUid())
				.putExtra("username", b).putExtra("avatar", "");
		ActivityController<ChatActivity> controller;
		View send;
		// The server cannot answer while this monitor is held, so everything inside runs before
		// the first load's answer.
		synchronized (StandInServer.testStore()) { // the stand-in answers nothing meanwhile, as over a slow line
			controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
			ChatActivity chat = controller.get();
			// A visible loading view shows that the first load has not answered yet.
			assertEquals(View.VISIBLE, chat.findViewById(R.id.loading_view).getVisibility());
			((EditText) chat.findViewById(R.id.MessageText)).setText("在吗");
			send = chat.findViewById(R.id.MessageButton);
			send.performClick();
			ListView talk = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
			// The letter is already the last adapter row, added before any server answer.
			assertEquals("在吗", ((ChatMessage) talk.getAdapter().getItem(talk.getAdapter().getCount() - 1)).getText());
		}
		// After the monitor is released, the send button comes back enabled once the letter's
		// answer arrives.
		StandIn.waitUntil(send::isEnabled);
		controller.destroy();
	}
}
