/*
 * Both upload methods compress the bitmap to JPEG in memory and then write the multipart body by
 * hand. The body is the opening boundary with the part headers, the JPEG bytes, and the closing
 * boundary. The only difference between the two public methods is the file name sent in the part
 * header. Every failure, a null bitmap included, is logged and ends in "".
 */
package com.ixtavel.wenbar.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Folder creation and picture upload. A picture is posted as multipart/form-data (field "file")
 * to the upload address the caller names; the server answers the address it stored the picture
 * under, which is returned as text ("" when the upload fails).
 */
public class FileUtils {

	/**
	 * Used both in the Content-Type header and in the body delimiters, so the two always match.
	 */
	private static final String BOUNDARY = "----wenbarFormBoundary7MA4YWxkTrZu0gW";

	// 创建目录（含上级目录）
	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// If something already exists at the path, even a plain file, nothing is created; the
			// mkdirs result is not checked.
			file.mkdirs();
		}
	}

	// 上传图片，返回服务器给出的图片地址
	public static String uploadFile(Bitmap bitmap, String uploadUrl) {
		return upload(bitmap, uploadUrl, "image.jpg");
	}

	// 上传头像，返回服务器给出的头像地址
	public static String uploadFile_head(Bitmap bitmap, String uploadUrl) {
		return upload(bitmap, uploadUrl, "head.jpg");
	}

	private static String upload(Bitmap bitmap, String uploadUrl, String fileName) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			// Quality 90; the whole JPEG is built in memory before the connection is opened.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picture);

			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			// The blank line after Content-Type ends the part headers; the picture bytes follow
			// directly.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			picture.writeTo(out);
			// The closing delimiter starts on a new line and ends with "--", which marks the last
			// part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200 is logged and returns "", the same as an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("FileUtils", "upload failed: HTTP " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				answer.write(buffer, 0, len);
			}
			in.close();
			// The whole answer body is decoded as UTF-8 and returned untrimmed.
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.e("FileUtils", "upload failed", e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
