/*
 * Checks the rows of the discover tab (home tab 1) and the help list on tab 3. The first test
 * clicks each row signed out and then signed in, comparing the class name each click starts,
 * through the opens helper. The second reads the knowledge and help lists, which load
 * asynchronously, so each test waits for an adapter before counting rows.
 */
package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskHelpActivity;
import com.ixtavel.wenbar.client.home.AskHuodongListActivity;
import com.ixtavel.wenbar.client.home.AskMessageActivity;
import com.ixtavel.wenbar.client.home.AskShangchengActivity;
import com.ixtavel.wenbar.client.home.AskZhishiActivity;
import com.ixtavel.wenbar.client.home.AskshaishaiListActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discover tab opens its screens (the login screen first where it asks for one); help and knowledge texts. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Test
	public void eachRowOpensItsScreenAndAsksSignedOutUsersToLogIn() throws Exception {
		View tab = StandIn.tab(StandIn.home(), 1);
		// Signed out, the events, shop and message rows go to LoginActivity, while the show-off
		// and knowledge rows open directly.
		assertEquals(LoginActivity.class.getName(), opens(tab, R.id.huodongask_layout));
		assertEquals(LoginActivity.class.getName(), opens(tab, R.id.shangcheng_layout));
		assertEquals(LoginActivity.class.getName(), opens(tab, R.id.home_message_content));
		assertEquals(AskshaishaiListActivity.class.getName(), opens(tab, R.id.shaishaiask_layout));
		assertEquals(AskZhishiActivity.class.getName(), opens(tab, R.id.zhishiask_layout));

		// After saving a signed-in user, the same rows open their own screens.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("dsc" + System.nanoTime(), "pw"));
		assertEquals(AskHuodongListActivity.class.getName(), opens(tab, R.id.huodongask_layout));
		Intent shop = StandIn.click(tab.findViewById(R.id.shangcheng_layout));
		assertEquals(AskShangchengActivity.class.getName(), shop.getComponent().getClassName());
		// The shop intent carries lb set to "0".
		assertEquals("0", shop.getStringExtra("lb"));
		assertEquals(AskMessageActivity.class.getName(), opens(tab, R.id.home_message_content));
	}

	@Test
	public void knowledgeAndHelpTextsComeFromTheDataFile() throws Exception {
		HomeActivity home = StandIn.home();
		Activity zhishi = StandIn.open(StandIn.tab(home, 1), R.id.zhishiask_layout);
		ListView list = StandIn.list(zhishi);
		StandIn.waitUntil(() -> list.getAdapter() != null);
		assertEquals("股市入门", ((TextView) zhishi.findViewById(R.id.title_text)).getText().toString());
		// Two entries are expected, and getHot holds the question text of the first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("什么是市盈率？", ((AskEntity) list.getAdapter().getItem(0)).getHot());

		Activity help = StandIn.open(StandIn.tab(home, 3), R.id.ask_my_help);
		assertEquals(AskHelpActivity.class, help.getClass());
		ListView helps = StandIn.list(help);
		StandIn.waitUntil(() -> helps.getAdapter() != null);
		assertEquals(2, helps.getAdapter().getCount());
		// A null convertView builds a fresh row each time. Rebuilding after the click shows the
		// state kept in the adapter, not in the old view.
		View row = helps.getAdapter().getView(0, null, helps);
		assertEquals("如何向专家提问？", ((TextView) row.findViewById(R.id.topic_content)).getText().toString());
		// The answer starts hidden, and clicking the content area expands it.
		assertEquals(View.GONE, row.findViewById(R.id.topic_user_time).getVisibility());
		row.findViewById(R.id.topic_content_all).performClick();
		row = helps.getAdapter().getView(0, null, helps);
		assertEquals(View.VISIBLE, row.findViewById(R.id.topic_user_time).getVisibility());
		assertEquals("进入专家的直播间，点击“提问”按钮，填写问题后发布即可。",
				((TextView) row.findViewById(R.id.topic_user_time)).getText().toString());

		// The drag asks the list for another page. With nothing more, the no-more-data toast
		// appears and the count stays at 2.
		StandIn.drag(help.findViewById(R.id.data_list), 400, 50);
		StandIn.waitUntil(() -> help.getString(R.string.no_more_datas).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, helps.getAdapter().getCount());
	}

	/**
	 * Returns the class name of the intent started by clicking the view with this id inside the
	 * tab.
	 */
	private static String opens(View tab, int id) {
		return StandIn.click(tab.findViewById(id)).getComponent().getClassName();
	}
}
