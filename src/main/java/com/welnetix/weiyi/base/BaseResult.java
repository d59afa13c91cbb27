/*
 * Filled by BaseJsonHttpHandler; a missing status stays 0, a failure.
 */
package com.welnetix.weiyi.base;

/**
 * 服务器返回的结果: status 1 is success, 0 a failure whose info the screens show, -1 not signed in.
 */
public class BaseResult {
	public int status;
	public String info;
}
