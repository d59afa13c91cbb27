/*
 * Exercises another user's space and the screens it opens: the profile and album strip, following,
 * the person's dynamics, and the message board with paging, posting, replying and deleting. Each
 * test signs up three peers on a fresh BackendServer and logs the client in as me. The other two
 * seed posts, messages and relations through direct server calls before any screen loads. Helpers
 * wait on visible state rather than on time: space() on the frame view, answered() on the latest
 * dialog closing. Native graphics mode gives the views real sizes, so rows can be found and
 * tapped.
 */
package com.welnetix.weiyi.activityies.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.interact.ShowLoveActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 33 to 36: another's space, follow and unfollow, the person's dynamics and message board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaSpaceTest {

	private static final String PWD = "abc12345";
	/**
	 * Sent as the img field of album/upimg, which leaves the album holding the single photo the
	 * strip shows.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
	private BackendServer server;
	private TestSupport.Peer me, hong, gang;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		hong = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		gang = TestSupport.Peer.signUp(server, "13800000003", PWD, "小刚", 2);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The space of uid, once loaded. */
	private static Activity space(String uid) throws Exception {
		Activity space = Robolectric.buildActivity(TaSpaceActivity.class,
				new Intent().putExtra(TaSpaceActivity.TA_UID, uid)).setup().get();
		// frame_view being shown is the sign that the profile has loaded.
		TestSupport.await(() -> space.findViewById(R.id.frame_view).isShown());
		return space;
	}

	/** Waits until the progress dialog is gone, as the screen has its answer. */
	private static void answered() throws Exception {
		// This reads the most recent dialog, which is the screen's progress dialog, so a request
		// must have opened one first.
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The board 小明 reaches from 小红's space, once its first page is shown. */
	private Activity board() throws Exception {
		// The board is reached by tapping the space's board button, so it opens with the intent
		// the space itself builds.
		space(hong.uid).findViewById(R.id.board).performClick();
		Activity board = TestSupport.next(1000);
		answered();
		return board;
	}

	private static void post(Activity board, String text) throws Exception {
		TestSupport.type(board, R.id.et_review, text);
		board.findViewById(R.id.post).performClick();
		answered();
	}

	/**
	 * Gang posts a type 0 message on hong's board and returns the raw server answer, which the
	 * reply test searches for the new message's cid.
	 */
	private String board(String content) throws Exception {
		return gang.call("message/add", "targetId", hong.uid, "type", "0", "content", content);
	}

	@Test
	public void spaceShowsTheProfileAndAlbumAndLeadsToTheOtherScreens() throws Exception {
		hong.call("album/upimg", "pid", "p1", "img", PNG);
		hong.call("space/sign", "content", "爱生活");
		Activity space = space(hong.uid);
		assertEquals("小红的空间", TestSupport.text(space, R.id.tp_center));
		assertEquals("爱生活", TestSupport.text(space, R.id.sign));
		assertEquals("本科", TestSupport.text(space, R.id.ta_edu));
		assertEquals("(0)", TestSupport.text(space, R.id.liuyan_number));
		assertTrue(space.findViewById(R.id.ta_hideview).isShown());
		RecyclerView strip = (RecyclerView) space.findViewById(R.id.recyclerview_horizontal);
		TestSupport.text(strip, ""); // lets the strip lay out its photos
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).findViewById(R.id.gallery_item_image).performClick();
		assertEquals(BigImgActivity.class.getName(), TestSupport.started().getComponent().getClassName());
		// Each button is checked to start its own screen, with hong's uid under that screen's
		// extra key.
		assertEquals(hong.uid, TestSupport.opens(space, R.id.iv_more, TaInfoActivity.class).getStringExtra(TaInfoActivity.TA_UID));
		assertEquals(hong.uid, TestSupport.opens(space, R.id.show_love, ShowLoveActivity.class).getStringExtra("love_uid"));
		assertEquals(hong.uid, TestSupport.opens(space, R.id.send_gift, GiftShopActivity.class).getStringExtra("gift_send_id"));

		// Gang was signed up with the same last signUp argument as me. His space keeps ta_hideview
		// hidden and shows texthide instead.
		Activity same = space(gang.uid);
		assertFalse(same.findViewById(R.id.ta_hideview).isShown());
		assertTrue(same.findViewById(R.id.texthide).isShown());
	}

	@Test
	public void followTogglesFromWhatTheServerKnowsAndShowsItsRefusal() throws Exception {
		// The follow is made on the server before the space loads, so the label must come from the
		// server's answer.
		me.call("relation/createfriend", "f_uid", hong.uid);
		Activity space = space(hong.uid);
		assertEquals("已关注", TestSupport.text(space, R.id.tv_watch));
		space.findViewById(R.id.follow).performClick();
		TestSupport.await(() -> "已取消关注".equals(TestSupport.toast()));
		assertEquals("关注", TestSupport.text(space, R.id.tv_watch));
		space.findViewById(R.id.follow).performClick();
		TestSupport.await(() -> "关注成功".equals(TestSupport.toast()));
		assertEquals("已关注", TestSupport.text(space, R.id.tv_watch));

		Activity other = space(gang.uid);
		// This follow is made after gang's space has loaded, so the screen still shows it as not
		// followed. Its tap is refused with the server's message, and the label stays.
		me.call("relation/createfriend", "f_uid", gang.uid);
		other.findViewById(R.id.follow).performClick();
		TestSupport.await(() -> "已经关注过了".equals(TestSupport.toast()));
		assertEquals("关注", TestSupport.text(other, R.id.tv_watch));
	}

	@Test
	public void dynamicsListThePersonsPostsOrSayThereAreNone() throws Exception {
		hong.call("article/create", "content", "第一条", "extend", "e1");
		hong.call("article/create", "content", "第二条", "extend", "e2");
		space(hong.uid).findViewById(R.id.dynamic).performClick();
		Activity dynamic = TestSupport.next(1000);
		assertEquals("小红的动态", TestSupport.text(dynamic, R.id.tp_center));
		ListView list = (ListView) dynamic.findViewById(R.id.dynamic_list);
		// The wait is on the adapter reaching 4 rows for these two posts, not on a fixed delay.
		TestSupport.await(() -> list.getAdapter().getCount() == 4);
		assertTrue(TestSupport.text(list, "第二条").isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.del).isShown());

		// Gang has no posts, so his dynamics screen answers with a toast and not with rows.
		space(gang.uid).findViewById(R.id.dynamic).performClick();
		TestSupport.next(1000);
		TestSupport.await(() -> "这个人很懒，还没有动态呢".equals(TestSupport.toast()));
	}

	@Test
	public void boardShowsPagesTakesANewMessageAndDeletesOwnAfterConfirming() throws Exception {
		// Twenty-one messages is more than the first page. The adapter holds 22 rows after the
		// first load and 23 after the footer loads more.
		for (int i = 1; i <= 21; i++) {
			board("第" + i + "条留言");
		}
		Activity board = board();
		assertEquals("小红的留言板", TestSupport.text(board, R.id.tp_center));
		ListView list = (ListView) board.findViewById(R.id.board_list);
		assertEquals(22, list.getAdapter().getCount());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 23);
		// Scrolls toward the end so that the first message posted is laid out and can be found.
		list.setSelection(21);
		assertTrue(TestSupport.text(list, "第1条留言").isShown());

		// The new message shows at the top, so the list is scrolled back to position 0 before it
		// is looked up.
		post(board, "我来了");
		list.setSelection(0);
		assertTrue(TestSupport.text(list, "我来了").isShown());
		TestSupport.text(list, "我来了").performClick();
		// Tapping my own message opens a confirm dialog, and only its right button deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		TestSupport.await(() -> "删除成功".equals(TestSupport.toast()));
		assertNull(TestSupport.text(list, "我来了"));
		// The server's own view no longer has the message, so the delete was not only local.
		assertFalse(hong.call("message/view", "userId", hong.uid).contains("我来了"));
	}

	@Test
	public void replyGoesToTheAuthorOfTheTappedMessageOrReply() throws Exception {
		// Pulls the numeric cid out of the add answer, so hong can reply to that exact message
		// (type 1) addressed to gang.
		Matcher cid = Pattern.compile("\"cid\":\"(\\d+)\"").matcher(board("你好小红"));
		assertTrue(cid.find());
		hong.call("message/add", "targetId", gang.uid, "type", "1", "cid", cid.group(1), "content", "谢谢");
		Activity board = board();
		View list = board.findViewById(R.id.board_list);
		EditText input = (EditText) board.findViewById(R.id.et_review);
		TestSupport.text(list, "你好小红").performClick();
		// Tapping a message aims the reply at its author. Tapping a reply aims it at the reply's
		// writer, shown by the next hint.
		assertEquals(" 回复 小刚 : ", input.getHint().toString());
		TestSupport.text(list, "小红 回复 小刚: 谢谢").performClick();
		assertEquals(" 回复 小红 : ", input.getHint().toString());
		post(board, "不客气");
		assertTrue(TestSupport.text(list, "小明 回复 小红: 不客气").isShown());
		String view = hong.call("message/view", "userId", hong.uid);
		// No closing brace may come between the content and target_id, so both sit in the same
		// JSON object and this reply is stored as aimed at hong.
		assertTrue(view, Pattern.compile("\"不客气\"[^}]*\"target_id\":\"" + hong.uid + "\"").matcher(view).find());
	}

	@Test
	public void postsTheServerRefusedSpoilNoReplyOrDeleteAndFailedLoadsStopSpinning() throws Exception {
		board("你好小红");
		Activity board = board();
		View list = board.findViewById(R.id.board_list);
		// Blank text goes out and is refused: the message and the later reply stay without ids.
		post(board, " ");
		// After the refused blank post, the reply to the message goes out and the list shows it.
		TestSupport.text(list, "你好小红").performClick();
		post(board, "谢谢");
		TestSupport.text(list, "你好小红").performClick();
		post(board, " ");
		// Deleting that reply still works even with refused posts made before and after it.
		TestSupport.text(list, "小明 回复 小刚: 谢谢").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		TestSupport.await(() -> "删除成功".equals(TestSupport.toast()));
		assertNull(TestSupport.text(list, "小明 回复 小刚: 谢谢"));

		// Points the client at an offline path on the same server, so both the refresh and the
		// load-more fail.
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl() + "offline/");
		// Made before the drag and the click, so both error messages are caught.
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// A downward drag pulls the header to refresh, and the footer click asks for more. Each
		// failure must hide its own progress bar.
		Fingers.drag(list, 100, 10, 400);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		recorder.await(LogicMessage.InteractMsg.GETBOARD_ERROR);
		recorder.await(LogicMessage.InteractMsg.GETBOARD_MORE_ERROR);
		assertFalse(list.findViewById(R.id.xlistview_header_progressbar).isShown());
		assertFalse(list.findViewById(R.id.xlistview_footer_progressbar).isShown());
	}
}
