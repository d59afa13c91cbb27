/*
 * Edits the user's work description on a clone of the cached user info and saves it through
 * IUserLogic.updateDetailInfo with type 1; the outcome arrives in handleStateMessage. In setup
 * mode (no edit extra) the left button is hidden, the right button reads "next" and back is
 * ignored. There a successful save, or leaving the text empty, moves on to FamilyInfoActivity with
 * the same mode flag. In edit mode the left button and back close the screen, and a successful
 * save shows a toast and finishes.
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

public class WrokActivity extends BaseActivity implements View.OnClickListener {
	public static final String MODE_EDIT = "mode_edit";
	private boolean EDITMODE = false;
	private EditText et_work;
	private IUserLogic mUserLogic;
	private LinearLayout tp_left;
	private PersonInfo personTmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_info);
		initView();
		EDITMODE = getIntent().getBooleanExtra(MODE_EDIT, false);
		// initView already set a click listener on this view; in setup mode the view is hidden, so
		// that listener cannot fire.
		tp_left = (LinearLayout) findViewById(R.id.tp_left);
		if (!EDITMODE) {
			tp_left.setVisibility(View.GONE);
			getRightTextView().setText(R.string.next);
		} else {
			tp_left.setVisibility(View.VISIBLE);
			tp_left.setOnClickListener(this);
			getRightTextView().setText(R.string.save);
		}

		// Edits go to the object returned by clone(), so the cached user info is not touched
		// directly here.
		personTmp = (PersonInfo) Util.getInstance().getUserInfo().clone();
		if (!StringUtil.isNullOrEmpty(personTmp.workdetail)) {
			et_work.setText(personTmp.workdetail);
			et_work.setSelection(et_work.length());
		}

	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// user info update succeeded
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			dismissLoadDialog();
			if (EDITMODE) {
				showToast("保存成功");
				finish();
			} else {
				// In setup mode this screen closes behind FamilyInfoActivity.
				Intent i = new Intent(WrokActivity.this,
						FamilyInfoActivity.class);
				i.putExtra("mode_edit", EDITMODE);
				startActivity(i);
				finish();
			}
			break;
		// update failed
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.update_error);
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

	private void initView() {
		setTitle("工作状况");
		et_work = (EditText) findViewById(R.id.et_work);
		// The left listener is set whatever the mode; visibility set in onCreate decides whether
		// it can be tapped.
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.tp_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			String oldText = personTmp.workdetail;
			personTmp.workdetail = et_work.getEditableText()
					.toString();
			// Only skips saving when both old and new text are empty; clearing a previously filled
			// field still sends an update.
			if (StringUtil.isNullOrEmpty(oldText)
					&& StringUtil.isNullOrEmpty(personTmp.workdetail)) {
				if (!EDITMODE) {
					Intent i = new Intent(WrokActivity.this,
							FamilyInfoActivity.class);
					i.putExtra("mode_edit", EDITMODE);
					startActivity(i);
					finish();
				} else {
					finish();
				}
			} else {
				showProgressDialog(getString(R.string.dlg_waitting));
				// The result returns through handleStateMessage as DETAILINFO_UPDATE_OK or
				// DETAILINFO_UPDATE_ERROR, both of which close this progress dialog.
				mUserLogic.updateDetailInfo(personTmp, 1);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onBackPressed() {
		// In setup mode back does nothing, so the user must go on with the right button.
		if (EDITMODE)
			finish();
	}

}
