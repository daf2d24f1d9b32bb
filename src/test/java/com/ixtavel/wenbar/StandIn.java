package com.ixtavel.wenbar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.LoginRequest;
import com.ixtavel.wenbar.request.PostworkroomRequest;
import com.ixtavel.wenbar.request.RegisterRequest;
import com.ixtavel.wenbar.service.NotificationGetService;
import com.ixtavel.wenbar.util.PushOupunReceiver;
import com.ixtavel.wenbar.util.testpic.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/**
 * Shared test helper: starts the server stand-in in this JVM (once, on a free port, as the JVM's
 * HTTP proxy), sends a request through Sender and waits (bounded) for its answer, logs a user in;
 * moves through the screens as a person does (home and its tabs, the screen a click starts, lists, pictures).
 */
public final class StandIn {

	public static final long TIMEOUT_MS = 20000;

	private StandIn() {
	}

	private static Application lastApp;

	/**
	 * Starts the stand-in if needed; returns its port. The first call in each test also empties the
	 * app's static state as a new process would have it: Robolectric makes a new Application for
	 * each test but keeps statics, such as the picked pictures and the chat screens waiting for push.
	 */
	public static int start() throws Exception {
		if (RuntimeEnvironment.getApplication() != lastApp) {
			lastApp = RuntimeEnvironment.getApplication();
			Bimp.bmp.clear();
			Bimp.drr.clear();
			PushOupunReceiver.msgListeners.clear();
		}
		return StandInServer.startForTests();
	}

	/**
	 * Does what Android does when a screen binds NotificationGetService (HomeActivity does): hands
	 * it the service's binder. Robolectric hands null unless told.
	 */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationGetService.class),
				Robolectric.setupService(NotificationGetService.class).onBind(null));
	}

	/** The one answer Sender gives on its own thread: result (onReceived) or error (onError). */
	public static class Answer<T> implements RequestListener<T> {
		final CountDownLatch done = new CountDownLatch(1);
		public volatile BaseResultEntity<T> result;
		public volatile Exception error;

		@Override
		public void onReceived(BaseResultEntity<T> result, IRequest<?> message) {
			this.result = result;
			done.countDown();
		}

		@Override
		public void onError(Exception error, IRequest<?> message) {
			this.error = error;
			done.countDown();
		}
	}

	/** Sends the request to the stand-in and waits for its answer. */
	public static <T> Answer<T> send(IRequest<?> request) throws Exception {
		start();
		Answer<T> answer = new Answer<T>();
		new Sender().send(request, answer);
		assertTrue("no answer in time", answer.done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
		return answer;
	}

	/** Idles the main looper in bounded polls until done holds (answers posted back by screens). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Registers the user on the stand-in (unless already there) and logs in; returns the profile.
	 * Save it in the app as the login screen does: AskbarApplication.getInstance().saveUserInfo(user).
	 */
	public static UserEntity signIn(String name, String password) throws Exception {
		send(new RegisterRequest(name, password, name + "@mail.example", "", "", "test-device", "1"));
		Answer<UserEntity> login = send(new LoginRequest(name, password, "test-device", "1"));
		assertNull(String.valueOf(login.error), login.error);
		return login.result.getRespSingResult();
	}

	/** Registers the user, who then creates a studio; logs in again and returns the profile, now its owner's. */
	public static UserEntity studioOwner(String name) throws Exception {
		UserEntity user = signIn(name, "pw");
		assertNull(send(new PostworkroomRequest(user.getUid(), name, "吴", "1", "2", "室" + name, "r", "d",
				"http://askhost.example/p.jpg")).error);
		return signIn(name, "pw");
	}

	/** Home as the launcher leaves it: the stand-in running, the notification service bound. */
	public static HomeActivity home() throws Exception {
		start();
		bindServices();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Home with its me tab chosen. */
	public static HomeActivity meTab() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.id_indicator_four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The view of the home screen's tab at index, once its pager has made it. */
	public static View tab(FragmentActivity home, int index) throws Exception {
		String tag = "android:switcher:" + R.id.id_viewpager + ":" + index;
		((ViewPager) home.findViewById(R.id.id_viewpager)).setCurrentItem(index, false);
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View view = home.getSupportFragmentManager().findFragmentByTag(tag).getView();
		assertNotNull(view);
		return view;
	}

	/** Clicks the view and answers the screen it started. */
	public static Intent click(View view) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		view.performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing opened", next);
		return next;
	}

	/** Starts the activity that the intent names and shows it. */
	public static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Clicks the view and shows the screen that the click started. */
	public static Activity open(Activity from, int view) throws Exception {
		return open(from.getWindow().getDecorView(), view);
	}

	public static Activity open(View from, int view) throws Exception {
		return show(click(from.findViewById(view)));
	}

	public static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	public static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** The list inside the pull-to-refresh view (R.id.data_list) of a screen or a tab. */
	public static ListView list(Activity screen) {
		return list(screen.getWindow().getDecorView());
	}

	public static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.data_list)).getRefreshableView();
	}

	/** The list's rows without its header and footer views; 0 before it has an adapter. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Drags the view from one height to another in ten moves, as a person pulling a list does. */
	public static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float step = (toY - fromY) / 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a small JPEG in the phone's media store, as the gallery holds it; its address. */
	public static Uri photo(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri chosen = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = app.getContentResolver().openOutputStream(chosen)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return chosen;
	}

	/** Clicks the screen's picture button, chooses the gallery on the dialog it shows, and hands back a new photo. */
	public static void pickPhoto(Activity screen, View button) throws Exception {
		Uri chosen = photo("picked.jpg");
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_photoButton).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(chosen));
	}

	/**
	 * Clicks the screen's picture button, chooses the camera, and hands back a 30x20 photo saved where the camera
	 * screen saves it, with the given EXIF orientation (how the phone was held).
	 */
	public static void takePhoto(Activity screen, View button, int orientation) throws Exception {
		File camera = new File("/sdcard/wenbar/image", "camera.jpg");
		camera.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(camera)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(camera.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cameraButton).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent());
		camera.delete();
	}
}
