/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: one chat message
 * with its body and string attributes.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	public enum ChatType {
		Chat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum Type {
		TXT, IMAGE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;

	String msgId;
	String from;
	String to;
	long msgTime;
	private final Type type;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Direct direct, Type type) {
		this.direct = direct;
		this.type = type;
		msgId = String.valueOf(lastId.incrementAndGet());
		msgTime = System.currentTimeMillis();
	}

	/**
	 * A message to send; its body and receipt are set before EMChatManager.sendMessage.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(Direct.SEND, type);
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * Throws when the message has no such attribute.
	 */
	public String getStringAttribute(String name) {
		String value = attributes.get(name);
		if (value == null) {
			throw new IllegalArgumentException("no attribute " + name);
		}
		return value;
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}
}
