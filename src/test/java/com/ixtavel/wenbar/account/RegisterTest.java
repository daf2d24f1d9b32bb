/*
 * Drives registration and password recovery through the login screens reached from the me tab,
 * checking each form rule by the toast it raises. host rebuilds the me tab before every test, and
 * each test builds its user name from System.nanoTime so accounts left by earlier runs do not
 * collide. A successful registration finishes its screen and signs the new user in. Registering
 * the same name a second time must fail and leave the screen open.
 */
package com.ixtavel.wenbar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.ixtavel.wenbar.StandIn.open;
import static com.ixtavel.wenbar.StandIn.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.login.ForgetPassActivity;
import com.ixtavel.wenbar.client.login.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering and finding a password, from the me tab's login button. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Me tab activity, rebuilt by host before each test; both tests start from its login button.
	 */
	private Activity home;

	@Before
	public void host() throws Exception {
		home = StandIn.meTab();
	}

	@Test
	public void registeringChecksTheFormAndLogsTheNewUserIn() throws Exception {
		Activity login = open(home, R.id.nologin_view_loginbutton);
		Activity register = open(login, R.id.tv_register);
		assertEquals(RegisterActivity.class, register.getClass());
		// Taking nanoTime modulo 100000000 keeps at most eight digits. For example, 123456789012
		// gives r56789012, a name long enough to pass, unlike the lone "r" typed next.
		String name = "r" + System.nanoTime() % 100000000;
		// Only the name is filled, so the minimum-length toast shows the name is checked first.
		type(register, R.id.user_name, "r");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.input_user_name_minlength_error), ShadowToast.getTextOfLatestToast());
		// With a valid name, the complaint moves to the email and then to the password, which
		// fixes the order in which the fields are checked.
		type(register, R.id.user_name, name);
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.user_register_email), ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_email, name + "@mail.example");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.input_user_pass_error), ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_pass, "pw1");
		register.findViewById(R.id.btn_register).performClick();
		// Registration answers asynchronously, and the screen finishing is the sign of success.
		// The stored user name is only compared after that.
		StandIn.waitUntil(register::isFinishing);
		assertEquals(name, AskbarApplication.getInstance().getUserName());
		// The me tab fills in the name later, so the test polls for it instead of reading it once.
		StandIn.waitUntil(() -> name.equals(StandIn.text(home, R.id.my_name)));

		// A fresh RegisterActivity, built directly, reuses the taken name with a different email
		// and password.
		Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.user_name, name);
		type(again, R.id.user_email, "other@mail.example");
		type(again, R.id.user_pass, "pw2");
		again.findViewById(R.id.btn_register).performClick();
		// This error comes in a popup window rather than a toast, so the test waits for the
		// application's latest popup and reads its error field.
		StandIn.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("该用户名已被注册", ((TextView) pop.getContentView().findViewById(R.id.post_errinfo)).getText().toString());
		assertFalse(again.isFinishing());
	}

	@Test
	public void findingAPasswordAnswersForAKnownAddressOnly() throws Exception {
		// The last step succeeds with this name plus @mail.example, so the account signIn creates
		// must carry that address.
		String name = "f" + System.nanoTime() % 100000000;
		StandIn.signIn(name, "pw");
		Activity forget = open(open(home, R.id.nologin_view_loginbutton), R.id.forget_pass);
		assertEquals(ForgetPassActivity.class, forget.getClass());
		// With an empty address the prompt toast appears before any request is made.
		forget.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入注册的邮箱", ShadowToast.getTextOfLatestToast());
		// The "nobody" prefix gives an address that no account has.
		type(forget, R.id.user_email, "nobody" + name + "@mail.example");
		forget.findViewById(R.id.btn_send).performClick();
		// The server's answer arrives later, so the test waits for its toast. The screen must stay
		// open afterwards.
		StandIn.waitUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		type(forget, R.id.user_email, name + "@mail.example");
		forget.findViewById(R.id.btn_send).performClick();
		// On success the screen finishes first, and then the confirmation toast is read.
		StandIn.waitUntil(forget::isFinishing);
		assertEquals("发送成功，请查看邮件", ShadowToast.getTextOfLatestToast());
	}
}
