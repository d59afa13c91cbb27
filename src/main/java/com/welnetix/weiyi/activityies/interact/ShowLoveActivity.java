/*
 * Lets the user publicly show someone as their lover with a short message. The target's id comes
 * from the LOVE_UID extra, and the screen closes at once when it is missing. The send button
 * passes that id and the typed text to the interact logic, whose SHOW_LOVE_OK or SHOW_LOVE_ERROR
 * reply is handled in handleStateMessage.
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
import com.welnetix.weiyi.unity.StringUtil;

/**
 * 秀出情人
 */
public class ShowLoveActivity extends BaseActivity implements View.OnClickListener {
    public static final String LOVE_UID = "love_uid";
    private EditText etContent;
    private String targetid;
    private String msg;

    private IInteractLogic interactLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlove);
        setTitle(getString(R.string.showlove));

        etContent = (EditText) findViewById(R.id.content);
        // Places the cursor after any text the layout preloads into the field.
        etContent.setSelection(etContent.length());

        findViewById(R.id.tp_left).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);

        targetid = getIntent().getStringExtra(LOVE_UID);
        if (StringUtil.isNullOrEmpty(targetid))
            finish();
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
            case LogicMessage.InteractMsg.SHOW_LOVE_OK:
                showToast(getString(R.string.showlove_ok));
                // Success closes the screen; on error it stays open so the user can send again.
                finish();
                break;
            case LogicMessage.InteractMsg.SHOW_LOVE_ERROR:
                showErrorMsg(message.obj, R.string.showlove_error);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn:
            // The text is sent as typed; an empty field still sends a request.
            msg = etContent.getEditableText().toString();
            interactLogic.showLove(targetid, msg);
            break;
        case R.id.tp_left:
            finish();
            break;

        default:
            break;
        }
    }

}
