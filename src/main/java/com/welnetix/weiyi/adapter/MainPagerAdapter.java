/*
 * Serves the main screen's tab fragments straight from a list the caller owns. getItem hands back
 * the list's own instance for a position, and getCount reports the list's size, or 0 when the list
 * is null, so the pager then shows no pages.
 */
package com.welnetix.weiyi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the main screen, one per tab, in the order of the list (0 dynamic, 1 luck, 2 recommend,
 * 3 my). The fragments stay alive while paged, so they keep getting MessageCenter codes.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
