package com.ixtavel.wenbar;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.LoginRequest;
import com.ixtavel.wenbar.request.RegisterRequest;
import com.ixtavel.wenbar.service.NotificationGetService;
import com.ixtavel.wenbar.util.PushOupunReceiver;
import com.ixtavel.wenbar.util.testpic.Bimp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/**
 * Shared test helper: starts the server stand-in in this JVM (once, on a free port, as the JVM's
 * HTTP proxy), sends a request through Sender and waits (bounded) for its answer, logs a user in.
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
}
