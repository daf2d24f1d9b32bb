package com.ixtavel.wenbar.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Moving through the app's screens as a person does, for the account tests. */
final class Screens {

	private Screens() {
	}

	/** Home with its me tab chosen. */
	static Activity meTab() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.id_indicator_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The screen that the last click started, shown. */
	static Activity next() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** Clicks the view and shows the screen that the click started. */
	static Activity open(Activity from, int view) throws Exception {
		from.findViewById(view).performClick();
		return next();
	}

	static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}
}
