/*
 * Tests the dynamic feed on the main screen with FeedCase's two accounts. It covers ordering, pull
 * to refresh, loading older rows, likes, deleting and the tab's new-dynamics dot. Each test posts
 * on the server first, opens the feed with feed(), then drives the list with Fingers gestures or
 * clicks. Replies come from background work, so results are awaited with awaitTexts or
 * TestSupport.await. ArticleDao is read directly where the local cache must agree with the server.
 */
package com.welnetix.weiyi.activityies.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.component.widget.Fingers;
import com.welnetix.weiyi.logic.db.ArticleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 26, 28, 29, 32 and 62: the feed and its cache, likes, deleting one's own article, the tab's dot. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FeedCase {

	@Test
	public void feedShowsTheNewestFirstRefreshesOnAPullAndItsRowsOpenWhatTheyShow() throws Exception {
		post(friend, "第一条", 0);
		// The second article carries one picture, and its aid is kept to check the intent its text
		// opens.
		String aid = post(friend, "第二条", 1);
		post(me, "我的动态", 0);
		ListView list = feed();
		awaitTexts(list, "我的动态", "第二条", "第一条");
		post(friend, "第三条", 3);
		Fingers.drag(list, 100, 10, 400);
		awaitTexts(list, "第三条", "我的动态", "第二条", "第一条");
		// The newest article has three pictures, so its picture grid is shown.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.talv_gv).getVisibility());

		// After the refresh, row 2 is 第二条, below 第三条 and 我的动态.
		assertEquals(aid, tap(row(list, 2), R.id.talv_content).getStringExtra("ta_aid"));
		Intent big = tap(row(list, 2), R.id.talv_img);
		assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
		// The picture urls given to the viewer point at the test server.
		assertTrue(big.getStringArrayListExtra("img_data").get(0).startsWith(server.baseUrl()));
		Intent space = tap(row(list, 2), R.id.talv_head);
		assertEquals(TaSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(friend.uid, space.getStringExtra("ta_uid"));

		// A double tap on the title brings the list back to its first row.
		list.setSelection(4);
		// Lets the selection settle before the first visible position is read.
		Fingers.idle();
		assertEquals(3, list.getFirstVisiblePosition());
		Activity main = (Activity) list.getContext();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			// The four events are: down at t, up at t+60, down at t+150 and up at t+210. That
			// makes two taps 150 ms apart on the title.
			long down = t + i / 2 * 150;
			main.findViewById(R.id.tv_title).dispatchTouchEvent(MotionEvent.obtain(down, down + i % 2 * 60,
					i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
		}
		Fingers.idle();
		// Back at the top means the first visible position equals the header count.
		assertEquals(list.getHeaderViewsCount(), list.getFirstVisiblePosition());
		// One's own head leads to the My tab.
		row(list, 1).findViewById(R.id.talv_head).performClick();
		Fingers.idle();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void refreshDropsWhatTheServerNoLongerHasAlsoFromTheCache() throws Exception {
		String gone = post(friend, "要删的", 0);
		post(friend, "留下的", 0);
		ListView list = feed();
		awaitTexts(list, "留下的", "要删的");
		friend.call("article/delete", "aid", gone);
		Fingers.drag(list, 100, 10, 400);
		awaitTexts(list, "留下的");
		// The cache must lose the deleted article too: getNewList returns a single row after the
		// refresh.
		assertEquals(1, ArticleDao.getInstance(list.getContext()).getNewList(null, null).size());
	}

	@Test
	public void moreAsksForWhatIsOlderThanTheLastRow() throws Exception {
		// Of the 22 posts, the first page holds 20, from 动态21 down to 动态2, leaving 动态1 and 动态0 for
		// the more request.
		for (int i = 0; i < 22; i++) {
			post(friend, "动态" + i, 0);
		}
		ListView list = feed();
		TestSupport.await(() -> texts(list).size() == 20);
		assertEquals("动态2", texts(list).get(19));
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// The footer hint becoming visible marks the end of the first more request.
		TestSupport.await(() -> list.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
		// The answer went to the cache; the next "more" shows the older rows from there.
		more.performClick();
		// The second click must show the two cached rows at once, with no wait.
		assertEquals(Arrays.asList("动态1", "动态0"), texts(list).subList(20, 22));
	}

	@Test
	public void likeCountsOnTheRowAndAFailedOneSaysWhy() throws Exception {
		post(friend, "可以赞", 0);
		String gone = post(friend, "会被删", 0);
		ListView list = feed();
		awaitTexts(list, "会被删", "可以赞");
		// Row 1 is 可以赞, the older of the two articles.
		row(list, 1).findViewById(R.id.like).performClick();
		TestSupport.await(() -> "赞 1".equals(text(row(list, 1), R.id.talv_tv_like)));
		assertEquals("点赞成功", TestSupport.toast());
		// The newer article is deleted on the server after the list has shown it. Its like
		// therefore fails with the server's message, and its count stays at 0.
		friend.call("article/delete", "aid", gone);
		row(list, 0).findViewById(R.id.like).performClick();
		TestSupport.await(() -> "动态不存在或已删除".equals(TestSupport.toast()));
		assertEquals("赞 0", text(row(list, 0), R.id.talv_tv_like));
	}

	@Test
	public void ownArticleAloneOffersDeleteAndGoesAfterTheQuestion() throws Exception {
		// Counting down makes 别人的1 the friend's newest article, just below mine.
		for (int i = 4; i > 0; i--) {
			post(friend, "别人的" + i, 0);
		}
		post(me, "我的", 0);
		ListView list = feed();
		awaitTexts(list, "我的", "别人的1", "别人的2", "别人的3", "别人的4");
		// Only my own row shows a del button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.del).getVisibility());
		row(list, 0).findViewById(R.id.del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除么？", text(dialog.getWindow().getDecorView(), R.id.content));
		dialog.findViewById(R.id.right).performClick();
		// The list is scrolled to its end before the server answers.
		Fingers.drag(list, 100, 300, -1000);
		assertEquals(Arrays.asList("别人的1", "别人的2", "别人的3", "别人的4"), texts(list));
		TestSupport.await(() -> "删除成功".equals(TestSupport.toast()));
		// The server's list of my articles no longer has it.
		assertFalse(me.call("article/othernew", "uid", me.uid, "lastId", "0").contains("我的"));
	}

	@Test
	public void aTabSwitchFindsNewDynamicsAndTheFeedTabClearsTheDot() throws Exception {
		post(friend, "旧的", 0);
		ListView list = feed();
		awaitTexts(list, "旧的");
		post(friend, "新的", 0);
		Activity main = (Activity) list.getContext();
		// Switching to tab 3 leads to the new-dynamics check, which must show the dot on tab 1;
		// tapping tab 1 then hides it.
		main.findViewById(R.id.main_tab3).performClick();
		View dot = main.findViewById(R.id.main_tab1).findViewById(R.id.tab_new);
		TestSupport.await(() -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_tab1).performClick();
		assertEquals(View.GONE, dot.getVisibility());
	}
}
