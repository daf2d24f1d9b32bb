package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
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
import com.ixtavel.wenbar.pullview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The discover tab opens its screens (the login screen first where it asks for one); help and knowledge texts. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Test
	public void eachRowOpensItsScreenAndAsksSignedOutUsersToLogIn() throws Exception {
		View tab = tab(home(), 1);
		assertEquals(LoginActivity.class.getName(), open(tab, R.id.huodongask_layout).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), open(tab, R.id.shangcheng_layout).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), open(tab, R.id.home_message_content).getComponent().getClassName());
		assertEquals(AskshaishaiListActivity.class.getName(), open(tab, R.id.shaishaiask_layout).getComponent().getClassName());
		assertEquals(AskZhishiActivity.class.getName(), open(tab, R.id.zhishiask_layout).getComponent().getClassName());

		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("dsc" + System.nanoTime(), "pw"));
		assertEquals(AskHuodongListActivity.class.getName(), open(tab, R.id.huodongask_layout).getComponent().getClassName());
		Intent shop = open(tab, R.id.shangcheng_layout);
		assertEquals(AskShangchengActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("0", shop.getStringExtra("lb"));
		assertEquals(AskMessageActivity.class.getName(), open(tab, R.id.home_message_content).getComponent().getClassName());
	}

	@Test
	public void knowledgeAndHelpTextsComeFromTheDataFile() throws Exception {
		HomeActivity home = home();
		Activity zhishi = start(open(tab(home, 1), R.id.zhishiask_layout));
		ListView list = list(zhishi);
		StandIn.waitUntil(() -> list.getAdapter() != null);
		assertEquals("股市入门", ((TextView) zhishi.findViewById(R.id.title_text)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("什么是市盈率？", ((AskEntity) list.getAdapter().getItem(0)).getHot());

		Activity help = start(open(tab(home, 3), R.id.ask_my_help));
		assertEquals(AskHelpActivity.class, help.getClass());
		ListView helps = list(help);
		StandIn.waitUntil(() -> helps.getAdapter() != null);
		assertEquals(2, helps.getAdapter().getCount());
		View row = helps.getAdapter().getView(0, null, helps);
		assertEquals("如何向专家提问？", ((TextView) row.findViewById(R.id.topic_content)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.topic_user_time).getVisibility());
		row.findViewById(R.id.topic_content_all).performClick();
		row = helps.getAdapter().getView(0, null, helps);
		assertEquals(View.VISIBLE, row.findViewById(R.id.topic_user_time).getVisibility());
		assertEquals("进入专家的直播间，点击“提问”按钮，填写问题后发布即可。",
				((TextView) row.findViewById(R.id.topic_user_time)).getText().toString());

		pullUp((PullToRefreshListView) help.findViewById(R.id.data_list));
		StandIn.waitUntil(() -> help.getString(R.string.no_more_datas).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, helps.getAdapter().getCount());
	}

	/** Drags the list up from its end, as a person asking for more does. */
	static void pullUp(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 35 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	static HomeActivity home() throws Exception {
		StandIn.start();
		StandIn.bindServices();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The view of the home screen's tab at index, once its pager has made it. */
	static View tab(FragmentActivity home, int index) throws Exception {
		String tag = "android:switcher:" + R.id.id_viewpager + ":" + index;
		((android.support.v4.view.ViewPager) home.findViewById(R.id.id_viewpager)).setCurrentItem(index, false);
		StandIn.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(f.getView());
		return f.getView();
	}

	static Intent open(View screen, int id) {
		return click(screen.findViewById(id));
	}

	/** Clicks the view and answers the screen it started. */
	static Intent click(View view) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		view.performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing opened", next);
		return next;
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.data_list)).getRefreshableView();
	}
}
