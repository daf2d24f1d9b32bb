/*
 * Lets the owner turn swiping off while leaving page changes from code working.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; setCurrentItem still works.
 */
public class MyScollsetViewPager extends ViewPager {

	private boolean mScanScroll = true;

	public MyScollsetViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the user may swipe between the pages. */
	public void setScanScroll(boolean scanScroll) {
		mScanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When off, the pager neither intercepts nor handles touches, so its pages still get
		// theirs; setCurrentItem works since it uses no touch.
		return mScanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScanScroll && super.onTouchEvent(ev);
	}
}
