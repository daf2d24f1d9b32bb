/*
 * Lays out a corner menu: child 0 sits in the corner named by mPosition and every other child on a
 * quarter circle of radius mRadius around it. Items start hidden; clicking the main button calls
 * caozuomenu, which flips mOpen, spins the button and slides the items out or back, and clicking
 * an item reports its index and closes the menu. Measuring depends on mOpen, so the menu wraps
 * only the button while closed.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.ixtavel.wenbar.R;

/**
 * A menu in one corner: the first child is the main button, the other children are the items,
 * which fan out on a quarter circle when the main button is clicked.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	private static final int LEFT_TOP = 0;
	private static final int LEFT_BOTTOM = 1;
	private static final int RIGHT_TOP = 2;
	private static final int RIGHT_BOTTOM = 3;

	/** Told which item was clicked; pos is the item's child index (the first item is 1). */
	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	/**
	 * One of the four corner constants, from the position attribute; the radius defaults to 100dp
	 * in pixels unless the radius attribute sets it.
	 */
	private int mPosition = RIGHT_BOTTOM;
	private int mRadius;
	private boolean mOpen;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu);
			mPosition = a.getInt(R.styleable.ArcMenu_position, RIGHT_BOTTOM);
			mRadius = a.getDimensionPixelSize(R.styleable.ArcMenu_radius, mRadius);
			a.recycle();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// hidden items are measured too, so that they have their place before they first open
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// wrapped, the menu takes the main button's room while closed and the fan's while open
		int width = 0;
		int height = 0;
		// Math.min guards an empty menu, where no child is read and the size stays zero.
		for (int i = 0; i < (mOpen ? count : Math.min(1, count)); i++) {
			View child = getChildAt(i);
			width = Math.max(width, offsetX(i) + child.getMeasuredWidth());
			height = Math.max(height, offsetY(i) + child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() == 0) {
			return;
		}
		// Item listeners capture their child index, so pos is 1 for the first item; an item
		// reports its click before the menu closes.
		getChildAt(0).setOnClickListener(this);
		for (int i = 1; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final int pos = i;
			child.setVisibility(View.GONE);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onClick(child, pos);
					}
					caozuomenu(getChildAt(0), 300, 300);
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// left and top mirror the offsets from the chosen corner, so on the right side the
			// child's right edge sits offsetX in from the menu's right edge.
			child.layout(left(child, i), top(child, i), left(child, i) + child.getMeasuredWidth(),
					top(child, i) + child.getMeasuredHeight());
		}
	}

	/** How far child i sits from the menu's corner, across; the items share a quarter circle. */
	private int offsetX(int i) {
		// With a radius of 200px and an angle of π/4, child 2 sits 141px across and 141px up or
		// down from the corner.
		return i == 0 ? 0 : (int) (mRadius * Math.sin(angle(i)));
	}

	/** How far child i sits from the menu's corner, up or down. */
	private int offsetY(int i) {
		return i == 0 ? 0 : (int) (mRadius * Math.cos(angle(i)));
	}

	/**
	 * Spreads the items evenly from 0 to a right angle: with 3 items child 1 gets 0, child 2 π/4
	 * and child 3 π/2, so child 1 is straight above or below the button at the radius and child 3
	 * straight beside it. With one item the angle is 0.
	 */
	private double angle(int i) {
		int items = getChildCount() - 1;
		return items > 1 ? Math.PI / 2 / (items - 1) * (i - 1) : 0;
	}

	private int left(View child, int i) {
		return mPosition == LEFT_TOP || mPosition == LEFT_BOTTOM ? offsetX(i)
				: getMeasuredWidth() - child.getMeasuredWidth() - offsetX(i);
	}

	private int top(View child, int i) {
		return mPosition == LEFT_TOP || mPosition == RIGHT_TOP ? offsetY(i)
				: getMeasuredHeight() - child.getMeasuredHeight() - offsetY(i);
	}

	@Override
	public void onClick(View v) {
		caozuomenu(v, 300, 300);
	}

	/**
	 * Opens the menu if it is closed, else closes it: the button turns once in rotateDuration ms
	 * and the items move out from (or back to) it in menuDuration ms.
	 */
	public void caozuomenu(View button, int rotateDuration, int menuDuration) {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(rotateDuration);
		button.startAnimation(rotate);

		// Flipped before the loop so every item reads the new state; calling this while open
		// closes the menu.
		mOpen = !mOpen;
		View main = getChildAt(0);
		for (int i = 1; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// from the item's place to the main button's (the menu's own size cancels out)
			float dx = left(main, 0) - left(child, i);
			float dy = top(main, 0) - top(child, i);
			AnimationSet set = new AnimationSet(true);
			// Offsets are relative to the item's laid-out place: opening starts at the button and
			// ends at rest, closing runs the other way.
			TranslateAnimation move = mOpen ? new TranslateAnimation(dx, 0, dy, 0)
					: new TranslateAnimation(0, dx, 0, dy);
			set.addAnimation(move);
			set.setDuration(menuDuration);
			// Closing items stop taking clicks at once, though they stay drawn until their
			// animation ends.
			child.setClickable(mOpen);
			if (mOpen) {
				child.setVisibility(View.VISIBLE);
			} else {
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Checked again because the menu may have been reopened while this close
						// ran; the item then stays visible.
						if (!mOpen) {
							child.setVisibility(View.GONE);
						}
					}
				});
			}
			// showing or hiding an item also lays the menu out again at its new size
			child.startAnimation(set);
		}
	}
}
