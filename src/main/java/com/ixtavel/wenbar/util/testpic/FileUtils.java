/*
 * Deletes the picture-copy folder used while choosing pictures for a post, contents first.
 */
package com.ixtavel.wenbar.util.testpic;

import java.io.File;

/**
 * 发帖选图用的图片文件夹：发完或放弃发帖时整个删掉
 */
public class FileUtils {

	/** 选图时保存图片副本的文件夹（文件名为原图名加".JPEG"） */
	public static final String SDPATH = "/sdcard/wenbar/formats/";

	/** 删除SDPATH文件夹及其中所有文件 */
	public static void deleteDir() {
		deleteFile(new File(SDPATH));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// Comes after the loop because a directory can only be deleted once it is empty.
		file.delete();
	}
}
