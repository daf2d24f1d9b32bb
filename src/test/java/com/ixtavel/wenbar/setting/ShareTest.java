/*
 * Checks that what a screen asks to share reaches the chosen platform with the expected title,
 * text and link. Each share opens an AlertDialog with four platforms. shareTo picks one by
 * position and returns the newest message logged under the YtTemplate tag: the platform name, then
 * query-style fields. forumPost, also used by ViewerTest, posts as a new user and opens that
 * post's page from the user's post list.
 */
package com.ixtavel.wenbar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.client.home.AskweilunOnepeopleActivity;
import com.ixtavel.wenbar.client.home.ToppostActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMyQaRequest;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.request.PostweilunRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Sharing through the share stand-in: what each screen asks to share reaches the chosen platform. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Chooses the platform on the share panel that is showing; the stand-in's report of it. */
	private static String shareTo(int platform) {
		// The panel is the latest dialog; it must be showing with exactly four entries, so indexes
		// 0 to 3 are the valid platforms.
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		assertEquals(4, panel.getListView().getAdapter().getCount());
		// Position and id both take the index, and choosing any entry must close the panel.
		panel.getListView().performItemClick(null, platform, platform);
		assertFalse(panel.isShowing());
		List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("YtTemplate");
		// The newest YtTemplate entry reports this share; earlier shares in the same test leave
		// older ones behind.
		return reports.get(reports.size() - 1).msg;
	}

	/** Posts to the forum as a new user and opens the post's page from that user's post list. */
	static Activity forumPost(String title, String message) throws Exception {
		UserEntity author = StandIn.signIn("sha" + System.nanoTime(), "pw");
		StandIn.send(new PostweilunRequest(author.getUid(), author.getUsername(), title, message, ""));
		Intent hers = new Intent(RuntimeEnvironment.getApplication(), AskweilunOnepeopleActivity.class)
				.putExtra("uid", author.getUid()).putExtra("username", author.getUsername());
		Activity people = Robolectric.buildActivity(AskweilunOnepeopleActivity.class, hers).setup().get();
		ListView posts = StandIn.list(people);
		// Waits until the list has loaded exactly the single post this new user made.
		StandIn.waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
		// The row is built straight from the adapter and clicked, and the intent it fires must
		// open the post page.
		Activity page = StandIn.show(StandIn.click(posts.getAdapter().getView(0, null, posts)));
		assertEquals(AskWeilunDetailActivity.class, page.getClass());
		// title_action1 becoming visible marks the post as loaded, so later share actions see its
		// data.
		StandIn.waitUntil(() -> page.findViewById(R.id.title_action1).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void aForumPostIsSharedWithItsTextCleanedAndCut() throws Exception {
		// The title runs past the cut, and the message holds a br tag, an &nbsp; entity and an img
		// tag, all of which must disappear from the shared text.
		Activity page = forumPost("收盘点评：今天大盘震荡上行，成交量明显放大，板块轮动",
				"上午<br>强势&nbsp;上涨<img src=\"/data/attachment/market01.png\"/>，注意仓位");
		page.findViewById(R.id.title_action).performClick();
		String weibo = shareTo(1);
		// The title is cut to its first 20 characters and is also used as the description; the
		// text has its markup stripped and "..." added, and the link ends in the page's wid extra.
		String title = "收盘点评：今天大盘震荡上行，成交量明显放";
		assertTrue(weibo, weibo.startsWith("PLATFORM_SINAWEIBO?title=" + title + "&description=" + title
				+ "&text=上午强势上涨，注意仓位...&targetUrl=http://stockqa.example/microview_view/" + page.getIntent().getStringExtra("wid") + "/&"));
		page.findViewById(R.id.title_action).performClick();
		// A second share from the same page, to index 3, carries the same cut title.
		assertTrue(shareTo(3).startsWith("PLATFORM_WECHATMOMENTS?title=" + title + "&"));
	}

	@Test
	public void aQuestionIsSharedFromItsPagesMenu() throws Exception {
		UserEntity asker = StandIn.signIn("shq" + System.nanoTime(), "pw");
		StandIn.send(new PostaskRequest(asker.getUid(), asker.getUsername(), "\"pics\":[]", "银行股<b>怎么看</b>", "", "", ""));
		// The aid is read back from the asker's own question list to build the page's intent and
		// the expected link.
		String aid = StandIn.<AskEntity>send(new GetMyQaRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ asker.getUid() + "\"}")).result.getRespResult().get(0).getAid();
		Intent question = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class).putExtra("aid", aid)
				.putExtra("nid", "").putExtra("askname", asker.getUsername()).putExtra("askuid", asker.getUid());
		Activity page = Robolectric.buildActivity(AskDetailActivity.class, question).setup().get();
		ListView list = StandIn.list(page);
		StandIn.waitUntil(() -> list.getAdapter() != null);

		page.findViewById(R.id.title_action).performClick();
		// On a question page, share sits in the menu popup that title_action opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ask_detail_action_share).performClick();
		String report = shareTo(2);
		// Title and description are the question with its b tag stripped plus a fixed suffix; the
		// text is the stripped question followed by "...".
		assertTrue(report, report.startsWith("PLATFORM_WECHAT?title=银行股怎么看_分享自股票问吧&description=银行股怎么看_分享自股票问吧"
				+ "&text=银行股怎么看...&targetUrl=http://qa-site.example/ask_view/" + aid + "/&"));
	}

	@Test
	public void theTopPostShowsItsPageAndSharesIt() {
		// The page loads topposturl; the share uses topposttitle for title and text and toppostpic
		// as the image.
		Intent intent = new Intent().putExtra("topposturl", "http://stockqa.example/space.php?do=topposts&uid=3")
				.putExtra("topposttitle", "本周推荐").putExtra("toppostpic", "http://stockqa.example/top.png");
		Activity screen = Robolectric.buildActivity(ToppostActivity.class, intent).setup().get();
		WebView page = (WebView) screen.findViewById(R.id.webView1);
		assertEquals("http://stockqa.example/space.php?do=topposts&uid=3", shadowOf(page).getLastLoadedUrl());

		screen.findViewById(R.id.popup_bt).performClick();
		String report = shareTo(0);
		assertTrue(report, report.startsWith("PLATFORM_QZONE?title=本周推荐_分享自偶旁网&description=本周推荐_分享自偶旁网&text=本周推荐"
				+ "&targetUrl=http://stockqa.example/space.php?do=topposts&uid=3&"));
		assertTrue(report, report.contains("&image=http://stockqa.example/top.png&"));
		// open_menu closes this screen.
		screen.findViewById(R.id.open_menu).performClick();
		assertTrue(screen.isFinishing());
	}
}
