/*
 * Holds a version code and name, a url, info text and a date string for an update check.
 */
package com.welnetix.weiyi.model;

public class UpdateInfo {
	/**是否强制更新*/
	public int must;
	public String url;
	public int versionCode;
	public String versionName;
	public String info;
	public String date;

}
