/*
 * Exercises the recommend tab of the main screen against a fresh local server with two accounts,
 * logged in as the first. recommend() has the second account post dynamics and apply once per
 * dynamic, so the list holds as many entries as were posted. recommendTab() switches to the tab
 * and waits for the rows plus the list's two extra items. Tests check paging and reloading, the
 * detail screen whose follow button changes icon and the server's friend list, and the apply
 * screen, which only finishes once the server accepts.
 */
package com.welnetix.weiyi.activityies.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.common.LogicMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 20 to 22: the recommend list, a recommendation with its author to follow, and applying to be on the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, hong;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		hong = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Puts n dynamics of 小红 on the recommend list, the last one newest. */
	private void recommend(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			// Each dynamic is followed by an application, giving one list entry per dynamic, the
			// last one newest.
			hong.call("article/create", "content", "第" + i + "条动态", "extend", "e" + i);
			hong.call("recommend/apply", "webchat", "wx");
		}
	}

	/** The recommend tab of the main screen, once its list holds rows. */
	private static ListView recommendTab(Activity main, int rows) throws Exception {
		main.findViewById(R.id.main_tab3).performClick();
		ListView list = (ListView) main.findViewById(R.id.fg_re_list);
		// The adapter holds two extra items, so e.g. 20 rows are awaited as 22.
		TestSupport.await(() -> list.getAdapter().getCount() == rows + 2);
		return list;
	}

	@Test
	public void listShowsTheNewestPageAndLoadsOlderAtTheBottom() throws Exception {
		recommend(21);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 21 are posted, but the first page holds the newest 20.
		ListView list = recommendTab(main, 20);
		// The first visit asks for the first page twice; both answers come before "more".
		TestSupport.await(() -> recorder.messages.stream().filter(m -> m.what == LogicMessage.InteractMsg.REQUEST_RECOMMEND_SUCCESS).count() == 2);
		assertTrue(TestSupport.text(list, "第21条动态").isShown());
		// Away to the first tab and back, the page's view is made again and asks for the first page anew.
		main.findViewById(R.id.main_tab1).performClick();
		ListView again = recommendTab(main, 20);
		TestSupport.await(() -> recorder.messages.stream().filter(m -> m.what == LogicMessage.InteractMsg.REQUEST_RECOMMEND_SUCCESS).count() == 3);
		assertTrue(TestSupport.text(again, "第21条动态").isShown());
		again.findViewById(R.id.xlistview_footer_content).performClick();
		// Load more adds the oldest dynamic: 21 rows plus two extra items make 23.
		TestSupport.await(() -> again.getAdapter().getCount() == 23);
		// Scrolls to the last row so the oldest dynamic is on screen.
		again.setSelection(21);
		assertTrue(TestSupport.text(again, "第1条动态").isShown());
	}

	@Test
	public void detailShowsTheAuthorWhoIsFollowedByItsButton() throws Exception {
		recommend(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		recommendTab(main, 1);
		((View) TestSupport.text(main.findViewById(R.id.fg_re_list), "小红").getParent()).performClick();
		Activity hot = TestSupport.next(1000);
		ImageView follow = (ImageView) hot.findViewById(R.id.hot_btn_guanzhu);
		TestSupport.await(() -> "小红".equals(((TextView) hot.findViewById(R.id.hot_nickname)).getText().toString()));
		// The follow icon starts as guanzhu and turns to yiguanzhu once the follow is done; the
		// server's friend list then holds the author.
		assertEquals(R.drawable.guanzhu, shadowOf(follow.getDrawable()).getCreatedFromResId());
		follow.performClick();
		TestSupport.await(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.yiguanzhu);
		assertTrue(me.call("relation/friendlist", "page", "1").contains(hong.uid));
	}

	@Test
	public void applyingClosesOnlyOnceTheServerTakesIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab3).performClick();
		main.findViewById(R.id.fg_re_btn_uplist).performClick();
		Activity uplist = TestSupport.next(1000);
		TestSupport.type(uplist, R.id.uplist_et_number, "wx123");
		uplist.findViewById(R.id.uplist_btn_submit).performClick();
		// With no dynamic posted, the server refuses, the refusal is shown as a toast, and the
		// screen stays open.
		TestSupport.await(() -> "请先发布一条动态再申请推荐".equals(TestSupport.toast()));
		assertFalse(uplist.isFinishing());

		// After one dynamic is posted, the same submit succeeds and the screen finishes.
		me.call("article/create", "content", "我的动态", "extend", "e1");
		uplist.findViewById(R.id.uplist_btn_submit).performClick();
		TestSupport.await(() -> "提交成功！".equals(TestSupport.toast()));
		assertTrue(uplist.isFinishing());
	}
}
