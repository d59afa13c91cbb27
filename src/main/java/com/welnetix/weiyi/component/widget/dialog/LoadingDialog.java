/*
 * Modal progress dialog built from the loading_bar layout; setContent changes only the text line.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;

/**
 * 加载框: a spinner with a line of text.
 */
public class LoadingDialog extends Dialog {

	private TextView tvContent;

	public LoadingDialog(Context context) {
		super(context, R.style.dialogTheme);
		View view = View.inflate(context, R.layout.loading_bar, null);
		tvContent = (TextView) view.findViewById(R.id.loading_content);
		setContentView(view);
	}

	/**
	 * Takes a plain string, unlike LoadingDialogRed, which takes a string resource id.
	 */
	public void setContent(String content) {
		tvContent.setText(content);
	}
}
