/*
 * Base for wheel adapters that supply only text. getItem and getEmptyItem reuse a convertView that
 * is already a TextView, or else build a centred 16sp dark grey one. Subclasses supply getItemText
 * and the rest of WheelViewAdapter.
 */
package com.welnetix.weiyi.component.widget.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred lines of text from getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Text of an item; null shows an empty line.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText(null);
		return view;
	}

	private TextView textView(View convertView) {
		// instanceof is false for null, so the first call for a slot builds a new view.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// The value is in sp, the unit setTextSize(float) uses.
		view.setTextSize(16);
		// Opaque dark grey, as an ARGB int.
		view.setTextColor(0xFF333333);
		return view;
	}

	/**
	 * The items never change after the adapter is built (a wheel takes a new adapter instead),
	 * so there is nothing to report to observers.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
