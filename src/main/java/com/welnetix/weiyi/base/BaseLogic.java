/*
 * Base for logic objects: invokeAsync runs work on the shared logic pool, and results go out
 * through sendMessage. sendMessage may be called from that worker, because MessageCenter delivers
 * on the main looper.
 */
package com.welnetix.weiyi.base;

import android.content.Context;

/**
 * 业务逻辑基类. Results are broadcast through MessageCenter to every live screen.
 */
public class BaseLogic implements IBaseLogic {

	protected Context context;

	public BaseLogic(Context context) {
		this.context = context;
	}

	public void sendMessage(int what, Object obj) {
		MessageCenter.getInstance().sendMessage(what, obj);
	}

	public void sendEmptyMessage(int what) {
		MessageCenter.getInstance().sendEmptyMessage(what);
	}

	@Override
	public void invokeAsync(Runnable r) {
		ExecutorFactory.executeLogic(r);
	}
}
