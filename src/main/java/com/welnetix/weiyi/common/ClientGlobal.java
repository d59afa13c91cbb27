/*
 * Static holders for values filled in at start; until then the fields are null or 0. The Path
 * constants are computed once, when Path is first used, from the external storage directory at
 * that moment, and all of them sit under ClientDir.
 */
package com.welnetix.weiyi.common;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量: version and screen values set in ClientApplication, and the local directories.
 */
public class ClientGlobal {

	public static String VersionName;
	public static int VersionCode;
	public static String OL_CHAN;

	public static int ScreenWidth;
	public static int ScreenHeight;
	public static float ScreenDensity;

	/**
	 * 本地目录; ClientApplication creates them at start.
	 */
	public static class Path {
		public static final String ClientDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "weiyi";
		public static final String DownloadDir = ClientDir + File.separator + "download";
		public static final String ImgaeDir = ClientDir + File.separator + "image";
		public static final String CacheDir = ClientDir + File.separator + "cache";
		public static final String LogDir = ClientDir + File.separator + "log";
		/**
		 * A file named .nomedia is the Android convention for keeping the media scanner out of
		 * ClientDir and its images.
		 */
		public static final String NoMediaFile = ClientDir + File.separator + ".nomedia";
		public static final String Logfile = LogDir + File.separator + "crash.log";
		/**
		 * The camera writes the head photo here before it is cropped.
		 */
		public static final String HeadCameraFile = ImgaeDir + File.separator + "head_camera.jpg";
		/**
		 * Callers append the time and ".jpg".
		 */
		public static final String HeadClipFilePrefix = ImgaeDir + File.separator + "head_";
	}
}
