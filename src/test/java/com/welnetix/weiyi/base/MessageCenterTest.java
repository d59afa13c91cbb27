/*
 * Checks that results sent through BaseLogic reach every live BaseActivity's handleStateMessage on
 * the main looper, in send order. This holds whether the send comes from the main thread or a
 * worker, and also for sends straight through MessageCenter. A destroyed screen must get nothing.
 * Screen records each message as what:obj, or a marker when it arrives off the main thread.
 */
package com.welnetix.weiyi.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.welnetix.weiyi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A logic result reaches every live screen, in send order, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	public static class Screen extends BaseActivity {
		final List<Object> seen = new ArrayList<Object>();

		@Override
		protected void handleStateMessage(Message msg) {
			super.handleStateMessage(msg);
			// The marker replaces the value when handled off the main looper, so a wrong-thread
			// delivery fails the list comparison.
			seen.add(Looper.myLooper() == Looper.getMainLooper() ? msg.what + ":" + msg.obj : "off main");
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void resultsReachEveryLiveScreenInOrder() throws Exception {
		ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
		ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
		ActivityController<Screen> gone = Robolectric.buildActivity(Screen.class).setup();
		// Destroyed before anything is sent, so its list must stay empty.
		gone.pause().stop().destroy();
		final BaseLogic logic = new BaseLogic(RuntimeEnvironment.getApplication());

		logic.sendMessage(1, "a");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				logic.sendEmptyMessage(2);
			}
		});
		worker.start();
		// The join makes message 2 go out before message 3, so the expected order is fixed.
		worker.join();
		MessageCenter.getInstance().sendMessage(3, "c");
		// Runs the main looper's queue so the messages are delivered before the lists are read.
		shadowOf(Looper.getMainLooper()).idle();

		// sendEmptyMessage carries no obj, so message 2 is recorded as 2:null.
		List<Object> expected = Arrays.<Object>asList("1:a", "2:null", "3:c");
		assertEquals(expected, first.get().seen);
		assertEquals(expected, second.get().seen);
		assertEquals(0, gone.get().seen.size());
	}
}
