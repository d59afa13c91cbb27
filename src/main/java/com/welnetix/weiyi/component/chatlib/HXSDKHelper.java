/*
 * Keeps one process-wide helper that loads the saved sound and vibrate settings into the chat
 * SDK's options and passes login state, logout and history clearing through to EMChatManager.
 * onInit creates the model, so getModel returns null until onInit has run.
 */
package com.welnetix.weiyi.component.chatlib;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * 环信帮助类: owns the chat settings model and wraps the chat SDK's login state.
 */
public class HXSDKHelper {

	private static HXSDKHelper instance;
	private HXModel model;

	/**
	 * Creates the single instance on first use; synchronized so two threads can't each build one.
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	/**
	 * Loads the saved sound and vibrate choices into the chat options.
	 */
	public boolean onInit(Context context) {
		model = new HXModel(context);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(model.getSettingMsgSound());
		options.setNoticedByVibrate(model.getSettingMsgVibrate());
		// Writes the options back so the SDK uses the loaded sound and vibrate flags.
		EMChatManager.getInstance().setChatOptions(options);
		return true;
	}

	public HXModel getModel() {
		return model;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isConnected();
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	/**
	 * 清空聊天记录; harmless when nobody is logged in.
	 */
	public void clearAllMsg() {
		EMChatManager.getInstance().deleteAllConversation();
	}
}
