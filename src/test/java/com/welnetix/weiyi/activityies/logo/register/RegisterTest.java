/*
 * Registers a new phone through two screens. RegisterCodeActivity requests an SMS code, checks it
 * and requires the clause checkbox. RegisterActivity, given the phone in REG_PHONE, then takes the
 * password twice. The full path starts from the login screen's right title button and ends in
 * SetHeadActivity, with the login, code and password screens all finishing and the new account
 * signed in to push, chat and the stored cookie. The other two tests drive each screen alone and
 * check the toast each refusal shows.
 */
package com.welnetix.weiyi.activityies.logo.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: register with an SMS code, and what its two screens refuse. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Unregistered on the fresh server of every test, so registering it succeeds.
	 */
	private static final String PHONE = "13800000001";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		// Push and chat are signed out before each test so the later checks on the registered
		// account and the connection reflect this registration alone.
		XGPushManager.unregisterPush(null);
		EMChatManager.getInstance().logout(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerFromTheLoginScreenSignsInAndStartsTheWizard() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tp_right).performClick();
		Activity codeScreen = TestSupport.next(0);
		TestSupport.type(codeScreen, R.id.phone, PHONE);
		// tv2 requests the code; its success toast is awaited because the request is asynchronous.
		codeScreen.findViewById(R.id.tv2).performClick();
		TestSupport.await(() -> codeScreen.getString(R.string.get_smscode_ok).equals(TestSupport.toast()));

		// The agreement opens over the code screen and its left title button closes it again,
		// leaving the code screen on top for the next steps.
		codeScreen.findViewById(R.id.tv_agreement).performClick();
		Activity agreement = TestSupport.next(0);
		assertTrue(((TextView) agreement.findViewById(R.id.tv)).getText().toString().startsWith("用户使用协议"));
		agreement.findViewById(R.id.tp_left).performClick();
		assertTrue(agreement.isFinishing());

		TestSupport.type(codeScreen, R.id.code, server.smsCode(PHONE));
		// Clicking the clause view ticks its checkbox; without it registration is refused, as the
		// second test shows.
		codeScreen.findViewById(R.id.weiyi_clause).performClick();
		codeScreen.findViewById(R.id.btn_reg).performClick();
		Activity pwdScreen = TestSupport.next(10000);
		assertTrue(pwdScreen instanceof RegisterActivity);
		TestSupport.type(pwdScreen, R.id.pwd1, "abc_123");
		TestSupport.type(pwdScreen, R.id.pwd2, "abc_123");
		pwdScreen.findViewById(R.id.btn_ok).performClick();

		Intent wizard = TestSupport.started();
		assertEquals(SetHeadActivity.class.getName(), wizard.getComponent().getClassName());
		// Success finishes the whole chain including the login screen, so none of them is left
		// under the wizard.
		assertTrue(login.isFinishing() && codeScreen.isFinishing() && pwdScreen.isFinishing());
		// The uid is looked up on the server, since no reply in this test carried it.
		String uid = server.uidOf(PHONE);
		assertEquals(uid, ClientConfig.getString("user_id"));
		assertEquals(PHONE, ClientConfig.getString("user_phone"));
		assertEquals(StringUtil.md5("abc_123"), ClientConfig.getString("user_pwd"));
		assertEquals(uid, XGPushManager.getRegisteredAccount());
		assertTrue(EMChatManager.getInstance().isConnected());
		// the stored cookie is the new account's session
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		LogicFactory.getLogicByClass(IUserLogic.class).queryBaseInfo();
		// The base info belongs to the new uid, which shows the request went out with the new
		// account's cookie.
		assertEquals(uid, ((PersonInfo) recorder.await(LogicMessage.UserMsg.REQUEST_BASEINFO_OK).obj).uid);
	}

	@Test
	public void codeScreenRefusesBadPhoneBadOrWrongCodeNoAgreementAndAKnownPhone() throws Exception {
		TestSupport.Peer.signUp(server, "13900000002", "known_1", "Ann", 1);
		Activity screen = Robolectric.buildActivity(RegisterCodeActivity.class).setup().get();
		// Seven digits fail the local phone check, so error_phone is asserted at once with no
		// await.
		TestSupport.type(screen, R.id.phone, "1380000");
		screen.findViewById(R.id.tv2).performClick();
		assertEquals(screen.getString(R.string.error_phone), TestSupport.toast());

		TestSupport.type(screen, R.id.phone, "13900000002");
		screen.findViewById(R.id.tv2).performClick();
		// An already registered phone is refused by the server, so its toast is awaited.
		TestSupport.await(() -> "该手机号已注册".equals(TestSupport.toast()));

		TestSupport.type(screen, R.id.phone, PHONE);
		screen.findViewById(R.id.tv2).performClick();
		TestSupport.await(() -> screen.getString(R.string.get_smscode_ok).equals(TestSupport.toast()));
		// A two-character code is refused locally as smscode_invalid before the clause or the
		// server is checked.
		TestSupport.type(screen, R.id.code, "12");
		screen.findViewById(R.id.btn_reg).performClick();
		assertEquals(screen.getString(R.string.smscode_invalid), TestSupport.toast());
		String code = server.smsCode(PHONE);
		TestSupport.type(screen, R.id.code, code);
		screen.findViewById(R.id.btn_reg).performClick();
		// With the right code but the clause unticked, the screen refuses locally; so the code
		// check comes before the clause check.
		assertEquals(screen.getString(R.string.without_agree_caluse), TestSupport.toast());
		((CheckBox) screen.findViewById(R.id.weiyi_clause)).setChecked(true);
		// The same first-character swap as in PasswordTest gives a wrong code of the right length,
		// such as 4821 to 0821, so only the server can refuse it; next(500) then shows no password
		// screen opened.
		TestSupport.type(screen, R.id.code, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
		screen.findViewById(R.id.btn_reg).performClick();
		TestSupport.await(() -> "验证码错误".equals(TestSupport.toast()));
		assertNull(TestSupport.next(500));
	}

	@Test
	public void passwordScreenRefusesDifferentOrShortPasswords() throws Exception {
		// Built directly with the REG_PHONE extra, skipping the SMS steps.
		Activity screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra(RegisterActivity.REG_PHONE, PHONE)).setup().get();
		TestSupport.type(screen, R.id.pwd1, "abc_123");
		TestSupport.type(screen, R.id.pwd2, "abc_124");
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(screen.getString(R.string.password_dif), TestSupport.toast());
		// abc12 matches in both fields but has five characters and is refused as password_invalid,
		// while the seven-character abc_123 passes in the first test.
		TestSupport.type(screen, R.id.pwd1, "abc12");
		TestSupport.type(screen, R.id.pwd2, "abc12");
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(screen.getString(R.string.password_invalid), TestSupport.toast());
	}
}
