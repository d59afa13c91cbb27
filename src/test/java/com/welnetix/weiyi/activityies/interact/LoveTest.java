/*
 * Covers confessing, answering a confession, breaking up and inviting, with the app logged in as
 * the first account while the second acts through direct server calls. Confession ids are pulled
 * from the server's JSON answers with a regex and used to open the handling screen. That screen
 * shows a different title and button state to the sender and the receiver, and for declined,
 * accepted and timed-out confessions. Pairing is checked in client state, through the chat-mode
 * flag and the lover id, and by the main screen switching between its chat and normal layouts.
 */
package com.welnetix.weiyi.activityies.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IInteractLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 39 to 42: confess, answer a confession, break up, invite. */
@RunWith(RobolectricTestRunner.class)
public class LoveTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, her;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		her = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// These values are what the handling screen later shows as the height, the income label
		// and the education label.
		her.call("user/editbasic", "name", "小红", "sex", "1", "height", "165", "annu", "10005", "edu", "6");
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and fully sets up the screen with one string extra; with a null value the key is
	 * still put, and the confession screen then finishes at once.
	 */
	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void awaitToast(String text) throws Exception {
		TestSupport.await(() -> text.equals(TestSupport.toast()));
	}

	private static String pid(String answer) {
		// Takes the first "pid" field whose value is all digits; an answer without one fails with
		// the whole answer as the message.
		Matcher m = Pattern.compile("\"pid\":\"(\\d+)\"").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	/** The confession screen, once it shows the confession. */
	private static Activity handle(String pid) throws Exception {
		Activity handle = open(ShowLoveHandleActivity.class, ShowLoveHandleActivity.PAIR_ID, pid);
		// The title stays empty until the confession has loaded, so a non-empty title marks the
		// screen as ready.
		TestSupport.await(() -> text(handle, R.id.title).length() > 0);
		return handle;
	}

	@Test
	public void confessionReachesHerAndARepeatWhilePendingIsRefused() throws Exception {
		Activity love = open(ShowLoveActivity.class, ShowLoveActivity.LOVE_UID, her.uid);
		assertEquals("示爱", text(love, R.id.tp_center));
		TestSupport.type(love, R.id.content, "做我女朋友吧");
		love.findViewById(R.id.btn).performClick();
		TestSupport.await(love::isFinishing);
		assertEquals("示爱成功", TestSupport.toast());
		// The confession is found through her newest push, whose pid is then used to read the text
		// back.
		assertTrue(her.call("pair/getconfess", "pid", pid(her.call("push/getnew"))).contains("做我女朋友吧"));

		// A second confession while the first is pending is refused with a toast, and the screen
		// stays open.
		Activity again = open(ShowLoveActivity.class, ShowLoveActivity.LOVE_UID, her.uid);
		again.findViewById(R.id.btn).performClick();
		awaitToast("你已经向TA表白过了，请等待回应");
		assertFalse(again.isFinishing());
		assertTrue(open(ShowLoveActivity.class, ShowLoveActivity.LOVE_UID, null).isFinishing());
	}

	@Test
	public void acceptingPairsAndTheMainScreenTurnsToTheChat() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen is built first so that it is alive to switch to chat once the confession
		// is accepted.
		String pid = pid(her.call("pair/confess", "targetId", me.uid, "comment", "一起看电影吧"));
		Activity handle = handle(pid);
		assertEquals("小红向您示爱", text(handle, R.id.title));
		// The content is shown after a leading indent of two full-width spaces.
		assertEquals("　　一起看电影吧", text(handle, R.id.content));
		assertEquals("165cm", text(handle, R.id.height));
		assertEquals("年收入: 20-50万", text(handle, R.id.salary));
		assertEquals("硕士", text(handle, R.id.xueli));
		assertEquals(View.VISIBLE, handle.findViewById(R.id.btn_accept).getVisibility());

		handle.findViewById(R.id.btn_accept).performClick();
		TestSupport.await(handle::isFinishing);
		assertEquals("已接受", TestSupport.toast());
		assertTrue(ClientConfig.getBoolean("mode_chat"));
		assertEquals(her.uid, Util.getInstance().getUserInfo().loverId);
		TestSupport.await(() -> main.findViewById(R.id.layout_chat).getVisibility() == View.VISIBLE);
		// Reopening the same confession now shows it as accepted on the reject button.
		assertEquals("已接受", text(handle(pid), R.id.btn_reject));
	}

	@Test
	public void aConfessionShowsItsStateToEachSide() throws Exception {
		// Her decline of his confession is worded from the sender's side, the only button is
		// disabled and accept is gone.
		String mine = pid(me.call("pair/confess", "targetId", her.uid, "comment", "你好"));
		her.call("pair/declineconfess", "pid", mine);
		Activity handle = handle(mine);
		assertEquals("您向小红示爱", text(handle, R.id.title));
		assertEquals("硕士", text(handle, R.id.xueli));
		assertEquals("对方已拒绝", text(handle, R.id.btn_reject));
		assertFalse(handle.findViewById(R.id.btn_reject).isEnabled());
		assertEquals(View.GONE, handle.findViewById(R.id.btn_accept).getVisibility());

		String hers = pid(her.call("pair/confess", "targetId", me.uid, "comment", "在吗"));
		// With the timeout set to 0, her fresh confession is already expired when it is loaded.
		server.setConfessTimeout(0);
		handle = handle(hers);
		assertEquals("小红的示爱已超时", text(handle, R.id.title));
		assertEquals("年收入: 20-50万", text(handle, R.id.salary));
		assertEquals("已超时", text(handle, R.id.btn_reject));

		// An unknown pair id only gets a toast.
		open(ShowLoveHandleActivity.class, ShowLoveHandleActivity.PAIR_ID, "999");
		awaitToast("表白不存在");
	}

	@Test
	public void rejectingKeepsTheScreenAndASecondTapOnlyTells() throws Exception {
		Activity handle = handle(pid(her.call("pair/confess", "targetId", me.uid, "comment", "在吗")));
		// The first reject declines and keeps the screen open; the second tap only toasts, and
		// chat mode stays off.
		handle.findViewById(R.id.btn_reject).performClick();
		awaitToast("已拒绝");
		assertFalse(handle.isFinishing());
		handle.findViewById(R.id.btn_reject).performClick();
		assertEquals("您已拒绝", TestSupport.toast());
		assertFalse(ClientConfig.getBoolean("mode_chat"));
	}

	@Test
	public void breakingUpLeavesChatModeAndNeedsAPartner() throws Exception {
		Activity cut = Robolectric.buildActivity(CutLoveActivity.class).setup().get();
		assertEquals("解除情侣关系后，你们都回到单身，你们的聊天记录也会清空。", text(cut, R.id.cut_lover_hint));
		// With no partner the break-up is refused and the screen stays open.
		cut.findViewById(R.id.btn).performClick();
		awaitToast("你还没有伴侣");
		assertFalse(cut.isFinishing());

		// Unrequited-love calls in both directions pair the two accounts on the server. Logging in
		// again loads that state, so the main screen opens in the chat layout.
		her.call("article/unrequitedlove", "targetId", me.uid);
		me.call("article/unrequitedlove", "targetId", her.uid);
		TestSupport.logIn("13800000001", PWD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_chat).getVisibility());
		Activity cut2 = Robolectric.buildActivity(CutLoveActivity.class).setup().get();
		cut2.findViewById(R.id.btn).performClick();
		TestSupport.await(cut2::isFinishing);
		assertEquals("解除成功", TestSupport.toast());
		assertFalse(ClientConfig.getBoolean("mode_chat"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_normal).getVisibility());
		// Both are single again: she may confess to him.
		her.call("pair/confess", "targetId", me.uid);
	}

	@Test
	public void inviteChecksTheNumberAndHandsTheTextToTheMessagingApp() throws Exception {
		Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		// Seven digits are refused with a toast and no activity is started; an eleven-digit number
		// hands the invite text to an SMS intent addressed to it.
		TestSupport.type(invite, R.id.edittext, "1380000");
		invite.findViewById(R.id.btn).performClick();
		assertEquals("请输入正确的手机号", TestSupport.toast());
		assertNull(shadowOf(invite).getNextStartedActivity());
		TestSupport.type(invite, R.id.edittext, "13900000005");
		invite.findViewById(R.id.btn).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000005", sms.getDataString());
		assertEquals(invite.getString(R.string.invite_content), sms.getStringExtra("sms_body"));

		// The server's invite works as a call; the open screen shows its outcome.
		LogicFactory.getLogicByClass(IInteractLogic.class).invite("13800000002");
		// A registered number gives the success toast, and an unregistered one the not-registered
		// toast.
		awaitToast("邀请成功");
		LogicFactory.getLogicByClass(IInteractLogic.class).invite("13900000005");
		awaitToast("对方还没有注册");
	}
}
