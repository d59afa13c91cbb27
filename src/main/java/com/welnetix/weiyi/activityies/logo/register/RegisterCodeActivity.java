/*
 * First step of registration. The screen collects a phone number and an SMS code, asks IUserLogic
 * to send a code through requestCode and to check it through verifyCode, and on VERIFY_CODE_OK
 * opens RegisterActivity with the phone in REG_PHONE. Unlike the reset flow, this screen stays on
 * the back stack after verification. It closes itself only when a REGISTER_OK message is delivered
 * here, so leaving RegisterActivity without registering returns to it. Every request is paired
 * with showProgressDialog and a dismissLoadDialog in handleStateMessage.
 */
package com.welnetix.weiyi.activityies.logo.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.StringUtil;

public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener {

	private IUserLogic mUserLogic;

	private EditText etPhone;
	private EditText etCode;
	/**
	 * Terms checkbox; submit does not verify the code until it is ticked.
	 */
	private CheckBox weiyi_clause;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		setTitle(getString(R.string.register_account));
		getRightTextView().setText(R.string.login);
		etPhone = (EditText) findViewById(R.id.phone);
		etCode = (EditText) findViewById(R.id.code);
		weiyi_clause = (CheckBox) findViewById(R.id.weiyi_clause);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.tv_bottom).setOnClickListener(this);
		findViewById(R.id.tp_right).setOnClickListener(this);
		findViewById(R.id.tv2).setOnClickListener(this);
		findViewById(R.id.tv_agreement).setOnClickListener(this);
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
			Intent intent = new Intent(this, RegisterActivity.class);
			// The phone is read from the field when the result arrives, and finish() is not
			// called, so this screen remains below RegisterActivity.
			intent.putExtra(RegisterActivity.REG_PHONE, etPhone.getEditableText().toString());
			startActivity(intent);
			break;
		case LogicMessage.UserMsg.VERIFY_CODE_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.verify_failed);
			break;
		case LogicMessage.UserMsg.REGISTER_OK:
			// Registration itself is started from RegisterActivity; this branch closes the code
			// screen as well once that success message is delivered here.
			finish();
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
		case R.id.tv2:
			getCode();
			break;
		case R.id.btn_reg:
			submit();
			break;
		case R.id.tp_right:
		// The login text, the bottom link and the back button all just close this screen.
		case R.id.tv_bottom:
		case R.id.tp_left:
			finish();
			break;
			case R.id.tv_agreement:
				//跳转到用户使用协议界面
				Intent intent = new Intent(this,AgreementActivity.class);
				startActivity(intent);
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
		if (!StringUtil.isMobileNO(phone)) {
			showToast(getString(R.string.error_phone));
		}else{
			showProgressDialog(getString(R.string.dlg_waitting));
			// The 1 is passed to requestCode unchanged; the reset flow makes the same call with 2.
			mUserLogic.requestCode(phone, 1);
		}
	}
	/**
	 * 验证验证码及电话
	 */
	private void submit(){
		String phone = etPhone.getEditableText().toString();
		String code = etCode.getEditableText().toString();
		// Checks run in the order phone, code, checkbox, and only the first failure is shown. For
		// example, a valid phone and code with the box unticked give without_agree_caluse, and no
		// request is made.
		if (!StringUtil.isMobileNO(phone)) {
			showToast(getString(R.string.error_phone));
		} else if (!StringUtil.checkSmsCode(code)) {
			showToast(getString(R.string.smscode_invalid));
		} else if(!weiyi_clause.isChecked()){
			showToast(getString(R.string.without_agree_caluse));
		}else{
			showProgressDialog(getString(R.string.dlg_waitting));
			mUserLogic.verifyCode(phone, code);
		}
	}
}
