package com.welnetix.weiyi;

import android.app.Activity;

import backend.BackendServer;

import com.welnetix.weiyi.activityies.logo.login.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): the backend stand-in on port -Dport (default 8080) and the app from its
 * launcher, following its own routing until no screen follows; prints the screen reached and
 * saves its PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("port", 8080));
		try {
			TestSupport.reset();
			TestSupport.pointAt(server);
			System.out.println("backend stand-in at " + server.baseUrl());
			Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
			// next returns null when no screen starts in time, which ends the loop while screen
			// still holds the last one shown.
			for (Activity next = screen; next != null; next = TestSupport.next(10000)) {
				screen = next;
				System.out.println("screen: " + screen.getClass().getSimpleName());
			}
			File png = TestSupport.screenshot(screen, "start");
			System.out.println("reached " + screen.getClass().getName() + ", picture " + png.getAbsolutePath());
		} finally {
			// Stops the server even when building a screen throws.
			server.stop();
		}
	}
}
