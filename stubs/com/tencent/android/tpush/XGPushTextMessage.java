/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.*), which can't be had here:
 * a pushed message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String customContent;

	XGPushTextMessage(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
