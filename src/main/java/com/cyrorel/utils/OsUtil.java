/*
 * Helpers for external storage: one checks whether it is mounted, the other builds a directory
 * path under its root and creates that directory if missing.
 */
package com.cyrorel.utils;

import android.os.Environment;

import java.io.File;

/**
 * 系统常用工具类.
 * 
 */
public class OsUtil {

	/**
	 * 判断系统是否有SD卡.
	 * 
	 * @return boolean
	 */
	public static boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SDCard根路径.
	 * 
	 * @return
	 */
	public static String getDirPath(String strPath) {
		String path = Environment.getExternalStorageDirectory().getPath();
		// 如果是目录,拼接上路径

		if (strPath != null) {
			path = path + File.separator + strPath;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return path;
	}

}
