/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: login state and the
 * conversations, kept in memory in this process, keyed by the other user's name.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private EMChatOptions options = new EMChatOptions();
	private String currentUser;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final CopyOnWriteArrayList<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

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
	 * The conversation with username, empty at first.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Stores the message in the conversation with its receipt and reports success at once; a
	 * message sent again (after a failure) is not stored twice.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		EMConversation conversation;
		synchronized (this) {
			message.from = currentUser;
			message.status = EMMessage.Status.INPROGRESS;
			conversation = getConversation(message.to);
		}
		conversation.addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Listens for new messages (EMNotifierEvent.Event.EventNewMessage), on the thread that
	 * delivers them.
	 */
	public void registerEventListener(EMEventListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * What the chat server does when from sends the signed-in user a message: content is the text
	 * of a TXT message or the path of a local picture of an IMAGE message (taken as downloaded).
	 * Stores the received message in the conversation with from and tells the listeners.
	 */
	public EMMessage receiveMessage(String from, EMMessage.Type type, String content) {
		EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, type);
		if (type == EMMessage.Type.IMAGE) {
			message.addBody(new ImageMessageBody(new File(content)));
		} else {
			message.addBody(new TextMessageBody(content));
		}
		EMConversation conversation;
		synchronized (this) {
			message.from = from;
			message.to = currentUser;
			conversation = getConversation(from);
		}
		message.status = EMMessage.Status.SUCCESS;
		conversation.addMessage(message);
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
		return message;
	}

	/**
	 * Marks the received message as read.
	 */
	public void ackMessageRead(String from, String msgId) {
		EMConversation conversation;
		synchronized (this) {
			conversation = conversations.get(from);
		}
		if (conversation == null) {
			return;
		}
		for (EMMessage message : conversation.getAllMessages()) {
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
