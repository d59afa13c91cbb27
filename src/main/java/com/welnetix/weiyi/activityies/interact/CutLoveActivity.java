/*
 * Shows a screen for ending the current couple pairing. onCreate sets the hint text and wires the
 * confirm and back buttons. A tap on confirm asks the interact logic to cut the pairing. The
 * logic's answer comes back as a message to handleStateMessage, which toasts and closes on
 * success, or shows an error and stays open on failure.
 */
package com.welnetix.weiyi.activityies.interact;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;

/**
 * <br>功能简述:解除情侣
 */
public class CutLoveActivity extends BaseActivity implements View.OnClickListener {

    private TextView cut_lover_hint;//解除情侣提示

    private IInteractLogic interactLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutlove);
		setTitle(getString(R.string.cut_love));
		
		cut_lover_hint=(TextView)findViewById(R.id.cut_lover_hint);
		cut_lover_hint.setText(R.string.cut_love_hint);

        findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
	}

    @Override
    protected void initLogics() {
        super.initLogics();
        interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case LogicMessage.InteractMsg.CUT_LOVE_OK:
                showToast(getString(R.string.cut_love_ok));
                finish();
                break;
            case LogicMessage.InteractMsg.CUT_LOVE_ERROR:
                showErrorMsg(message.obj, R.string.cut_love_error);
                break;

            default:
                break;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
            // The call takes no arguments; its outcome arrives later as CUT_LOVE_OK or
            // CUT_LOVE_ERROR in handleStateMessage.
            interactLogic.cutlove();
			break;
		case R.id.tp_left:
			finish();
			break;

		default:
			break;
		}
	}

}
