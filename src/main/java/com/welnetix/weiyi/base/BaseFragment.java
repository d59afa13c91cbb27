/*
 * Registers a main-looper Handler with MessageCenter in onCreate and removes it in onDestroy,
 * routing codes to handleStateMessage, and offers the same dialog and toast helpers. Registration
 * follows the fragment rather than its view. A page that a FragmentPagerAdapter has detached
 * therefore keeps receiving codes while its view is gone, so handleStateMessage can run with no
 * view.
 */
package com.welnetix.weiyi.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.welnetix.weiyi.component.widget.dialog.LoadingDialog;
import com.welnetix.weiyi.component.widget.dialog.WeiyiToast;
import com.welnetix.weiyi.unity.StringUtil;

/**
 * Fragment基类, with the same message handling as BaseActivity from onCreate to onDestroy.
 */
public class BaseFragment extends Fragment {

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleStateMessage(msg);
		}
	};
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenter.getInstance().addHandler(handler);
		initLogics();
	}

	@Override
	public void onDestroy() {
		MessageCenter.getInstance().removeHandler(handler);
		dismissLoadDialog();
		super.onDestroy();
	}

	protected void initLogics() {
	}

	protected void handleStateMessage(Message msg) {
	}

	public void showProgressDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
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
		// A code queued before onDestroy can still be handled after the fragment has left its
		// activity, when getActivity() is null.
		if (msg != null && getActivity() != null) {
			WeiyiToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showErrorMsg(Object obj, int defaultResId) {
		if (obj instanceof BaseResult && !StringUtil.isNullOrEmpty(((BaseResult) obj).info)) {
			showToast(((BaseResult) obj).info);
		} else if (getActivity() != null) {
			showToast(getString(defaultResId));
		}
	}
}
