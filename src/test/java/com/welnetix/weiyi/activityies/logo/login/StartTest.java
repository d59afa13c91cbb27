/*
 * Launches the app from LogoActivity under Robolectric and checks which screen it hands over to.
 * That is the guide on first start, login afterwards, an update dialog when the server publishes a
 * release, and a start image named by the server. Native graphics mode is used so real bitmaps are
 * encoded and decoded. start builds LogoActivity and returns whatever it starts, while swipeLeft
 * pages the guide with a synthetic gesture. What a start remembers lasts across LogoActivity
 * launches within one test, since only setUp calls TestSupport.reset.
 */
package com.welnetix.weiyi.activityies.logo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Jobs 1 to 5 as the app starts: guide, login, update dialog, start image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Waits up to 10000 ms because the hand-over from LogoActivity is not immediate; a null return
	 * means nothing started in time.
	 */
	private static Activity start() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		return TestSupport.next(10000);
	}

	/** A swipe to the left across the screen. */
	private static void swipeLeft(Activity activity) {
		// All four events share one down time, as one MotionEvent gesture must; event times step
		// by 20 ms, so the swipe covers 280 px leftwards in 60 ms at a fixed y of 200.
		long down = SystemClock.uptimeMillis();
		float[] xs = {300, 200, 100, 20};
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last is UP and the two between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], 200, 0);
			activity.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch so it goes back to MotionEvent's
			// pool.
			event.recycle();
		}
	}

	@Test
	public void firstStartShowsTheGuideThenLoginAndLaterStartsGoToLogin() throws Exception {
		Activity guide = start();
		assertTrue(guide instanceof GuideActivity);
		assertNull(ShadowDialog.getLatestDialog());
		// With no server images the guide takes two swipes: the first only turns a page, so
		// next(0) is null, and the second leaves for login.
		swipeLeft(guide);
		assertNull(TestSupport.next(0));
		swipeLeft(guide);
		assertTrue(TestSupport.next(0) instanceof LoginActivity);

		// A second start in the same test goes straight to login, so having seen the guide is
		// remembered.
		assertTrue(start() instanceof LoginActivity);
	}

	@Test
	public void releaseOnTheServerShowsTheUpdateDialog() throws Exception {
		server.setRelease(211, "2.1.1", "新版本说明", false, "2026-12-01", "http://127.0.0.1/app.apk");
		Robolectric.buildActivity(LogoActivity.class).setup();
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof WYDialog;
			}
		});
		// Awaited above because the release is fetched asynchronously; the dialog's content view
		// shows the release note sent to the server.
		WYDialog dialog = (WYDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// The left button lets the start continue, here to the guide as on any first start.
		dialog.findViewById(R.id.left).performClick();
		assertTrue(TestSupport.next(10000) instanceof GuideActivity);
	}

	@Test
	public void startImagesNamedByTheServerShowOnceAsGuideAndStayAsStartImage() throws Exception {
		// A 7 by 5 PNG makes the image recognizable: a width of 7 later proves the start image
		// came from the server. Both start images are the same bytes, each stored by its own
		// putImage call.
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.setStartImages(server.putImage(png.toByteArray()), server.putImage(png.toByteArray()));
		Activity guide = start();
		assertTrue(guide instanceof GuideActivity);
		// One swipe already reaches login here, where the built-in guide needed two.
		swipeLeft(guide);
		assertTrue(TestSupport.next(0) instanceof LoginActivity);

		// The next start shows the start image and, holding the current set, goes past the guide.
		final ImageView logo = (ImageView) Robolectric.buildActivity(LogoActivity.class).setup().get()
				.findViewById(R.id.iv_logo);
		// The start image loads asynchronously, so await polls until the ImageView holds a
		// BitmapDrawable before its width is read.
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return logo.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(7, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		// The start still hands over to login, skipping the guide that the same image set already
		// showed.
		assertTrue(TestSupport.next(10000) instanceof LoginActivity);
	}
}
