/*
 * Edits the user's partner-preference text on a clone of the cached user info and saves it through
 * IUserLogic.updateDetailInfo with type 4; the outcome arrives in handleStateMessage. In setup
 * mode (no edit extra) this is the last step. There the right button reads "完成", back does
 * nothing, and success or an empty skip opens MainActivity in a cleared task. In edit mode the
 * left button and back close the screen, and a successful save shows a toast and finishes.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;

public class SpouseActivity extends BaseActivity implements View.OnClickListener {
	public static final String MODE_EDIT = "mode_edit";
	private boolean EDITMODE = false;
	private IUserLogic mUserLogic;
	private EditText et_spousedetail;
	private LinearLayout tp_left;
	private PersonInfo personTmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spouse);
		setTitle("择偶希望");
		et_spousedetail = (EditText) findViewById(R.id.spouse);
		tp_left = (LinearLayout) findViewById(R.id.tp_left);
		findViewById(R.id.tp_right).setOnClickListener(this);

		EDITMODE = getIntent().getBooleanExtra(MODE_EDIT, false);
		if (!EDITMODE) {
			tp_left.setVisibility(View.GONE);
			getRightTextView().setText("完成");
		} else {
			tp_left.setVisibility(View.VISIBLE);
			tp_left.setOnClickListener(this);
			getRightTextView().setText(R.string.save);
		}
		// Edits go to the object returned by clone() rather than the cached user info itself.
		personTmp = (PersonInfo) Util.getInstance().getUserInfo().clone();
		if (!StringUtil.isNullOrEmpty(personTmp.spousedetail)) {
			et_spousedetail.setText(personTmp.spousedetail);
			// Puts the cursor after the existing text so typing continues it.
			et_spousedetail.setSelection(et_spousedetail.length());
		}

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
		// user info update succeeded
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			dismissLoadDialog();
			if (EDITMODE) {
				showToast("保存成功");
				finish();
			} else {
				Intent i = new Intent(this, MainActivity.class);
				// CLEAR_TASK together with NEW_TASK removes the setup screens beneath, so back
				// from MainActivity cannot return into them.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			String oldText = personTmp.spousedetail;
			personTmp.spousedetail = et_spousedetail.getEditableText()
					.toString();
			// The server call is skipped only when both old and new text are empty; for example
			// old "abc" and new "" still sends an update with the empty value.
			if (StringUtil.isNullOrEmpty(oldText)
					&& StringUtil.isNullOrEmpty(personTmp.spousedetail)) {
				if (!EDITMODE) {
					Intent i = new Intent(this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					finish();
				}
			} else {
				showProgressDialog(getString(R.string.dlg_waitting));
				// Success or failure returns as DETAILINFO_UPDATE_OK or DETAILINFO_UPDATE_ERROR,
				// handled in handleStateMessage, which also closes this progress dialog.
				mUserLogic.updateDetailInfo(personTmp, 4);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// In setup mode back is ignored, so the flow can only be left through the right button.
		if (EDITMODE)
			finish();
	}

}
