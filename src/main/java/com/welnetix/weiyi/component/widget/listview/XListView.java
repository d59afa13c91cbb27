/*
 * ListView with a pull-down refresh header and a load-more footer, driven by its own touch
 * handling. Dragging down at the top grows the header box by the drag divided by PULL_RATIO.
 * Releasing past the header's natural height sets refreshing, holds the header open and calls
 * onRefresh, and the header stays open until stopRefresh. An upward swipe at the last row, or a
 * tap on the footer, calls onLoadMore once until stopLoadMore clears loading.
 */
package com.welnetix.weiyi.component.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetix.weiyi.R;

/**
 * 下拉刷新、上拉加载的ListView. The pull-to-refresh header is row 0 and the load-more footer the
 * last row (both give id -1); the adapter's rows sit between them. Loading is off until
 * setPullLoadEnable(true).
 */
public class XListView extends ListView {

	/**
	 * Divides finger travel so the header grows more slowly than the finger moves: 90 px of drag
	 * adds 50 px of height.
	 */
	private static final float PULL_RATIO = 1.8f;

	private View headerBox, headerArrow, headerProgress, footerContent, footerProgress, footerHint;
	private TextView headerHint;
	private int headerHeight;
	/**
	 * lastY is the previous raw Y of the gesture, and -1 between gestures; pulledUp adds up upward
	 * travel while the last row is visible.
	 */
	private float lastY = -1, pulledUp;
	private boolean refreshEnable = true, loadEnable, refreshing, loading;
	private IXListViewListener listener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		View headerContent = header.findViewById(R.id.xlistview_header_content);
		headerBox = (View) headerContent.getParent();
		// The content's fixed height is both the release threshold and the height the header is
		// held at while refreshing.
		headerHeight = headerContent.getLayoutParams().height;
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// Added as unselectable, so taps on the header don't reach the item click listener.
		addHeaderView(header, null, false);

		View footer = View.inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden, to match loadEnable being false.
		footerContent.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(INVISIBLE);
		footerHint.setVisibility(VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles a stream whose ACTION_DOWN never arrived, so the first move isn't measured from
		// -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerBox.getLayoutParams().height;
			// Once the header is partly open, upward moves shrink it as well, so the user can push
			// it closed again.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				setHeaderHeight(visible + (int) (dy / PULL_RATIO));
				// Keeps the list pinned to the top while the header changes height.
				setSelection(0);
			} else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				pulledUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// 松手: 拉过头部高度则刷新, 底部上拉够远则加载
			int pulled = headerBox.getLayoutParams().height;
			// Example: with headerHeight 60, releasing at 75 starts a refresh and snaps to 60,
			// while releasing at 40 snaps back to 0.
			if (!refreshing && pulled > headerHeight) {
				refreshing = true;
				setHeaderHeight(headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing && pulled > 0) {
				setHeaderHeight(0);
			}
			if (pulledUp > headerHeight) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// 空列表不加载: the callers read their last row
		if (!loadEnable || loading || getCount() == getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(VISIBLE);
		footerHint.setVisibility(INVISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, height);
		headerBox.getLayoutParams().height = height;
		headerBox.requestLayout();
		// The arrow flips and the hint changes once the pull passes the threshold, showing that
		// letting go will refresh.
		boolean ready = height > headerHeight;
		headerArrow.setVisibility(refreshing ? GONE : VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
