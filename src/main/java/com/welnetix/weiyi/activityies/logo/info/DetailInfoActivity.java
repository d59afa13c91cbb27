/*
 * Shows the detail-info menu, where four rows each open one detail screen and the right button
 * skips to MainActivity. The family and hobby rows pass no edit-mode extra, so those screens open
 * in step mode. The key handler and the DETAILINFO_UPDATE_OK handler keep the screen from closing
 * any other way.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.PersonInfo;

/**
 * 详细资料
 */
public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {
	private PersonInfo person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_info);
		initView();
	}

	/**
	 * 初始化窗口
	 */
	private void initView() {
		displayLeftImageBotton(false);
		setTitle("详细资料");
		getRightTextView().setText(R.string.skip);
		// tp_right is labelled with R.string.skip. tp_left still gets a listener here and closes
		// the screen, even though the left image button is hidden above.
		findViewById(R.id.tp_right).setOnClickListener(this);
		findViewById(R.id.rl_study).setOnClickListener(this);
		findViewById(R.id.rl_cost).setOnClickListener(this);
		findViewById(R.id.rl_family).setOnClickListener(this);
		findViewById(R.id.rl_hobby).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is re-read on every resume, so data changed by a screen opened from here is fetched
		// again on return.
		person = Util.getInstance().getRegInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_study:
			startActivity(new Intent(DetailInfoActivity.this, WrokActivity.class));
			break;
		case R.id.rl_cost:
			startActivity(new Intent(DetailInfoActivity.this, SpouseActivity.class));
			break;
		case R.id.rl_family:// 家庭情况
			// No MODE_EDIT extra is passed, so getBooleanExtra gives false and FamilyInfoActivity
			// runs in step mode, moving on to HobbyInfoActivity after saving.
			startActivity(new Intent(DetailInfoActivity.this, FamilyInfoActivity.class));
			break;
		case R.id.rl_hobby:// 兴趣爱好
			startActivity(new Intent(DetailInfoActivity.this, HobbyInfoActivity.class));
			break;
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			// 跳过资料填写，进入主界面
			startActivity(new Intent(DetailInfoActivity.this, MainActivity.class));
			// Calling finish after startActivity removes this screen from the back stack, so
			// pressing back in MainActivity does not come back here.
			finish();
			break;
		}
	}

	/**
	 * Every key is consumed, so the back key does nothing here. The screen can only be left
	 * through tp_left, tp_right or message DETAILINFO_UPDATE_OK.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// Closes on message DETAILINFO_UPDATE_OK, the same code the detail screens handle after calling
		// updateDetailInfo.
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			finish();
			break;
		}
	}
}
