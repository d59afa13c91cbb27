/*
 * Maps each logic interface to its instance in a synchronized static map. Registering a key again
 * replaces the old instance, and getLogicByClass returns null for a key that was never registered.
 */
package com.welnetix.weiyi.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务逻辑注册表: one instance per interface, registered once in ClientApplication.onCreate.
 */
public class LogicFactory {

	private static final Map<Class<?>, IBaseLogic> logics = new HashMap<Class<?>, IBaseLogic>();

	public static synchronized <T extends IBaseLogic> void registerLogic(Class<T> key, T impl) {
		logics.put(key, impl);
	}

	public static synchronized <T extends IBaseLogic> T getLogicByClass(Class<T> key) {
		return key.cast(logics.get(key));
	}
}
