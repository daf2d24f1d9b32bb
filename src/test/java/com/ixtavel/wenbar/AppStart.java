package com.ixtavel.wenbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavel.wenbar.client.home.GuideActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as Android does (the manifest's launcher intent)
 * under Robolectric with the server stand-in running, lets the splash run, goes through the guide on
 * a first run as a person would, and prints what each screen it reaches shows; the last one is also
 * saved as target/start-screen.png. Run alone: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.start();
		StandIn.bindServices();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		while (!(screen instanceof HomeActivity)) {
			if (screen instanceof GuideActivity) {
				ViewPager pages = find(screen.getWindow().getDecorView(), ViewPager.class);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				screen.findViewById(R.id.iv_start_weibo).performClick();
			}
			screen = open(next(screen));
		}
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/** Lets the screen's clock and threads run (bounded) until it starts another screen; its intent. */
	public static Intent next(Activity screen) throws InterruptedException {
		for (long end = System.currentTimeMillis() + StandIn.TIMEOUT_MS; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(screen.getClass().getSimpleName() + " opened no other screen");
			}
		}
	}

	/** Starts the activity that the intent names, shows it, and prints its visible texts. */
	public static Activity open(Intent intent) throws Exception {
		Activity screen = StandIn.show(intent);
		StringBuilder texts = new StringBuilder();
		visibleTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:" + texts);
		return screen;
	}

	static void visibleTexts(View view, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
