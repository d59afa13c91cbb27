/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the chat's
 * notification options.
 */
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;
	private OnMessageNotifyListener notifyListener;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean on) {
		noticedBySound = on;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean on) {
		noticedByVibrate = on;
	}
}
