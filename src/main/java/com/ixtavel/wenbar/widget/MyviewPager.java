/*
 * ViewPager that keeps horizontal drags from its parent and lets the parent take vertical ones.
 * Down stores the start point and blocks parent interception, move compares the horizontal and
 * vertical distance from that start, and cancel releases the parent; every event then goes through
 * normal ViewPager dispatch.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyviewPager extends ViewPager {
	private float mDownx;
	private float mDowny;

	public MyviewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyviewPager(Context context) {
		super(context);
	}

	/**
	 * 分发事件 解决viewpage和其他滑动控件冲突
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 请求父视图//孩子不想让你打断我
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownx = ev.getX();
			mDowny = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);

			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			float endx=ev.getX();
			float endy=ev.getY();
			// Example: from a down at 100,100, a move to 160,120 keeps the parent blocked, while a
			// move to 110,170 lets it intercept.
			if (Math.abs(endx-mDownx)>Math.abs(endy-mDowny)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
