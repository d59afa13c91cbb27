/*
 * Exercises the profile card for another account and for one's own, against a fresh local server
 * where the own account signs up and logs in during setUp. card() starts TaInfoActivity with
 * TA_UID. The tests wait for the server's answer to fill the views, then check the text fields,
 * the WebView content and the intents the head and the edit button start. An unknown uid shows the
 * server's reason as a toast.
 */
package com.welnetix.weiyi.activityies.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.info.EditMyinfoActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 17: the profile card of another person or one's own. */
@RunWith(RobolectricTestRunner.class)
public class TaInfoActivityTest {

	private BackendServer server;
	private TestSupport.Peer me;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, "13700000002", "pass1234", "阿明", 2);
		TestSupport.logIn("13700000002", "pass1234");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Activity card(String uid) {
		return TestSupport.show(TaInfoActivity.class, new Intent().putExtra(TaInfoActivity.TA_UID, uid));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void anotherPersonsCardShowsTheProfileAndTheHeadOpensBig() throws Exception {
		TestSupport.Peer her = TestSupport.Peer.signUp(server, "13700000001", "pass1234", "小红", 1);
		// The age and image are read from the server's own shareinfo, so the expected values
		// follow whatever the server holds.
		JSONObject data = new JSONObject(her.call("user/shareinfo")).getJSONObject("data");
		final Activity card = card(her.uid);
		TestSupport.await(() -> "小红".equals(text(card, R.id.name)));
		// The other values must match what the server keeps for an account made by Peer.signUp
		// with these arguments.
		assertEquals(Arrays.asList("女", data.getInt("age") + "岁", "170cm", "年收入: 5-8万", "本科", "居住地: 深圳"),
				Arrays.asList(text(card, R.id.sex), text(card, R.id.age), text(card, R.id.height), text(card, R.id.salary),
						text(card, R.id.xueli), text(card, R.id.city)));
		// Another account's card has no edit button.
		assertEquals(View.GONE, card.findViewById(R.id.tp_right).getVisibility());
		assertTrue(shadowOf((WebView) card.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("小红"));

		card.findViewById(R.id.head).performClick();
		Intent big = started();
		assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
		// The head opens BigImgActivity with a one-item list holding the account's image.
		assertEquals(Arrays.asList(data.getString("img")), big.getStringArrayListExtra("img_data"));
	}

	@Test
	public void ownCardOffersEditingAndAnUnknownPersonsShowsTheServersReason() throws Exception {
		final Activity own = card(me.uid);
		// On one's own card the right button reads 编辑 once loaded, and opens the profile editor.
		TestSupport.await(() -> "编辑".equals(text(own, R.id.tp_right)));
		own.findViewById(R.id.tp_right).performClick();
		assertEquals(EditMyinfoActivity.class.getName(), started().getComponent().getClassName());

		// A uid the server does not know yields the server's message as a toast.
		card("999999");
		TestSupport.await(() -> ShadowToast.getLatestToast() != null
				&& "用户不存在".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
	}
}
