/*
 * Gives every screen one main-thread Handler, registered with MessageCenter from onCreate to
 * onDestroy, so both broadcast codes and the screen's own codes end up in handleStateMessage. It
 * also keeps one reusable loading dialog, toast and error-text helpers, and accessors for the
 * title bar. Subclasses override initLogics and handleStateMessage, and must call super in
 * onCreate and onDestroy.
 */
package com.welnetix.weiyi.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.dialog.LoadingDialog;
import com.welnetix.weiyi.component.widget.dialog.WeiyiToast;
import com.welnetix.weiyi.unity.StringUtil;

/**
 * Activity基类. Its Handler gets the codes MessageCenter broadcasts while the screen lives, and the
 * screen's own codes, and hands both to handleStateMessage on the main thread. The title bar
 * (tp_left, tp_center, tp_right) comes from the screen's layout.
 */
public class BaseActivity extends Activity {

	/**
	 * Bound to the main looper rather than to the creating thread, so handleStateMessage runs on
	 * the UI thread whichever thread sends.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleStateMessage(msg);
		}
	};
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenter.getInstance().addHandler(handler);
		// The handler is registered first so that codes sent from initLogics are not missed; they
		// are queued and handled only after onCreate returns. A subclass that sets its layout
		// after super.onCreate has no views yet while initLogics runs.
		initLogics();
	}

	@Override
	protected void onDestroy() {
		// Once removed, the handler gets no new broadcasts, but codes already queued are still
		// handled. The dialog is dismissed before super.onDestroy so that its window does not
		// outlive the activity.
		MessageCenter.getInstance().removeHandler(handler);
		dismissLoadDialog();
		super.onDestroy();
	}

	/**
	 * 初始化业务逻辑; runs in onCreate, before the screen's own code goes on.
	 */
	protected void initLogics() {
	}

	protected void handleStateMessage(Message msg) {
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Sends a code to this screen alone, from any thread, also after finish().
	 */
	public void sendOKMessage(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void showProgressDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setContent(msg);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void dismissLoadDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		if (msg != null) {
			WeiyiToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * obj is the failure code's object: the server's BaseResult, whose info is shown, or nothing,
	 * when the default text is shown.
	 */
	public void showErrorMsg(Object obj, int defaultResId) {
		if (obj instanceof BaseResult && !StringUtil.isNullOrEmpty(((BaseResult) obj).info)) {
			showToast(((BaseResult) obj).info);
		} else {
			showToast(getString(defaultResId));
		}
	}

	/**
	 * The layout must contain tp_right, or the cast view is null and the call fails.
	 */
	public TextView getRightTextView() {
		TextView right = (TextView) findViewById(R.id.tp_right);
		right.setVisibility(View.VISIBLE);
		return right;
	}

	public void displayLeftImageBotton(boolean show) {
		findViewById(R.id.tp_left).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView center = (TextView) findViewById(R.id.tp_center);
		// Screens without the title bar still get the window title from super.setTitle.
		if (center != null) {
			center.setText(title);
		}
	}
}
