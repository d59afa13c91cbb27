/*
 * Runs AliPayManager.startPay and checks the code it hands to PayCallback. The next answer comes
 * from PayTask.answerNextPay when the test sets one. With nothing set the result is CODE_ERROR;
 * the resultStatus 9000 answer gives CODE_OK.
 */
package com.welnetix.weiyi.component.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.welnetix.weiyi.component.callback.PayCallback;
import com.welnetix.weiyi.model.PaymentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AliPayManager turns Alipay's answer into PayCallback's codes. */
@RunWith(RobolectricTestRunner.class)
public class AliPayManagerTest {

	private int pay() throws InterruptedException {
		final PaymentResult[] result = new PaymentResult[1];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AliPayManager().startPay(activity, "order", new PayCallback() {
			@Override
			public void onResult(PaymentResult paymentresult) {
				result[0] = paymentresult;
			}
		});
		// Polls up to 100 times at 20 ms, about two seconds, and idles the main looper each time
		// so a callback posted there can run. If none comes, result[0] stays null and the next
		// line throws.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0].retCode;
	}

	@Test
	public void unpaidAnswerIsAnError() throws Exception {
		assertEquals(PayCallback.CODE_ERROR, pay());
	}

	@Test
	public void paidAnswerIsOk() throws Exception {
		PayTask.answerNextPay("resultStatus={9000};memo={};result={success=\"true\"}");
		assertEquals(PayCallback.CODE_OK, pay());
	}
}
