/*
 * Tests the luck tab of MainActivity, the LuckMoreActivity that adds luck for free or through
 * Alipay, and the people search. Everything runs as 13800000001, whom setUp logs in, with 小红
 * registered beside him. woman registers further peers on fresh phone numbers with the same last
 * argument as 小红. luckList, more and count wait until their screens have loaded from the server
 * before reading them. Counts on both screens are compared as the exact strings shown, such as
 * "(3/1)" and "3/0".
 */
package com.welnetix.weiyi.activityies.luck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 23 to 25: the luck list, more luck (free or through Alipay) and the search of people. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckTest {

	/**
	 * Shared by every peer so any of them can log in with it.
	 */
	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer hong;
	/**
	 * Counter for woman: starting at 3 gives 13800000013, 13800000014 and so on, never colliding
	 * with the 01, 02 and 09 numbers used in this class.
	 */
	private int phones = 3;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		hong = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TestSupport.Peer woman(String name) throws Exception {
		return TestSupport.Peer.signUp(server, "138000000" + (10 + phones++), PWD, name, 1);
	}

	/** The luck tab of the main screen, once its list holds rows. */
	private static ListView luckList(Activity main, int rows) throws Exception {
		main.findViewById(R.id.main_tab2).performClick();
		ListView list = (ListView) main.findViewById(R.id.fg_luck_list);
		// The adapter fills asynchronously, so await polls until it holds exactly rows entries.
		TestSupport.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** Taps the row that shows name; returns the space it opens. */
	private static Intent tap(ListView list, String name) throws Exception {
		// TestSupport.tap picks the row showing the name; started is read at once, so the tap
		// itself starts the space.
		TestSupport.tap(list, name);
		Intent space = TestSupport.started();
		assertEquals(TaSpaceActivity.class.getName(), space.getComponent().getClassName());
		return space;
	}

	/** LuckMoreActivity once the server's offer shows. */
	private static ActivityController<LuckMoreActivity> more() throws Exception {
		ActivityController<LuckMoreActivity> more = Robolectric.buildActivity(LuckMoreActivity.class).setup();
		// luck_count is empty until the server's offer arrives, so non-empty text marks the screen
		// as loaded.
		TestSupport.await(() -> TestSupport.text(more.get(), R.id.luck_count).length() > 0);
		return more;
	}

	/** The count a new LuckMoreActivity shows; the screen is closed again. */
	private static String count() throws Exception {
		ActivityController<LuckMoreActivity> more = more();
		String count = TestSupport.text(more.get(), R.id.luck_count);
		// Taken through pause, stop and destroy so the screen does not stay open while the test
		// goes on.
		more.pause().stop().destroy();
		return count;
	}

	@Test
	public void luckListCountsTheLostAndOpensOnlyASinglesSpace() throws Exception {
		TestSupport.Peer li = woman("小丽");
		TestSupport.Peer gang = TestSupport.Peer.signUp(server, "13800000009", PWD, "小刚", 2);
		// 小丽 and 小刚 each pick the other; after that 小丽 still shows in the list but her space is
		// refused with a toast, while 小红's opens with her uid.
		li.call("article/unrequitedlove", "targetId", gang.uid);
		gang.call("article/unrequitedlove", "targetId", li.uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = luckList(main, 2);
		assertEquals("(3/1)", TestSupport.text(main, R.id.fg_luck_count));
		assertEquals(hong.uid, tap(list, "小红").getStringExtra("ta_uid"));
		TestSupport.tap(list, "小丽");
		assertEquals("该用户已经有找到了伴侣，您无法查看其空间", TestSupport.toast());
	}

	@Test
	public void moreLuckIsFreeAtOnceThenPaidOnlyWhenAlipayAnswersPaid() throws Exception {
		// Six more peers are registered, yet the list first shows three rows; the free grant then
		// raises the count to 6/0 and the paid one to 9/0, three each time.
		for (String name : new String[] {"小丽", "小芳", "小美", "小兰", "小云", "小雪"}) {
			woman(name);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		luckList(main.get(), 3);
		TestSupport.opens(main.get(), R.id.fg_luck_btn_more, LuckMoreActivity.class);
		ActivityController<LuckMoreActivity> free = more();
		// Before any grant the offer reads 3/0, the info text begins with the free-today wording
		// and the button is enabled.
		assertEquals("3/0", TestSupport.text(free.get(), R.id.luck_count));
		assertTrue(TestSupport.text(free.get(), R.id.luck_info).startsWith("今天可以免费"));
		assertTrue(free.get().findViewById(R.id.btn_luck_more).isEnabled());
		free.get().findViewById(R.id.btn_luck_more).performClick();
		TestSupport.await(() -> "获取成功".equals(TestSupport.toast()));
		free.pause().stop().destroy();
		// Pausing and resuming the main screen brings the new count into its header, which is
		// awaited since it comes from the server.
		main.pause().resume();
		TestSupport.await(() -> "(6/0)".equals(TestSupport.text(main.get(), R.id.fg_luck_count)));

		Activity paid = more().get();
		assertEquals("6/0", TestSupport.text(paid, R.id.luck_count));
		// With no answer queued through PayTask.answerNextPay, the payment fails and count shows
		// nothing was granted.
		paid.findViewById(R.id.btn_luck_more).performClick();
		TestSupport.await(() -> "支付失败".equals(TestSupport.toast()));
		assertEquals("6/0", count());
		// Queues a pay result with resultStatus 9000, which the app takes as paid, so the next
		// click grants three more and the count goes from 6/0 to 9/0.
		PayTask.answerNextPay("resultStatus={9000};memo={};result={success=\"true\"}");
		paid.findViewById(R.id.btn_luck_more).performClick();
		TestSupport.await(() -> "获取成功".equals(TestSupport.toast()));
		assertEquals("9/0", count());
	}

	@Test
	public void searchFindsPeopleByNameAndShowsTheEmptyNoteForNoOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab2).performClick();
		main.findViewById(R.id.fg_luck_btn_search).performClick();
		Activity search = TestSupport.next(1000);
		Button button = (Button) search.findViewById(R.id.btn_search);
		// The button reads 取消 while the field is empty and 搜索 once text is typed; clicked with an
		// empty field it closes the search screen, as the end of the test checks.
		assertEquals("取消", button.getText().toString());
		TestSupport.type(search, R.id.et_search, "小红");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		Activity result = TestSupport.next(5000);
		ListView list = (ListView) result.findViewById(R.id.lv_search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(hong.uid, tap(list, "小红").getStringExtra("ta_uid"));

		// The search screen stays open after a search, so the same field and button are reused and
		// each search starts a new result activity read with next(5000).
		TestSupport.type(search, R.id.et_search, "没有这个人");
		button.performClick();
		result = TestSupport.next(5000);
		// No match shows the empty note and hides the list.
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_search_empty).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.lv_search).getVisibility());
		TestSupport.type(search, R.id.et_search, "");
		button.performClick();
		assertTrue(search.isFinishing());
	}
}
