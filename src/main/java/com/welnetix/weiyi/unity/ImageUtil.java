/*
 * Reads a local image file as base64 text, and tells image file names by their extension.
 */
package com.welnetix.weiyi.unity;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * The file's bytes as base64, the form uploads take; null when it can't be read.
	 */
	public static String getBase64(String localPath) {
		try {
			// NO_WRAP keeps the text on one line. A null path or an unreadable file lands in the
			// catch and gives null.
			return Base64.encodeToString(Files.readAllBytes(new File(localPath).toPath()), Base64.NO_WRAP);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * By the file name's extension.
	 */
	public static boolean isImage(String fileName) {
		// Lower-casing first makes "A.JPG" match ".jpg".
		String name = fileName.toLowerCase(Locale.ROOT);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
	}
}
