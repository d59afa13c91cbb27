/*
 * Exercises the push list against a fresh local server with two accounts, logged in as the first.
 * Pushes come either from server actions by the second account or from server.push with a type
 * number. open() waits on the adapter count minus its two extra items. rows() reads each on-screen
 * row's colour and date into a short code, so one assertion checks order, read state and the band
 * between new and read pushes. The other tests click each row to record the screen and extras it
 * starts, and check that load more adds the older page.
 */
package com.welnetix.weiyi.activityies.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Jobs 53 and 63: the push list, kept in the local store, new pushes first, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushListTest {

	private static final String PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me, partner;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		partner = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the list and waits until it shows count messages. */
	private static Activity open(final int count) throws Exception {
		final Activity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
		// The adapter holds two items besides the pushes, so 2 is taken off the count.
		TestSupport.await(() -> ((ListView) list.findViewById(R.id.notice_list)).getAdapter().getCount() - 2 >= count);
		return list;
	}

	/** The rows on screen: "*" marks an unread one (red, no date), "—" the band between new and read. */
	private static List<String> rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.notice_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.title);
			if (title != null) {
				// Red with no date gives "*", black with a date gives the bare title, and any mix
				// gives "?" so that a half-applied state fails the assertion.
				boolean red = title.getCurrentTextColor() == list.getResources().getColor(R.color.text_red);
				boolean dated = row.findViewById(R.id.date).getVisibility() == View.VISIBLE;
				rows.add((red && !dated ? "*" : red || !dated ? "?" : "") + title.getText());
			} else if (row.getClass() == View.class) {
				rows.add("—");
			}
		}
		return rows;
	}

	@Test
	public void newPushesComeFirstInRedAndTheReadOnesFollowWithTheirDates() throws Exception {
		partner.call("relation/createfriend", "f_uid", me.uid);
		// A follow and a confession give two pushes, newest first.
		partner.call("pair/confess", "targetId", me.uid);
		Activity list = open(2);
		assertEquals("消息", ((TextView) list.findViewById(R.id.tp_center)).getText().toString());
		assertEquals(Arrays.asList("*小红向您发起示爱啦!", "*小红关注了您!"), rows(list));
		// Leaving and reopening after a new push shows the first two as read, dated, below the
		// band.
		list.findViewById(R.id.tp_left).performClick();

		// A type-18 push with no other fields.
		server.push(me.uid, 18, null, null, null, null);
		list = open(3);
		assertEquals(Arrays.asList("*一份新的缘分到来，请留意哦~", "—", "小红向您发起示爱啦!", "小红关注了您!"), rows(list));
	}

	@Test
	public void eachPushOpensTheScreenOfItsType() throws Exception {
		int[] types = {1, 9, 14, 18, 20, 22, 23};
		for (int type : types) {
			// Every push carries the partner's uid and "31" and "41", so each screen takes from
			// them the extra it needs.
			server.push(me.uid, type, partner.uid, "31", "41", null);
		}
		Activity list = open(types.length);
		ListView view = (ListView) list.findViewById(R.id.notice_list);
		List<String> opened = new ArrayList<String>();
		// Rows are clicked from the bottom up, oldest first, so the order follows types: 1 gives
		// ShowLoveHandleActivity with pair_id=41, and 9 gives TaSpaceActivity with ta_uid.
		for (int row = types.length; row > 0; row--) {
			view.performItemClick(null, row, view.getItemIdAtPosition(row));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Bundle extras = intent.getExtras();
			// Keeps only the simple class name, and lists the extras sorted by key through TreeSet
			// so the strings compare steadily.
			String screen = intent.getComponent().getClassName().replaceAll(".*\\.", "");
			for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet())) {
				screen += " " + key + "=" + extras.get(key);
			}
			opened.add(screen);
		}
		assertEquals(Arrays.asList("ShowLoveHandleActivity pair_id=41", "TaSpaceActivity ta_uid=" + partner.uid, "MyGiftActivity",
				"MainActivity spec_tab=1", "ReviewActivity ta_aid=31", "MessageBoardActivity uid=" + partner.uid + " uname=小红",
				"EditMyinfoActivity"), opened);
	}

	@Test
	public void loadMoreAddsTheOlderPushes() throws Exception {
		for (int i = 0; i < 32; i++) {
			server.push(me.uid, 9, partner.uid, null, null, null);
		}
		Activity list = open(30);
		// 32 pushes are sent but only 30 rows show, plus two extra items; load more adds the last
		// 2, for 34.
		assertEquals(32, ((ListView) list.findViewById(R.id.notice_list)).getAdapter().getCount());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.await(() -> ((ListView) list.findViewById(R.id.notice_list)).getAdapter().getCount() == 34);
	}
}
