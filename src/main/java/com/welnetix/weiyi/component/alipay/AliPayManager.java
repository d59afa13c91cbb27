/*
 * Runs an Alipay payment on a worker thread and reports the outcome through a PayCallback on the
 * thread that built this manager. startPay stores the activity and callback in fields, then starts
 * a thread that calls PayTask.pay and posts the raw result string to mHandler under SDK_PAY_FLAG.
 * The handler maps the result status to CODE_OK or CODE_ERROR with a localized message. Because
 * the fields are shared, calling startPay again before a result arrives makes the earlier result
 * go to the newer callback.
 */
package com.welnetix.weiyi.component.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.callback.PayCallback;
import com.welnetix.weiyi.model.PaymentResult;

public class AliPayManager {

    private static final int SDK_PAY_FLAG = 1;
    private Activity mContext;
    private PayCallback callback;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    try {
                        // msg.obj is the String returned by PayTask.pay in the worker thread.
                        PayResult payResult = new PayResult((String) msg.obj);

                        String resultStatus = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            callback.onResult(new PaymentResult(PayCallback.CODE_OK,
                                            mContext.getString(R.string.pay_success)));
                        } else {
                            // Every status other than the success code, including a null status,
                            // reports CODE_ERROR.
                            callback.onResult(new PaymentResult(PayCallback.CODE_ERROR,
                                    mContext.getString(R.string.pay_failed)));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parsing errors and exceptions thrown by the callback itself both end
                        // here, so the callback may be called a second time with CODE_ERROR.
                        callback.onResult(new PaymentResult(PayCallback.CODE_ERROR,
                                "支付宝订单支付失败Exception:"
                                        + e.getMessage()));
                    }

                    break;

                }
                default:
                    break;
            }

        }

        ;
    };

    public void startPay(Activity activity, final String payUrl, PayCallback callback) {
        mContext = activity;
        this.callback = callback;

        Thread payThread = new Thread() {
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on this
                // separate thread.
                PayTask alipay = new PayTask(mContext);
                String result = alipay.pay(payUrl);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result back to the handler's thread, where the callback runs.
                mHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }

}
