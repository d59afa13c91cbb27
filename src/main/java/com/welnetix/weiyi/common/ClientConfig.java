/*
 * Static store over one private SharedPreferences file and a persistent cookie store, both built
 * by init. Every other method reads them, so init must run before any call, or they fail on null.
 * Writes use commit, which writes to disk before returning. clearAccount removes the stored
 * account keys, including the session id saved by BaseJsonHttpHandler.saveCookie, but leaves the
 * cookie store as it is.
 */
package com.welnetix.weiyi.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.CookieStore;

/**
 * 本地配置: settings and the signed-in account in SharedPreferences, and the cookie store of the
 * session. The backend's address is the setting SERVER_URL.
 */
public class ClientConfig {

	private static final String CONFIG_NAME = "weiyi_config";
	/**
	 * 服务器地址, joined with the relative paths of HttpFactory.
	 */
	public static final String SERVER_URL = "server_url";
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

	private static Context context;
	private static SharedPreferences preferences;
	private static PersistentCookieStore cookieStore;

	public static void init(Context ctx) {
		context = ctx;
		preferences = ctx.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		cookieStore = new PersistentCookieStore(ctx);
	}

	public static String getString(String key) {
		return preferences.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * false when the key was never set.
	 */
	public static Boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static void setValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Stores content in the preferences file called name, under the key name.
	 */
	public static void saveXmlFile(String content, String name) {
		// Each name is a separate preferences file, opened through the context kept by init.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, content).commit();
	}

	/**
	 * "" when nothing was saved under name.
	 */
	public static String getXmlFile(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Forgets the signed-in account, so the next start does not log in by itself.
	 */
	public static void clearAccount() {
		preferences.edit().remove("user_id").remove("user_im_pwd").remove("user_phone")
				.remove("user_pwd").remove("onlyssid").commit();
	}

	public static String getServerUrl() {
		// The default is used until a value is stored under SERVER_URL.
		return getString(SERVER_URL, DEFAULT_SERVER_URL);
	}
}
