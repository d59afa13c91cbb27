/*
 * Wraps the "hx_pref" preferences file behind a static instance that init creates; getInstance
 * returns null before init, and calling init again replaces the instance. Each setter commits one
 * boolean at once. Each getter defaults to true, so a setting never saved reads as on.
 */
package com.welnetix.weiyi.component.chatlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天提醒设置, kept in SharedPreferences; each is on until turned off.
 */
public class HXPref {

	private static final String PREFERENCE_NAME = "hx_pref";
	private static HXPref instance;
	private final SharedPreferences preferences;

	private HXPref(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new HXPref(context);
	}

	public static synchronized HXPref getInstance() {
		return instance;
	}

	public void setSettingMsgNotification(boolean on) {
		// The keys notification, sound, vibrate and speaker are independent, so turning
		// notification off leaves the others as they were.
		preferences.edit().putBoolean("notification", on).commit();
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("notification", true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean("sound", on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("sound", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean("vibrate", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("vibrate", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		preferences.edit().putBoolean("speaker", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("speaker", true);
	}
}
