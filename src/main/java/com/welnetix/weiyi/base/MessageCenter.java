/*
 * Keeps the Handlers in a CopyOnWriteArrayList, so screens can add or remove themselves while
 * another thread broadcasts. A broadcast walks the snapshot taken when it began.
 */
package com.welnetix.weiyi.base;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息中心: broadcasts a code to the Handler of every live screen. Each Handler gets its own
 * Message on the main looper, so codes arrive in the order they were sent, from any thread.
 */
public class MessageCenter {

	private static final MessageCenter instance = new MessageCenter();

	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public static MessageCenter getInstance() {
		return instance;
	}

	public void addHandler(Handler handler) {
		// addIfAbsent keeps a Handler from getting the same code twice.
		handlers.addIfAbsent(handler);
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public void sendMessage(int what, Object obj) {
		for (Handler handler : handlers) {
			// Each Handler needs its own Message, since one Message can sit in only one queue; obj
			// is the same object for all of them.
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	public void sendEmptyMessage(int what) {
		sendMessage(what, null);
	}
}
