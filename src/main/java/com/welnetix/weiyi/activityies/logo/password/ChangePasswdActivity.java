/*
 * Lets the user change their password. onCreate binds three input fields and two click targets. A
 * tap on btn runs checkAndSubmit, which calls IUserLogic.changePwd. The result comes back through
 * handleStateMessage as CHANGE_PWD_OK, which shows a toast and closes the screen, or
 * CHANGE_PWD_ERROR, which shows the error and leaves the screen open for a retry.
 */
package com.welnetix.weiyi.activityies.logo.password;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.StringUtil;

public class ChangePasswdActivity extends BaseActivity implements 
		View.OnClickListener {

	/**
	 * The current password, then the new one and its repeat; all three are read again as text on
	 * every submit.
	 */
	public EditText psw;
	public EditText newpsw;
	public EditText newpsw2;

	private IUserLogic mUserLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		setTitle(getString(R.string.change_password));

		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		psw = (EditText) findViewById(R.id.psw);
		newpsw = (EditText) findViewById(R.id.newpsw);
		newpsw2 = (EditText) findViewById(R.id.newpsw2);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.btn:
			checkAndSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.CHANGE_PWD_OK:
			showToast(getString(R.string.psw_change_success));
			finish();
			break;
		case LogicMessage.UserMsg.CHANGE_PWD_ERROR:
			showErrorMsg(msg.obj, R.string.psw_change_error);
			break;
		default:
			break;
		}
	}

	/**
	 * 检验并提交修改密码
	 */
	private void checkAndSubmit(){
		String psw_old = psw.getEditableText().toString();
		String psw_new = newpsw.getEditableText().toString();
		String psw_new2 = newpsw2.getEditableText().toString();
		// Format checks run before the equality check. An empty old password, or a new entry that
		// fails checkPassword, shows password_invalid even when the two new entries also differ.
		if (StringUtil.isNullOrEmpty(psw_old)
				|| !StringUtil.checkPassword(psw_new2)
				|| !StringUtil.checkPassword(psw_new)) {
			showToast(getString(R.string.password_invalid));
		} else if (!psw_new2.equals(psw_new)) {
			showToast(getString(R.string.password_dif));
		} else {
			// Both the old and the new password are sent as StringUtil.md5 digests rather than as
			// typed.
			mUserLogic.changePwd(StringUtil.md5(psw_old),
					StringUtil.md5(psw_new));
		}
	}
}
