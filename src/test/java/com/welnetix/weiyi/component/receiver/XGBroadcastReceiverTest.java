/*
 * Feeds XG pushes to the receiver with TestSupport.xgPush, whose first argument picks the
 * foreground or background case. It then checks the outcome in three places: messages caught by a
 * TestSupport.Recorder, system notifications, and ClientApplication's push list. Pushes come from
 * real server actions or from server.push, and newestPush(me) fetches my latest one. The tests
 * cover session matching, the type-to-code mapping, background queueing with a notification that
 * opens the logo screen, and chat mode dropping everything.
 */
package com.welnetix.weiyi.component.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Message;

import backend.BackendServer;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.login.LogoActivity;
import com.welnetix.weiyi.common.LogicMessage.UserMsg;
import com.welnetix.weiyi.common.LogicMessage.XGMsg;
import com.welnetix.weiyi.model.XGMsgModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 59: the XG receiver hands pushes to the screens, or queues them and notifies, or drops them. */
@RunWith(RobolectricTestRunner.class)
public class XGBroadcastReceiverTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, partner;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		partner = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void foregroundPushForThisSessionReachesTheScreensAndIsReported() throws Exception {
		TestSupport.logIn("13800000001", PWD);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		partner.call("relation/createfriend", "f_uid", me.uid);
		// A push stamped with a different sessid is ignored, so no WATCH reaches the screens.
		TestSupport.xgPush(true, TestSupport.newestPush(me).put("sessid", "an-earlier-session"));
		assertNull(recorder.find(XGMsg.WATCH));

		// The same push with its own session is delivered. It carries the follower's name, is
		// reported as received, and raises no notification in the foreground.
		TestSupport.xgPush(true, TestSupport.newestPush(me));
		assertEquals("小红", ((XGMsgModel) recorder.await(XGMsg.WATCH).obj).sourceName);
		recorder.await(UserMsg.RECEIVE_PUSH_OK);
		assertTrue(TestSupport.notifications().isEmpty());
	}

	@Test
	public void pushTypesMapToTheirCodes() throws Exception {
		TestSupport.logIn("13800000001", PWD);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// Traced in order: -1 gives LOGOUT, 3 gives LOVE_REJECT, 14 and 19 both give GIFT_RECEIVE,
		// 20 gives REVIEW_NEW, 23 gives HEADCHECK_FAILE, and 24 gives 0.
		for (int type : new int[] {-1, 3, 14, 19, 20, 23, 24}) {
			server.push(me.uid, type, partner.uid, null, null, null);
			TestSupport.xgPush(true, TestSupport.newestPush(me));
		}
		List<Integer> codes = new ArrayList<Integer>();
		for (Message message : recorder.messages) {
			// Keeps only codes that are 0 or whose top four bits equal 3, dropping every other
			// message the recorder caught.
			if (message.what == 0 || message.what >>> 28 == 3) {
				codes.add(message.what);
			}
		}
		assertEquals(Arrays.asList(XGMsg.LOGOUT, XGMsg.LOVE_REJECT, XGMsg.GIFT_RECEIVE, XGMsg.GIFT_RECEIVE, XGMsg.REVIEW_NEW,
				XGMsg.HEADCHECK_FAILE, 0), codes);
	}

	@Test
	public void inTheBackgroundPushesQueueAndTheListedTypesNotifyOpeningTheStartScreen() throws Exception {
		TestSupport.logIn("13800000001", PWD);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		me.call("relation/createfriend", "f_uid", partner.uid);
		partner.call("relation/createfriend", "f_uid", me.uid);
		// Type 10 (followed back) is queued without a notification.
		TestSupport.xgPush(false, TestSupport.newestPush(me));
		assertTrue(TestSupport.notifications().isEmpty());
		// A type 9 push from the partner comes second, and the notification read below is the
		// first one.
		server.push(me.uid, 9, partner.uid, null, null, null);
		TestSupport.xgPush(false, TestSupport.newestPush(me));
		// Both pushes are queued in the background, and neither reaches the screens.
		assertEquals(2, ClientApplication.getInstance().getXgList().size());
		assertNull(recorder.find(XGMsg.WATCH));

		Notification notice = TestSupport.notifications().get(0);
		assertEquals("小红关注了您!", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		notice.contentIntent.send();
		// No screen of this process has logged in: the app starts from its logo.
		assertEquals(LogoActivity.class.getName(), TestSupport.started().getComponent().getClassName());
	}

	@Test
	public void chatModeDropsPushesInTheForegroundAndTheBackground() throws Exception {
		// The mutual secret love puts the client in chat mode from login on.
		me.call("article/unrequitedlove", "targetId", partner.uid);
		partner.call("article/unrequitedlove", "targetId", me.uid);
		TestSupport.logIn("13800000001", PWD);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// The partner's pair/freed produces the push. It is dropped in both the foreground and the
		// background: no message, no notification, nothing queued.
		partner.call("pair/freed");
		TestSupport.xgPush(true, TestSupport.newestPush(me));
		TestSupport.xgPush(false, TestSupport.newestPush(me));
		assertNull(recorder.find(XGMsg.CUTLOVE));
		assertTrue(TestSupport.notifications().isEmpty());
		assertTrue(ClientApplication.getInstance().getXgList().isEmpty());
	}
}
