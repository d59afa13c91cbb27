/*
 * Each level method passes its Android priority to log, which formats the message, finds the
 * calling frame in the current stack and prints one logcat line. The main tag is shared by all
 * threads. A tag given to t is kept per thread and consumed by that thread's next line. json and
 * xml both end in d.
 */
package com.welnetix.weiyi.unity.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Printer behind Logger: writes to logcat under the tag given to init, or to t() for one call,
 * adding the thread (unless hidden) and the calling method.
 */
class LoggerPrinter implements Printer {

	private String tag = "Logger";
	private final Settings settings = new Settings();
	/**
	 * Holds t's tag only until the next log call on the same thread removes it.
	 */
	private final ThreadLocal<String> onceTag = new ThreadLocal<String>();

	@Override
	public Settings getSettings() {
		return settings;
	}

	@Override
	public Settings init(String tag) {
		this.tag = tag;
		return settings;
	}

	@Override
	public Printer t(String tag, int i) {
		onceTag.set(tag);
		return this;
	}

	@Override
	public void v(String message, Object... objects) {
		log(Log.VERBOSE, message, objects);
	}

	@Override
	public void i(String message, Object... objects) {
		log(Log.INFO, message, objects);
	}

	@Override
	public void w(String message, Object... objects) {
		log(Log.WARN, message, objects);
	}

	@Override
	public void d(String message, Object... objects) {
		log(Log.DEBUG, message, objects);
	}

	@Override
	public void e(String message, Object... objects) {
		log(Log.ERROR, message, objects);
	}

	@Override
	public void e(Throwable throwable, String message, Object... objects) {
		log(Log.ERROR, message + "\n" + Log.getStackTraceString(throwable), objects);
	}

	@Override
	public void wtf(String message, Object... objects) {
		log(Log.ASSERT, message, objects);
	}

	@Override
	public void json(String json) {
		try {
			String trimmed = json.trim();
			// After trimming, a leading '[' picks JSONArray and anything else JSONObject; either
			// is printed with a two-space indent.
			d(trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2));
		} catch (JSONException | RuntimeException e) {
			// A null json throws NullPointerException at trim; this catch takes that too and
			// prints "invalid json: null".
			e("invalid json: " + json);
		}
	}

	@Override
	public void xml(String xml) {
		d(xml);
	}

	private void log(int priority, String message, Object... objects) {
		// Formatting only when arguments came keeps a lone '%' in a plain message from throwing.
		String text = objects.length == 0 ? message : String.format(message, objects);
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Frames: getStackTrace, log, the Printer method; the offset counts on from there, so 2
		// passes Logger's frame and lands on its caller.
		int index = Math.min(2 + settings.getMethodOffset(), trace.length - 1);
		String where = trace[index].getClassName() + "." + trace[index].getMethodName() + "(" + trace[index].getLineNumber() + ")";
		if (settings.isShowThreadInfo()) {
			where = Thread.currentThread().getName() + " " + where;
		}
		String t = onceTag.get();
		onceTag.remove();
		// With init("App") and t("net", 0), the line goes under "App-net"; the next line is back
		// under "App".
		Log.println(priority, t == null ? tag : tag + "-" + t, where + " " + text);
	}
}
