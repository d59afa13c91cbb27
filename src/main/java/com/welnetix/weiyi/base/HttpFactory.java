/*
 * Lazily builds one asynchronous and one blocking client, both given ClientConfig's cookie store,
 * and prefixes each relative path with the stored server address. ClientConfig.init must have run
 * first, since the cookie store and the address come from it. clear throws both clients away, so
 * the next call builds them again.
 */
package com.welnetix.weiyi.base;

import android.content.Context;

import com.welnetix.weiyi.common.ClientConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

/**
 * 网络请求入口: every path is relative and joined with the server address of ClientConfig. Both
 * clients share the cookie store that holds the session.
 */
public class HttpFactory {

	private static AsyncHttpClient asyncClient;
	private static SyncHttpClient syncClient;

	private static synchronized AsyncHttpClient getAsyncClient() {
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
			asyncClient.setCookieStore(ClientConfig.getCookieStore());
		}
		return asyncClient;
	}

	private static synchronized SyncHttpClient getSyncClient() {
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
			syncClient.setCookieStore(ClientConfig.getCookieStore());
		}
		return syncClient;
	}

	/**
	 * 异步请求, answered on the thread that built the handler.
	 */
	public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		// The address and path are joined by plain concatenation with no slash added, so an
		// address ending in a slash pairs with paths that do not start with one.
		getAsyncClient().post(ClientConfig.getServerUrl() + path, params, handler);
	}

	/**
	 * 同步请求: blocks until the handler has run, so it is called on a worker only.
	 */
	public static void syncPost(String path, RequestParams params, ResponseHandlerInterface handler) {
		getSyncClient().post(ClientConfig.getServerUrl() + path, params, handler);
	}

	public static void cancelRequest(Context context, boolean mayInterruptIfRunning) {
		getAsyncClient().cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * 清空http缓存: drops both clients; the next request builds new ones.
	 */
	public static synchronized void clear() {
		if (asyncClient != null) {
			// Pending asynchronous calls are cancelled, and running ones are interrupted; blocking
			// calls already in progress are not touched.
			asyncClient.cancelAllRequests(true);
		}
		asyncClient = null;
		syncClient = null;
	}
}
