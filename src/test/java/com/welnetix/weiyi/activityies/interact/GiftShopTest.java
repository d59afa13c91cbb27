/*
 * Exercises the gift shop screen against a test backend with two accounts: the logged-in user
 * sends gifts to the other, and delivery is checked through the recipient's own server call. A
 * free gift finishes the shop at once with an OK result. A paid gift goes through PayTask, whose
 * next answer the test scripts, and is delivered only after a paid answer. setUp resets shared
 * state and starts a fresh server for each test, and tearDown stops it.
 */
package com.welnetix.weiyi.activityies.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.component.widget.dialog.LoadingDialogRed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 43 and 44: the gift shop, a free gift, and a paid one through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class GiftShopTest {

	/**
	 * Shared by both accounts; the first one signed up is the one logged in on the app.
	 */
	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer her;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		her = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The shop for her, once it lists the gifts. */
	private Activity shop() throws Exception {
		// The shop needs the recipient's id extra. The title check confirms the screen, and
		// waiting for five child rows makes sure the gift list has loaded before any row is
		// searched.
		Activity shop = Robolectric.buildActivity(GiftShopActivity.class,
				new Intent().putExtra(GiftShopActivity.SENDTO_ID, her.uid)).setup().get();
		assertEquals("礼物商城", ((TextView) shop.findViewById(R.id.tp_center)).getText().toString());
		ListView list = (ListView) shop.findViewById(R.id.giftshop_lv);
		TestSupport.await(() -> list.getChildCount() == 5);
		return shop;
	}

	/** The row of the gift named name. */
	private static View row(Activity shop, String name) {
		ListView list = (ListView) shop.findViewById(R.id.giftshop_lv);
		// Only children that are laid out are searched; when no name matches, the AssertionError
		// carries the missing name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.gift_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * The price text as shown, so a free gift reads "免费" and a paid one reads with its currency
	 * sign.
	 */
	private static String price(Activity shop, String name) {
		return ((TextView) row(shop, name).findViewById(R.id.gift_price)).getText().toString();
	}

	@Test
	public void freeGiftIsSentAtOnce() throws Exception {
		Activity shop = shop();
		assertEquals("免费", price(shop, "玫瑰"));
		assertEquals("¥6", price(shop, "巧克力"));
		row(shop, "玫瑰").findViewById(R.id.gift_send).performClick();
		// A free gift needs no payment step: the shop finishes, toasts success and sets RESULT_OK,
		// and the gift already appears in the recipient's list.
		TestSupport.await(shop::isFinishing);
		assertEquals("赠送成功", TestSupport.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertTrue(her.call("gift/giftreceivelist").contains("玫瑰"));
		// Built without a recipient id, the shop finishes at once.
		assertTrue(Robolectric.buildActivity(GiftShopActivity.class).setup().get().isFinishing());
	}

	@Test
	public void paidGiftIsDeliveredOnlyWhenAlipayAnswersPaid() throws Exception {
		Activity shop = shop();
		row(shop, "巧克力").findViewById(R.id.gift_send).performClick();
		// With no scripted answer the payment fails. The loading dialog shows first, the main
		// looper is advanced 3000 ms, then the failure toast appears, the dialog is closed, the
		// shop stays open and nothing is delivered.
		Dialog paying = ShadowDialog.getLatestDialog();
		assertTrue(paying instanceof LoadingDialogRed && paying.isShowing());
		assertEquals("正在发起支付...", ((TextView) paying.findViewById(R.id.loading_content)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		TestSupport.await(() -> "支付失败".equals(TestSupport.toast()));
		assertFalse(paying.isShowing());
		assertFalse(shop.isFinishing());
		assertFalse(her.call("gift/giftreceivelist").contains("巧克力"));

		// The scripted answer is a paid result. The second attempt then finishes the shop with the
		// success toast, and delivery is awaited because it may land after the finish.
		PayTask.answerNextPay("resultStatus={9000};memo={};result={success=\"true\"}");
		row(shop, "巧克力").findViewById(R.id.gift_send).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		TestSupport.await(shop::isFinishing);
		assertEquals("赠送成功", TestSupport.toast());
		TestSupport.await(() -> her.call("gift/giftreceivelist").contains("巧克力"));
	}
}
