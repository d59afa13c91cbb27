/*
 * The FragmentActivity base: its main-looper Handler is registered with MessageCenter between
 * onCreate and onDestroy and feeds handleStateMessage. getHandler lets other code post codes to
 * this screen alone. Unlike BaseActivity, it has no loading dialog or title helpers.
 */
package com.welnetix.weiyi.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.welnetix.weiyi.component.widget.dialog.WeiyiToast;

/**
 * FragmentActivity基类, with the same message handling as BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleStateMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenter.getInstance().addHandler(handler);
		// initLogics runs after registration and before the subclass's own onCreate code.
		initLogics();
	}

	@Override
	protected void onDestroy() {
		MessageCenter.getInstance().removeHandler(handler);
		super.onDestroy();
	}

	protected void initLogics() {
	}

	protected void handleStateMessage(Message msg) {
	}

	public Handler getHandler() {
		return handler;
	}

	public void showToast(String msg) {
		if (msg != null) {
			WeiyiToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
