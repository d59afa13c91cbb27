/*
 * Shows a row of small page indicators and marks the current page by disabling its view.
 * setTotalPage rebuilds the row and selects the first page, and setSelectPage then only toggles
 * which indicators are enabled.
 */
package com.welnetix.weiyi.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.unity.DensityUtil;

public class PageTipView extends LinearLayout {
	private Context c;
	public PageTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
	}

	public PageTipView(Context context) {
		super(context);
		c = context;
	}

	private int totalPage;

	public void setTotalPage(int totalPage) {
		removeAllViews();
		this.totalPage = totalPage;
		for (int i = 0; i < totalPage; i++) {
			// Each indicator is 10 by 10 dp and gets the same left margin, so the row also starts
			// with a margin.
			View view = View.inflate(getContext(), R.layout.page_tip_iv, null);
			int widthPx = DensityUtil.dip2px(c, 10);
			int heightPx = DensityUtil.dip2px(c, 10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, heightPx);
			params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.page_tip_margin);
			addView(view, params);
		}
		setSelectPage(0);
	}

	public void setSelectPage(int index) {
		// An index in range disables exactly one view; any other index leaves every indicator
		// enabled, and a total of zero touches nothing.
		for (int i = 0; i < totalPage; i++) {
			View view = getChildAt(i);
			if (i == index) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}
		}
	}

}
