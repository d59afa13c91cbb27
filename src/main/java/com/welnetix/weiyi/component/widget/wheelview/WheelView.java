/*
 * View-based picker that draws adapter items from one scroll offset, with item i centred when
 * offset equals i * itemHeight. Drags move offset directly, and flings start a Scroller that the
 * step runnable advances every 16 ms. settle then snaps to the nearest item and tells the
 * listeners the scroll has ended. onDraw lays out and paints only the rows around the centre band,
 * reusing the views in itemViews.
 */
package com.welnetix.weiyi.component.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 滚轮选择器: VISIBLE_ITEMS rows with the current item in the centre band. A drag or fling
 * always settles on an item, and then the scrolling listeners hear onScrollingFinished.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	/**
	 * The two extra slots hold the partly visible rows above and below the five full ones.
	 */
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private Drawable centre;
	private int itemHeight;
	// Scrolled distance in pixels: item i is centred at i * itemHeight.
	private int offset;
	private boolean scrolling;
	private Scroller scroller;
	private GestureDetector gestures;
	private ArrayList<OnWheelScrollListener> scrollListeners = new ArrayList<OnWheelScrollListener>();

	private Runnable step = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			offset = scroller.getCurrY();
			invalidate();
			if (scroller.isFinished()) {
				settle();
			} else {
				postDelayed(this, 16);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are 40 dp tall, converted to pixels with the screen density.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		centre = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				start();
				// Adds the drag distance and clamps it to [0, maxOffset], so the wheel can't move
				// past the first or last item.
				offset = Math.max(0, Math.min(maxOffset(), offset + (int) dy));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				start();
				// vy is negated because offset grows as the finger moves up; the fling stays
				// between 0 and maxOffset.
				scroller.fling(0, offset, 0, (int) -vy, 0, 0, 0, maxOffset());
				post(step);
				return true;
			}
		});
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	/**
	 * A new adapter starts at item 0; an empty one shows no rows.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new array drops views built by the old adapter, so they are never handed to the new
		// one as convertViews.
		itemViews = new View[itemViews.length];
		setCurrentItem(0);
	}

	public int getCurrentItem() {
		// Rounds to the nearest item; e.g. with 80 px rows an offset of 130 is 1.625, which is
		// item 2.
		return Math.round((float) offset / itemHeight);
	}

	public void setCurrentItem(int index) {
		stop();
		scrolling = false;
		// With no items, count() - 1 is -1, so the outer max gives offset 0.
		offset = Math.max(0, Math.min(count() - 1, index)) * itemHeight;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int maxOffset() {
		return Math.max(0, count() - 1) * itemHeight;
	}

	private void start() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void stop() {
		scroller.forceFinished(true);
		removeCallbacks(step);
	}

	// 对齐到最近的一项, 停稳后通知
	private void settle() {
		int target = getCurrentItem() * itemHeight;
		if (target != offset) {
			scroller.startScroll(0, offset, 0, target - offset, 200);
			post(step);
		} else if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return true;
		}
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		// A fling leaves the scroller running, so step does the settling; a plain drag is settled
		// here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), top = (getHeight() - itemHeight) / 2;
		// Starts one row above the first visible one; e.g. offset 200 with 80 px rows gives 2 - 2
		// - 1 = -1, which the range check skips.
		int first = offset / itemHeight - VISIBLE_ITEMS / 2 - 1;
		for (int k = 0; k < itemViews.length; k++) {
			int i = first + k;
			if (i < 0 || i >= count()) {
				continue;
			}
			View view = itemViews[k] = adapter.getItem(i, itemViews[k], null);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// Places row i so that, when offset is i * itemHeight, it sits exactly in the centre
			// band.
			canvas.translate(0, top + i * itemHeight - offset);
			view.draw(canvas);
			canvas.restore();
		}
		// The centre band is drawn last, so it lies over the rows.
		centre.setBounds(0, top, width, top + itemHeight);
		centre.draw(canvas);
	}
}
