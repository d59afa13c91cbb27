/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the members the
 * app calls, with conversations kept in memory in this process.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
