/*
 * Creates a directory or an empty file only when it is missing. createFileIfNotExist makes the
 * parent directories first, since createNewFile fails without them, and turns that failure into
 * false.
 */
package com.welnetix.weiyi.unity;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean createDirIfNotExist(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean createFileIfNotExist(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		createDirIfNotExist(file.getParent());
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
}
