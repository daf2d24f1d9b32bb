package com.ixtavel.wenbar.pullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float step = (toY - fromY) / 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownAtTopRefreshesOnceUntilComplete() {
		drag(50, 400);
		assertEquals(1, downs);
		drag(50, 400);
		assertEquals("no new refresh while refreshing", 1, downs);
		view.onRefreshComplete();
		drag(50, 400);
		assertEquals(2, downs);
		assertEquals(0, ups);
	}

	@Test
	public void pullUpRefreshesOnlyAtBottomAndWhenModeAllows() {
		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(400, 50);
		assertEquals("a pull up away from the bottom scrolls the list", 0, ups);

		list.setSelection(59);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drag(400, 50);
		assertEquals("PULL_FROM_START ignores pulls from the end", 0, ups);

		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(400, 50);
		assertEquals(1, ups);
		assertEquals(0, downs);
	}
}
