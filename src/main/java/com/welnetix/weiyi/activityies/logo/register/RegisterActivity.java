/*
 * Second step of registration. The screen takes the verified phone number from the REG_PHONE
 * extra, has the user type a password twice and calls IUserLogic.register. The result comes back
 * through handleStateMessage. REGISTER_OK opens SetHeadActivity and closes this screen;
 * REGISTER_ERROR hides the dialog and shows the error so the user can try again.
 */
package com.welnetix.weiyi.activityies.logo.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.StringUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private IUserLogic mUserLogic;
	/**
	 * Key for the phone extra that RegisterCodeActivity sets after VERIFY_CODE_OK.
	 */
	public static final String REG_PHONE = "reg_phone";
	private EditText et1;
	private EditText et2;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(getString(R.string.register_account));
		displayLeftImageBotton(false);
		phone = getIntent().getStringExtra(REG_PHONE);
		if (StringUtil.isNullOrEmpty(phone)) {
			// finish() only marks the activity to close; the rest of onCreate still runs, so the
			// views below are bound even without a phone.
			finish();
		}
		et1 = (EditText) findViewById(R.id.pwd1);
		et2 = (EditText) findViewById(R.id.pwd2);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.tp_right).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
		// The right-hand title text is set to the login label, and onClick sends it to
		// LoginActivity.
		getRightTextView().setText(R.string.login);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.REGISTER_OK:
			dismissLoadDialog();
			//注册成功后跳转到设置头像界面
			Intent intent = new Intent(this, SetHeadActivity.class);
			startActivity(intent);
			finish();
			break;
		case LogicMessage.UserMsg.REGISTER_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.register_error);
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
		case R.id.btn_ok:
			submit();
			break;
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			Intent intent = new Intent(this, LoginActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, a LoginActivity already in the task is brought forward
			// and the activities above it, this one included, are closed. Otherwise a new
			// LoginActivity is started and this screen stays.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检验输入并提交
	 */
	private void submit(){
		String pwd1 = et1.getEditableText().toString();
		String pwd2 = et2.getEditableText().toString();
		// Each entry must pass checkPassword before they are compared. For example, two entries
		// that are each valid but differ give password_dif.
		if (!StringUtil.checkPassword(pwd1)
				|| !StringUtil.checkPassword(pwd2)) {
			showToast(getString(R.string.password_invalid));
		} else if (!pwd1.equals(pwd2)) {
			showToast(getString(R.string.password_dif));
		} else {
			showProgressDialog(getString(R.string.dlg_waitting));
			// pwd1 is passed as typed, together with the phone from the intent.
			mUserLogic.register(phone, pwd1);
		}
	}
	
}
