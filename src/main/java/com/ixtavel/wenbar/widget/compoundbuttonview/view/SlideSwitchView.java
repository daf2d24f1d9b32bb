/*
 * Draws a pill-shaped switch and flips it on a touch release. Only touches change state and call
 * the listener; setChecked redraws without calling it.
 */
package com.ixtavel.wenbar.widget.compoundbuttonview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb at its left (off) or right (on) end.
 * A tap, or a slide towards the other end, turns it over and tells the listener.
 */
public class SlideSwitchView extends View {

	/** Told when the user turns the switch. */
	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mChecked;
	private OnSwitchChangedListener mListener;
	private float mDownX;

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		// 52x30dp is the size wanted for wrap content; exact or smaller limits from the parent win
		// through resolveSize.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2f;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		// The thumb's centre sits one radius in from the end, and its radius is 2px smaller than
		// the track's, leaving a thin edge of track colour.
		float cx = mChecked ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// Taking the down event is needed to receive the later up.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			// a slide towards the end the thumb is already at changes nothing
			if ((mChecked && dx > getWidth() / 4f) || (!mChecked && dx < -getWidth() / 4f)) {
				return true;
			}
			mChecked = !mChecked;
			invalidate();
			if (mListener != null) {
				mListener.onSwitchChange(this, mChecked);
			}
			return true;
		default:
			return true;
		}
	}
}
