/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a payment service that can't be had
 * here: every payment answers unpaid (resultStatus 6001, cancelled by the user). Only a test's own
 * call to answerNextPay may set another answer, and it holds for one payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	private static String nextAnswer;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String answer = nextAnswer == null ? UNPAID : nextAnswer;
			nextAnswer = null;
			return answer;
		}
	}

	/**
	 * For tests: the answer of the next payment only.
	 */
	public static synchronized void answerNextPay(String answer) {
		nextAnswer = answer;
	}
}
