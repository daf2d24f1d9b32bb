package com.ixtavel.wenbar.account;

import static com.ixtavel.wenbar.StandIn.open;
import static com.ixtavel.wenbar.StandIn.text;
import static com.ixtavel.wenbar.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.client.login.OtherRegisterActivity;
import com.ixtavel.wenbar.client.login.RegisterActivity;

import cn.pelrito.ytcore.login.AuthLogin;
import cn.pelrito.ytcore.login.AuthUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import stubserver.Store;

/** Logging in (with a name and password, or through another site) from the me tab, and out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Activity home;

	@After
	public void signOutOfOtherSite() {
		AuthLogin.setSignedInUser(null);
	}

	@Test
	public void theMeTabLeadsToLoginAndShowsTheLoggedInUser() throws Exception {
		String name = "li" + System.nanoTime() % 100000000;
		StandIn.signIn(name, "secret");
		home = StandIn.meTab();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nologin_view).getVisibility());
		Activity login = open(home, R.id.nologin_view_loginbutton);
		assertEquals(LoginActivity.class, login.getClass());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.input_user_name_or_phone_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_name, name);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.input_user_pass_error), ShadowToast.getTextOfLatestToast());
		String wrong = "wrong" + name;
		type(login, R.id.user_pass, wrong);
		login.findViewById(R.id.btn_login).performClick();
		StandIn.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing() || AskbarApplication.getInstance().isLogin());
		// The toast comes once the error report is kept: it names the call, never the password typed.
		List<String> reports = loginReports();
		assertFalse(reports.isEmpty());
		for (String report : reports) {
			assertFalse(report, report.contains(wrong));
		}

		type(login, R.id.user_pass, "secret");
		login.findViewById(R.id.btn_login).performClick();
		StandIn.waitUntil(login::isFinishing);
		assertEquals(name, AskbarApplication.getInstance().getUserName());
		StandIn.waitUntil(() -> name.equals(text(home, R.id.my_name)));
		assertEquals(View.GONE, home.findViewById(R.id.nologin_view).getVisibility());
	}

	/** The error reports (feedback rows) of failed logins that the stand-in kept. */
	private static List<String> loginReports() {
		List<String> reports = new ArrayList<String>();
		Store store = StandInServer.testStore();
		synchronized (store) {
			for (Map<String, String> row : store.table("feedback")) {
				if (row.get("content").startsWith("9903[login]")) {
					reports.add(row.get("content"));
				}
			}
		}
		return reports;
	}

	@Test
	public void anotherSitesSignInFailsUntilAUserIsSignedInThere() throws Exception {
		home = StandIn.meTab();
		Activity login = open(home, R.id.nologin_view_loginbutton);
		login.findViewById(R.id.img_login_qq).performClick();
		StandIn.waitUntil(() -> "登录授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AskbarApplication.getInstance().isLogin());

		String nick = "qq" + System.nanoTime() % 100000000;
		AuthLogin.setSignedInUser(new AuthUserInfo(AuthUserInfo.QQ, "open-" + nick, nick));
		login.findViewById(R.id.img_login_qq).performClick();
		StandIn.waitUntil(login::isFinishing);
		assertEquals(nick, AskbarApplication.getInstance().getUserName());
		StandIn.waitUntil(() -> nick.equals(text(home, R.id.my_name)));

		AuthLogin.setSignedInUser(new AuthUserInfo(AuthUserInfo.WECHAT, "wx-" + nick, "w" + nick));
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.login_weichat).performClick();
		StandIn.waitUntil(register::isFinishing);
		assertEquals("w" + nick, AskbarApplication.getInstance().getUserName());

		// The same site's user later registers under a chosen name: the account bound to it logs in.
		Intent bind = new Intent().putExtra("openid", "open-" + nick).putExtra("nickname", nick);
		Activity other = Robolectric.buildActivity(OtherRegisterActivity.class, bind).setup().get();
		type(other, R.id.user_email, nick + "@mail.example");
		other.findViewById(R.id.btn_register).performClick();
		StandIn.waitUntil(other::isFinishing);
		assertEquals(nick, AskbarApplication.getInstance().getUserName());

		Intent taken = new Intent().putExtra("openid", "new-" + nick).putExtra("nickname", nick);
		other = Robolectric.buildActivity(OtherRegisterActivity.class, taken).setup().get();
		type(other, R.id.user_email, nick + "@mail.example");
		other.findViewById(R.id.btn_register).performClick();
		StandIn.waitUntil(() -> "用户名已经存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loggingOutKeepsTheClientIdAndTheStudioOnly() throws Exception {
		AskbarApplication app = AskbarApplication.getInstance();
		app.saveUserInfo(StandIn.signIn("lo" + System.nanoTime() % 100000000, "pw"));
		home = StandIn.meTab();
		StandIn.waitUntil(() -> app.getUserName().equals(text(home, R.id.my_name)));
		String clientid = app.getClientid();
		assertFalse(clientid.isEmpty());

		Activity settings = open(home, R.id.ask_my_setting);
		app.setRoomid("3");
		app.setRoomcreaterid("9");
		app.setIszhibopush("1");
		settings.findViewById(R.id.bt_logout).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(app.isLogin());
		assertEquals("", app.getUserName());
		assertEquals("0", app.getIszhibopush());
		assertEquals(clientid, app.getClientid());
		assertEquals("3", app.getRoomid());
		assertEquals("9", app.getRoomcreaterid());
		StandIn.waitUntil(() -> home.findViewById(R.id.nologin_view).getVisibility() == View.VISIBLE);
	}
}
