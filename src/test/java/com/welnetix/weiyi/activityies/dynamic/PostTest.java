/*
 * Tests AddTimelineActivity and the cache of unsent articles on top of FeedCase. pick drives the
 * add tile through its menu dialog to a PhotoWallActivity start, then answers it with real PNG
 * files. postOffline points ClientConfig's server url at a path under the test server so sending
 * fails. It waits for the failure message, then restores the url. The last two tests check that a
 * failed post stays in ArticleDao's null list and is later sent, or deleted on the server.
 */
package com.welnetix.weiyi.activityies.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.Fingers;
import com.welnetix.weiyi.logic.db.ArticleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 27, 29 (unsent) and 65: writing a post, and a post that could not be sent. */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends FeedCase {

	/** Picks n pictures (files on the phone) through the add tile, answered as the picture wall does. */
	private static void pick(Activity add, int n, int max) throws Exception {
		GridView grid = (GridView) add.findViewById(R.id.add_tl_grid);
		// The add tile is the last grid item, so its index equals the number of pictures already
		// picked.
		int tile = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, tile, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult wall = shadowOf(add).getNextStartedActivityForResult();
		// Drains the same start from the application's list, so later tap calls do not pick it up.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), wall.intent.getComponent().getClassName());
		assertEquals(2, wall.intent.getIntExtra("pick_mode", 0));
		// max is how many more pictures the screen allows: 9 on an empty grid, and 1 after one is
		// removed from nine.
		assertEquals(max, wall.intent.getIntExtra("pick_max_count", 0));
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Names carry the tile index, so a later round does not overwrite earlier files: the
			// first round writes 0_0 to 0_8, and the one-picture round writes 8_0.
			File file = new File(add.getFilesDir(), tile + "_" + i + ".png");
			Files.write(file.toPath(), Base64.decode(PNG, Base64.DEFAULT));
			paths.add(file.getPath());
		}
		// The paths go back under resultpath with RESULT_OK, as the wall answers.
		shadowOf(add).receiveResult(wall.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultpath", paths));
	}

	/** Posts the text and n pictures while the server can't be reached, until the screen has the failure. */
	private void postOffline(String text, int n) throws Exception {
		// The url points under offline/ on the running server, so requests fail while the server
		// itself stays up.
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl() + "offline/");
		AddTimelineActivity add = Robolectric.buildActivity(AddTimelineActivity.class).setup().get();
		TestSupport.type(add, R.id.add_tl_edit, text);
		if (n > 0) {
			pick(add, n, 9);
		}
		add.findViewById(R.id.tp_right).performClick();
		// With pictures, the failure is expected from the upload step; otherwise it comes from
		// posting the article.
		int failed = n > 0 ? LogicMessage.UserMsg.UPLOAD_IMG_ERROR : LogicMessage.UserMsg.POST_ARTICLE_ERROR;
		// Waits up to 500 rounds of 10 ms, about 5 s, for the failure to be queued on the screen's
		// handler, before idling delivers it.
		for (int i = 0; i < 500 && !add.getHandler().hasMessages(failed); i++) {
			Thread.sleep(10);
		}
		assertTrue(add.getHandler().hasMessages(failed));
		// The url is restored before the main looper handles the failure, so any later calls reach
		// the server.
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the top row's text until it opens the article, as it does once the post has its aid. */
	private static Intent awaitPosted(ListView list) throws Exception {
		Intent[] review = new Intent[1];
		// The result is set inside the lambda through a one-element array, because the lambda
		// cannot assign a local.
		TestSupport.await(() -> (review[0] = tap(row(list, 0), R.id.talv_content)) != null);
		return review[0];
	}

	@Test
	public void textAndUpToNinePicturesArePostedAndShowInTheFeedAtOnce() throws Exception {
		ListView list = feed();
		((Activity) list.getContext()).findViewById(R.id.fg_my_add).performClick();
		Activity add = TestSupport.next(1000);
		assertEquals("新增动态", text(add.getWindow().getDecorView(), R.id.tp_center));
		add.findViewById(R.id.tp_right).performClick();
		// Empty text is refused with a toast, and the screen stays open.
		assertEquals("内容不能为空", TestSupport.toast());

		GridView grid = (GridView) add.findViewById(R.id.add_tl_grid);
		pick(add, 9, 9);
		// Nine pictures: the add tile goes; removing one brings it back, for one more.
		assertEquals(9, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.del).performClick();
		// Deleting one leaves 8 pictures plus the returned tile, still 9.
		assertEquals(9, grid.getAdapter().getCount());
		pick(add, 1, 1);
		// Position 8 is the picture just added, which is removed again, leaving 8 to send.
		grid.getAdapter().getView(8, null, grid).findViewById(R.id.del).performClick();
		TestSupport.type(add, R.id.add_tl_edit, "周末去爬山");
		add.findViewById(R.id.tp_right).performClick();
		// Sending finishes the add screen at once, and idling shows the post in the feed before
		// the server has answered.
		assertTrue(add.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("周末去爬山"), texts(list));

		assertEquals(ReviewActivity.class.getName(), awaitPosted(list).getComponent().getClassName());
		((GridView) row(list, 0).findViewById(R.id.talv_gv)).performItemClick(null, 0, 0);
		ArrayList<String> urls = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayListExtra("img_data");
		// All eight remaining pictures reached the server.
		assertEquals(8, urls.size());
		assertTrue(urls.get(7).startsWith(server.baseUrl()));
	}

	@Test
	public void aPostThatFailsIsKeptAndSentAfterTheNextLogin() throws Exception {
		postOffline("没网时发的", 1);
		// The failed post waits in the cache and is returned by getNullList.
		assertEquals(1, ArticleDao.getInstance(RuntimeEnvironment.getApplication()).getNullList().size());

		// Logging in through the login screen is what sends the kept post.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.user_login_phone, "13800000001");
		TestSupport.type(login, R.id.user_login_psw, PWD);
		login.findViewById(R.id.login_btn).performClick();
		ListView list = (ListView) ((MainActivity) TestSupport.next(5000)).findViewById(R.id.fg_dy_list);
		awaitPosted(list);
		assertEquals("没网时发的", text(row(list, 0), R.id.talv_content));
		// After sending, its picture has a server url.
		assertTrue(tap(row(list, 0), R.id.talv_img).getStringArrayListExtra("img_data").get(0).startsWith(server.baseUrl()));
	}

	@Test
	public void anUnsentPostDeletedHereIsDeletedOnTheServerWhenItArrivesLate() throws Exception {
		postOffline("发了一半", 0);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		ListView list = feed();
		recorder.await(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_SUCCESS);
		assertEquals(Arrays.asList("发了一半"), texts(list));
		// The extend value links the cached post to a server copy that has the same extend.
		String extend = ArticleDao.getInstance(list.getContext()).getNullList().get(0).extend;
		row(list, 0).findViewById(R.id.del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("动态未发表完成，确定删除么？", text(dialog.getWindow().getDecorView(), R.id.content));
		// Cleared so the next await needs a new REQUEST_DYNAMIC_NEW_SUCCESS, not one already
		// recorded.
		recorder.messages.clear();
		dialog.findViewById(R.id.right).performClick();
		// The row leaves the list as soon as the dialog is confirmed.
		assertTrue(texts(list).isEmpty());
		recorder.await(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_SUCCESS);

		// The post had reached the server after all; only its answer was lost.
		me.call("article/create", "content", "发了一半", "extend", extend);
		// The refresh finds the article whose extend was deleted here, deletes it on the server
		// and sends REDELETED_ARTICLE_SUCCESS.
		Fingers.drag(list, 100, 10, 400);
		recorder.await(LogicMessage.UserMsg.REDELETED_ARTICLE_SUCCESS);
		assertTrue(texts(list).isEmpty());
		assertFalse(me.call("article/othernew", "uid", me.uid, "lastId", "0").contains("发了一半"));
	}
}
