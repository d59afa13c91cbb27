/*
 * Checks the main screen in chat mode, where a paired account sees the chat with its partner in
 * layout_chat instead of layout_normal. setUp makes two accounts and sends the partner's
 * unrequitedlove towards me. pairedMain completes the pair from my side, logs in and builds
 * MainActivity. Messages are sent through the screen and received through
 * EMChatManager.receiveMessage, then read back with rows. The class runs with native graphics,
 * which the test's bitmap creation and PNG compression use.
 */
package com.welnetix.weiyi.activityies.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.component.chatlib.HXModel;
import com.welnetix.weiyi.logic.i.IInteractLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 58: the chat with the partner in chat mode, and the switch between the two layouts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, partner;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Conversations are removed before each test, so message counts start from zero.
		EMChatManager.getInstance().deleteAllConversation();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		partner = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// Only the partner's side of the pair is set here. The third test pairs later through
		// addSecretLove instead of pairedMain.
		partner.call("article/unrequitedlove", "targetId", me.uid);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Pairs the two on the server and starts the app's main screen, which shows the chat. */
	private MainActivity pairedMain() throws Exception {
		// My call completes the pair before login, so the main screen opens straight into chat
		// mode.
		me.call("article/unrequitedlove", "targetId", partner.uid);
		TestSupport.logIn("13800000001", PWD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_chat).getVisibility());
		return main;
	}

	/** The texts the chat list shows, oldest first. */
	private static List<String> rows(Activity main) {
		// Idles first so that list updates already posted are applied before the adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view; a row without tv_chatcontent is taken
			// to be a picture and written as [picture].
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chatcontent);
			texts.add(text == null ? "[picture]" : text.getText().toString());
		}
		return texts;
	}

	@Test
	public void textsGoBothWaysAndAPictureOpensTheViewer() throws Exception {
		final MainActivity main = pairedMain();
		assertEquals(View.GONE, main.findViewById(R.id.layout_normal).getVisibility());
		assertEquals("小红", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		((EditText) main.findViewById(R.id.et_sendmessage)).setText("晚上一起吃饭吗");
		main.findViewById(R.id.btn_send).performClick();
		// Sending stores exactly one message in the conversation keyed by the partner's uid, and
		// the input is emptied.
		assertEquals(1, EMChatManager.getInstance().getConversation(partner.uid).getAllMessages().size());
		assertEquals("", ((EditText) main.findViewById(R.id.et_sendmessage)).getText().toString());
		EMChatManager.getInstance().receiveMessage(partner.uid, EMMessage.Type.TXT, "好呀");

		// A real 40x30 PNG is written to a temp file, so the image message points at a readable
		// file.
		File picture = File.createTempFile("chat", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		EMChatManager.getInstance().receiveMessage(partner.uid, EMMessage.Type.IMAGE, picture.getPath());
		assertEquals("[晚上一起吃饭吗, 好呀, [picture]]", rows(main).toString());

		final ListView list = (ListView) main.findViewById(R.id.list);
		// Waits until the last row on screen has a click listener on its picture, which it gets
		// once the row is bound.
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View row = list.getChildAt(list.getChildCount() - 1);
				return row != null && row.findViewById(R.id.iv_sendPicture).hasOnClickListeners();
			}
		});
		// getChildAt indexes the rows on screen, so the last child is the picture row just
		// received.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_sendPicture).performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BigImgActivity.class.getName(), viewer.getComponent().getClassName());
		boolean carried = false;
		// Scans every extra for a value that contains the file path, so the check does not depend
		// on the key's name.
		for (String key : viewer.getExtras().keySet()) {
			carried |= String.valueOf(viewer.getExtras().get(key)).contains(picture.getPath());
		}
		assertTrue(carried);
	}

	@Test
	public void freeGiftFromTheShopIsSentIntoTheChatAndBackClosesThePanelFirst() throws Exception {
		final MainActivity main = pairedMain();
		// btn_more opens the extra panel, where btn_gift starts the gift shop addressed to the
		// partner.
		main.findViewById(R.id.btn_more).performClick();
		main.findViewById(R.id.btn_gift).performClick();
		final Activity shop = TestSupport.next(1000);
		assertEquals(partner.uid, shop.getIntent().getStringExtra(GiftShopActivity.SENDTO_ID));
		final ListView gifts = (ListView) shop.findViewById(R.id.giftshop_lv);
		// Waits until the shop's list has rows loaded from the server.
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gifts.getChildCount() > 0;
			}
		});
		View free = null;
		// Stops at the first row on screen whose price reads 免费.
		for (int i = 0; free == null; i++) {
			View row = gifts.getChildAt(i);
			if ("免费".equals(((TextView) row.findViewById(R.id.gift_price)).getText().toString())) {
				free = row;
			}
		}
		String name = ((TextView) free.findViewById(R.id.gift_name)).getText().toString();
		free.findViewById(R.id.gift_send).performClick();
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shop.isFinishing();
			}
		});
		// Robolectric does not deliver the finished shop's result by itself, so it is handed to
		// the main screen here.
		shadowOf(main).receiveResult(shop.getIntent(), Activity.RESULT_OK, null);
		// The sent gift becomes the first chat row; its text begins with the gift name and the
		// intimacy bonus.
		assertTrue(rows(main).get(0).startsWith("送给你一份" + name + " 亲密度+"));
		// The partner's gift list on the server must name the same gift.
		assertTrue(partner.call("gift/giftreceivelist").contains(name));

		main.findViewById(R.id.btn_more).performClick();
		// With the panel open, back closes the panel instead of leaving the screen.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.more).getVisibility());
		assertFalse(main.isFinishing());
	}

	@Test
	public void pairingSwitchesToTheChatWithTheRobotLinesOnceAndCutLoveSwitchesBack() throws Exception {
		// Logs in without my unrequitedlove call, so the screen opens in normal mode.
		TestSupport.logIn("13800000001", PWD);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_normal).getVisibility());
		// addSecretLove completes the pair while the screen runs, and the screen must switch to
		// layout_chat on its own.
		LogicFactory.getLogicByClass(IInteractLogic.class).addSecretLove(partner.uid);
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.layout_chat).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.layout_normal).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Rl_cut_love).getVisibility());
		// The chat opens with HXModel.msg_robot's lines. A second MainActivity built later shows
		// the same count, so the lines are added once, not once per screen.
		assertEquals(HXModel.msg_robot.length, rows(main).size());
		assertEquals(HXModel.msg_robot.length, rows(Robolectric.buildActivity(MainActivity.class).setup().get()).size());
		// Made again, as on turning the phone, the screen holds one chat, not one more on top.
		MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// After recreate, layout_chat holds a single child.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.layout_chat)).getChildCount());

		// cutlove ends the pair; the screen must switch back and remove the chat fragment from
		// layout_chat.
		LogicFactory.getLogicByClass(IInteractLogic.class).cutlove();
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.layout_normal).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.layout_chat).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Rl_follow).getVisibility());
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.layout_chat));
	}
}
