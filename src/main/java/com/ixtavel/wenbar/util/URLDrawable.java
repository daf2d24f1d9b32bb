/*
 * Wraps a replaceable Drawable and paints it at a size chosen by the lb mode, keeping this
 * wrapper's own bounds equal to the wrapped drawable's.
 */
package com.ixtavel.wenbar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class URLDrawable extends BitmapDrawable {

	private Context context;
	private Drawable drawable;

	public URLDrawable(Drawable defaultDraw, Context context, int lb) {
		this.context = context;
		setDrawable(defaultDraw, lb);
	}
	
	// 设置Drawable
	public void setDrawable(Drawable nDrawable, int lb) {
		drawable = nDrawable;
		// Mode 0 casts context to Activity to read display metrics, so it needs an Activity
		// context.
		if (lb == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int wid = dm.widthPixels;
			int hid = dm.heightPixels;
			
			// Leaves the larger screen dimension in wid.
			if (wid > hid) {
			} else {
				wid = hid;
			}
			// Integer division truncates first, so 1920 gives 1920/800 = 2, and 2 × 36 = 72
			// pixels; anything under 800 gives 0.
			drawable.setBounds(0, 0, wid / 800 * 36, wid / 800 * 36);
			setBounds(0, 0, wid / 800 * 36, wid / 800 * 36);
		}
		if (1 == lb) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}
		
		if (2 == lb) {
			drawable.setBounds(0, 0, 120, 120);
			setBounds(0, 0, 120, 120);
		}
		
		if (3 == lb) {
			drawable.setBounds(0, 0, 0, 0);
			setBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Painting is delegated entirely to the wrapped drawable.
		drawable.draw(canvas);
	}
}
