package com.welnetix.weiyi.activityies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.activityies.my.PushListActivity;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 60 and 61: push dialogs and queued pushes on the main screen, and the message red points. */
@RunWith(RobolectricTestRunner.class)
public class MainPushTest {

	/**
	 * The app's own account; the partner signs up with the same password.
	 */
	private static final String PHONE = "13800000001", PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, partner;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, PHONE, PWD, "小明", 2);
		partner = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		TestSupport.logIn(PHONE, PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static MainActivity main() {
		// Built straight through Robolectric rather than show, so this screen is not on
		// TestSupport's stack and settle never destroys it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WYDialog dialog(String text) {
		// The cast fails the test if the latest dialog is not a WYDialog.
		WYDialog dialog = (WYDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		return dialog;
	}

	private static boolean shown(Activity screen, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void confessionPushAsksAndItsOkOpensThePushList() throws Exception {
		main();
		// The partner confesses to the user on the server; the push is built from the user's
		// record and delivered while the app is in front.
		partner.call("pair/confess", "targetId", me.uid);
		TestSupport.xgPush(true, TestSupport.newestPush(me));
		WYDialog dialog = dialog("小红向您发起示爱啦!");
		// A confession dialog keeps both buttons. Its right one opens the push list, checked by
		// the started intent without showing the screen.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.left).getVisibility());
		dialog.findViewById(R.id.right).performClick();
		assertEquals(PushListActivity.class.getName(), TestSupport.started().getComponent().getClassName());
	}

	@Test
	public void acceptancePushTurnsToTheChatWithTheNewLover() throws Exception {
		MainActivity main = main();
		// The confession's pid comes from the answer's data, and the partner's acceptance needs
		// it.
		String pid = new org.json.JSONObject(me.call("pair/confess", "targetId", partner.uid)).getJSONObject("data").getString("pid");
		partner.call("pair/acceptconfess", "pid", pid);
		TestSupport.xgPush(true, TestSupport.newestPush(me));
		WYDialog dialog = dialog("小红接受了您的示爱");
		assertEquals(View.GONE, dialog.findViewById(R.id.left).getVisibility());
		// The acceptance dialog has only its right button and can't be cancelled, so the user must
		// go on to the chat.
		assertFalse(shadowOf(dialog).isCancelable());
		// The lover id is set as soon as the push arrives, before any click.
		assertEquals(partner.uid, Util.getInstance().getUserInfo().loverId);
		dialog.findViewById(R.id.right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, R.id.layout_chat));
		assertFalse(shown(main, R.id.layout_normal));
		// The lover's picture comes from a later request, so the check waits for it.
		TestSupport.await(() -> Util.getInstance().getUserInfo().loverImg != null);
	}

	@Test
	public void pushesQueuedInTheBackgroundShowOnReturnThroughTheNotification() throws Exception {
		// Logs in through the login screen's own fields, so the session and the main screen come
		// as a user would get them.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.user_login_phone, PHONE);
		TestSupport.type(login, R.id.user_login_psw, PWD);
		login.findViewById(R.id.login_btn).performClick();
		// started consumes MainActivity's intent without showing the screen, so the later pushes
		// find the app in the background.
		assertEquals(MainActivity.class.getName(), TestSupport.started().getComponent().getClassName());

		// A follow leaves no dialog: the My dot shows and the push list opens.
		partner.call("relation/createfriend", "f_uid", me.uid);
		TestSupport.xgPush(false, TestSupport.newestPush(me));
		// Sending the notification's intent acts as a tap on it; next then shows the MainActivity
		// it starts.
		TestSupport.notifications().get(0).contentIntent.send();
		Activity main = TestSupport.next(1000);
		assertTrue(main instanceof MainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab4).findViewById(R.id.tab_new).getVisibility());
		assertEquals(PushListActivity.class.getName(), TestSupport.started().getComponent().getClassName());
		// Opening the list also clears the notification.
		assertTrue(TestSupport.notifications().isEmpty());

		// A confession asks first.
		partner.call("pair/confess", "targetId", me.uid);
		TestSupport.xgPush(false, TestSupport.newestPush(me));
		TestSupport.notifications().get(0).contentIntent.send();
		assertTrue(TestSupport.next(1000) instanceof MainActivity);
		dialog("小红向您发起示爱啦!");
		// A confession instead waits for the user's answer: its dialog shows and no further screen
		// has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pushTipAndRedPointsLastUntilThePushListIsOpened() throws Exception {
		MainActivity main = main();
		// With the My tab chosen, the tip and rp_info are on screen; after switching to tab 1, the
		// head red point shows instead.
		main.findViewById(R.id.main_tab4).performClick();
		partner.call("relation/createfriend", "f_uid", me.uid);
		TestSupport.xgPush(true, TestSupport.newestPush(me));
		assertEquals("小红关注了您!", ((TextView) main.findViewById(R.id.tv_tip)).getText().toString());
		assertTrue(shown(main, R.id.rp_info));
		main.findViewById(R.id.main_tab1).performClick();
		assertTrue(shown(main, R.id.headpoint));

		main.findViewById(R.id.fg_my_layout_head).performClick();
		// One second of scheduler time lets the work posted by the head's click run before the
		// notice row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.findViewById(R.id.Rl_notice).performClick();
		assertTrue(TestSupport.next(1000) instanceof PushListActivity);
		// Both points clear only once the push list has opened.
		assertFalse(shown(main, R.id.headpoint));
		assertFalse(shown(main, R.id.rp_info));
	}
}
