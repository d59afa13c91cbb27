/*
 * Drives the app's main screen under Robolectric against a local BackendServer. Each test starts
 * from TestSupport.reset with a fresh server and a signed-up, logged-in account, and the server is
 * stopped afterwards. Tests build MainActivity or LogoActivity and act on them through clicks, XG
 * push broadcasts and MessageCenter messages. They then check views, toasts, ClientConfig values
 * and the screen started next. Several tests depend on background logic answering first, so they
 * wait through Recorder, TestSupport.await or looper idling. openFromMenu must draw frames for the
 * drawer before a menu row can be clicked.
 */
package com.welnetix.weiyi.activityies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.activityies.logo.login.LogoActivity;
import com.welnetix.weiyi.activityies.setting.AboutActivity;
import com.welnetix.weiyi.activityies.setting.SysSettingActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.TimerTaskLogic;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.ITimerTaskLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Jobs 4, 10, 18, 19, 54, 55 and 67: the main screen, its menu, settings, logout and the timer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Credentials for the account made in setUp; PHONE is also what ClientConfig's user_phone must
	 * hold while that account is logged in.
	 */
	private static final String PHONE = "13800000001", PWD = "abc12345";
	private BackendServer server;
	/**
	 * The signed-up account as a server peer: its uid addresses server pushes, and its call sends
	 * requests as that user.
	 */
	private TestSupport.Peer me;

	@Before
	public void setUp() throws Exception {
		// Runs before the server and account are made, so every test begins from the state
		// TestSupport.reset leaves.
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, PHONE, PWD, "小明", 2);
		// Login happens before any activity is built, so every MainActivity in these tests starts
		// as this user.
		TestSupport.logIn(PHONE, PWD);
	}

	@After
	public void tearDown() {
		// Each setUp starts a new server, so each test stops its own.
		server.stop();
	}

	/**
	 * setup takes the activity through create, start, resume and visible; every call returns a new
	 * instance.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String toast() {
		// If no toast has been shown, getLatestToast gives null and this line throws instead of
		// returning text.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static boolean shown(Activity screen, int tab) {
		// Looks for the tab_new marker inside the given tab's view; tests use it as that tab's
		// new-item dot.
		return screen.findViewById(tab).findViewById(R.id.tab_new).getVisibility() == View.VISIBLE;
	}

	/** The screen the app starts next, without showing it. */
	private static Intent nextIntent() throws Exception {
		// Polls up to 200 times, running 50 ms of looper time and sleeping 10 ms of real time per
		// try. That allows about 10 s of fake time and 2 s of real time for a background thread to
		// start a screen before null is returned.
		for (int i = 0; i < 200; i++) {
			// getNextStartedActivity consumes the intent, so a later call will not see the same
			// start again.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return null;
	}

	private static Activity openFromMenu(MainActivity main, int row) throws Exception {
		main.findViewById(R.id.fg_my_layout_head).performClick();
		// The drawer slides as the screen is drawn, frame by frame.
		View screen = main.getWindow().getDecorView();
		// The bitmap is the size of the whole window, so every draw covers the drawer wherever it
		// is in its slide.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Twenty rounds of 50 ms give the drawer one second of looper time to finish sliding.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(canvas);
		}
		// Fails here rather than at the row click if the drawer never finished opening.
		assertTrue(((DrawerLayout) main.findViewById(R.id.id_drawerLayout)).isDrawerOpen(Gravity.LEFT));
		main.findViewById(row).performClick();
		return TestSupport.next(1000);
	}

	@Test
	public void startWithStoredAccountLogsInToTheMainScreenOrTheHeadStep() throws Exception {
		// With the guide marked as seen, LogoActivity is expected to log in with the stored
		// account and reach MainActivity.
		ClientConfig.setValue("guide_showed", true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		// Uses a larger limit than other waits because this start goes through a login against the
		// server.
		Activity screen = TestSupport.next(10000);
		assertTrue(screen instanceof MainActivity);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_normal).getVisibility());

		// The second account is made only by the raw getcode, verifycode and register calls, and
		// the test then expects the head-picture step instead of the main screen.
		TestSupport.Peer fresh = new TestSupport.Peer(server);
		fresh.call("user/getcode", "phone", "13800000009", "type", "1", "token", StringUtil.md5("13800000009TOKEN_SALT_PLACEHOLDER"));
		// The code the server recorded for this number is sent back as if the user had typed it.
		fresh.call("user/verifycode", "phone", "13800000009", "code", server.smsCode("13800000009"));
		fresh.call("secure/register", "phone", "13800000009", "pwd", StringUtil.md5(PWD));
		// Storing this login replaces the first account, so the next LogoActivity start logs in as
		// the new one.
		TestSupport.logIn("13800000009", PWD);
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(SetHeadActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchPagesAndTheMyPointShowsNewPushesAcrossStarts() throws Exception {
		// The first push is fetched with getPush("0") and confirmed by GET_PUSH_OK before any
		// screen exists. The second push is created afterwards, so it is the only one newer than
		// what the client fetched.
		server.push(me.uid, 18, null, null, null, null);
		// The Recorder has to exist before the calls whose messages it must catch.
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		LogicFactory.getLogicByClass(IUserLogic.class).getPush("0");
		recorder.await(LogicMessage.UserMsg.GET_PUSH_OK);
		server.push(me.uid, 18, null, null, null, null);

		final MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals("幸运", ((TextView) main.findViewById(R.id.main_tab2).findViewById(R.id.tab_text)).getText().toString());
		main.findViewById(R.id.main_tab4).performClick();
		// Tab 4 maps to pager page 3, because pages count from 0.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.tab_font_color_hold),
				((TextView) main.findViewById(R.id.main_tab4).findViewById(R.id.tab_text)).getCurrentTextColor());
		main.findViewById(R.id.main_tab2).performClick();
		// After the switch away from tab 4, the test waits for PUSH_HAS_NEW before it checks the
		// dots.
		recorder.await(LogicMessage.InteractMsg.PUSH_HAS_NEW);
		assertFalse(shown(main, R.id.main_tab4));
		main.findViewById(R.id.main_tab1).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(shown(main, R.id.main_tab4));

		// A newly built MainActivity shows the dot as well, so the new-push state outlasts one
		// screen.
		assertTrue(shown(main(), R.id.main_tab4));
	}

	@Test
	public void secondBackWithinThreeSecondsLeavesAndTheTipComesFirst() throws Exception {
		MainActivity main = main();
		main.onBackPressed();
		assertEquals("再按一次退出", toast());
		// Idling 3100 ms pushes the next press past the three-second window, so that press only
		// shows the tip again and the third press, coming right after, finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Leaving with back keeps the stored login, unlike exit in settings.
		assertEquals(PHONE, ClientConfig.getString("user_phone"));
	}

	@Test
	public void menuOpensFromTheHeadWithTheRowsOfNormalMode() throws Exception {
		MainActivity main = main();
		assertEquals("小明", ((TextView) main.findViewById(R.id.name)).getText().toString());
		// An account without a partner shows follow and hides cut-love; ChatTest checks the
		// reverse after pairing.
		assertEquals(View.VISIBLE, main.findViewById(R.id.Rl_follow).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.Rl_cut_love).getVisibility());
		assertTrue(openFromMenu(main, R.id.Rl_sys_set) instanceof SysSettingActivity);
	}

	@Test
	public void aboutShowsThisVersionAndTheServersNewest() throws Exception {
		// The server's newest release is set and fetched with checkUpdate before the menu opens,
		// so AboutActivity has it to show.
		server.setRelease(211, "2.1.1", "新版本", false, "2026-12-01", "http://127.0.0.1/app.apk");
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		LogicFactory.getLogicByClass(ILocalLogic.class).checkUpdate();
		recorder.await(LogicMessage.LocalMsg.CHECK_UPDATE_OK);
		Activity about = openFromMenu(main(), R.id.Rl_about);
		assertTrue(about instanceof AboutActivity);
		assertEquals("当前版本：2.1.0", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
		assertEquals("最新版本：2.1.1", ((TextView) about.findViewById(R.id.new_version)).getText().toString());
	}

	@Test
	public void settingsSwitchMessageSoundAndVibration() throws Exception {
		Activity settings = openFromMenu(main(), R.id.Rl_sys_set);
		CheckBox ring = (CheckBox) settings.findViewById(R.id.cb_ring);
		CheckBox vibrate = (CheckBox) settings.findViewById(R.id.cb_vibrate);
		// The starting sound setting is read, not assumed, so the test holds for whatever default
		// the chat SDK starts with.
		boolean sound = EMChatManager.getInstance().getChatOptions().getNoticedBySound();
		assertEquals(sound, ring.isChecked());
		// Each click must update both the chat SDK's options and HXSDKHelper's model, as the four
		// checks below require.
		ring.performClick();
		vibrate.performClick();
		assertEquals(!sound, EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertEquals(!sound, HXSDKHelper.getInstance().getModel().getSettingMsgSound());
		// Vibration is compared with the box's state after the click rather than with a fixed
		// value.
		assertEquals(vibrate.isChecked(), EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
		assertEquals(vibrate.isChecked(), HXSDKHelper.getInstance().getModel().getSettingMsgVibrate());
	}

	@Test
	public void exitInSettingsLogsOutToLoginAndTheNextStartStaysThere() throws Exception {
		MainActivity main = main();
		openFromMenu(main, R.id.Rl_sys_set).findViewById(R.id.exit).performClick();
		assertTrue(TestSupport.next(1000) instanceof LoginActivity);
		// Exit also finishes the main screen behind settings.
		assertTrue(main.isFinishing());
		assertNull(ClientConfig.getString("user_phone"));
		assertFalse(HXSDKHelper.getInstance().isLogined());

		// With the stored phone cleared, a new start with the guide seen must stop at
		// LoginActivity.
		ClientConfig.setValue("guide_showed", true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertTrue(TestSupport.next(10000) instanceof LoginActivity);
	}

	@Test
	public void logoutPushInTheForegroundLogsOutAndItsDialogLeadsToLogin() throws Exception {
		MainActivity main = main();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// The shadow ActivityManager reports MainActivity as the top task, so the push arrives
		// while the app is in the foreground.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// A type -1 push is made on the server, and its mid is delivered by a broadcast whose
		// custom content carries the same type and mid.
		String mid = server.push(me.uid, -1, null, null, null, null);
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":-1,\"mid\":\"" + mid + "\"}"));
		// Idling runs the receiver and anything it posts to the main thread before the dialog is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		WYDialog dialog = (WYDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.push_str_logout), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// The stored phone is already cleared before the dialog's button is pressed.
		assertNull(ClientConfig.getString("user_phone"));
		dialog.findViewById(R.id.right).performClick();
		assertTrue(TestSupport.next(1000) instanceof LoginActivity);
	}

	@Test
	public void lostSessionLogsOutWithTheServersWord() throws Exception {
		MainActivity main = main();
		// Clearing the cookies drops the server session while the client still believes it is
		// logged in. The request made by the next tab switch then fails on the server.
		ClientConfig.getCookieStore().clear();
		main.findViewById(R.id.main_tab2).performClick();
		assertTrue(TestSupport.next(5000) instanceof LoginActivity);
		// The toast carries the server's message for the lost session.
		assertEquals("登录已失效，请重新登录", toast());
		assertNull(ClientConfig.getString("user_phone"));
	}

	@Test
	public void newDynamicTimerRunsWhileTheMainScreenLives() throws Exception {
		// dynamicThread is private, so it is read by reflection: it must be alive after setup and
		// null after destroy.
		Field thread = TimerTaskLogic.class.getDeclaredField("dynamicThread");
		thread.setAccessible(true);
		Object timer = LogicFactory.getLogicByClass(ITimerTaskLogic.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(((Thread) thread.get(timer)).isAlive());
		// The lifecycle is ended in its normal order; the timer thread is expected to be cleared
		// once the screen is destroyed.
		controller.pause().stop().destroy();
		assertNull(thread.get(timer));
	}

	@Test
	public void timerMessageChecksForNewDynamicsOfTheFollowed() throws Exception {
		TestSupport.Peer friend = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// Following the friend makes the friend's articles count as followed dynamics for the
		// timer's check.
		me.call("relation/createfriend", "f_uid", friend.uid);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		final MainActivity main = main();
		// Waits for the first load after start, so the article created next is newer than anything
		// already shown.
		recorder.await(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_SUCCESS);
		friend.call("article/create", "content", "今天天气好", "extend", "e1");
		// Sends the timer's message directly, so the test does not wait for the timer itself.
		MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.TIME_CHECK_DYNAMIC);
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(main, R.id.main_tab1);
			}
		});
	}
}
