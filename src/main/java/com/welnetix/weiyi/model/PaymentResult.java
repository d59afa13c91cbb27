/*
 * Pairs an int return code with a description, both set by the constructor.
 */
package com.welnetix.weiyi.model;

public class PaymentResult {
	public int retCode;
	public String desc;

	public PaymentResult(int retCode, String desc) {
		super();
		this.retCode = retCode;
		this.desc = desc;
	}

	@Override
	public String toString() {
		// Keeps Object's class-name@hash prefix and appends both fields.
		return super.toString() + " retCode=" + retCode + " desc=" + desc;
	}
}
