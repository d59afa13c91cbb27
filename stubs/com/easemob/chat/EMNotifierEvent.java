/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: one event for the
 * EMEventListeners; a new message carries the EMMessage as its data.
 */
package com.easemob.chat;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage
	}

	private final Event event;
	private final Object data;

	EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
