/*
 * Keeps only resultStatus. The constructor splits the text on ";" and takes what lies between the
 * first "{" and the last "}", so "resultStatus={9000}" gives "9000". Without such a part, the
 * status stays null.
 */
package com.welnetix.weiyi.component.alipay;

/**
 * The string PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", split into its
 * parts.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				resultStatus = value.substring(value.indexOf('{') + 1, value.lastIndexOf('}'));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
