/*
 * Reads the installed package's version name and code. When the package manager can't find the
 * package, it falls back to the values compiled into BuildConfig. The channel comes only from
 * BuildConfig and ignores the context.
 */
package com.welnetix.weiyi.unity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnetix.weiyi.BuildConfig;

/**
 * 版本信息
 */
public class VersionUtil {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? BuildConfig.VERSION_NAME : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
	}

	/**
	 * 渠道名: the build's flavor.
	 */
	public static String getChannelName(Context context) {
		return BuildConfig.FLAVOR;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
