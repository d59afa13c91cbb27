/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.*), which can't be had here:
 * a notification the SDK showed. The stand-in shows none, so nothing builds one.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private String customContent;

	public String getCustomContent() {
		return customContent;
	}
}
