// Stand-in for the sign-in SDK's cn.pelrito.ytcore.login.AuthLogin (the SDK can't be had).
// No other app is opened and nobody is signed in: each sign-in answers onAuthFail on the main
// thread, unless a test's own call to setSignedInUser() gave a user of that platform, who is
// then answered through onAuthSucess.
package cn.pelrito.ytcore.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AuthLogin {

	private static AuthUserInfo signedInUser;

	/** For tests only: the user the next sign-ins on that user's platform return; null for none. */
	public static synchronized void setSignedInUser(AuthUserInfo user) {
		signedInUser = user;
	}

	public void qqAuth(Activity activity, AuthListener listener) {
		auth(AuthUserInfo.QQ, listener);
	}

	public void sinaAuth(Activity activity, AuthListener listener) {
		auth(AuthUserInfo.SINA, listener);
	}

	public void wechatAuth(Activity activity, AuthListener listener) {
		auth(AuthUserInfo.WECHAT, listener);
	}

	private void auth(String platform, final AuthListener listener) {
		final AuthUserInfo user;
		synchronized (AuthLogin.class) {
			user = signedInUser != null && platform.equals(signedInUser.getPlatform()) ? signedInUser : null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					listener.onAuthSucess(user);
				} else {
					listener.onAuthFail();
				}
			}
		});
	}
}
