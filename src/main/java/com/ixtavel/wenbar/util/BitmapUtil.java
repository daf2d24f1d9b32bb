/*
 * Decodes image files at a bounded pixel count by reading the bounds first and then picking a
 * power-of-two sample size, reads the EXIF rotation, and rotates bitmaps. The three calls are
 * meant to be chained: decode, read the degree, then rotate.
 */
package com.ixtavel.wenbar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes picture files at a bounded size and turns them upright.
 */
public class BitmapUtil {

	/**
	 * 按最大像素数解码图片文件，图片大于maxNumOfPixels时按2的倍数缩小
	 */
	public static Bitmap decodeFile(String path, int maxNumOfPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// If the bounds cannot be read, the sample size stays 1 and the full decode is tried as
		// is.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			// The sample size doubles until the sampled area fits: a 4000x3000 file with a limit
			// of 1,000,000 goes 1 (12,000,000), 2 (3,000,000), 4 (750,000), so 4 is used. The long
			// cast keeps the product from overflowing int.
			while ((long) (opts.outWidth / sampleSize) * (opts.outHeight / sampleSize) > maxNumOfPixels) {
				sampleSize *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 读取照片的旋转角度（EXIF）
	 */
	public static int readPicDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Orientations other than the three rotations, such as mirrored ones, are treated
				// as upright.
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file also counts as 0 degrees, so callers can always pass the result
			// to rotateBitmap.
			return 0;
		}
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// Returns the same bitmap unchanged when it is null or needs no turn; otherwise a new
		// rotated bitmap, with filtering on, is returned.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
