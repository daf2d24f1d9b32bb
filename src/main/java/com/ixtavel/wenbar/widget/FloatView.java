/*
 * Image view shown in its own window that moves with the finger and reports short taps as clicks.
 * The window manager and layout params come from the application context, and the params object is
 * changed in place on each move. Every touch turns the raw screen position into an adjusted y
 * space: down records the start point, move repositions the window, and up compares the release
 * point with the start. The click listener is kept here and fired only by that check, because
 * touches are never passed to the base view.
 */
package com.ixtavel.wenbar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtavel.wenbar.AskbarApplication;

@SuppressLint({ "InlinedApi", "CutPasteId" })
public class FloatView extends ImageView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;

	private float mTouchX;
	private float mTouchY;
	private float mStartX;
	private float mStartY;

	private OnClickListener mClickListener;

	private float x;

	private float y;

	@SuppressLint("WrongConstant")
	public FloatView(Context context) {
		super(context);
		windowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService("window");
		windowManagerParams = ((AskbarApplication) getContext()
				.getApplicationContext()).getWindowParams();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// Raw y is shifted by the visible frame's top minus 48, so start, move and release
		// positions are all compared in the same adjusted space.
		int statusBarHeight = frame.top - 48;
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			// The start point is stored in that adjusted space for the click check on release.
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			mTouchX = event.getX();
			mTouchY = event.getY();
			// A press that moves less than 40 px on both axes of the screen counts as a click;
			// anything larger is treated as a drag, which moves the view.
			if (Math.abs(x - mStartX) < 40
					&& Math.abs(y - mStartY) < 40) {
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}

			break;
		}
		// Always consumes the event so move and up events keep arriving for the whole gesture.
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	private void updateViewPosition() {
		// The window's x and y become the finger position minus the view's width and height; for
		// example, a finger at 300,500 with a 100×80 view gives 200,420.
		windowManagerParams.x = (int) (x - getWidth());
		windowManagerParams.y = (int) (y - getHeight());
		windowManager.updateViewLayout(this, windowManagerParams);
	}

}
