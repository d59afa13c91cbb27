/*
 * Settings screen whose two checkboxes mirror the chat SDK's sound and vibrate notification
 * options, read from EMChatManager when the screen is created. Toggling a box changes the shared
 * EMChatOptions object, hands it back to the manager and also records the choice in the
 * HXSDKHelper model. The buttons either open the password change screen, or broadcast SETTING_EXIT
 * through MessageCenter and close, or simply close.
 */
package com.welnetix.weiyi.activityies.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.logo.password.ChangePasswdActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;

public class SysSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private CheckBox cbRing,cbVibrate;
    /**
     * The options object is fetched once in onCreate and then changed in place by every toggle
     * before being passed back with setChatOptions.
     */
    private EMChatOptions option;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sys);
		cbRing=(CheckBox)findViewById(R.id.cb_ring);
		cbVibrate=(CheckBox) findViewById(R.id.cb_vibrate);
        //初始化消息提醒开关状态
        option=EMChatManager.getInstance().getChatOptions();
        // The boxes are checked before their listeners are attached below, so loading the saved
        // state does not fire onCheckedChanged and write the same values back.
        cbRing.setChecked(option.getNoticedBySound());
        cbVibrate.setChecked(option.getNoticedByVibrate());
        //设置监听器
        cbRing.setOnCheckedChangeListener(this);
        cbVibrate.setOnCheckedChangeListener(this);
		findViewById(R.id.change_psw).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		setTitle(getString(R.string.system_setting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_psw:
			startActivity(new Intent(SysSettingActivity.this,ChangePasswdActivity.class));
			break;
		case R.id.exit:
			// SETTING_EXIT is sent through MessageCenter before this screen closes; any further
			// exit work is done by whoever receives that message.
			MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.SETTING_EXIT);
			finish();
			break;
		case R.id.tp_left://返回上一界面
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_ring://是否通知声音
			// The SDK option and the helper model's setting are written together, so they keep
			// holding the same value.
			option.setNoticeBySound(isChecked);
			EMChatManager.getInstance().setChatOptions(option);
			HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
			break;
		case R.id.cb_vibrate://是否通知振动
			option.setNoticedByVibrate(isChecked);
			EMChatManager.getInstance().setChatOptions(option);
			HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
			break;
		}
	}

    
}
