/*
 * Gives the pull-to-refresh base a plain ListView and answers its two questions, whether the list
 * sits at its very top or its very bottom, from the adapter and the positions of the visible child
 * rows; scrollRefreshableViewToEnd jumps to the last row.
 */
package com.ixtavel.wenbar.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top or, as the Mode allows, up at its bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes are handed on so that list attributes written in the layout apply to the
		// inner ListView.
		return new ListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// With no adapter, an empty adapter or no laid-out rows, both ends count as reached, so an
		// empty list can still be pulled to refresh.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// Ready only when row 0 is the first visible row and its top has not scrolled above the
		// list's top padding.
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last adapter row must be visible and end inside the padded area: with a height of
		// 800 and a bottom padding of 10, the last child's bottom must be at most 790.
		return list.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void scrollRefreshableViewToEnd() {
		ListView list = getRefreshableView();
		// An empty adapter is skipped because count - 1 would give setSelection a position of -1.
		if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
			list.setSelection(list.getAdapter().getCount() - 1);
		}
	}
}
