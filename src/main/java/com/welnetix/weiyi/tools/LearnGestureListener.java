/*
 * Gesture callbacks for a GestureDetector that consume only double taps, so the detector reports
 * true for that gesture and false for the rest.
 */
package com.welnetix.weiyi.tools;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 双击标题回到顶部: only a double tap counts as the gesture; every other callback answers false.
 */
public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
}
