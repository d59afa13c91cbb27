/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the text of a TXT
 * message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
