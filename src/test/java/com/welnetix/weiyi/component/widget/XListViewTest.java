/*
 * Checks an XListView's row positions and its refresh and load-more callbacks under Robolectric.
 * show builds a fresh activity and list over the rows list, with this test as the listener. The
 * listener counts onRefresh and onLoadMore calls and can call stopRefresh from inside onRefresh.
 * Tests fill rows, pull down or drag up with Fingers, tap the footer, and compare the counters.
 */
package com.welnetix.weiyi.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.listview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rows and callbacks the list screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest implements XListView.IXListViewListener {

	private XListView list;
	/**
	 * Each test instance starts with an empty list. show wraps this same list, so fill reaches
	 * whichever adapter is current.
	 */
	private ArrayList<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private int refreshes, loads;
	/**
	 * When set, onRefresh ends the refresh itself, before returning.
	 */
	private boolean stopInRefresh;

	@Before
	public void setUp() {
		show(true);
	}

	private void show(boolean loadEnable) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		// As the screens do: adapter first, then the listener and load-more.
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		if (loadEnable) {
			list.setPullLoadEnable(true);
		}
		activity.setContentView(list);
		Fingers.idle();
	}

	@Override
	public void onRefresh() {
		refreshes++;
		if (stopInRefresh) {
			list.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		loads++;
	}

	private void fill() {
		rows.addAll(Arrays.asList("a", "b", "c"));
		// Tells the list the rows changed, then idles so it lays them out.
		adapter.notifyDataSetChanged();
		Fingers.idle();
	}

	private void pullDown() {
		// Drags 390 px down from near the top, at x 100.
		Fingers.drag(list, 100, 10, 400);
	}

	private void tapFooter() {
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void headerIsRowZeroAndHeaderAndFooterHaveNonZeroIds() {
		fill();
		// Three rows plus the header at 0 and the footer at 4 give a count of 5, so data starts at
		// position 1.
		assertEquals(5, list.getCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("c", list.getItemAtPosition(3));
		assertNotEquals(0, list.getItemIdAtPosition(0));
		assertNotEquals(0, list.getItemIdAtPosition(4));
	}

	@Test
	public void pullDownRefreshesOnceUntilStopped() {
		fill();
		pullDown();
		pullDown();
		// The second pull comes while the first refresh is still running, so the count stays 1
		// until stopRefresh.
		assertEquals(1, refreshes);
		list.stopRefresh();
		pullDown();
		assertEquals(2, refreshes);
	}

	@Test
	public void stopRefreshInsideOnRefreshLetsTheNextPullRefresh() {
		stopInRefresh = true;
		pullDown();
		pullDown();
		assertEquals(2, refreshes);
		// Once stopped inside the callback, the header's container collapses back to zero height.
		assertEquals(0, ((View) list.findViewById(R.id.xlistview_header_content).getParent()).getHeight());
	}

	@Test
	public void noRefreshWhenDisabled() {
		list.setPullRefreshEnable(false);
		pullDown();
		assertEquals(0, refreshes);
	}

	@Test
	public void loadMoreNeedsRowsAndRunsOnceUntilStopped() {
		// With no rows, neither tapping the footer nor dragging up starts a load.
		tapFooter();
		Fingers.drag(list, 100, 400, 10);
		assertEquals(0, loads);
		fill();
		tapFooter();
		Fingers.drag(list, 100, 400, 10);
		// Only one load counts, because the drag comes before stopLoadMore ends the load the tap
		// started.
		assertEquals(1, loads);
		list.stopLoadMore();
		Fingers.drag(list, 100, 400, 10);
		assertEquals(2, loads);
	}

	@Test
	public void noLoadMoreUntilEnabled() {
		show(false);
		fill();
		Fingers.drag(list, 100, 400, 10);
		assertEquals(0, loads);
		// Without setPullLoadEnable(true), the footer content stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void stopsAreHarmlessWhenIdle() {
		list.stopRefresh();
		list.stopLoadMore();
		fill();
		pullDown();
		tapFooter();
		// Stopping while idle does not block the first refresh or the first load afterwards.
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}
}
