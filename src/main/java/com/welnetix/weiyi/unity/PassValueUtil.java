/*
 * Keeps one process-wide static map for passing objects between components by string key.
 */
package com.welnetix.weiyi.unity;

import java.util.HashMap;

public class PassValueUtil
{
	private static HashMap<String, Object> values = new HashMap<String, Object>();

	public static void putValue(String key, Object value)
	{
		values.put(key, value);
	}

	public static Object getValue(String key)
	{
		return values.get(key);
	}
	
	/**
	 * Stores null rather than removing the key, so getValue then returns null, the same as for an
	 * absent key.
	 */
	public static void clearValue(String key)
	{
		values.put(key, null);
	}

	/**
	 * Reads the value and, when isClear is true, nulls the entry so the next read gets null.
	 */
	public static Object getValue(String key, boolean isClear)
	{
		Object value = values.get(key);
		if (isClear)
			values.put(key, null);
		return value;
	}
}
