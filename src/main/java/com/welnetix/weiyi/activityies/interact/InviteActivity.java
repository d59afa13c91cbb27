/*
 * Lets the user invite someone by phone number. A tap on the button checks the typed number and,
 * if it passes as a mobile number, hands it with the invite text to CommonUtils.sendSms.
 * handleStateMessage also reacts to INVITE_OK and INVITE_ERROR from the interact logic with a
 * toast or an error message.
 */
package com.welnetix.weiyi.activityies.interact;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.unity.CommonUtils;
import com.welnetix.weiyi.unity.StringUtil;

/**
 * <br>功能简述:邀请好友
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText editText;

    private IInteractLogic mInteractLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		setTitle(getString(R.string.invite));
		
		editText=(EditText)findViewById(R.id.edittext);

        findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
	}

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            // Success only toasts; this screen stays open after it.
            case LogicMessage.InteractMsg.INVITE_OK:
                showToast(getString(R.string.invite_ok));
                break;

            case LogicMessage.InteractMsg.INVITE_ERROR:
                showErrorMsg(message.obj, R.string.invite_error);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();

        mInteractLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// Example: an empty field, or a number that isMobileNO rejects, gets the error_phone
			// toast and nothing is sent; only a value passing both checks reaches sendSms.
			String phoneNum=editText.getEditableText().toString();
			if(StringUtil.isNullOrEmpty(phoneNum)
                    || !StringUtil.isMobileNO(phoneNum)){
				showToast(getString(R.string.error_phone));
			}else{	
                CommonUtils.sendSms(this, phoneNum,
                        getString(R.string.invite_content));
			}
			break;

		case R.id.tp_left:
			finish();
			break;

		default:
			break;
		}
		
	}
}
