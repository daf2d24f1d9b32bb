/*
 * Finds the app's launcher component from its launch intent and broadcasts it, in flattened short
 * form, with the count to the HTC launcher. Without a launch intent or component it sends nothing.
 */
package com.ixtavel.wenbar.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count badge on the app's launcher icon (HTC launcher broadcast).
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
		intent.putExtra("com.htc.launcher.extra.COMPONENT", component.flattenToShortString());
		// Negative counts are clamped, so -3 is sent as 0.
		intent.putExtra("com.htc.launcher.extra.COUNT", Math.max(count, 0));
		context.sendBroadcast(intent);
	}
}
