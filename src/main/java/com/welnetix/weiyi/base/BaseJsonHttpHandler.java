/*
 * Base handler for the asynchronous HTTP client. A successful JSON object answer first passes
 * through onSuccess here, which builds baseResult and sets success, and every other outcome is
 * funnelled into the JSONObject onFailure. Subclasses override the JSONObject callbacks, call
 * super first, then read success() and baseResult. The read helpers return defaults instead of
 * throwing, and saveCookie records the session id from Set-Cookie headers.
 */
package com.welnetix.weiyi.base;

import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.unity.logger.Logger;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpCookie;

/**
 * Reads the server's envelope {"status", "info", "data"} before the subclass runs: baseResult and
 * success() are filled first. status 1 is success, 0 a failure with info, and -1 means not signed
 * in, which is also broadcast as NET_AUTH_EXCEPTION. Answers that are not a JSON object go to
 * onFailure, like a failed request.
 */
public class BaseJsonHttpHandler extends JsonHttpResponseHandler {

	protected String url;
	/**
	 * Null until a JSON object answer arrives; onFailure leaves it as it was.
	 */
	protected BaseResult baseResult;
	private boolean success = false;

	public BaseJsonHttpHandler() {
		super();
	}

	public BaseJsonHttpHandler(String url) {
		super();
		this.url = url;
	}

	public boolean success() {
		return success;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		baseResult = new BaseResult();
		if (response != null) {
			// A missing status reads as 0, so an answer without one counts as a failure.
			baseResult.status = response.optInt("status", 0);
			baseResult.info = getJsonString(response, "info");
		}
		// Example: {"status":-1} gives success false, and the result is also broadcast as
		// NET_AUTH_EXCEPTION so that every live screen sees it.
		success = baseResult.status == 1;
		if (baseResult.status == -1) {
			MessageCenter.getInstance().sendMessage(LogicMessage.LocalMsg.NET_AUTH_EXCEPTION, baseResult);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		success = false;
		Logger.e("request failed: " + url + " status " + statusCode + " " + throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		onFailure(statusCode, headers, new IllegalStateException("not a JSON object"), (JSONObject) null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onFailure(statusCode, headers, new IllegalStateException("not a JSON object"), (JSONObject) null);
	}

	/**
	 * null when the key is missing or JSON null.
	 */
	public String getJsonString(JSONObject object, String key) {
		// isNull is true both for a missing key and for JSON null. Without this check, optString
		// would return the text "null" for {"info":null}.
		if (object == null || object.isNull(key)) {
			return null;
		}
		return object.optString(key);
	}

	/**
	 * 0 when the key is missing.
	 */
	public int getJsonInt(JSONObject object, String key) {
		// optInt also converts numeric text, so "12" gives 12; text that is not a number gives 0.
		return object == null ? 0 : object.optInt(key, 0);
	}

	/**
	 * 0 when the key is missing.
	 */
	public long getJsonLong(JSONObject object, String key) {
		return object == null ? 0 : object.optLong(key, 0);
	}

	/**
	 * The client keeps the session cookies the server sets in ClientConfig's cookie store; this
	 * notes the session's id, which pushes name.
	 */
	public void saveCookie(Header[] headers) {
		if (headers == null) {
			return;
		}
		for (Header header : headers) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				// Every Set-Cookie header is scanned. The name must match exactly, and a later
				// sessid overwrites an earlier one.
				for (HttpCookie cookie : HttpCookie.parse(header.getValue())) {
					// XGBroadcastReceiver drops the pushes of another session.
					if ("sessid".equals(cookie.getName())) {
						ClientConfig.setValue("onlyssid", cookie.getValue());
					}
				}
			}
		}
	}
}
