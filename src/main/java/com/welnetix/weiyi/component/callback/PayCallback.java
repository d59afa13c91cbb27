/*
 * Contract for payment outcomes; implementers receive a PaymentResult coded CODE_OK or CODE_ERROR.
 */
package com.welnetix.weiyi.component.callback;

import com.welnetix.weiyi.model.PaymentResult;

public abstract class PayCallback {
    public static final int CODE_OK = 1;
	public static final int CODE_ERROR = 2;
	public abstract void onResult(PaymentResult paymentresult);
}
