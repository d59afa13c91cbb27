/*
 * Wraps a gift list that starts empty, with freeCount and maxVer kept as strings.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;

public class GiftResult {
	public ArrayList<GiftModel> gifts = new ArrayList<GiftModel>();
	public String freeCount;
	public String maxVer;
}
