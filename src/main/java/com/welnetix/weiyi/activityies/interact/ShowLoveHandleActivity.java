/*
 * Shows one lover pairing, identified by the PAIR_ID extra, and lets its target accept or reject
 * it. onCreate requests the pairing from the interact logic; the reply reaches handleStateMessage,
 * which stores it and calls setInfo. setInfo first calls setOtherInfo, which loads the logged-in
 * user and fills the profile views with whichever side of the pairing is not that user, then sets
 * the buttons by the pairing status. Accept and reject each show a progress dialog and call the
 * logic, and the dialog closes when the result message arrives.
 */
package com.welnetix.weiyi.activityies.interact;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.Pairinfo;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 处理秀出情人，别的秀过来的情侣 （包括自己的，别人的处理）
 */
public class ShowLoveHandleActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra key holding the pairing id; an empty value closes the screen without querying.
     */
    public static final String PAIR_ID = "pair_id";
    private String pairID;

    private IInteractLogic interactLogic;
    private Pairinfo pairInfo;

    private TextView tvAge, tvCity, tvHeight, tvSalary, tvXueli, tvTitle,
            tvContent;
    private ImageView ivHead;
    private Button btnAccept, btnReject;
    /**
     * Refreshed from Util on every setOtherInfo call, not once in onCreate.
     */
    private PersonInfo pInfo;// 当前登录用户
    /**
     * Set after a successful reject so a second reject tap shows a tip instead of sending another
     * request.
     */
    private boolean rejected;
    private Pairinfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlove_handle);

        tvAge = (TextView) findViewById(R.id.age);
        tvCity = (TextView) findViewById(R.id.city);
        tvHeight = (TextView) findViewById(R.id.height);
        tvSalary = (TextView) findViewById(R.id.salary);
        tvXueli = (TextView) findViewById(R.id.xueli);
        tvTitle = (TextView) findViewById(R.id.title);
        tvContent = (TextView) findViewById(R.id.content);
        ivHead = (ImageView) findViewById(R.id.head);
        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnReject = (Button) findViewById(R.id.btn_reject);

        pairID = getIntent().getStringExtra(PAIR_ID);

        findViewById(R.id.tp_left).setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnReject.setOnClickListener(this);

        if (StringUtil.isNullOrEmpty(pairID)) {
            finish();
        } else {
            // Uses interactLogic inside onCreate, so initLogics must already have set the field by
            // the time super.onCreate returns.
            interactLogic.queryShowLoveInfo(pairID);
        }
    }

    /**
     * Status 0 shows both buttons. Statuses 1 (accepted) and 2 (rejected) turn the reject button
     * into a disabled label whose text depends on whether the current user is the pairing's
     * target; for example, status 2 shows showlove_rejected to the target and otherlove_rejected
     * to anyone else. Status 4 (timeout) shows showlove_timeout for everyone. Other values leave
     * the buttons as the layout set them.
     */
    private void setInfo() {
        // Must run first: it loads pInfo, which the status checks below compare against the
        // target's uid.
        setOtherInfo();
        if (pairInfo.status == 0) {// 待处理
            btnAccept.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (pairInfo.status == 1) {
            if (pInfo.uid.equals(pairInfo.target.uid)) {
                // 已经接受
                setBtnDisable(R.string.showlove_accepted);
            } else {
                setBtnDisable(R.string.otherlove_accepted);
            }

        } else if (pairInfo.status == 2) {
            if (pInfo.uid.equals(pairInfo.target.uid)) {
                setBtnDisable(R.string.showlove_rejected);
            } else {
                setBtnDisable(R.string.otherlove_rejected);
            }
        } else if (pairInfo.status == 4) {// 超时
            setBtnDisable(R.string.showlove_timeout);
        }
    }

    /**
     * Picks the profile to show by role: if the current user is the target, the views show the
     * source who made the pairing; otherwise they show the target. Statuses 0, 1 and 2 share the
     * same titles, status 4 uses timeout titles, and any other status fills nothing.
     */
    private void setOtherInfo() {
        pInfo = Util.getInstance().getUserInfo();
        if (pairInfo.status == 0
                || pairInfo.status == 1
                || pairInfo.status == 2) {
            if (pInfo.uid.equals(pairInfo.target.uid)) {// 显示我接受到的情侣
                                                        // 显示源情人
                ImageLoader.getInstance().displayImage(pairInfo.srource.headUrl,ivHead);
                tvAge.setText(String.format(getString(R.string.age_str),
                        pairInfo.srource.age));
                tvCity.setText(pairInfo.srource.city);
                tvHeight.setText(String.format(getString(R.string.height_str),
                        pairInfo.srource.height));
                tvXueli.setText(pairInfo.srource.xueli);
                // salary is a string parsed to int before getInfoStr turns it into display text,
                // so it has to hold a decimal number or parseInt throws.
                tvSalary.setText(String.format(getString(R.string.year_income),
                        Util.getInstance().getInfoStr(
                                getApplicationContext(),
                                Integer.parseInt(pairInfo.srource.salary))));
                // The title puts the source's name into beshowlove_str, and the comment is
                // prefixed with the space string.
                tvTitle.setText(String.format(
                        getString(R.string.beshowlove_str),
                        pairInfo.srource.name));
                tvContent.setText(getString(R.string.space) + pairInfo.comment);
            } else {// 显示我发送出去的情侣 显示target情人
                ImageLoader.getInstance().displayImage(pairInfo.target.headUrl,
                        ivHead);
                tvAge.setText(String.format(getString(R.string.age_str),
                        pairInfo.target.age));
                tvCity.setText(pairInfo.target.city);
                tvHeight.setText(String.format(getString(R.string.height_str),
                        pairInfo.target.height));
                tvXueli.setText(pairInfo.target.xueli);
                tvSalary.setText(String.format(getString(R.string.year_income),
                        Util.getInstance().getInfoStr(
                                getApplicationContext(),
                                Integer.parseInt(pairInfo.target.salary))));
                // Here the target's name goes into otherlove_str instead.
                tvTitle.setText(String.format(getString(R.string.otherlove_str),
                        pairInfo.target.name));
                tvContent.setText(getString(R.string.space) + pairInfo.comment);
            }
        } else if (pairInfo.status == 4) {// 超时
            if (pInfo.uid.equals(pairInfo.target.uid)) {// 显示我接受到的情侣
                // 显示源情人
                ImageLoader.getInstance().displayImage(pairInfo.srource.headUrl,
                        ivHead);
                tvAge.setText(String.format(getString(R.string.age_str),
                        pairInfo.srource.age));
                tvCity.setText(pairInfo.srource.city);
                tvHeight.setText(String.format(getString(R.string.height_str),
                        pairInfo.srource.height));
                tvXueli.setText(pairInfo.srource.xueli);
                tvSalary.setText(String.format(getString(R.string.year_income),
                        Util.getInstance().getInfoStr(
                                getApplicationContext(),
                                Integer.parseInt(pairInfo.srource.salary))));

                // The timeout title for a received pairing uses push_str_love_timeout_she; the
                // sent case below uses push_str_love_timeout_my.
                tvTitle.setText(String.format(
                        getString(R.string.push_str_love_timeout_she),
                        pairInfo.srource.name));
                tvContent.setText(getString(R.string.space) + pairInfo.comment);
            } else {// 显示我发送出去的情侣
              // 显示target情人
                ImageLoader.getInstance().displayImage(pairInfo.target.headUrl,
                        ivHead);
                tvAge.setText(String.format(getString(R.string.age_str),
                        pairInfo.target.age));
                tvCity.setText(pairInfo.target.city);
                tvHeight.setText(String.format(getString(R.string.height_str),
                        pairInfo.target.height));
                tvXueli.setText(pairInfo.target.xueli);
                tvSalary.setText(String.format(getString(R.string.year_income),
                        Util.getInstance().getInfoStr(
                                getApplicationContext(),
                                Integer.parseInt(pairInfo.target.salary))));
                tvTitle.setText(String.format(
                        getString(R.string.push_str_love_timeout_my),
                        pairInfo.target.name));
                tvContent.setText(getString(R.string.space) + pairInfo.comment);
            }
        }
    }

    /**
     * Reuses the reject button as a greyed, disabled status label; the accept button is not
     * touched here, so it keeps whatever visibility the layout gives it.
     */
    private void setBtnDisable(int id) {
        btnReject.setText(id);
        btnReject.setVisibility(View.VISIBLE);
        btnReject.setTextColor(getResources().getColor(R.color.text_tip));
        btnReject.setEnabled(false);
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
        case LogicMessage.InteractMsg.QUERY_SHOW_LOVEINFO_OK:
            // A null payload leaves the views unfilled and the buttons as laid out.
            pairInfo = (Pairinfo) message.obj;
            if (pairInfo != null) {
                setInfo();
            }
            break;

        // A failed query only reports the error; the screen stays with empty views.
        case LogicMessage.InteractMsg.QUERY_SHOW_LOVEINFO_ERROR:
            showErrorMsg(message.obj, R.string.get_showlove_info_error);
            break;

        case LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_OK:
            dismissLoadDialog();
            showToast(getString(R.string.accept_love_ok));
            finish();
            break;
        case LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_ERROR:
            dismissLoadDialog();
            showErrorMsg(message.obj, R.string.accept_love_error);
            break;
        // Unlike accept, a successful reject keeps the screen open; the flag set here stops
        // repeated reject requests.
        case LogicMessage.InteractMsg.REJECT_SHOW_LOVE_OK:
            dismissLoadDialog();
            showToast(getString(R.string.reject_love_ok));
            rejected = true;
            break;
        case LogicMessage.InteractMsg.REJECT_SHOW_LOVE_ERROR:
            dismissLoadDialog();
            showErrorMsg(message.obj, R.string.reject_love_error);
            break;

        default:
            break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_accept:
            // The progress dialog stays until ACCEPT_SHOW_LOVE_OK or ACCEPT_SHOW_LOVE_ERROR
            // dismisses it.
            showProgressDialog(getString(R.string.dlg_waitting));
            interactLogic.acceptShowLove(pairID);
            break;
        case R.id.btn_reject:
            if (rejected) {
                showToast(getString(R.string.reject_love_tip));
            } else {
                showProgressDialog(getString(R.string.dlg_waitting));
                interactLogic.rejectShowLove(pairID);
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
