/*
 * Installs itself once as the default handler for uncaught exceptions and remembers the previous
 * handler. On a crash it appends a header line and the stack trace to the log file, then passes
 * the exception on to that previous handler.
 */
package com.welnetix.weiyi.tools;

import android.content.Context;

import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.unity.FileUtil;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 崩溃日志: appends an uncaught exception with the app version to ClientGlobal.Path.Logfile, then
 * hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init would otherwise store this handler as its own predecessor and call itself
		// endlessly on a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The paths are read here, not in init, which runs before they are set up.
		FileUtil.createFileIfNotExist(ClientGlobal.Path.Logfile);
		// true opens the file in append mode so earlier crashes are kept; try-with-resources
		// closes the writer even if a write fails.
		try (PrintWriter writer = new PrintWriter(new FileWriter(ClientGlobal.Path.Logfile, true))) {
			writer.println(new Date() + " " + context.getPackageName() + " " + ClientGlobal.VersionName
					+ " (" + ClientGlobal.VersionCode + ") thread " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when no handler was installed before init.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
