/*
 * Exercises ArticleDao and PushMsgDao on the Robolectric application context, signed in as user 7
 * in both Util's user info and ClientConfig's user_id. The article tests insert batches and read
 * them back as newest-first pages, by aid range, and as rows still waiting for an aid. The push
 * tests insert each user's messages and check order, the max id, read marks, deletion, and pruning
 * while another caller holds the shared database.
 */
package com.welnetix.weiyi.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.XGMsgModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 62 and 63: the local article cache and push store keep, page and delete rows. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		Util.getInstance().getUserInfo().uid = "7";
		ClientConfig.setValue("user_id", "7");
	}

	private static ArticleModel article(String aid, long time, String extend) {
		ArticleModel model = new ArticleModel();
		model.aid = aid;
		model.time = time;
		model.extend = extend;
		// Content is derived from the aid so reads can be checked, for example "text 30" for aid
		// 30.
		model.content = "text " + aid;
		return model;
	}

	private static ArrayList<String> aids(ArrayList<ArticleModel> list) {
		ArrayList<String> aids = new ArrayList<String>();
		for (ArticleModel model : list) {
			aids.add(model.aid);
		}
		return aids;
	}

	@Test
	public void articleCacheKeepsPagesAndDeletes() {
		ArticleDao dao = ArticleDao.getInstance(context);
		dao.insertList(new ArrayList<ArticleModel>(Arrays.asList(article("30", 300, "a"), article("20", 200, "b"),
				article("10", 100, "c"))));
		// With no bounds, every row comes back, newest time first: 300, 200, 100.
		assertEquals(Arrays.asList("30", "20", "10"), aids(dao.getNewList(null, null)));
		// The page after aid 20 holds only the older row, 10.
		assertEquals(Arrays.asList("10"), aids(dao.getOldList("20")));
		// getOneList starts with the newest row, whose content is "text 30".
		assertEquals("text 30", dao.getOneList().get(0).content);

		// A new batch over the same range without 20: the server no longer has it.
		dao.insertList(new ArrayList<ArticleModel>(Arrays.asList(article("30", 300, "a"), article("10", 100, "c"))));
		// Both bounds are kept: the range 10 to 30 returns 30 and 10.
		assertEquals(Arrays.asList("30", "10"), aids(dao.getNewList("10", "30")));

		dao.delete("30");
		assertEquals(Arrays.asList("10"), aids(dao.getNewList(null, null)));
	}

	@Test
	public void pendingArticleWaitsForItsAid() {
		ArticleDao dao = ArticleDao.getInstance(context);
		// A row with no aid but extend "500.1234" is one still waiting for its aid, and
		// getNullList finds it.
		dao.insertList(new ArrayList<ArticleModel>(Arrays.asList(article(null, 500, "500.1234"))));
		assertEquals(1, dao.getNullList().size());

		// The aid 40 is written onto the row with the same extend, so nothing is left waiting.
		dao.updateAid(article("40", 500, "500.1234"));
		assertTrue(dao.getNullList().isEmpty());
		// The server's copy, matched by extend, replaces the local one.
		dao.insertList(new ArrayList<ArticleModel>(Arrays.asList(article("40", 510, "500.1234"))));
		// Only one row remains for that extend, so the local copy is not duplicated.
		assertEquals(Arrays.asList("40"), aids(dao.getNewList(null, null)));
	}

	private static XGMsgModel push(String mid, int type) {
		XGMsgModel model = new XGMsgModel();
		model.mid = mid;
		model.type = type;
		// Fields are derived from mid, for example mid 5 gives sourceName "user5" and aid "a5".
		model.sourceName = "user" + mid;
		model.aid = "a" + mid;
		return model;
	}

	@Test
	public void pushStoreKeepsEachUsersMessagesNewestFirst() {
		PushMsgDao dao = PushMsgDao.getInstance(context);
		// An empty store has no max id.
		assertNull(dao.getMaxId());
		dao.insertList(new ArrayList<XGMsgModel>(Arrays.asList(push("5", 9), push("4", 1))));
		// Stops at the first message already stored.
		dao.insertList(new ArrayList<XGMsgModel>(Arrays.asList(push("6", 14), push("5", 9), push("3", 2))));

		// In the second batch 6 goes in, but 5 is already stored, so 3 is never reached. That
		// leaves three rows, 6, 5 and 4, newest first, with 6 as the max id.
		ArrayList<XGMsgModel> all = dao.getAllMsg();
		assertEquals(3, all.size());
		assertEquals("6", all.get(0).mid);
		assertEquals("6", dao.getMaxId());

		dao.markAllRead();
		// After markAllRead, even the oldest row, mid 4 at index 2, reads 1.
		assertEquals(1, dao.getAllMsg().get(2).read);

		// Messages are read for the user in ClientConfig's user_id: user 8 sees none of user 7's.
		ClientConfig.setValue("user_id", "8");
		assertTrue(dao.getAllMsg().isEmpty());
		// deletePush("7") removes user 7's messages even while user 8 is current.
		dao.deletePush("7");
		ClientConfig.setValue("user_id", "7");
		assertTrue(dao.getAllMsg().isEmpty());
	}

	@Test
	public void pushPruneKeepsOtherUsersMessagesAndTheSharedDatabaseOpen() {
		PushMsgDao dao = PushMsgDao.getInstance(context);
		ClientConfig.setValue("user_id", "8");
		// User 8 gets mid 2, which lies inside the range pruned below, and user 7 gets mids 3 and
		// 1.
		dao.insertList(new ArrayList<XGMsgModel>(Arrays.asList(push("2", 1))));
		ClientConfig.setValue("user_id", "7");
		dao.insertList(new ArrayList<XGMsgModel>(Arrays.asList(push("3", 1), push("1", 1))));
		// Another part of the app holds the shared database meanwhile.
		SQLiteDatabase db = SqlHelper.getInstance(context).getWritableDatabase();
		Map<String, String> batch = new HashMap<String, String>();
		batch.put("a3", "a3");
		batch.put("a1", "a1");
		// Prunes the range 1 to 3 against a batch holding the aids of both of user 7's messages.
		// Afterwards 3 is still the max id, the other handle stays open, and user 8's message
		// survives.
		dao.checkDelete("1", "3", batch);
		assertEquals("3", dao.getMaxId());
		assertTrue(db.isOpen());
		ClientConfig.setValue("user_id", "8");
		assertEquals(1, dao.getAllMsg().size());
	}
}
