// Stand-in for the share SDK's cn.pelrito.ytcore.util.HttpUtils (the SDK can't be had):
// only the clean-up of a share's local image file.
package cn.pelrito.ytcore.util;

import java.io.File;

public class HttpUtils {

	/** Deletes the image file at path; nothing happens for null or a missing file. */
	public static boolean deleteImage(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
