/*
 * Static helpers that check network connectivity or hand work to other apps through implicit
 * intents.
 */
package com.welnetix.weiyi.unity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 系统功能工具
 */
public class CommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 用系统浏览器打开
	 */
	public static void openUrlBySystem(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 调用系统短信, with the number and text filled in.
	 */
	public static void sendSms(Context context, String phone, String body) {
		// An smsto: URI with the number opens a compose screen, and the sms_body extra fills in
		// the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
