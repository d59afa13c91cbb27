/*
 * Form for applying to be recommended. Tapping submit sends the text field's contents through
 * applyRecommend behind a wait dialog. Success shows a toast and closes the screen, and failure
 * shows the server's info text.
 */
package com.welnetix.weiyi.activityies.recommend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseResult;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;

public class UplistActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_number;
	private String webchat;
	private IInteractLogic interactLogic;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uplist);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.uplist_btn_submit).setOnClickListener(this);
		et_number = (EditText) findViewById(R.id.uplist_et_number);
	}
	
	protected void initLogics() {
		super.initLogics();
		interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// application submitted
		case LogicMessage.InteractMsg.APPLY_RECOMMEND_SUCCESS:
			dismissLoadDialog();
			showToast("提交成功！");
			// On success the form closes itself, returning to the screen that opened it.
			finish();
			break;
		// application failed
		case LogicMessage.InteractMsg.APPLY_RECOMMEND_ERROR:
			dismissLoadDialog();
			// Expects message.obj to be a non-null BaseResult; its info field is shown as the
			// toast text.
			BaseResult baseresult = (BaseResult) message.obj;
			showToast(baseresult.info);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.uplist_btn_submit:
				// The text is sent as typed, with no trimming or empty check, so an empty field is
				// still submitted.
				webchat = et_number.getEditableText().toString();
				showProgressDialog(getString(R.string.dlg_waitting));
				interactLogic.applyRecommend(webchat);
				break;
			case R.id.tp_left:
				finish();
				break;
		}
	}
	
}
