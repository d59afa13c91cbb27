/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: one chat message
 * with its string attributes.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum ChatType {
		Chat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;

	String msgId;
	String from;
	String to;
	long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Direct direct) {
		this.direct = direct;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public ChatType getChatType() {
		return ChatType.Chat;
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
}
