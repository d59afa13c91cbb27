/*
 * First step of a forgotten-password reset. The user enters a phone number and taps tv2, which has
 * an SMS code sent through requestCode. A tap on btn then checks the phone and code through
 * verifyCode. Each request shows a progress dialog, which handleStateMessage dismisses when the
 * matching OK or ERROR message arrives. On VERIFY_CODE_OK the phone is handed to
 * ResetPasswdActivity in the RESET_PHONE extra and this screen closes, so going back from the next
 * step skips it.
 */
package com.welnetix.weiyi.activityies.logo.password;

import android.content.Intent;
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

public class ResetPswCodeActivity extends BaseActivity implements View.OnClickListener {

	private IUserLogic mUserLogic;

	private EditText etPhone;
	private EditText etCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd_code);
		setTitle(getString(R.string.forget_password));
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.code);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.tv2).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.GET_SMSCODE_OK:
			dismissLoadDialog();
			showToast(getString(R.string.get_smscode_ok));
			break;
		case LogicMessage.UserMsg.GET_SMSCODE_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.get_smscode_error);
			break;
		case LogicMessage.UserMsg.VERIFY_CODE_OK:
			dismissLoadDialog();
			Intent intent = new Intent(this, ResetPasswdActivity.class);
			// The phone is read from the field again when the result arrives, not kept from
			// submit, so it is whatever the field holds at that moment.
			intent.putExtra(ResetPasswdActivity.RESET_PHONE, etPhone.getEditableText().toString());
			startActivity(intent);
			finish();
			break;
		case LogicMessage.UserMsg.VERIFY_CODE_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.verify_failed);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tv2:
			getCode();
			break;
		case R.id.btn:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(){
		String phone = etPhone.getEditableText().toString();
		// Only a number accepted by isMobileNO starts a request; otherwise the user gets just a
		// toast and no dialog.
		if (!StringUtil.isMobileNO(phone)) {
			showToast(getString(R.string.error_phone));
		}else{
			showProgressDialog(getString(R.string.dlg_waitting));
			// The 2 is passed to requestCode unchanged; the register flow makes the same call with
			// 1.
			mUserLogic.requestCode(phone, 2);
		}
	}
	/**
	 * 验证验证码及电话
	 */
	private void submit(){
		String phone = etPhone.getEditableText().toString();
		String code = etCode.getEditableText().toString();
		// The phone is checked before the code, so when both are wrong the user sees error_phone.
		// Nothing here requires a code to have been requested first; verifyCode runs whenever both
		// fields pass their format checks.
		if (!StringUtil.isMobileNO(phone)) {
			showToast(getString(R.string.error_phone));
		} else if (!StringUtil.checkSmsCode(code)) {
			showToast(getString(R.string.smscode_invalid));
		} else {
			showProgressDialog(getString(R.string.dlg_waitting));
			mUserLogic.verifyCode(phone, code);
		}
	}
}
