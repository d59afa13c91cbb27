/*
 * Exercises the "my" tab of the main screen and the lists it opens (follows, fans, visitors)
 * against a fresh local server. setUp signs up two accounts and has the second follow the first,
 * so every test starts with one fan, then logs the client in as the first account. my() builds
 * MainActivity and waits for its two space loads before reading any view. The tests then open
 * lists through taps and check their rows and the screens those rows start. A shared helper points
 * the client at a failing URL to check that a failed pull-down keeps the rows for load more.
 */
package com.welnetix.weiyi.activityies.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.luck.LuckSearchActivity;
import com.welnetix.weiyi.activityies.ta.MessageBoardActivity;
import com.welnetix.weiyi.activityies.ta.TaDynamicActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.Fingers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 45 to 49: my space with its red points, the signature, my follows, my fans and my visitors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, hong;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		hong = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		// The second account follows the first before login, so the first account always starts
		// with one fan.
		hong.call("relation/createfriend", "f_uid", me.uid);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The my tab of the main screen, once my space has loaded: asked for when the tab is made and when it is shown. */
	private static MainActivity my() throws Exception {
		// Made before the activity, so both space loads are caught; returning after only one could
		// read views the second load then overwrites.
		TestSupport.Recorder spaces = new TestSupport.Recorder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab4).performClick();
		TestSupport.await(() -> spaces.messages.stream().filter(m -> m.what == LogicMessage.UserMsg.REQUEST_MYSPACE_OK).count() == 2);
		return main;
	}

	/** Taps the row that shows name; returns the space it opens. */
	private static Intent tapRow(AdapterView<?> list, String name) throws Exception {
		TestSupport.tap(list, name);
		// Returns the intent started by the tap, which carries the uid of the space opened.
		return TestSupport.started();
	}

	@Test
	public void mySpaceShowsTheCountsAndRedPointsThatOpeningTheirListsClears() throws Exception {
		// A visit, a board message and a follow back before the tab loads give the visit count,
		// the follow count and the red points that follow.
		hong.call("space/otherhome", "uid", me.uid);
		hong.call("message/add", "targetId", me.uid, "type", "0", "content", "你好");
		me.call("relation/createfriend", "f_uid", hong.uid);
		MainActivity main = my();
		assertEquals("1", TestSupport.text(main, R.id.view));
		assertEquals("(1)", TestSupport.text(main, R.id.guanzhu_number));
		assertEquals("1", TestSupport.text(main, R.id.point_watch));
		assertTrue(main.findViewById(R.id.point_view).isShown());
		assertTrue(main.findViewById(R.id.has_board_img).isShown());
		// Opening the fans list clears point_watch and opening the board clears has_board_img;
		// each is checked right after its list is opened.
		TestSupport.opens(main, R.id.my_follow, MyFansActivity.class);
		assertFalse(main.findViewById(R.id.point_watch).isShown());
		assertEquals(me.uid, TestSupport.opens(main, R.id.board, MessageBoardActivity.class).getStringExtra("uid"));
		assertFalse(main.findViewById(R.id.has_board_img).isShown());
		// The dynamic screen is started with the account's own name as "uname".
		assertEquals("小明", TestSupport.opens(main, R.id.dynamic, TaDynamicActivity.class).getStringExtra("uname"));
	}

	@Test
	public void signatureTypedInTheDialogIsSavedAndShown() throws Exception {
		MainActivity main = my();
		main.findViewById(R.id.et_sign).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_sign)).setText("天天开心");
		input.findViewById(R.id.sure).performClick();
		TestSupport.await(() -> TestSupport.text(main, R.id.et_sign).equals("天天开心"));
		// The dialog closes once the signature is saved, and space/home on the server then holds
		// the same text.
		assertFalse(input.isShowing());
		assertTrue(me.call("space/home").contains("天天开心"));
	}

	@Test
	public void followsShowWhoFollowsBackAndOpenTheirSpaceOrTheSearch() throws Exception {
		TestSupport.Peer li = TestSupport.Peer.signUp(server, "13800000003", PWD, "小丽", 1);
		me.call("relation/createfriend", "f_uid", hong.uid);
		me.call("relation/createfriend", "f_uid", li.uid);
		my().findViewById(R.id.follow).performClick();
		Activity follows = TestSupport.next(1000);
		AdapterView<?> list = (AdapterView<?>) follows.findViewById(R.id.follow_list);
		// Two followed accounts plus the list's two extra items give 4.
		TestSupport.await(() -> list.getAdapter().getCount() == 4);
		// The name text sits two levels below the row view, hence the two getParent calls.
		View hongRow = (View) TestSupport.text(list, "小红").getParent().getParent();
		View liRow = (View) TestSupport.text(list, "小丽").getParent().getParent();
		// The second account already follows back, so its row reads as mutual; the third account's
		// row reads empty.
		assertEquals("互相关注", ((TextView) hongRow.findViewById(R.id.follow_list_followstate)).getText().toString());
		assertEquals("", ((TextView) liRow.findViewById(R.id.follow_list_followstate)).getText().toString());
		assertEquals(li.uid, tapRow(list, "小丽").getStringExtra("ta_uid"));
		// The list's right button opens the search screen.
		TestSupport.opens(follows, R.id.right_btn, LuckSearchActivity.class);
	}

	@Test
	public void fansAndVisitorsListThoseWhoFollowedAndLookedAtMe() throws Exception {
		hong.call("space/otherhome", "uid", me.uid);
		MainActivity main = my();
		main.findViewById(R.id.my_follow).performClick();
		Activity fans = TestSupport.next(1000);
		assertEquals("我的粉丝", TestSupport.text(fans, R.id.tp_center));
		AdapterView<?> list = (AdapterView<?>) fans.findViewById(R.id.fans_list);
		// Only the second account follows, so 3 is one row plus two extra items; the visitor grid
		// below has no extras and counts 1.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		assertEquals(hong.uid, tapRow(list, "小红").getStringExtra("ta_uid"));

		main.findViewById(R.id.my_visitor).performClick();
		AdapterView<?> grid = (AdapterView<?>) TestSupport.next(1000).findViewById(R.id.visitor_list_gv);
		TestSupport.await(() -> grid.getAdapter().getCount() == 1);
		// A visit made just before shows the "刚刚" time label.
		assertTrue(TestSupport.text(grid, "刚刚").isShown());
		assertEquals(hong.uid, tapRow(grid, "小红").getStringExtra("ta_uid"));
	}

	/** Pulls the list down while the server fails, then loads more: the rows shown stay, neither cleared nor doubled. */
	private void refreshFailsThenLoadMore(Activity screen, int id, int ok, int error) throws Exception {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		int rows = list.getAdapter().getCount();
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// Points the client at a "down/" path of the same server so the pull-down request fails
		// and gives error.
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl() + "down/");
		Fingers.drag(list, 100, 10, 400);
		recorder.await(error);
		// The URL is restored before load more, so only the pull-down fails.
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl());
		// The header's spinner must be hidden after the failure, not left running.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		recorder.await(ok);
		// No further page exists, so load more must leave the count as it was, e.g. 3 stays 3,
		// neither cleared by the failed refresh nor doubled.
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void aFailedPullDownOfFollowsOrFansKeepsTheirRowsForLoadMore() throws Exception {
		me.call("relation/createfriend", "f_uid", hong.uid);
		MainActivity main = my();
		main.findViewById(R.id.follow).performClick();
		Activity follows = TestSupport.next(1000);
		// One followed account plus the two extra items make 3.
		TestSupport.await(() -> ((AdapterView<?>) follows.findViewById(R.id.follow_list)).getAdapter().getCount() == 3);
		refreshFailsThenLoadMore(follows, R.id.follow_list, LogicMessage.UserMsg.REQUEST_WATCHLIST_OK, LogicMessage.UserMsg.REQUEST_WATCHLIST_ERROR);

		main.findViewById(R.id.my_follow).performClick();
		Activity fans = TestSupport.next(1000);
		TestSupport.await(() -> ((AdapterView<?>) fans.findViewById(R.id.fans_list)).getAdapter().getCount() == 3);
		refreshFailsThenLoadMore(fans, R.id.fans_list, LogicMessage.UserMsg.REQUEST_FANSLIST_OK, LogicMessage.UserMsg.REQUEST_FANSLIST_ERROR);
	}
}
