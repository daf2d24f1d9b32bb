/*
 * Checks a question's detail page from three points of view. The owner's studio, a question with
 * one picture and the owner's answer are all created by direct request. A third user then opens
 * the page, checks the question text, the answer and the picture viewer, and reports the question
 * through the title action's popup. Finally the asker reopens the same intent, deletes the
 * question, and a direct request confirms it is gone.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetAskDetailRequest;
import com.ixtavel.wenbar.request.GetMyQaRequest;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.request.PostaskanswerRequest;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A question with its answer and picture; another reader reports it (ShareTest shares it); its asker deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AskDetailTest {

	@Test
	public void readReportAndDelete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String owner = "adt" + System.nanoTime();
		UserEntity teacher = StandIn.studioOwner(owner);
		// `get(0)` assumes the studio created just above is listed first; its id ties the question
		// to that studio.
		String wid = StandIn.<AskEntity>send(new GetWorkRoomlistRequest("{\"startpage\":\"0\",\"uid\":\"\"}"))
				.result.getRespResult().get(0).getAid();
		UserEntity asker = StandIn.signIn("ada" + System.nanoTime(), "pw");
		// The pics argument is a JSON fragment with one escaped picture path, which is why the
		// viewer below shows exactly one page.
		assertNull(StandIn.send(new PostaskRequest(asker.getUid(), asker.getUsername(),
				"\"pics\":[\"http:\\/\\/askhost.example\\/data\\/attachment\\/q.jpg\"]", "白酒还能拿吗", "", "", wid)).error);
		String aid = StandIn.<AskEntity>send(new GetMyQaRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ asker.getUid() + "\"}")).result.getRespResult().get(0).getAid();
		// The answer is posted under the question's id in the owner's name, so it appears as that
		// question's first reply.
		assertNull(StandIn.send(new PostaskanswerRequest(teacher.getUid(), owner, "\"pics\":[]", "可以继续持有", aid, "")).error);

		// A third, fresh user opens the page, so they can report the question but are neither its
		// asker nor its owner.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("adr" + System.nanoTime(), "pw"));
		Intent open = new Intent(app, AskDetailActivity.class).putExtra("aid", aid).putExtra("nid", "")
				.putExtra("askname", asker.getUsername()).putExtra("askuid", asker.getUid());
		AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
		ListView list = StandIn.list(detail);
		StandIn.waitUntil(() -> list.getAdapter() != null);
		// Child 0 of the list is the header that holds the question itself; answers start after
		// the headers.
		assertEquals("白酒还能拿吗", ((TextView) list.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		View answer = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("可以继续持有", ((TextView) answer.findViewById(R.id.topic_content)).getText().toString());

		((LinearLayout) list.getChildAt(0).findViewById(R.id.id_gallery)).getChildAt(0)
				.findViewById(R.id.id_index_gallery_item_image).performClick();
		// The viewer is built from the intent the detail page started, so it receives the picture
		// list from the question.
		ImageDetailActivity pictures = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// One page is expected, for the single picture in the question's pics fragment.
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());

		// The report and delete actions sit in a popup that opens from the title action, so it is
		// clicked first.
		detail.findViewById(R.id.title_action).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ask_detail_action_report).performClick();
		// The report finishes asynchronously; its only visible sign is the success toast, so the
		// test waits for that text.
		StandIn.waitUntil(() -> app.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

		AskbarApplication.getInstance().saveUserInfo(asker);
		AskDetailActivity mine = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
		// The title shows the asker's own-question wording only after the page has loaded for the
		// asker; the delete entry is looked for after that.
		StandIn.waitUntil(() -> "我的提问".equals(((TextView) mine.findViewById(R.id.title_text)).getText().toString()));
		mine.findViewById(R.id.title_action).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ask_detail_action_delete).performClick();
		// A successful delete finishes the activity.
		StandIn.waitUntil(mine::isFinishing);
		// A non-null error from the detail request shows the question no longer exists.
		assertNotNull(StandIn.send(new GetAskDetailRequest(0, 10, aid, "")).error);
	}
}
