/*
 * Shows the brand logo while checking for an app update, then tries an automatic login with stored
 * credentials and routes to the next screen. onCreate starts the logo request and update check and
 * notes the start time. The update result either opens a dialog or schedules MSG_LOGO, so the logo
 * stays up for about pageDelayTime in total. MSG_LOGO triggers goCheck, and its login result, or
 * missing credentials, leads to goNext. goNext picks the guide, login or main screen from
 * guide_showed and afterLogin. Logic results and the delayed message all arrive through
 * handleStateMessage.
 */
package com.welnetix.weiyi.activityies.logo.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.info.SetHeadActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.ExecutorFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.UpdateInfo;
import com.welnetix.weiyi.unity.CommonUtils;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 品牌LOGO页面，检查更新后自动登录
 */
public class LogoActivity extends BaseActivity {

	ClientApplication clientApplication;
	private ILocalLogic mLocalLogic;
	private IUserLogic mUserLogic;
	private ImageView imageView;
	private WYDialog wyDialog;
	private final int MSG_LOGO = 1;
	private final long pageDelayTime = 3000;
	private long timeStart;
	private long timeSpend;
	/**
	 * Set only by a successful automatic login; goNext reads it and forwards it to GuideActivity.
	 */
	private boolean afterLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logo);
		clientApplication = (ClientApplication) getApplication();
		imageView = (ImageView) findViewById(R.id.iv_logo);

		// A previously saved logo URL is shown at once; otherwise the layout's image stays.
		String logoUrl = ClientConfig.getString("logo_img_str");
		if (!StringUtil.isNullOrEmpty(logoUrl)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(logoUrl, imageView, options);
		}
		mLocalLogic.requestLogo();
		mLocalLogic.checkUpdate();
		timeStart = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Conversations load off the main thread on every onStart, and only when the chat SDK
		// helper reports a login.
		ExecutorFactory.executeThread(new Runnable() {
			public void run() {
				if (HXSDKHelper.getInstance().isLogined()) {
					EMChatManager.getInstance().loadAllConversations();
				}
			}
		});
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		mLocalLogic = LogicFactory.getLogicByClass(ILocalLogic.class);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case MSG_LOGO:
			goCheck();
			break;
		// 登录成功
		case LogicMessage.UserMsg.LOGIN_OK:
			PersonInfo person = (PersonInfo) message.obj;
			clientApplication.checkNullList();
			clientApplication.checkAlbum();
			clientApplication.setIsActive(true);
			afterLogin = true;
			// An incomplete profile skips goNext and the guide and goes straight to head-image
			// setup.
			if (person.complete == 0) {
				startActivity(new Intent(this, SetHeadActivity.class));
				finish();
			} else {
				goNext();
			}
			break;
		// 登录失败
		case LogicMessage.UserMsg.LOGIN_ERROR:
			// A failed auto-login still moves on; afterLogin stays false, so the user ends on the
			// login screen or the guide.
			showErrorMsg(message.obj, R.string.login_error);
			goNext();
			break;
		// 检查更新结果，有更新信息时弹出提示
		case LogicMessage.LocalMsg.CHECK_UPDATE_OK:
			UpdateInfo info = (UpdateInfo) message.obj;
			if (info != null) {
				showDialog(info);
			} else {
				goSendMsg();
			}

			break;
		case LogicMessage.LocalMsg.CHECK_UPDATE_ERROR:
			goSendMsg();
			break;
		default:
			break;
		}
	}

	private void goCheck() {
		String phone = ClientConfig.getString("user_phone");
		String password = ClientConfig.getString("user_pwd");
		// With no stored phone or password, no login is attempted.
		if (StringUtil.isNullOrEmpty(phone) || StringUtil.isNullOrEmpty(password)) {
			goNext();
		} else {
			mUserLogic.login(phone, password, false);
		}
	}

	private void goNext() {
		// GuideActivity.finish writes guide_showed, so the guide keeps appearing until it has been
		// closed once.
		if (ClientConfig.getBoolean("guide_showed")) {
			if (afterLogin) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else {
			Intent i = new Intent(this, GuideActivity.class);
			i.putExtra(GuideActivity.AFTER_LOGIN, afterLogin);
			startActivity(i);
		}
		finish();
	}

	private void goSendMsg() {
		timeSpend = System.currentTimeMillis() - timeStart;
		// The delay is what is left of the 3000 ms window: an update check taking 1200 ms gives
		// 1800 ms. If the check took longer, Handler treats the negative delay as zero and
		// MSG_LOGO is handled at once.
		getHandler().sendEmptyMessageDelayed(MSG_LOGO, pageDelayTime - timeSpend);
	}

	private void showDialog(UpdateInfo info) {
		wyDialog = new WYDialog(this);
		final String url = info.url;
		wyDialog.setContent(info.info);
		// must == 1 calls setSingle on the dialog; either way the dialog cannot be dismissed with
		// back.
		if (info.must == 1) {
			wyDialog.setSingle();
		}
		wyDialog.setCancelable(false);
		wyDialog.setCallback(new WYDialog.Callback() {

			@Override
			public void onRight() {
				// Opens the update URL through the system and closes this screen without logging
				// in.
				CommonUtils.openUrlBySystem(LogoActivity.this, url);
				finish();
			}

			@Override
			public void onLeft() {
				// Declining goes on to auto-login at once, without waiting out the rest of the
				// logo delay.
				goCheck();
			}
		});
		wyDialog.show();
	}

}
