/*
 * Checks the received-gifts screen and the sent-gifts request against a fresh local server with
 * two accounts. setUp has the second account send the first a rose with a comment, so the received
 * list has one row. The first test logs in as the receiver to read that row and follow its two
 * buttons, then logs in as the sender and calls requestSendGift through the logic layer, reading
 * the GiftResult from the recorded message. The second test makes both accounts mark each other
 * with unrequitedlove and expects the send-back button to be hidden.
 */
package com.welnetix.weiyi.activityies.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.GiftResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 50: received gifts, sending one back; job 51: the sent-gifts call. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, her;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		her = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// Takes the gid from the raw JSON with a regex that needs gid to come directly before the
		// name; with no match, group(1) throws and setUp fails.
		Matcher rose = Pattern.compile("\"gid\":\"(\\d+)\",\"name\":\"玫瑰\"").matcher(her.call("gift/giftdefinelist"));
		rose.find();
		// This comment text is what both tests later expect to see, on the row and in the
		// sent-gift result.
		her.call("gift/sendgift", "gid", rose.group(1), "toUid", me.uid, "comment", "送你一朵花");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The first row of my received gifts, once shown. */
	private static View firstRow() throws Exception {
		Activity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		ListView list = (ListView) gifts.findViewById(R.id.mygift_list);
		// More than two child views are awaited, with the first gift row taken at index 1 rather
		// than 0.
		TestSupport.await(() -> list.getChildCount() > 2);
		return list.getChildAt(1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aReceivedGiftShowsWhoSentItAndOpensTheirSpaceOrTheShop() throws Exception {
		TestSupport.logIn("13800000001", PWD);
		View row = firstRow();
		assertEquals("小红", text(row, R.id.sender_name));
		assertEquals("送给您一份玫瑰", text(row, R.id.description));
		assertEquals("送你一朵花", text(row, R.id.message));
		// The gift was sent in setUp, so its date column must read today in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.time));

		// The send button opens the gift shop addressed to the sender; the head opens the sender's
		// space.
		row.findViewById(R.id.send).performClick();
		Intent shop = TestSupport.started();
		assertEquals(GiftShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(her.uid, shop.getStringExtra(GiftShopActivity.SENDTO_ID));
		row.findViewById(R.id.sender_head).performClick();
		Intent space = TestSupport.started();
		assertEquals(TaSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(her.uid, space.getStringExtra(TaSpaceActivity.TA_UID));

		// The sent-gifts call hands on the gifts the server holds as sent by her.
		TestSupport.logIn("13800000002", PWD);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// Runs after logging in as the sender, asking for page 1; the result arrives as the obj of
		// the OK message.
		LogicFactory.getLogicByClass(IInteractLogic.class).requestSendGift(1);
		GiftResult sent = (GiftResult) recorder.await(LogicMessage.InteractMsg.REQUEST_SENDGIFT_OK).obj;
		assertEquals(1, sent.gifts.size());
		assertEquals(me.uid, sent.gifts.get(0).uid);
		assertEquals("玫瑰", sent.gifts.get(0).gname);
		assertEquals("送你一朵花", sent.gifts.get(0).comment);
	}

	@Test
	public void inChatModeThereIsNoSendingBack() throws Exception {
		// Both accounts target each other with unrequitedlove before login; the test expects this
		// mutual state to hide the send button.
		her.call("article/unrequitedlove", "targetId", me.uid);
		me.call("article/unrequitedlove", "targetId", her.uid);
		TestSupport.logIn("13800000001", PWD);
		assertEquals(View.GONE, firstRow().findViewById(R.id.send).getVisibility());
	}
}
