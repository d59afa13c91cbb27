/*
 * EditText whose right compound drawable is a clear icon shown only while the field holds text.
 * onTextChanged keeps the icon in step with the text, and onTouchEvent treats a finger lifted in
 * the right padding strip, where the icon is drawn, as a tap on it.
 */
package com.welnetix.weiyi.component.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welnetix.weiyi.R;

/**
 * 带清除按钮的输入框: the clear icon shows on the right while there is text, and tapping it
 * empties the field through setText(""), so TextWatchers hear of it.
 */
public class ClearEditText extends EditText {

	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.del);
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// icon would not appear.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets the text before clear exists.
		if (clear != null) {
			showClear(text.length() > 0);
		}
	}

	private void showClear(boolean show) {
		Drawable[] d = getCompoundDrawables();
		// Keeps whatever left, top and bottom drawables the field already has and swaps only the
		// right slot.
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
