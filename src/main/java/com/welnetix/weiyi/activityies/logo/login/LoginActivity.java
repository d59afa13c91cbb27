/*
 * Takes a phone number and password, starts a login through IUserLogic and reacts to the result,
 * which arrives as a Message in handleStateMessage. initLogics supplies mUserLogic, which login()
 * relies on. On success it prepares application state, saves the user id and opens either profile
 * setup or the main screen. The title bar's right text opens registration, and another button
 * opens password reset.
 */
package com.welnetix.weiyi.activityies.logo.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.activityies.logo.password.ResetPswCodeActivity;
import com.welnetix.weiyi.activityies.logo.register.RegisterCodeActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	ClientApplication clientApplication;
	private IUserLogic mUserLogic;
	private EditText etPhone;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		clientApplication = (ClientApplication) getApplication();
		setTitle(getString(R.string.login));
		getRightTextView().setText(R.string.register);
		displayLeftImageBotton(false);
		findViewById(R.id.tp_right).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_forget_psw).setOnClickListener(this);
		etPhone = (EditText) findViewById(R.id.user_login_phone);
		etPwd = (EditText) findViewById(R.id.user_login_psw);
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// 登录成功
		case LogicMessage.UserMsg.LOGIN_OK:
			// Closes the progress dialog that login() opened before the request.
			dismissLoadDialog();
			PersonInfo person = (PersonInfo) message.obj;
			clientApplication.checkNullList();
			clientApplication.checkAlbum();
			clientApplication.setIsActive(true);
			// The uid goes into a private preferences file named userid under the key userid;
			// apply() writes it asynchronously.
			SharedPreferences userid = getSharedPreferences("userid", MODE_PRIVATE);
			SharedPreferences.Editor editor = userid.edit();
			editor.putString("userid", person.uid);
			editor.apply();
			// complete == 0 sends the user to head-image setup first; any other value goes
			// straight to the main screen.
			if (person.complete == 0) {
				startActivity(new Intent(this, SetHeadActivity.class));
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			break;
		// 登录失败
		case LogicMessage.UserMsg.LOGIN_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.login_error);
			break;
		// A registration success message also closes this screen.
		case LogicMessage.UserMsg.REGISTER_OK:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_right:
			startActivity(new Intent(LoginActivity.this, RegisterCodeActivity.class));
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.login_forget_psw:
			startActivity(new Intent(LoginActivity.this, ResetPswCodeActivity.class));
			break;

		default:
			break;
		}
	}

	private void login() {
		String phone = etPhone.getEditableText().toString();
		String password = etPwd.getEditableText().toString();
		// Only the phone format is checked here; an empty password still goes through, passed to
		// login as its MD5 string.
		if (StringUtil.isMobileNO(phone)) {
			showProgressDialog(getString(R.string.dlg_waitting));
			mUserLogic.login(phone, StringUtil.md5(password), true);
		} else {
			showToast(getString(R.string.error_phone));
		}
	}

}
