/*
 * Checks the home tab's studio list and the studio page it turns into. Studios and posts are
 * created through requests before home is built. Clicking a studio makes the same list show the
 * studio's header row and posts, and saves the studio and its owner in AskbarApplication for the
 * ask button. The paging tests check that pulling up at the list's end appends the next page of
 * studios, or of talk messages, with nothing dropped at the page boundary. The row and text
 * helpers read rows past the headers by building each view from the adapter.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskshuoshuoListActivity;
import com.ixtavel.wenbar.client.home.PostAskActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.PostshuoshuoRequest;
import com.ixtavel.wenbar.request.PostweilunRequest;
import com.ixtavel.wenbar.request.PostworkroomRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home lists the studios; opening one shows its page and makes it the studio the ask button asks. */
@RunWith(RobolectricTestRunner.class)
public class StudioHomeTest {

	@Test
	public void openingAStudioShowsItsPageAndAsksItsOwner() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String owner = "sho" + System.nanoTime(), room = "股票讲堂" + System.nanoTime();
		UserEntity teacher = StandIn.signIn(owner, "pw");
		assertNull(StandIn.send(new PostworkroomRequest(teacher.getUid(), owner, "王老师", "123", "555", room, "分享",
				"一句话", "http://askhost.example/data/attachment/pic1.jpg")).error);
		assertNull(StandIn.send(new PostweilunRequest(teacher.getUid(), owner, "", "今天大盘上涨", "")).error);
		UserEntity reader = StandIn.signIn("shr" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(reader);
		// The first-run flag in first_pref is cleared before home is built.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();

		View page = StandIn.tab(StandIn.home(), 0);
		ListView list = StandIn.list(page);
		// Rows appear only after home has loaded, so the test waits for them before asserting.
		StandIn.waitUntil(() -> StandIn.rows(list) > 0);
		// The newest studio is listed first, so row 0 is the one just created.
		View row = row(list, 0);
		assertEquals(room, ((TextView) row.findViewById(R.id.topic_workroom_name)).getText().toString());

		row.performClick();
		// After the click the same list shows the studio page: row 0 carries the studio name and
		// row 1 the owner's post.
		StandIn.waitUntil(() -> StandIn.rows(list) > 1 && room.equals(text(row(list, 0), R.id.workroom_name)));
		assertTrue(text(row(list, 1), R.id.room_content).contains("今天大盘上涨"));
		// Opening the studio saves its owner's uid as the room creator, and its id as the room id
		// checked below.
		assertEquals(teacher.getUid(), AskbarApplication.getInstance().getRoomcreaterid());

		// The asklaoshi button is reached only after the rel_button click.
		page.findViewById(R.id.rel_button).performClick();
		page.findViewById(R.id.asklaoshi).performClick();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(PostAskActivity.class.getName(), ask.getComponent().getClassName());
		// The ask screen gets the saved room id as wid and the owner's name as username.
		assertEquals(AskbarApplication.getInstance().getRoomid(), ask.getStringExtra("wid"));
		assertEquals(owner, ask.getStringExtra("username"));

		assertNull(StandIn.send(new PostshuoshuoRequest(reader.getUid(), reader.getUsername(),
				AskbarApplication.getInstance().getRoomid(), "老师好")).error);
		// The shuoshuo button switches the list to the talk, so row 1 becomes the reader's
		// message.
		row(list, 0).findViewById(R.id.shuoshuo).performClick();
		StandIn.waitUntil(() -> StandIn.rows(list) > 1 && text(row(list, 1), R.id.topic_shuoshuo_name).contains("老师好"));
		row(list, 1).findViewById(R.id.topic_shuoshuo_name).performClick();
		assertEquals(AskshuoshuoListActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingUpListsTheNextTenStudiosWithoutDroppingOne() throws Exception {
		// Two full pages of studios, newest last: page two is full, so no "no more" toast is due.
		String[] rooms = new String[20];
		for (int i = 0; i < rooms.length; i++) {
			String owner = "shp" + i + "_" + System.nanoTime();
			rooms[i] = "讲堂" + i + "_" + System.nanoTime();
			UserEntity teacher = StandIn.signIn(owner, "pw");
			assertNull(StandIn.send(new PostworkroomRequest(teacher.getUid(), owner, "李老师", "1", "2", rooms[i], "r", "d",
					"http://askhost.example/p.jpg")).error);
		}
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("shq" + System.nanoTime(), "pw"));

		View page = StandIn.tab(StandIn.home(), 0);
		ListView list = StandIn.list(page);
		// The first page shows 10 studios, newest first: rooms 19 down to 10, so row 9 is
		// rooms[10].
		StandIn.waitUntil(() -> StandIn.rows(list) == 10);
		assertEquals(rooms[10], text(row(list, 9), R.id.topic_workroom_name));
		// The selection moves to the last row and the main looper is idled so it takes effect
		// before the drag; the pull-up load starts only at the end of the list.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.drag(page.findViewById(R.id.data_list), 400, 50);
		StandIn.waitUntil(() -> StandIn.rows(list) > 10);
		// Row 10 must be rooms[9]: if the second page started one too late or too early, a studio
		// would be dropped or repeated.
		assertEquals(rooms[9], text(row(list, 10), R.id.topic_workroom_name));
		assertEquals(20, StandIn.rows(list));
		// The second page is full, so the no_more_datas toast must not appear.
		assertNotEquals(page.getContext().getString(R.string.no_more_datas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpTheTalkListsEveryMessage() throws Exception {
		String owner = "sht" + System.nanoTime();
		UserEntity teacher = StandIn.signIn(owner, "pw");
		assertNull(StandIn.send(new PostworkroomRequest(teacher.getUid(), owner, "赵老师", "1", "2", "茶座" + owner, "r", "d",
				"http://askhost.example/p.jpg")).error);
		UserEntity reader = StandIn.signIn("shu" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(reader);
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		View page = StandIn.tab(StandIn.home(), 0);
		ListView list = StandIn.list(page);
		StandIn.waitUntil(() -> StandIn.rows(list) > 0 && text(row(list, 0), R.id.topic_workroom_name).equals("茶座" + owner));
		row(list, 0).performClick();
		StandIn.waitUntil(() -> ("茶座" + owner).equals(text(row(list, 0), R.id.workroom_name)));
		// Twelve messages: one page of ten plus two.
		for (int i = 0; i < 12; i++) { // a page and two more
			assertNull(StandIn.send(new PostshuoshuoRequest(reader.getUid(), reader.getUsername(),
					AskbarApplication.getInstance().getRoomid(), "第" + i + "句")).error);
		}
		row(list, 0).findViewById(R.id.shuoshuo).performClick();
		// 11 rows are the studio header row plus the first page of 10 messages.
		StandIn.waitUntil(() -> StandIn.rows(list) == 11);
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.drag(page.findViewById(R.id.data_list), 400, 50);
		StandIn.waitUntil(() -> StandIn.rows(list) > 11);
		// 13 rows are the header row plus all 12 messages.
		assertEquals(13, StandIn.rows(list));
		// Newest first, rows 1 to 10 hold messages 11 down to 2, so row 11 holds message 1.
		assertTrue(text(row(list, 11), R.id.topic_shuoshuo_name).contains("第1句"));
	}

	/**
	 * Index i counts from the first row past the list's headers; a fresh view is built from the
	 * adapter, so the text is current even for rows off screen.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
