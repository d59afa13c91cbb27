/*
 * Edits the hobbies text. It is the step after FamilyInfoActivity and leads on to SpouseActivity.
 * The MODE_EDIT extra picks the mode: step mode hides the back button and moves forward after a
 * save, while edit mode shows a save button and closes after saving. The right button copies the
 * field into a clone of Util's user info, then either skips or calls IUserLogic.updateDetailInfo.
 * The reply is handled in handleStateMessage.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;

/**
 * 兴趣爱好
 */
public class HobbyInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String MODE_EDIT = "mode_edit";
	private IUserLogic mUserLogic;
	/**
	 * The clone receives the typed text and is the object sent by updateDetailInfo, so typing
	 * leaves the object returned by getUserInfo unchanged.
	 */
	private PersonInfo personTmp;
	private LinearLayout tp_left;
	private boolean EDITMODE = false;
	private EditText et_hobbydetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hobby_info);
		initView();
		// This must run after initView, because tp_left is assigned there.
		EDITMODE = getIntent().getBooleanExtra(MODE_EDIT, false);
		if (!EDITMODE) {
			tp_left.setVisibility(View.GONE);
			getRightTextView().setText(R.string.next);
		} else {
			tp_left.setVisibility(View.VISIBLE);
			tp_left.setOnClickListener(this);
			getRightTextView().setText(R.string.save);
		}
		// The field is filled only when the stored hobby text is non-empty, and the cursor is
		// placed at its end.
		personTmp = (PersonInfo) Util.getInstance().getUserInfo().clone();
		if (!StringUtil.isNullOrEmpty(personTmp.hobbydetail)) {
			et_hobbydetail.setText(personTmp.hobbydetail);
			et_hobbydetail.setSelection(et_hobbydetail.length());
		}
	}

	private void initView() {
		setTitle("兴趣爱好");
		et_hobbydetail = (EditText) findViewById(R.id.et_hobby);
		tp_left = (LinearLayout) findViewById(R.id.tp_left);
		findViewById(R.id.tp_right).setOnClickListener(this);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			dismissLoadDialog();
			if (EDITMODE) {
				showToast("保存成功");
				finish();
			} else {
				Intent intent = new Intent(HobbyInfoActivity.this, SpouseActivity.class);
				// The "mode_edit" literal must match the key SpouseActivity reads. This screen
				// closes behind the next step.
				intent.putExtra("mode_edit", EDITMODE);
				startActivity(intent);
				finish();
			}
			break;
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR:
			dismissLoadDialog();
			// The screen stays open with the typed text, so the user can save again.
			showErrorMsg(message.obj, R.string.update_error);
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
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			String oldText = personTmp.hobbydetail;
			personTmp.hobbydetail = et_hobbydetail.getEditableText().toString();
			// 没有新数据填入时，直接进入下一项详细资料
			if (StringUtil.isNullOrEmpty(oldText) && StringUtil.isNullOrEmpty(personTmp.hobbydetail)) {
				if (!EDITMODE) {
					Intent i = new Intent(HobbyInfoActivity.this, SpouseActivity.class);
					// In this branch EDITMODE is false, so SpouseActivity receives false under
					// "mode_edit".
					i.putExtra("mode_edit", EDITMODE);
					startActivity(i);
					finish();
				} else {
					finish();
				}
				return;
			}
			showProgressDialog(getString(R.string.dlg_waitting));
			// The result comes back as DETAILINFO_UPDATE_OK or DETAILINFO_UPDATE_ERROR, and the
			// progress dialog stays up until then.
			mUserLogic.updateDetailInfo(personTmp, 3);
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// In step mode the back key does nothing, so the step can only be left by saving or
		// skipping.
		if (EDITMODE)
			finish();
	}
}
