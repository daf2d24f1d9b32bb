/*
 * Plain holder that groups an album's name, its image count and its list of images.
 */
package com.ixtavel.wenbar.util.testpic;

import java.util.List;

/**
 * 相册信息，用于显示相册列表。
 * 
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
