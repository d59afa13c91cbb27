/*
 * Holds an order id, its price as a long, and a payinfo string.
 */
package com.welnetix.weiyi.model;

public class OrderResult {
	public String orderid;
	public long price;
	public String payinfo;
}
