/*
 * Declares start and cancel calls for a recurring dynamic-feed task, along with its type id and
 * interval.
 */
package com.welnetix.weiyi.logic.i;

import com.welnetix.weiyi.base.IBaseLogic;

public interface ITimerTaskLogic extends IBaseLogic {
	
	public static int TYPE_DYNAMIC = 1;

	/**
	 * Interface fields are implicitly static final; the value is 5 * 60 * 1000 = 300000
	 * milliseconds, which is five minutes.
	 */
	public static long VAL_DYNAMIC = 5 * 60 * 1000;
	
	/**
	 * 开启 更新新鲜事任务
	 */
	public void startDynamicTask();
	/**
	 * 取消 更新新鲜事任务
	 */
	public void canceDynamcTask();
	
}
