/*
 * Exercises the settings screen reached from Home's "me" tab: the update check, cache clearing,
 * the push switch, the about page and feedback, plus the error reporter that also files feedback.
 * Every test starts from the home activity that host rebuilds. Screens are opened through open,
 * which fails unless the expected activity class starts. Results are checked on screen, in the
 * application object, or in the backend's feedback table through kept.
 */
package com.ixtavel.wenbar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AppaboutActivity;
import com.ixtavel.wenbar.client.home.FeedbackActivity;
import com.ixtavel.wenbar.client.home.FeedbackFragment;
import com.ixtavel.wenbar.client.home.SettingActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.util.ErrorInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import stubserver.Store;

/** The settings screen, opened from Home's "me" tab, and the feedback it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Rebuilt before every test, so each one opens settings from a fresh home screen.
	 */
	private Activity home;

	@Before
	public void host() throws Exception {
		home = StandIn.meTab();
	}

	/** Opens the screen the view starts, from the screen it is on. */
	private static Activity open(Activity from, int view, Class<?> expected) throws Exception {
		Activity next = StandIn.open(from, view);
		// Fails at once if the tap starts another screen, rather than letting a later findViewById
		// return null.
		assertEquals(expected, next.getClass());
		return next;
	}

	@Test
	public void checkingForAnUpdateAsksTheStandIn() throws Exception {
		// Sets the installed versionName that the update check reads; the backend then reports no
		// newer version, which gives the awaited toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ixtavel.wenbar").versionName = "0.9";
		Activity settings = open(home, R.id.ask_my_setting, SettingActivity.class);
		settings.findViewById(R.id.ask_setting_updateapk).performClick();
		StandIn.waitUntil(() -> "当前已经是最新版本了，无需更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearingTheCacheEmptiesTheFoldersItsSizeCounts() throws Exception {
		// One 1024-byte file in each of the two folders whose sizes the screen adds up, 2048 bytes
		// shown as 2.00KB.
		File image = new File("/mnt/sdcard/wenbar/image/a.jpg"), shared = new File("/mnt/sdcard/youtui/b.png");
		for (File f : new File[] { image, shared }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[1024]);
		}
		try {
			Activity settings = open(home, R.id.ask_my_setting, SettingActivity.class);
			TextView size = (TextView) settings.findViewById(R.id.tv_cachesize);
			assertEquals("2.00KB", size.getText().toString());
			settings.findViewById(R.id.ask_setting_clearcache).performClick();
			// Clearing first asks for confirmation in a popup, and post_btqd confirms it.
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			pop.getContentView().findViewById(R.id.post_btqd).performClick();
			// After clearing, the label reads 0K, both files are gone and the popup is closed.
			assertEquals("0K", size.getText().toString());
			assertFalse(image.exists() || shared.exists());
			assertFalse(pop.isShowing());
		} finally {
			// File.delete only removes an empty folder, so the folders go deepest first; any
			// folder still holding other files is left as it is.
			for (String dir : new String[] { "/mnt/sdcard/wenbar/image", "/mnt/sdcard/wenbar", "/mnt/sdcard/youtui", "/mnt/sdcard" }) {
				new File(dir).delete();
			}
		}
	}

	@Test
	public void thePushSwitchStoresItsChoice() throws Exception {
		Activity settings = open(home, R.id.ask_my_setting, SettingActivity.class);
		View slide = settings.findViewById(R.id.mSlideSwitchView);
		// The slide switch reacts to touch events rather than performClick; the first tap stores
		// "1", the second stores "0".
		tap(slide);
		assertEquals("1", AskbarApplication.getInstance().getIszhibopush());
		tap(slide);
		assertEquals("0", AskbarApplication.getInstance().getIszhibopush());
	}

	@Test
	public void aboutShowsTheVersionAndGoesBack() throws Exception {
		Activity settings = open(home, R.id.ask_my_setting, SettingActivity.class);
		Activity about = open(settings, R.id.ask_setting_aboutapp, AppaboutActivity.class);
		assertEquals("Askbar 当前版本 V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.title_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsSentAndKeptButAnEmptyTextIsNot() throws Exception {
		// A current user is needed so the kept feedback can be matched to a uid.
		UserEntity me = StandIn.signIn("fb" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		Activity settings = open(home, R.id.ask_my_setting, SettingActivity.class);
		Activity feedback = open(settings, R.id.ask_setting_feedback, FeedbackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.post_content);
		// Sending with an empty box shows the prompt toast.
		feedback.findViewById(R.id.title_action).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		text.setText("好用");
		feedback.findViewById(R.id.title_action).performClick();
		// The box is cleared once the send completes, so its emptiness is what the test waits on.
		StandIn.waitUntil(() -> text.length() == 0);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The kept row, found by its content, must carry the sender's uid.
		assertEquals(me.getUid(), kept("好用").get("uid"));
	}

	@Test
	public void theFeedbackFragmentSendsTheSameWay() throws Exception {
		UserEntity me = StandIn.signIn("ff" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		// A plain FragmentActivity hosts the fragment in android.R.id.content, and
		// executePendingTransactions makes its views findable at once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedbackFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		EditText text = (EditText) host.findViewById(R.id.post_content);
		text.setText("界面清楚");
		host.findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(() -> text.length() == 0);
		assertEquals(me.getUid(), kept("界面清楚").get("uid"));
	}

	@Test
	public void anErrorIsReportedAsFeedback() throws Exception {
		UserEntity me = StandIn.signIn("er" + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		// editerrorinfo files the whole error string as feedback and shows the general error
		// toast.
		new ErrorInfo(home, "9901[getask][{}]查询出错").editerrorinfo();
		StandIn.waitUntil(() -> "数据查询出错，请尽快和管理员联系".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me.getUid(), kept("9901[getask][{}]查询出错").get("uid"));
	}

	/** The feedback row the stand-in kept with that text. */
	private static Map<String, String> kept(String content) {
		Store store = StandInServer.testStore();
		// The lookup holds the store's lock, so it cannot interleave with other code synchronized
		// on the same store.
		synchronized (store) {
			return store.find("feedback", "content", content);
		}
	}

	private static void tap(View v) {
		// Down and up share one timestamp and the point (10,10) inside the view, which the switch
		// counts as a single tap.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
