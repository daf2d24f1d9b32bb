/*
 * Keeps a drawable at the right end of an EditText and reports taps on it. Text changes, focus
 * changes and construction all call updateRightButton, which shows the drawable always when
 * isClear is false, else only while focused with text; a tap in the right strip goes to the
 * listener, which does any clearing itself.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixtavel.wenbar.R;

/**
 * An EditText with a button at its right end (by default a clear button, shown only while there
 * is text and the field has focus); a tap on it is passed to the RightButtonListener.
 */
public class DeleteEditText extends EditText {

	/** Told when the button at the right end is tapped. */
	public interface RightButtonListener {
		void onClick();
	}

	private Drawable mRight;
	private boolean mIsClear = true;
	private RightButtonListener mListener;

	public DeleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.input);
			mRight = a.getDrawable(R.styleable.input_right);
			mIsClear = a.getBoolean(R.styleable.input_isClear, true);
			a.recycle();
		}
		if (mRight == null) {
			mRight = getResources().getDrawable(R.drawable.edittext_clear_normal);
		}
		// setCompoundDrawables uses the drawable's own bounds, so without this it would have no
		// size.
		mRight.setBounds(0, 0, mRight.getIntrinsicWidth(), mRight.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRightButton();
			}
		});
		updateRightButton();
	}

	public void setListener(RightButtonListener listener) {
		mListener = listener;
	}

	/** Shows the text as typed when show is true, else masks it as a password. */
	public void isShowPassword(boolean show) {
		setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		// Moves the cursor to the end after switching the masking.
		setSelection(length());
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateRightButton();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable; while it is hidden this is null and every touch goes to
		// normal editing.
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			if (mListener != null) {
				mListener.onClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateRightButton() {
		if (mRight == null) {
			// called by the superclass constructor before this one has run
			return;
		}
		boolean show = !mIsClear || (isFocused() && length() > 0);
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables are passed back unchanged.
		setCompoundDrawables(d[0], d[1], show ? mRight : null, d[3]);
	}
}
