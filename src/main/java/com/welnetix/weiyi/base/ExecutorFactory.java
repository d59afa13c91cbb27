/*
 * Two unbounded cached pools: each task gets an idle thread or a new one, idle threads end after a
 * minute, and work on one pool never waits for the other.
 */
package com.welnetix.weiyi.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池: one for logic work, one for fire-and-forget jobs of the screens.
 */
public class ExecutorFactory {

	private static final ExecutorService logicExecutor = Executors.newCachedThreadPool();
	private static final ExecutorService threadExecutor = Executors.newCachedThreadPool();

	public static void executeLogic(Runnable r) {
		logicExecutor.execute(r);
	}

	public static void executeThread(Runnable r) {
		threadExecutor.execute(r);
	}
}
