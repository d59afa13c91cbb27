/*
 * Builds, but does not show, a Toast whose view is the weiyi_toast layout holding the given text;
 * the caller must call show().
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetix.weiyi.R;

/**
 * 自定义Toast: the text on the app's toast background.
 */
public class WeiyiToast {

	public static Toast makeText(Context context, String text, int duration) {
		TextView view = (TextView) View.inflate(context, R.layout.weiyi_toast, null);
		view.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		// duration is passed through unchanged, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(duration);
		return toast;
	}
}
