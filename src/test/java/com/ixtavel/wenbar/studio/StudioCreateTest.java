/*
 * Checks creating a studio and editing it. The creation form is filled, refused once for lacking a
 * picture, and then sent with one picked photo. On home, tapping the first row shows the studio's
 * page, and tapping the name opens the edit screen with the uploaded picture's address. After the
 * edit is saved, the test reopens the edit intent until it carries the new value.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.PostWorkroomActivity;
import com.ixtavel.wenbar.client.home.PosteditWorkroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A studio is created with a picture, then its owner edits it from the studio's page. */
@RunWith(RobolectricTestRunner.class)
public class StudioCreateTest {

	@Test
	public void createWithPictureThenEdit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = "价值投资" + System.nanoTime();
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("scr" + System.nanoTime(), "pw"));
		PostWorkroomActivity create = Robolectric.buildActivity(PostWorkroomActivity.class).setup().get();
		// Field ids and their values are paired by index in the loop below.
		int[] fields = { R.id.post_realname, R.id.post_qqnumber, R.id.post_dianhua, R.id.post_roomreason,
				R.id.post_roomname, R.id.post_roomjieshao };
		String[] values = { "李老师", "10001", "13800000000", "分享经验", name, "长线" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) create.findViewById(fields[i])).setText(values[i]);
		}
		// All text fields are filled, so the only refusal left is the missing picture.
		create.findViewById(R.id.title_action).performClick();
		assertEquals("请选择工作室图片", ShadowToast.getTextOfLatestToast());

		// After a photo is picked, the same send click goes through and the form finishes.
		StandIn.pickPhoto(create, create.findViewById(R.id.post_roompicall));
		create.findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(create::isFinishing);

		// The `first_pref` flag is written before home is built, so home starts with it set to
		// false.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		ListView list = StandIn.list(StandIn.tab(StandIn.home(), 0));
		StandIn.waitUntil(() -> StandIn.rows(list) > 0);
		// Clicking the first studio row turns the first row into the studio's page header, which
		// then shows the new name.
		row(list).performClick();
		StandIn.waitUntil(() -> name.equals(((TextView) row(list).findViewById(R.id.workroom_name)).getText().toString()));
		row(list).findViewById(R.id.workroom_name).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		// The picture has been uploaded: the edit intent's `rooompic` extra begins with the
		// attachment prefix.
		assertTrue(open.getStringExtra("rooompic").startsWith("http://askhost.example/data/attachment/"));

		PosteditWorkroomActivity edit = Robolectric.buildActivity(PosteditWorkroomActivity.class, open).setup().get();
		// The title action is visible on the edit screen, since the signed-in user owns the
		// studio.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.title_action).getVisibility());
		((EditText) edit.findViewById(R.id.post_realname)).setText("只做蓝筹");
		edit.findViewById(R.id.title_action).performClick();
		// The save is asynchronous; its success toast comes before the page shows the new value.
		StandIn.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new text, typed into `post_realname`, must come back as the first entry of the
		// detail array.
		StandIn.waitUntil(() -> "只做蓝筹".equals(detail(list)));
	}

	/**
	 * Returns the first data row, skipping the list's headers.
	 */
	private static View row(ListView list) {
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	/** What the studio page's header hands to the edit screen as the owner's view point. */
	private static String detail(ListView list) {
		// Each call starts a new intent from the header and reads it back, so repeated polling
		// sees fresh data.
		row(list).findViewById(R.id.workroom_name).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return open.getStringArrayExtra("deatilsinfo")[0];
	}
}
