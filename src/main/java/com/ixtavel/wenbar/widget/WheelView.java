/*
 * Declares a plain View subclass that draws nothing and only passes its constructor arguments on
 * to View.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel view that OnWheelChangedListener and OnWheelScrollListener name. No screen shows one,
 * so it has no members beyond the constructor.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
