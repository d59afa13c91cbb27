/*
 * Drives the article screen opened from the feed against a test backend: a second account posts
 * articles and comments through direct server calls, while the logged-in user clicks through the
 * app and each check reads the visible texts. Two helpers open the feed's top article and send a
 * comment from its screen. Each test then checks that counts and rows agree between the article
 * list and the feed row it came from. The last test sends a push broadcast while the task list
 * reports the main screen on top, so the path from a push to the banner runs.
 */
package com.welnetix.weiyi.activityies.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs 30 and 31: an article with its comments, and the new comments on one's own articles. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends FeedCase {

	/** Opens the feed's top article, which shows these rows; returns its list. */
	private static ListView openTop(ListView feed, String... rows) throws Exception {
		// The article screen is taken from TestSupport.next, so this click must start it before
		// the list is looked up.
		row(feed, 0).findViewById(R.id.talv_content).performClick();
		ListView list = (ListView) TestSupport.next(1000).findViewById(R.id.re_dy_list);
		// Waiting for the exact rows keeps the list from being read before the comments arrive
		// from the server.
		awaitTexts(list, rows);
		return list;
	}

	private static void send(ListView list, String text) {
		// The list's context is the article activity, so the comment box and the send button are
		// looked up on the screen that owns the list.
		Activity review = (Activity) list.getContext();
		TestSupport.type(review, R.id.et_review, text);
		review.findViewById(R.id.post).performClick();
	}

	@Test
	public void commentsAReplyToTheirAuthorAndALikeShowUnderTheArticleAndInTheFeed() throws Exception {
		// The friend posts and comments before the feed is built, so the first load already
		// carries one comment.
		String aid = post(friend, "有评论的", 0);
		friend.call("dynamic/comment", "aid", aid, "content", "沙发");
		ListView feed = feed();
		awaitTexts(feed, "有评论的");
		ListView list = openTop(feed, "有评论的", "沙发");
		send(list, "我也来");
		awaitTexts(list, "有评论的", "沙发", "我也来");

		// Tapping the friend's comment turns the box into a reply: the hint names its author, the
		// sent row gets the reply prefix, and afterwards the hint falls back to the plain comment
		// hint.
		row(list, 1).findViewById(R.id.talv_content).performClick();
		EditText box = (EditText) ((Activity) list.getContext()).findViewById(R.id.et_review);
		assertEquals(" 回复 小红 : ", box.getHint().toString());
		send(list, "谢谢");
		awaitTexts(list, "有评论的", "沙发", "我也来", "回复 小红: 谢谢");
		assertEquals("评论", box.getHint().toString());
		// Three comments: the friend's one and the two just sent. The feed row shows the same
		// count as the article header, although the feed was never rebuilt.
		assertEquals("评论 3", text(row(list, 0), R.id.talv_tv_review));
		assertEquals("评论 3", text(row(feed, 0), R.id.talv_tv_review));
		// The like is awaited on the article row and then read from the feed row, which must
		// already agree.
		row(list, 0).findViewById(R.id.like).performClick();
		TestSupport.await(() -> "赞 1".equals(text(row(list, 0), R.id.talv_tv_like)));
		assertEquals("赞 1", text(row(feed, 0), R.id.talv_tv_like));
	}

	@Test
	public void moreCommentsComeAfterTheLastShown() throws Exception {
		String aid = post(friend, "热门", 0);
		// Twenty-one comments: the first load shows 21 rows, the article and twenty comments. The
		// footer click must then fetch the one left over, "评论20", and append it as the last of 22
		// rows.
		for (int i = 0; i < 21; i++) {
			friend.call("dynamic/comment", "aid", aid, "content", "评论" + i);
		}
		// The screen is built directly from the article id extra rather than opened from the feed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("ta_aid", aid);
		ListView list = (ListView) Robolectric.buildActivity(ReviewActivity.class, intent).setup().get().findViewById(R.id.re_dy_list);
		TestSupport.await(() -> texts(list).size() == 21);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.await(() -> texts(list).size() == 22);
		assertEquals("评论20", texts(list).get(21));
	}

	@Test
	public void ownCommentAndOwnArticleAreDeletedAfterTheQuestion() throws Exception {
		// A second article keeps the feed non-empty after the deletion and shows that only the
		// deleted article goes.
		post(me, "另一条", 0);
		String aid = post(me, "我的文章", 0);
		friend.call("dynamic/comment", "aid", aid, "content", "好");
		me.call("dynamic/comment", "aid", aid, "content", "自己的评论");
		ListView feed = feed();
		awaitTexts(feed, "我的文章", "另一条");
		ListView list = openTop(feed, "我的文章", "好", "自己的评论");
		// Row 2 is the user's own comment; tapping it asks for deletion, and the dialog's right
		// button confirms, which drops the header count to 1.
		row(list, 2).findViewById(R.id.talv_content).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		awaitTexts(list, "我的文章", "好");
		assertEquals("评论 1", text(row(list, 0), R.id.talv_tv_review));

		// Deleting the user's own article closes the article screen, shows a toast and leaves only
		// the other article in the feed.
		row(list, 0).findViewById(R.id.del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		TestSupport.await(() -> ((Activity) list.getContext()).isFinishing());
		assertEquals("删除成功", TestSupport.toast());
		awaitTexts(feed, "另一条");
	}

	@Test
	public void aNewCommentPushShowsTheBannerToTheNewCommentsWhichOpenTheirArticle() throws Exception {
		String aid = post(me, "等评论", 0);
		ListView feed = feed();
		awaitTexts(feed, "等评论");
		// The comment is made after the feed has loaded, so only the push can bring it to the
		// screen.
		friend.call("dynamic/comment", "aid", aid, "content", "来了");
		Context app = RuntimeEnvironment.getApplication();
		// The shadow activity manager reports the main screen as the top task at the moment the
		// push broadcast is sent.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":20,\"aid\":\"" + aid + "\"}"));
		View banner = ((Activity) feed.getContext()).findViewById(R.id.has_review);
		TestSupport.await(() -> banner.getVisibility() == View.VISIBLE);

		// Tapping the banner hides it at once and opens the list of new comments. Its single row
		// shows the commenter and the text, and tapping the row starts the article screen with
		// this article's id.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		ListView list = (ListView) TestSupport.next(1000).findViewById(R.id.review_list);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小红", text(row, R.id.talv_name));
		assertEquals("来了", text(row, R.id.talv_content));
		assertEquals(aid, tap(row, R.id.all_view).getStringExtra("ta_aid"));
	}
}
