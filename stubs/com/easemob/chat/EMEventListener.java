/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the listener that
 * EMChatManager tells of new messages.
 */
package com.easemob.chat;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
