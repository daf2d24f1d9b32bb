package com.ixtavel.wenbar.pullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtavel.wenbar.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulling the list at its top or bottom calls the matching listener method, as the Mode allows. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView view;
	private ListView list;
	private int downs;
	private int ups;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshListView(activity);
		list = view.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downs++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ups++;
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownAtTopRefreshesOnceUntilComplete() {
		StandIn.drag(view, 50, 400);
		assertEquals(1, downs);
		StandIn.drag(view, 50, 400);
		assertEquals("no new refresh while refreshing", 1, downs);
		view.onRefreshComplete();
		StandIn.drag(view, 50, 400);
		assertEquals(2, downs);
		assertEquals(0, ups);
	}

	@Test
	public void pullUpRefreshesOnlyAtBottomAndWhenModeAllows() {
		view.setMode(PullToRefreshBase.Mode.BOTH);
		StandIn.drag(view, 400, 50);
		assertEquals("a pull up away from the bottom scrolls the list", 0, ups);

		list.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		StandIn.drag(view, 400, 50);
		assertEquals("PULL_FROM_START ignores pulls from the end", 0, ups);

		view.setMode(PullToRefreshBase.Mode.BOTH);
		StandIn.drag(view, 400, 50);
		assertEquals(1, ups);
		assertEquals(0, downs);
	}
}
