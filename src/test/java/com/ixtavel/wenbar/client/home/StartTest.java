/*
 * Drives the app's launch path under Robolectric against the in-JVM server. A launcher intent
 * shows LoadingActivity, AppStart.next reads the intent that a shown screen started, and that
 * intent is shown in turn. Two settings decide the path: the "isFirstIn" flag in the "first_pref"
 * preferences, and the package's versionName compared with the version the server offers. A first
 * run leads to GuideActivity and a later run leads to Home. An older version first shows the
 * update popup, whose buttons either go Home or download the package.
 */
package com.ixtavel.wenbar.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AppStart;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, update check against the stand-in, the guide on a first run, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Names LoadingActivity by class in the app's package, as the launcher does, and is reused so
	 * that each show() is a fresh launch.
	 */
	private final Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("com.ixtavel.wenbar",
			LoadingActivity.class.getName());

	/**
	 * Runs before every test so the server is up, statics are emptied and HomeActivity's bind of
	 * NotificationGetService gets a binder rather than Robolectric's null.
	 */
	@Before
	public void host() throws Exception {
		StandIn.start();
		StandIn.bindServices();
	}

	@Test
	public void aFirstRunGoesThroughTheGuideAndALaterRunStraightHome() throws Exception {
		// On a new Application the first-run flag is unset, so the splash leads to the guide.
		Activity guide = StandIn.show(AppStart.next(StandIn.show(launch)));
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to index count − 1 without animating, then idles so the pager settles
		// before the start view is clicked.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(HomeActivity.class.getName(), AppStart.next(guide).getComponent().getClassName());

		// A second launch in the same test skips the guide, so going through the guide must have
		// stored the first-run flag.
		Intent again = AppStart.next(StandIn.show(launch));
		assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void aNewerVersionShowsThePopupAndLaterGoesHome() throws Exception {
		// Marks the first run as done and sets version "0.9", which makes the splash offer the
		// server's newer version.
		laterRunOfVersion("0.9");
		Activity splash = StandIn.show(launch);
		PopupWindow pop = popup();
		TextView title = (TextView) pop.getContentView().findViewById(R.id.appupdate_title);
		TextView note = (TextView) pop.getContentView().findViewById(R.id.appupdate_content);
		// The popup's title ends with the server's version and its text is the server's release
		// note.
		assertTrue(title.getText().toString().endsWith("1.0"));
		assertEquals("修复了一些问题", note.getText().toString());
		// post_btqx declines the update, after which the splash goes Home.
		pop.getContentView().findViewById(R.id.post_btqx).performClick();
		assertEquals(HomeActivity.class.getName(), AppStart.next(splash).getComponent().getClassName());
	}

	@Test
	public void updateDownloadsTheStandInsPackage() throws Exception {
		laterRunOfVersion("0.9");
		StandIn.show(launch);
		// post_btqd accepts the update and starts the download.
		popup().getContentView().findViewById(R.id.post_btqd).performClick();
		// Saved in the app's own folder, not in shared storage.
		final File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "wenba.apk");
		// The download ends by starting an activity, so the file is read only after that.
		StandIn.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		assertEquals("stand-in update package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	private static void laterRunOfVersion(String version) throws Exception {
		// commit() writes synchronously, so the flag is stored before the splash reads it; mode 0
		// is MODE_PRIVATE.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		// Changes the package info that the shadow PackageManager hands out, so the app reads this
		// versionName as its own.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ixtavel.wenbar").versionName = version;
	}

	/** Runs the splash (bounded) until the update popup shows. */
	private static PopupWindow popup() throws InterruptedException {
		// One-element array so the lambda can hand the popup out.
		final PopupWindow[] shown = new PopupWindow[1];
		StandIn.waitUntil(() -> {
			// Advances the main looper's clock 100 ms per poll so the splash's delayed posts run;
			// the idle() inside waitUntil runs only tasks already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return shown[0] != null && shown[0].isShowing();
		});
		return shown[0];
	}
}
