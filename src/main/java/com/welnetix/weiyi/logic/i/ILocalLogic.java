/*
 * Declares the local-side contract: requesting a logo, decoding Base64 from a path with results
 * delivered through an Android Handler, starting an Alipay payment that reports to a PayCallback,
 * and checking for updates.
 */
package com.welnetix.weiyi.logic.i;

import android.app.Activity;
import android.os.Handler;

import com.welnetix.weiyi.base.IBaseLogic;
import com.welnetix.weiyi.component.callback.PayCallback;

/**
 * 和本地交互的逻辑模块
 */
public interface ILocalLogic extends IBaseLogic {

	/**
	 * 请求Logo
	 * */
	public void requestLogo();
	
	/**
	 * 解析Base64
	 * */
	public void decodeBase64(String path, Handler handler);
	
	/**
	 * 启动支付宝支付
	 * */
	public void startAliPay(Activity context, String orderId, PayCallback callback);
	
	public void checkUpdate();
}
