/*
 * Builds each pager page as an emoticons_grid whose GridView gets an EmoticonsGridAdapter for that
 * page's slice of Expressions. Every page view is both the page itself and the pager's key for it.
 * The page count and slices come only from the length of the emoticon array and
 * EMOTICONS_PER_PAGE.
 */
package com.ixtavel.wenbar.util.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.Expressions;

/**
 * The emoticon keyboard's pages: all emoticons of Expressions, EMOTICONS_PER_PAGE to a page, each
 * page an emoticons_grid. The caller's page dots (the circle view) follow the pager's page
 * changes in the caller's own listener.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {

	private static final int EMOTICONS_PER_PAGE = 25;

	private Context context;
	private EmoticonsGridAdapter.KeyClickListener listener;

	public EmoticonsPagerAdapter(Context context,
			EmoticonsGridAdapter.KeyClickListener listener, ViewGroup circleView) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last page counts: 107 emoticons give (107 + 24) / 25 = 5 pages.
		return (Expressions.expressionImgs.length + EMOTICONS_PER_PAGE - 1)
				/ EMOTICONS_PER_PAGE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(
				R.layout.emoticons_grid, container, false);
		GridView grid = (GridView) page.findViewById(R.id.emoticons_grid);
		int first = position * EMOTICONS_PER_PAGE;
		// The last page is cut short: with 107 emoticons, page 4 starts at 100 and holds min(25,
		// 7) = 7.
		int count = Math.min(EMOTICONS_PER_PAGE,
				Expressions.expressionImgs.length - first);
		grid.setAdapter(new EmoticonsGridAdapter(context, first, count, listener));
		container.addView(page);
		// The page view is returned as the key, which isViewFromObject compares by identity and
		// destroyItem removes.
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
