/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: login state and the
 * conversations, kept in memory in this process, keyed by the other user's name.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private EMChatOptions options = new EMChatOptions();
	private String currentUser;
	final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	/**
	 * Signs in as user; a user without a password is refused.
	 */
	public synchronized void login(String user, String password, EMCallBack callback) {
		if (user == null || password == null || password.length() == 0) {
			callback.onError(-1, "invalid user or password");
			return;
		}
		currentUser = user;
		callback.onSuccess();
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	public synchronized void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * The conversations are held in memory all the time, so there is nothing to load.
	 */
	public void loadAllConversations() {
	}

	public synchronized void deleteAllConversation() {
		conversations.clear();
	}

	/**
	 * Marks the received message as read.
	 */
	public synchronized void ackMessageRead(String from, String msgId) {
		List<EMMessage> messages = conversations.get(from);
		if (messages == null) {
			return;
		}
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId)) {
				message.isAcked = true;
			}
		}
	}

	/**
	 * The message's content is already in this process, so fetching it succeeds at once.
	 */
	public void asyncFetchMessage(EMMessage message) {
		message.status = EMMessage.Status.SUCCESS;
	}
}
