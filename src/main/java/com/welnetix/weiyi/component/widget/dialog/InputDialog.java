/*
 * Shows a text-entry dialog whose single button passes the typed text to Callback.onRight, hides
 * the soft keyboard and dismisses. The constructor inflates the layout, then schedules focus and
 * the keyboard on a delayed Handler post.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetix.weiyi.R;

public class InputDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private TextView tvContent;
	private InputMethodManager imm;
	private Button sure;
	private Callback callback;

	public InputDialog(Context context) {
		super(context,R.style.InputDialog);
		this.context = context;
		init();
		showkeyboard();
	}
	
	private void init() {
		View view = View.inflate(context, R.layout.inputdialog, null);
		// The field is held as a TextView but cast to EditText; onClick relies on it being
		// editable when it calls getEditableText.
		tvContent = (EditText) view.findViewById(R.id.et_sign);
		sure = (Button) view.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		// The same InputMethodManager is used both to show the keyboard and to hide it on confirm.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.setContentView(view);
	};
	
	/**
	 * 显示键盘
	 */
	private void showkeyboard() {
		// Focus and the soft keyboard are requested 175 ms after construction, on the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				tvContent.setFocusable(true);
				tvContent.setFocusableInTouchMode(true);
				tvContent.requestFocus();
				imm.showSoftInput(tvContent, 0);
			}
		},  175);
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback{
		public void onRight(String content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			String centent = tvContent.getEditableText().toString();
			if(callback != null){
				callback.onRight(centent);
			}
			// The keyboard is hidden before dismiss, while the field still has a window token.
			imm.hideSoftInputFromWindow(tvContent.getWindowToken(),0);
			dismiss();
			break;
		
		}
	}

}
