/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.*), which can't be had here:
 * registering records the account that pushes are for.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	private static String account;

	public static synchronized void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}

	public static synchronized void unregisterPush(Context context) {
		account = null;
	}

	/**
	 * The account registered now, null when none is.
	 */
	public static synchronized String getRegisteredAccount() {
		return account;
	}
}
