/*
 * Lists the two log levels a logger can use, FULL and NONE.
 */
package com.welnetix.weiyi.unity.logger;

public enum LogLevel
{
	FULL,
	NONE
}
