/*
 * Runs a background thread that sends TIME_CHECK_DYNAMIC at each interval through BaseLogic
 * messaging. startDynamicTask creates a new TimerThread only when none exists or the current one
 * is stopped. canceDynamcTask flags the thread to stop and drops the reference.
 */
package com.welnetix.weiyi.logic;

import android.content.Context;

import com.welnetix.weiyi.base.BaseLogic;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.ITimerTaskLogic;
import com.welnetix.weiyi.unity.logger.Logger;

/**
 * 定时任务逻辑
 */
public class TimerTaskLogic extends BaseLogic implements ITimerTaskLogic {

	private TimerThread dynamicThread;

	public TimerTaskLogic(Context context) {
		super(context);
	}

	@Override
	public void startDynamicTask() {
		if (dynamicThread == null || !dynamicThread.isRunning()) {
			dynamicThread = new TimerThread(System.currentTimeMillis(), VAL_DYNAMIC, TYPE_DYNAMIC);
			dynamicThread.start();
		}
	}

	@Override
	public void canceDynamcTask() {
		if (dynamicThread != null) {
			dynamicThread.cancel();
			dynamicThread = null;
		}
	}

	class TimerThread extends Thread {
		private long startTime;
		private long interval;
		private int taskType;
		private boolean isRunning = true;

		public TimerThread(long startTime, long interval, int taskType) {
			this.startTime = startTime;
			this.interval = interval;
			this.taskType = taskType;
		}

		public void cancel() {
			isRunning = false;
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void run() {
			try {
				// startTime is the construction time, so this is usually zero or negative, and the
				// first wait becomes interval minus the time already elapsed; for an interval of
				// 60000 and 5 ms elapsed, it sleeps 59995 ms.
				long intervalTemp = this.startTime- System.currentTimeMillis();
				if (intervalTemp > 0) {
					Thread.sleep(intervalTemp);
				} else {
					Thread.sleep(interval + intervalTemp);
				}
				this.runTimeTask();
				// With a non-positive interval the task runs once and the thread ends.
				if (interval > 0) {
					while (isRunning) {
						Thread.sleep(interval);
						this.runTimeTask();
					}
				}
			} catch (Exception e) {
				// Any exception, an interrupt included, marks the thread stopped, so a later
				// startDynamicTask starts a fresh one.
				isRunning = false;
				Logger.d("Exception : " + e.getMessage());
			}
		}

		private void runTimeTask() {
			try {
				// Checking isRunning here means a thread cancelled during its sleep sends no
				// further message, though it may take up to one more interval to exit.
				if (isRunning) {
					switch (taskType) {
					case TYPE_DYNAMIC:
						TimerTaskLogic.this.sendEmptyMessage(LogicMessage.LocalMsg.TIME_CHECK_DYNAMIC);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
