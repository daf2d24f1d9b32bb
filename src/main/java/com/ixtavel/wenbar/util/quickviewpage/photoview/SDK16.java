/*
 * Forwards a runnable to View.postOnAnimation, keeping that API 16 call inside a class marked for
 * API 16.
 */
package com.ixtavel.wenbar.util.quickviewpage.photoview;

import android.annotation.TargetApi;
import android.view.View;

/** 调用 {@link View#postOnAnimation(Runnable)} 需要API版本 >= 16 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
