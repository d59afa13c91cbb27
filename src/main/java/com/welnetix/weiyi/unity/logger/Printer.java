/*
 * Logging interface: init takes a tag and returns Settings, getSettings returns them, each level
 * method takes a message plus extra objects, and json and xml log structured text.
 */
package com.welnetix.weiyi.unity.logger;

public interface Printer
{
	public abstract Settings getSettings();

	public abstract Settings init(String tag);

	/**
	 * Returns a Printer so that a log call can follow in the same expression.
	 */
	public abstract Printer t(String tag, int i);

	public abstract void v(String message, Object... objects);

	public abstract void i(String message, Object... objects);

	public abstract void w(String message, Object... objects);

	public abstract void d(String message, Object... objects);

	public abstract void e(String message, Object... objects);

	public abstract void e(Throwable throwable, String message, Object... objects);

	public abstract void wtf(String message, Object... objects);

	public abstract void json(String json);

	public abstract void xml(String xml);
}
