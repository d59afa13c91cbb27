/*
 * Drives the login screen under Robolectric against a BackendServer that TestSupport starts fresh
 * for each test, after TestSupport.reset clears what earlier tests left. Each attempt goes through
 * logIn, which fills the phone and password fields and clicks the login button. The test then
 * checks the activity started next, the toast shown, and what ClientConfig and XGPushManager hold
 * afterwards. The first test covers a full profile and a bare registration; the second covers the
 * three refusals.
 */
package com.welnetix.weiyi.activityies.logo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.tencent.android.tpush.XGPushManager;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.unity.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: log in from the login screen, and the messages it shows when it can't. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test begins with an empty backend and no
	 * server outlives its test.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Both fields are typed before the click because the click reads them; the same activity can
	 * take several attempts since the fields are retyped each time.
	 */
	private static void logIn(Activity login, String phone, String pwd) {
		TestSupport.type(login, R.id.user_login_phone, phone);
		TestSupport.type(login, R.id.user_login_psw, pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void rightPasswordOpensMainOrTheWizardForAnEmptyProfile() throws Exception {
		TestSupport.Peer ann = TestSupport.Peer.signUp(server, "13900000002", "ann_123", "Ann", 1);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13900000002", "ann_123");
		// TestSupport.started is read right after the click with no await, so a successful login
		// has started MainActivity by the time the click returns.
		assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(ann.uid, ClientConfig.getString("user_id"));
		// The stored password is the MD5 of what was typed, not the typed text.
		assertEquals(StringUtil.md5("ann_123"), ClientConfig.getString("user_pwd"));
		assertEquals(ann.uid, XGPushManager.getRegisteredAccount());

		// Bob is built from raw calls: request a code of type 1, verify it with the code the
		// server recorded, then register with only phone and hashed password. His profile thus has
		// no name or head, unlike a signUp peer, and logging in must open SetHeadActivity instead
		// of MainActivity.
		TestSupport.Peer bob = new TestSupport.Peer(server);
		bob.call("user/getcode", "phone", "13900000003", "type", "1", "token", StringUtil.md5("13900000003TOKEN_SALT_PLACEHOLDER"));
		bob.call("user/verifycode", "phone", "13900000003", "code", server.smsCode("13900000003"));
		bob.call("secure/register", "phone", "13900000003", "pwd", StringUtil.md5("bob_123"));
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000003", "bob_123");
		assertEquals(SetHeadActivity.class.getName(), TestSupport.started().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordUnknownPhoneAndMalformedPhoneShowTheirMessages() throws Exception {
		TestSupport.Peer.signUp(server, "13900000002", "ann_123", "Ann", 1);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13900000002", "ann_124");
		// Server refusals arrive asynchronously, so the toast is polled with await; the malformed
		// phone below is checked locally and asserted at once.
		TestSupport.await(() -> "密码错误".equals(TestSupport.toast()));
		logIn(login, "13900000004", "ann_123");
		TestSupport.await(() -> "该手机号尚未注册".equals(TestSupport.toast()));
		// Ten digits, one short of the eleven used elsewhere, so error_phone shows before any
		// request; next(500) then confirms no activity started within half a second and the screen
		// stays open.
		logIn(login, "1390000000", "ann_123");
		assertEquals(login.getString(R.string.error_phone), TestSupport.toast());
		assertNull(TestSupport.next(500));
		assertFalse(login.isFinishing());
	}
}
