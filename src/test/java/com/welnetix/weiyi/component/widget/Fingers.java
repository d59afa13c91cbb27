/*
 * Sends synthetic touches straight into a view's dispatchTouchEvent, then advances the Robolectric
 * main looper. Any scrolling, animation or posted work the gesture started has therefore run
 * before the caller asserts.
 */
package com.welnetix.weiyi.component.widget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** A finger on a view, in the view's coordinates; the main looper runs a second after each gesture. */
public final class Fingers {

	private Fingers() {
	}

	/** Drags slowly from y0 to y1 and holds still before lifting, so there is no fling. */
	public static void drag(View view, float x, float y0, float y1) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 50 ms apart, split the distance evenly. For example, y0 0 and y1 100 give
			// 10, 20 and so on up to 100.
			send(view, down, down + i * 50, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
		}
		// A last move at the same point, 1.5 s after down, leaves no recent velocity when the
		// finger lifts.
		send(view, down, down + 1500, MotionEvent.ACTION_MOVE, x, y1);
		send(view, down, down + 1500, MotionEvent.ACTION_UP, x, y1);
		idle();
	}

	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		send(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void send(View view, long down, long time, int action, float x, float y) {
		// The event is built with meta state 0 and recycled once dispatched, since obtain draws
		// from a shared pool.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
