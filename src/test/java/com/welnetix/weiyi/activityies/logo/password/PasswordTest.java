/*
 * Covers resetting a forgotten password through an SMS code and changing a known one, on a
 * BackendServer where setUp registers PHONE with password old_123. The reset path runs
 * ResetPswCodeActivity, which requests and checks the code, then ResetPasswdActivity, which takes
 * the new password for the phone in the RESET_PHONE extra. The change path needs TestSupport.logIn
 * first so ChangePasswdActivity has a session. Each success is checked by its toast, the MD5
 * stored in ClientConfig and a later login with the new password.
 */
package com.welnetix.weiyi.activityies.logo.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.unity.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 and 9: reset a forgotten password by SMS code, change it, and what those screens refuse. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * One phone shared by all tests; setUp registers it again before every test.
	 */
	private static final String PHONE = "13900000002";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		TestSupport.Peer.signUp(server, PHONE, "old_123", "Ann", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fires the view's click listener directly, as a tap would.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forget_psw);
		// next(0) is read without waiting, so the forgot-password link starts the code screen
		// synchronously.
		Activity codeScreen = TestSupport.next(0);
		TestSupport.type(codeScreen, R.id.et_phone, PHONE);
		// tv2 requests the SMS code; the reply is asynchronous, so the success toast is awaited
		// before the code the server recorded is typed.
		click(codeScreen, R.id.tv2);
		TestSupport.await(() -> codeScreen.getString(R.string.get_smscode_ok).equals(TestSupport.toast()));
		TestSupport.type(codeScreen, R.id.code, server.smsCode(PHONE));
		click(codeScreen, R.id.btn);
		Activity pwdScreen = TestSupport.next(10000);
		// Passing the code also finishes the code screen, so leaving the password screen does not
		// return to it.
		assertTrue(pwdScreen instanceof ResetPasswdActivity && codeScreen.isFinishing());
		TestSupport.type(pwdScreen, R.id.pwd1, "new_123");
		TestSupport.type(pwdScreen, R.id.pwd2, "new_123");
		click(pwdScreen, R.id.btn_ok);
		assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());
		assertEquals(pwdScreen.getString(R.string.reset_pwd_ok), TestSupport.toast());
		assertTrue(pwdScreen.isFinishing());
		assertEquals(StringUtil.md5("new_123"), ClientConfig.getString("user_pwd"));

		// The login activity opened at the start is reused to show that the server accepts the new
		// password, not only that it is stored.
		TestSupport.type(login, R.id.user_login_phone, PHONE);
		TestSupport.type(login, R.id.user_login_psw, "new_123");
		click(login, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());
	}

	@Test
	public void resetScreensRefuseUnknownPhoneWrongCodeAndDifferentPasswords() throws Exception {
		Activity codeScreen = Robolectric.buildActivity(ResetPswCodeActivity.class).setup().get();
		TestSupport.type(codeScreen, R.id.et_phone, "13900000009");
		click(codeScreen, R.id.tv2);
		TestSupport.await(() -> "该手机号尚未注册".equals(TestSupport.toast()));
		TestSupport.type(codeScreen, R.id.et_phone, PHONE);
		click(codeScreen, R.id.tv2);
		TestSupport.await(() -> codeScreen.getString(R.string.get_smscode_ok).equals(TestSupport.toast()));
		String code = server.smsCode(PHONE);
		// Changes only the first character to get a code that surely differs: a leading 0 becomes
		// 1, anything else becomes 0, so 4821 becomes 0821 and 0821 becomes 1821. The length stays
		// the same, so only the server can refuse it.
		TestSupport.type(codeScreen, R.id.code, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
		click(codeScreen, R.id.btn);
		TestSupport.await(() -> "验证码错误".equals(TestSupport.toast()));
		assertFalse(codeScreen.isFinishing());

		// Built directly with the RESET_PHONE extra the code screen would otherwise pass, so the
		// mismatch check runs without the SMS steps.
		Activity pwdScreen = Robolectric.buildActivity(ResetPasswdActivity.class,
				new Intent().putExtra(ResetPasswdActivity.RESET_PHONE, PHONE)).setup().get();
		TestSupport.type(pwdScreen, R.id.pwd1, "new_123");
		TestSupport.type(pwdScreen, R.id.pwd2, "new_124");
		click(pwdScreen, R.id.btn_ok);
		// Asserted without await, so the mismatch is caught on the screen before any request.
		assertEquals(pwdScreen.getString(R.string.password_dif), TestSupport.toast());
	}

	@Test
	public void passwordIsChangedFromItsScreen() throws Exception {
		TestSupport.logIn(PHONE, "old_123");
		Activity screen = Robolectric.buildActivity(ChangePasswdActivity.class).setup().get();
		TestSupport.type(screen, R.id.psw, "old_123");
		TestSupport.type(screen, R.id.newpsw, "new_123");
		TestSupport.type(screen, R.id.newpsw2, "new_123");
		click(screen, R.id.btn);
		// The screen finishes only after the server answers, hence the await on isFinishing.
		TestSupport.await(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.psw_change_success), TestSupport.toast());
		assertEquals(StringUtil.md5("new_123"), ClientConfig.getString("user_pwd"));
		// A separate peer logs in with the new hash, showing the server holds the new password as
		// well as ClientConfig.
		new TestSupport.Peer(server).call("secure/login", "phone", PHONE, "pwd", StringUtil.md5("new_123"));
	}

	@Test
	public void changeScreenRefusesWrongOldPasswordAndBadNewOnes() throws Exception {
		TestSupport.logIn(PHONE, "old_123");
		Activity screen = Robolectric.buildActivity(ChangePasswdActivity.class).setup().get();
		TestSupport.type(screen, R.id.psw, "old_124");
		TestSupport.type(screen, R.id.newpsw, "new_123");
		TestSupport.type(screen, R.id.newpsw2, "new_123");
		click(screen, R.id.btn);
		TestSupport.await(() -> "原密码错误".equals(TestSupport.toast()));
		assertFalse(screen.isFinishing());
		// A refused change leaves the stored hash at the old password.
		assertEquals(StringUtil.md5("old_123"), ClientConfig.getString("user_pwd"));

		TestSupport.type(screen, R.id.psw, "old_123");
		// Only newpsw2 is retyped, so the new fields now differ (new_123 against new_124); the old
		// password is corrected first so this local mismatch is what answers.
		TestSupport.type(screen, R.id.newpsw2, "new_124");
		click(screen, R.id.btn);
		assertEquals(screen.getString(R.string.password_dif), TestSupport.toast());
		// new1 matches in both fields but has only four characters, and the screen refuses it as
		// password_invalid without a request.
		TestSupport.type(screen, R.id.newpsw, "new1");
		TestSupport.type(screen, R.id.newpsw2, "new1");
		click(screen, R.id.btn);
		assertEquals(screen.getString(R.string.password_invalid), TestSupport.toast());
	}
}
