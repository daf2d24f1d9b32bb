/*
 * Reports the soft keyboard by comparing the layout's height with the tallest height seen at the
 * current width.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard appears (with its height) or goes away,
 * judged by the layout shrinking or growing back as the window is resized for the keyboard.
 */
public class IMMListenerRelativeLayout extends RelativeLayout {

	/** Told when the input window is shown and hidden. */
	public interface InputWindowListener {
		void hidden();

		void show(int keyboardheight);
	}

	private InputWindowListener mListener;
	/**
	 * The tallest height since the width last changed, taken as the height without the keyboard.
	 */
	private int mFullHeight;

	public IMMListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(InputWindowListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h > mFullHeight) {
			// a new width (rotation) or a taller layout is the height without the keyboard
			mFullHeight = h;
		}
		// The first sizing (old height 0) only sets the reference.
		if (mListener == null || oldh == 0) {
			return;
		}
		// a keyboard takes at least an eighth of the height; smaller changes are other views
		int keyboard = mFullHeight - h;
		// Example: a full height of 1600 shrinking to 900 reports show(700), above the 200 limit;
		// growing back to 1600 gives 0 and reports hidden.
		if (keyboard > mFullHeight / 8) {
			mListener.show(keyboard);
		} else if (h > oldh) {
			mListener.hidden();
		}
	}
}
