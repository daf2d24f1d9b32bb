package com.ixtavel.wenbar.util.testpic;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片：发帖页面之间共用的静态记录
 */
public class Bimp {
	/** 已选图片的位图（上传尺寸），顺序与页面上的缩略图一致 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已选图片的文件路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 自上次清空以来从相册选入的图片数 */
	public static int max = 0;
	/** 自上次清空以来还没有从相册选入过图片 */
	public static boolean act_bool = true;
	/** 要这些图片的发帖页面，选图完成后回到这个页面 */
	public static Class<?> getclass = null;
}
