/*
 * Places an ImageView's drawable through three matrices. base fits the drawable into the view,
 * zoom holds the user's scale and pan, and shown is their product handed to the view. Touches go
 * to a ScaleGestureDetector for pinches and a GestureDetector for drags and taps. Every change
 * passes through apply, which centres or clamps the image. A size change or a new drawable calls
 * update, which rebuilds base and resets zoom.
 */
package com.welnetix.weiyi.component.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 缩放手势: pinch and double-tap zoom (1x to 3x) and dragging of a zoomed image in an ImageView.
 * The image is fitted and centred at 1x. While the image can move the parent may not intercept;
 * at an edge it may, so a ViewPager pages on.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MID_SCALE = 1.75f, MAX_SCALE = 3f;
	private static final int ZOOM_MILLIS = 200;

	private ImageView view;
	private Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
	private RectF rect = new RectF();
	/**
	 * Reused buffer for Matrix.getValues, so reading the scale allocates nothing per event.
	 */
	private float[] values = new float[9];
	private GestureDetector gestures;
	private ScaleGestureDetector scaler;
	private OnViewTapListener tapListener;

	public PhotoViewAttacher(ImageView imageView) {
		view = imageView;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.addOnLayoutChangeListener(this);
		scaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Example: at 2.5x a pinch factor of 1.5 would give 3.75; that is clamped to 3, so
				// the applied factor is 3 / 2.5 = 1.2.
				float to = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoom.postScale(to / scale, to / scale, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging is ignored during a pinch, so the two gestures don't both move the
				// image.
				if (scaler.isInProgress()) {
					return false;
				}
				zoom.postTranslate(-dx, -dy);
				apply();
				RectF r = displayRect();
				// A negative dx is a drag to the right, so the left edge is checked; the 1 px
				// slack absorbs rounding after apply's clamp.
				boolean atEdge = dx < 0 ? r.left > -1 : r.right < view.getWidth() + 1;
				if (atEdge && e2.getPointerCount() == 1) {
					disallowParent(false);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(view, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : 1f, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		tapListener = listener;
	}

	/**
	 * Fits the (new) drawable to the view again and drops any zoom.
	 */
	public void update() {
		Drawable d = view.getDrawable();
		base.reset();
		zoom.reset();
		// Without a measured view or a sized drawable, base stays the identity; onLayoutChange
		// calls update again once the size changes.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && view.getWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a size change fits the image again, so a move without a resize keeps the user's
		// zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each gesture starts by taking touches from the parent; onScroll gives them back at
			// an edge.
			disallowParent(true);
		}
		scaler.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	private void disallowParent(boolean disallow) {
		ViewParent parent = view.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private float getScale() {
		zoom.getValues(values);
		// Reads the scale from zoom alone, so 1 means fitted; every postScale here uses equal X
		// and Y factors.
		return values[Matrix.MSCALE_X];
	}

	private RectF displayRect() {
		Drawable d = view.getDrawable();
		rect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		shown.set(base);
		shown.postConcat(zoom);
		shown.mapRect(rect);
		return rect;
	}

	// 不留空边: a smaller side is centred, a larger one covers the view
	private void apply() {
		RectF r = displayRect();
		zoom.postTranslate(shift(r.left, r.right, view.getWidth()), shift(r.top, r.bottom, view.getHeight()));
		// Recomputes shown after the correction, because the matrix from the first call was built
		// before the translate.
		displayRect();
		view.setImageMatrix(shown);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// A side that fits is centred; e.g. a 300 px span starting at 50 in a 400 px view
			// shifts by (400 - 300) / 2 - 50 = 0. A larger side only closes a gap at its start or
			// end.
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	private void zoomTo(final float to, final float x, final float y) {
		final float from = getScale();
		final long begin = SystemClock.uptimeMillis();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				// t runs from 0 to 1 over ZOOM_MILLIS, and each frame scales by the interpolated
				// target over the current scale; e.g. going from 1 to 1.75, t = 0.5 aims for
				// 1.375.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) ZOOM_MILLIS);
				float factor = (from + (to - from) * t) / getScale();
				zoom.postScale(factor, factor, x, y);
				apply();
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		});
	}

	private void postOnAnimation(Runnable r) {
		// From JELLY_BEAN on, the SDK16 path is used; older versions repost after a 16 ms delay
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, r);
		} else {
			view.postDelayed(r, 16);
		}
	}

	public interface OnViewTapListener {
		public void onViewTap(View view, float x, float y);
	}
}
