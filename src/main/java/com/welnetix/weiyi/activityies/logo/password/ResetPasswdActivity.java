/*
 * Second step of a forgotten-password reset. The screen needs the phone number in the RESET_PHONE
 * extra, which ResetPswCodeActivity puts there after the SMS code is verified, and closes when the
 * extra is missing. submit checks the two password fields, shows a progress dialog and calls
 * IUserLogic.resetPwd. handleStateMessage hides the dialog; on RESET_PWD_OK it opens MainActivity
 * and closes this screen, and on RESET_PWD_ERROR it shows the error and stays.
 */
package com.welnetix.weiyi.activityies.logo.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.StringUtil;

public class ResetPasswdActivity extends BaseActivity implements View.OnClickListener {
	private IUserLogic mUserLogic;
	/**
	 * Intent extra key; callers must put the verified phone number under it.
	 */
	public static final String RESET_PHONE = "reset_phone";
	private EditText et1;
	private EditText et2;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		setTitle(getString(R.string.reset_password));
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		et1 = (EditText) findViewById(R.id.pwd1);
		et2 = (EditText) findViewById(R.id.pwd2);
		phone = getIntent().getStringExtra(RESET_PHONE);
		if (StringUtil.isNullOrEmpty(phone)) {
			// finish() only marks the activity to close, so the rest of onCreate still runs after
			// it.
			finish();
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.RESET_PWD_OK:
			dismissLoadDialog();
			showToast(getString(R.string.reset_pwd_ok));
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case LogicMessage.UserMsg.RESET_PWD_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.reset_pwd_error);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		// mUserLogic is fetched here rather than in onCreate; submit uses it without a null check.
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.btn_ok:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit(){
		String pwd1 = et1.getEditableText().toString();
		String pwd2 = et2.getEditableText().toString();
		// Both entries must pass checkPassword before they are compared. An empty first field with
		// a valid second gives password_invalid, not password_dif.
		if (!StringUtil.checkPassword(pwd1)
				|| !StringUtil.checkPassword(pwd2)) {
			showToast(getString(R.string.password_invalid));
		} else if (!pwd1.equals(pwd2)) {
			showToast(getString(R.string.password_dif));
		} else {
			showProgressDialog(getString(R.string.dlg_waitting));
			// Only the md5 of the new password is sent, together with the phone taken from the
			// intent.
			mUserLogic.resetPwd(phone, StringUtil.md5(pwd1));
		}
	}
}
