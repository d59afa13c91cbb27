/*
 * Static front that forwards d, e, i and init to a single LoggerPrinter held for the whole
 * process. A tag set by init therefore applies to every later call from any thread.
 */
package com.welnetix.weiyi.unity.logger;

/**
 * 日志: static front of one Printer.
 */
public final class Logger {

	private static final Printer printer = new LoggerPrinter();

	private Logger() {
	}

	public static Settings init(String tag) {
		return printer.init(tag);
	}

	public static void d(String message, Object... args) {
		printer.d(message, args);
	}

	public static void e(String message, Object... args) {
		printer.e(message, args);
	}

	public static void i(String message, Object... args) {
		printer.i(message, args);
	}
}
