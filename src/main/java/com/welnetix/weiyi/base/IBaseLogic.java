package com.welnetix.weiyi.base;

/**
 * 业务逻辑接口的基类
 */
public interface IBaseLogic {

	/**
	 * Runs r on a background worker; several runs may go on at once.
	 */
	public void invokeAsync(Runnable r);
}
