/*
 * Progress dialog like LoadingDialog, using the same dialogTheme style and loading_content text
 * view but the loading_bar_red layout.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;

/**
 * 红色加载框: LoadingDialog's spinner and text on red.
 */
public class LoadingDialogRed extends Dialog {

	private TextView tvContent;

	public LoadingDialogRed(Context context) {
		super(context, R.style.dialogTheme);
		View view = View.inflate(context, R.layout.loading_bar_red, null);
		tvContent = (TextView) view.findViewById(R.id.loading_content);
		setContentView(view);
	}

	/**
	 * resId must be a string resource; TextView.setText(int) looks up that resource instead of
	 * showing the number.
	 */
	public void setContent(int resId) {
		tvContent.setText(resId);
	}
}
