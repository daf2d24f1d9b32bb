/*
 * Signs a reader in, touches the first studio listed for that reader, then drives the talk screen.
 * A one-character line must raise a toast, and a longer line must appear in the first row. A
 * second, freshly built screen must list that line again.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskshuoshuoListActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;
import com.ixtavel.wenbar.request.GetWorkRoomdetailRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The studio's talk: too short a line is refused; a line sent shows at the top and stays. */
@RunWith(RobolectricTestRunner.class)
public class StudioTalkTest {

	@Test
	public void talkIsPostedAndListed() throws Exception {
		// Time suffixes keep both names new on every run, since register refuses a name that is
		// already taken.
		String owner = "stt" + System.nanoTime();
		StandIn.studioOwner(owner);
		UserEntity reader = StandIn.signIn("str" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(reader);
		StandIn.Answer<AskEntity> rooms = StandIn.send(new GetWorkRoomlistRequest(
				"{\"startpage\":\"0\",\"deviceID\":\"\",\"removeJoin\":\"\",\"uid\":\"" + reader.getUid() + "\"}"));
		// The answer to this room request is not read.
		StandIn.send(new GetWorkRoomdetailRequest("{\"startpage\":\"0\",\"roomID\":\""
				+ rooms.result.getRespResult().get(0).getAid() + "\",\"ingore\":\"\",\"uid\":\"" + reader.getUid() + "\"}"));

		AskshuoshuoListActivity talk = Robolectric.buildActivity(AskshuoshuoListActivity.class).setup().get();
		ListView list = StandIn.list(talk);
		// The list is filled asynchronously, so the test waits for its adapter before typing.
		StandIn.waitUntil(() -> list.getAdapter() != null);
		EditText edit = (EditText) talk.findViewById(R.id.MessageText);
		edit.setText("好");
		talk.findViewById(R.id.MessageButton).performClick();
		// A single character is refused, and this toast is shown.
		assertEquals("内容不能少于两个字啊", ShadowToast.getTextOfLatestToast());
		edit.setText("老师讲得好");
		talk.findViewById(R.id.MessageButton).performClick();
		StandIn.waitUntil(() -> first(list).contains("老师讲得好"));

		// A second, new activity loads the list again, so the line cannot be carried over from the
		// first screen's views.
		AskshuoshuoListActivity again = Robolectric.buildActivity(AskshuoshuoListActivity.class).setup().get();
		ListView list2 = StandIn.list(again);
		StandIn.waitUntil(() -> list2.getAdapter() != null);
		assertTrue(first(list2), first(list2).startsWith(reader.getUsername() + " 说 : 老师讲得好"));
	}

	/**
	 * Gets the text of the first data row. With header views, the adapter counts them as
	 * positions, so the first row after them is at getHeaderViewsCount(). A null convertView makes
	 * getView build a fresh row.
	 */
	private static String first(ListView list) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(R.id.topic_shuoshuo_name)).getText().toString();
	}
}
