/*
 * Covers forum posts. A new post from PostWeilunActivity heads the list in AskweilunFragment. A
 * reader favourites a post and its author marks it elite on AskWeilunDetailActivity. The detail
 * page of a wid with no post is checked last. Server state is re-read with GetWeilunDetailRequest,
 * so each toggle is confirmed beyond its icon. Every test signs in fresh nanoTime-named accounts
 * through saveUserInfo.
 */
package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.client.home.AskweilunFragment;
import com.ixtavel.wenbar.client.home.AskweilunOnepeopleActivity;
import com.ixtavel.wenbar.client.home.PostWeilunActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetWeilunDetailRequest;
import com.ixtavel.wenbar.request.PostweilunRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Forum posts: posting one, the forum list, one person's posts, a post's page (favourite, elite; ShareTest shares it),
 * the page of a post that isn't there.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	@Test
	public void aNewPostTopsTheForumList() throws Exception {
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("fpa" + System.nanoTime(), "pw"));
		// AskweilunFragment runs inside a plain FragmentActivity under android.R.id.content.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AskweilunFragment()).commit();
		// The loading view going away marks the end of the fragment's first load.
		StandIn.waitUntil(() -> host.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		ListView list = StandIn.list(host);

		PostWeilunActivity post = Robolectric.buildActivity(PostWeilunActivity.class).setup().get();
		((EditText) post.findViewById(R.id.post_content)).setText("今天大盘震荡，注意仓位");
		((EditText) post.findViewById(R.id.post_title)).setText("盘");
		// A one-character title is refused by the minimum-title rule before anything is sent.
		post.findViewById(R.id.title_action).performClick();
		assertEquals(post.getString(R.string.please_input_min_title), ShadowToast.getTextOfLatestToast());
		// nanoTime % 1000 appends 0 to 999, enough to separate this post from nearby ones.
		String title = "收盘点评" + System.nanoTime() % 1000;
		((EditText) post.findViewById(R.id.post_title)).setText(title);
		post.findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(post::isFinishing);

		// The list refreshes on its own. The wait holds until position 0, the newest post, carries
		// this title.
		StandIn.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& title.equals(((AskEntity) list.getAdapter().getItem(0)).getAsk()));
		View top = list.getAdapter().getView(0, null, list);
		assertEquals(title, ((TextView) top.findViewById(R.id.recommand_text)).getText().toString());
		// A fresh post reports "normal" in getText3.
		assertEquals("normal", ((AskEntity) list.getAdapter().getItem(0)).getText3());
	}

	@Test
	public void aReaderCollectsAPostAndItsAuthorMarksItElite() throws Exception {
		UserEntity author = StandIn.signIn("fea" + System.nanoTime(), "pw");
		// The content carries HTML bold tags, and the last argument is empty.
		StandIn.send(new PostweilunRequest(author.getUid(), author.getUsername(), "午间直播", "上午<b>强势</b>上涨", ""));
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("feb" + System.nanoTime(), "pw"));

		// The uid and username extras choose whose posts the screen lists.
		Intent hers = new Intent(RuntimeEnvironment.getApplication(), AskweilunOnepeopleActivity.class)
				.putExtra("uid", author.getUid()).putExtra("username", author.getUsername());
		AskweilunOnepeopleActivity people = Robolectric.buildActivity(AskweilunOnepeopleActivity.class, hers).setup().get();
		ListView posts = StandIn.list(people);
		StandIn.waitUntil(() -> posts.getAdapter() != null);
		// The title is the author's name followed by a fixed suffix.
		assertEquals(author.getUsername() + "的直播", ((TextView) people.findViewById(R.id.title_text)).getText().toString());
		// The author is new, so exactly one post is listed.
		assertEquals(1, posts.getAdapter().getCount());
		Intent open = StandIn.click(posts.getAdapter().getView(0, null, posts));
		// wid identifies the post, both for reopening the page and for the detail request.
		String wid = open.getStringExtra("wid");

		AskWeilunDetailActivity page = (AskWeilunDetailActivity) StandIn.show(open);
		ImageView mark = (ImageView) page.findViewById(R.id.title_action1);
		// The icon only appears once the page has loaded.
		StandIn.waitUntil(() -> mark.getVisibility() == View.VISIBLE);
		// getCreatedFromResId tells which drawable is showing: the plain favourite icon before the
		// click.
		assertEquals(R.drawable.weilun_shoucang, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark.performClick();
		StandIn.waitUntil(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.weilun_shoucangon);
		// Re-reading the post shows the favourite was stored, with isaccept "1".
		AskEntity seen = StandIn.<AskEntity>send(new GetWeilunDetailRequest(0, 10, wid)).result.getRespResult().get(0);
		assertEquals("1", seen.getIsaccept());

		// Signed in as the author and room creator, the same button becomes the elite toggle.
		AskbarApplication.getInstance().saveUserInfo(author);
		AskbarApplication.getInstance().setRoomcreaterid(author.getUid());
		AskWeilunDetailActivity own = (AskWeilunDetailActivity) StandIn.show(open);
		ImageView elite = (ImageView) own.findViewById(R.id.title_action1);
		StandIn.waitUntil(() -> elite.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.addelite, shadowOf(elite.getDrawable()).getCreatedFromResId());
		elite.performClick();
		StandIn.waitUntil(() -> shadowOf(elite.getDrawable()).getCreatedFromResId() == R.drawable.delelite);
		// After marking elite, the stored post has isclose "1".
		assertEquals("1", StandIn.<AskEntity>send(new GetWeilunDetailRequest(0, 10, wid)).result.getRespResult().get(0).getIsclose());
	}

	@Test
	public void aMissingPostsPageShowsNoDataAndItsAskButtonOpensNothing() throws Exception {
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("fma" + System.nanoTime(), "pw"));
		// A wid for which the page is expected to find no post.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), AskWeilunDetailActivity.class).putExtra("wid", "987654");
		AskWeilunDetailActivity page = Robolectric.buildActivity(AskWeilunDetailActivity.class, gone).setup().get();
		StandIn.waitUntil(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// With no post, the no-data layout is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_datas_layout).getVisibility());
		page.findViewById(R.id.askta).performClick();
		// The ask button starts no activity on this empty page.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
