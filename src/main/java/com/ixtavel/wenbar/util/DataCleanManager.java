/*
 * Empties cache folders and measures and formats folder sizes for the settings screen.
 * cleanApplicationData empties the app's internal and external cache folders and then every path
 * it is given. All deletion goes through one recursive helper that removes files but leaves every
 * folder, nested ones included, in place. getFolderSize sums file lengths recursively, and
 * getFormatSize turns the byte total into text with two decimals.
 */
package com.ixtavel.wenbar.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's caches: its own cache folders and the picture folders on the
 * storage card whose paths the settings screen names.
 */
public class DataCleanManager {

	/**
	 * 清除本应用的缓存以及给出的目录中的文件
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFilesByDirectory(context.getCacheDir());
		// getExternalCacheDir may be null, for example without external storage; the null check in
		// deleteFilesByDirectory covers that.
		deleteFilesByDirectory(context.getExternalCacheDir());
		for (String path : filepath) {
			cleanCustomCache(path);
		}
	}

	/**
	 * 清除自定义路径下的文件，目录本身保留
	 */
	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	private static void deleteFilesByDirectory(File directory) {
		// A missing path, or one that is a plain file, is left alone.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error, which ends the cleaning of that folder quietly.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			} else {
				// Failed deletes are ignored, so the folder may not be empty afterwards.
				item.delete();
			}
		}
	}

	/**
	 * 文件或目录的大小（字节）
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			// A path that does not exist has size 0, so callers need no check of their own.
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File item : files) {
				size += getFolderSize(item);
			}
		}
		return size;
	}

	/**
	 * 格式化大小，如 0K、12.50KB、3.20MB
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Anything under 1024 bytes shows as "0K", not as bytes.
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// For example 12800 bytes gives 12.5 KB, shown as "12.50KB".
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return scale(gigaByte) + "GB";
		}
		return scale(teraBytes) + "TB";
	}

	private static String scale(double value) {
		// Goes through Double.toString so the short decimal text is rounded, not the exact binary
		// value: 2.675 becomes 2.68, where new BigDecimal(2.675) would give 2.67. toPlainString
		// avoids exponent notation.
		return new BigDecimal(Double.toString(value)).setScale(2,
				BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
