/*
 * Shows how many lucky picks the user has and lets them buy more. onCreate shows a progress dialog
 * and asks IUserLogic for the current status. The REQUEST_MORELUCK_OK reply is kept in the result
 * field and drawn by setInfo. Pressing the buy button passes result.isFree to buyMoreLuck. A
 * BUY_MORELUCK_OK reply that carries payment info is handed to Alipay through ILocalLogic, and a
 * successful payment is confirmed to the server by order id; a free purchase just shows the
 * success toast.
 */
package com.welnetix.weiyi.activityies.luck;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.callback.PayCallback;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.LuckListResult;
import com.welnetix.weiyi.model.OrderResult;
import com.welnetix.weiyi.model.PaymentResult;

public class LuckMoreActivity extends BaseActivity implements View.OnClickListener {

	private IUserLogic mUserLogic;
	private ILocalLogic mLocalLogic;
	private TextView tvCount, tvMiss, tvInfo;
	private LuckListResult result;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_luck);
		setTitle(getString(R.string.luck));
		tvCount = (TextView) findViewById(R.id.luck_count);
		tvMiss = (TextView) findViewById(R.id.luck_miss);
		tvInfo = (TextView) findViewById(R.id.luck_info);
		findViewById(R.id.tp_left).setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn_luck_more);
		btn.setOnClickListener(this);
		showProgressDialog(getString(R.string.dlg_waitting));
		mUserLogic.requestMoreLuck();
	}
	/**
	 * For example, count 2 and lost 3 set tvCount to "2/3" and fill the lost-count format string
	 * with 3. Only status 1 gives the button the red background and enables it. Status 0 and any
	 * other value leave the button as the layout set it.
	 */
	private void setInfo(){
		tvCount.setText(result.count+"/"+result.lost);
		tvMiss.setText(String.format(getString(R.string.luck_lost_str), result.lost));
		tvInfo.setText(result.info);
		if (result.status==1) {
			//可以购买
			btn.setBackgroundResource(R.drawable.selector_bg_redbtn);
			btn.setEnabled(true);
		}else if (result.status==0) {
			//不允许购买
		}
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.REQUEST_MORELUCK_OK:
			dismissLoadDialog();
			// A null reply closes the dialog but leaves the views unfilled.
			result = (LuckListResult) msg.obj;
			if (result!=null) {				
				setInfo();
			}
			break;
		case LogicMessage.UserMsg.REQUEST_MORELUCK_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.error_load);
			break;
			//用于处理购买幸运人选回调
		case LogicMessage.UserMsg.BUY_MORELUCK_OK:
			dismissLoadDialog();
			OrderResult order = (OrderResult) msg.obj;
			if (order!=null&&order.payinfo!=null) {
				//只有存在order的情况下才进行相关的操作
				final String orderid = order.orderid;
				mLocalLogic.startAliPay(this, order.payinfo, new PayCallback() {

					@Override
					public void onResult(PaymentResult result) {
						// Code 1 first tells the server about the order id, then shows the success
						// toast. Code 2 shows the description returned by the payment. Any other
						// code is ignored without feedback.
						switch (result.retCode) {
						case 1:
							//交易成功
							mUserLogic.notifyBuyLuck(orderid);
							showToast(getString(R.string.get_luck_more_ok));
							break;
						case 2:
							//交易失败
							showToast(result.desc);
							break;
						default:
							break;
						}
					}
				});
			}
			//服务端判断，用户不需要支付任何费用的话，给出提示就好了
			if (result!=null&&result.isFree==1) {
				showToast(getString(R.string.get_luck_more_ok));
			}
			break;
		case LogicMessage.UserMsg.BUY_MORELUCK_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.error_get);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic=LogicFactory.getLogicByClass(IUserLogic.class);
		mLocalLogic=LogicFactory.getLogicByClass(ILocalLogic.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_luck_more:
			//嘿嘿，给钱
			showProgressDialog(getString(R.string.dlg_waitting));
			// Sends the isFree value from the status loaded in onCreate; the reply is handled
			// under BUY_MORELUCK_OK or BUY_MORELUCK_ERROR.
			mUserLogic.buyMoreLuck(result.isFree);
			break;
		case R.id.tp_left:
			finish();
			break;
		default:
			break;
		}
	}

}
