/*
 * Base for the feed tests. setUp makes two accounts, has me follow the friend through createfriend
 * and logs me in, and tearDown stops the server. post builds articles on the server, and feed
 * opens a new MainActivity and returns its dynamic list. row, text, texts and tap read and press
 * what that list draws. awaitTexts polls until the list shows exactly the given texts in order.
 */
package com.welnetix.weiyi.activityies.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared by the feed's tests: me (小明, logged in) following a friend (小红), and the lists as they draw. */
abstract class FeedCase {

	static final String PWD = "abc12345";
	/** A 1x1 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
	BackendServer server;
	TestSupport.Peer me, friend;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13800000001", PWD, "小明", 2);
		friend = TestSupport.Peer.signUp(server, "13800000002", PWD, "小红", 1);
		me.call("relation/createfriend", "f_uid", friend.uid);
		TestSupport.logIn("13800000001", PWD);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The peer posts text with n pictures from its phone; returns the aid. */
	static String post(TestSupport.Peer peer, String text, int n) throws Exception {
		// Each picture is uploaded first and its img_id added with a trailing comma: two pictures
		// give "a,b,", and n of 0 leaves the string empty.
		String imgs = "";
		for (int i = 0; i < n; i++) {
			imgs += new JSONObject(peer.call("article/upimg", "img", PNG)).getJSONObject("data").getString("img_id") + ",";
		}
		return new JSONObject(peer.call("article/create", "content", text, "imgs", imgs)).getJSONObject("data").getString("aid");
	}

	static ListView feed() {
		return (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fg_dy_list);
	}

	/** Row i of a list as it draws it (the pull header not counted). */
	static View row(ListView list, int i) {
		// Adds the header count because adapter positions include header views; every call
		// inflates a new row without a recycled view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows, top first. */
	static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Counts only data rows: one header, one footer and five articles give an adapter count of
		// 7 and five texts.
		for (int i = 0; i < a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(text(row(list, i), R.id.talv_content));
		}
		return out;
	}

	static void awaitTexts(ListView list, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		// Compares the whole list, so extra, missing or reordered rows all keep the wait going.
		TestSupport.await(() -> want.equals(texts(list)));
	}

	/** Taps the view; the screen it starts, or null. */
	static Intent tap(View view, int id) {
		view.findViewById(id).performClick();
		// Reading the next started activity consumes it, so each tap sees only the screen it
		// started itself.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
