/*
 * Drives TaSpaceActivity under Robolectric against a local BackendServer to check four things: the
 * secret-love mark, a mutual pairing, a refusal, and the confess and gift buttons. Each test
 * starts from a reset client, a fresh server and two signed-up peers, with the client logged in as
 * me. Her side of every exchange is made through her own server calls, never through a screen.
 * Pairing results are then read back from ClientConfig and from Util's user info.
 */
package com.welnetix.weiyi.activityies.ta;

import static org.junit.Assert.assertEquals;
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
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.interact.ShowLoveActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.i.IInteractLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 37 and 38 from another user's space, and the space's ways to confess (39) and give (43). */
@RunWith(RobolectricTestRunner.class)
public class TaSpaceLoveTest {

	private static final String PWD = "abc12345";
	/**
	 * Started fresh in setUp and stopped in tearDown, so no account or relation carries over from
	 * one test to the next.
	 */
	private BackendServer server;
	private TestSupport.Peer me, her;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		her = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// Screens built after this act for me; her state changes only through her.call.
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Her space, once it has loaded. */
	private Activity space() throws Exception {
		// A new activity on every call, so a second call rebuilds the labels from what the server
		// now holds.
		Activity space = Robolectric.buildActivity(TaSpaceActivity.class,
				new Intent().putExtra(TaSpaceActivity.TA_UID, her.uid)).setup().get();
		// ta_hideview turning visible is taken as the sign that her profile answer has arrived and
		// the buttons carry their real labels.
		TestSupport.await(() -> space.findViewById(R.id.ta_hideview).getVisibility() == View.VISIBLE);
		return space;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void awaitToast(String text) throws Exception {
		TestSupport.await(() -> text.equals(TestSupport.toast()));
	}

	@Test
	public void secretLoveIsMarkedAndTheCallCancelsIt() throws Exception {
		Activity space = space();
		assertEquals("暗恋", text(space, R.id.tv_anlove));
		space.findViewById(R.id.secretly_love).performClick();
		awaitToast("暗恋成功");
		assertEquals("已暗恋", text(space, R.id.tv_anlove));
		// The freshly built space shows the mark too, so the server stored it and the label was
		// not only flipped locally.
		assertEquals("已暗恋", text(space(), R.id.tv_anlove));

		// The cancel goes through the logic layer rather than a button, yet the space opened
		// earlier still relabels, so the result reaches a live screen.
		LogicFactory.getLogicByClass(IInteractLogic.class).delSecretLove(her.uid);
		awaitToast("取消暗恋成功");
		assertEquals("暗恋", text(space, R.id.tv_anlove));
		// Cancelled, so her secret love now pairs nobody.
		assertTrue(her.call("article/unrequitedlove", "targetId", me.uid).contains("\"single\":1"));
	}

	@Test
	public void mutualSecretLovePairsAndReturnsToTheMainScreenInChatMode() throws Exception {
		// She marks me first, so my click completes a mutual pair instead of a one-sided mark.
		her.call("article/unrequitedlove", "targetId", me.uid);
		Activity space = space();
		space.findViewById(R.id.secretly_love).performClick();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof WYDialog);
		WYDialog dialog = (WYDialog) ShadowDialog.getLatestDialog();
		assertEquals("对方也暗恋你，配对成功", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// With the left button gone, the right one is the only way out of the dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.left).getVisibility());
		// Chat mode and loverId are already set while the dialog is still open, before any button
		// is tapped.
		assertTrue(ClientConfig.getBoolean("mode_chat"));
		assertEquals(her.uid, Util.getInstance().getUserInfo().loverId);

		dialog.findViewById(R.id.right).performClick();
		Intent main = shadowOf(space).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP together with the space finishing leaves the main screen on top.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(space.isFinishing());
	}

	@Test
	public void aRefusalIsShownAndTheLabelStays() throws Exception {
		// Other and she mark each other first, so she is already paired when my click comes and
		// the server refuses it.
		TestSupport.Peer other = TestSupport.Peer.signUp(server, "13800000003", PWD, "小刚", 2);
		other.call("article/unrequitedlove", "targetId", her.uid);
		her.call("article/unrequitedlove", "targetId", other.uid);
		Activity space = space();
		space.findViewById(R.id.secretly_love).performClick();
		awaitToast("对方已经有伴侣了");
		assertEquals("暗恋", text(space, R.id.tv_anlove));
	}

	@Test
	public void confessAndGiftOpenTheirScreensForHer() throws Exception {
		Activity space = space();
		space.findViewById(R.id.show_love).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second call below sees the
		// gift shop and not this confess screen.
		Intent love = shadowOf(space).getNextStartedActivity();
		assertEquals(ShowLoveActivity.class.getName(), love.getComponent().getClassName());
		assertEquals(her.uid, love.getStringExtra(ShowLoveActivity.LOVE_UID));
		space.findViewById(R.id.send_gift).performClick();
		Intent shop = shadowOf(space).getNextStartedActivity();
		assertEquals(GiftShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(her.uid, shop.getStringExtra(GiftShopActivity.SENDTO_ID));
	}
}
