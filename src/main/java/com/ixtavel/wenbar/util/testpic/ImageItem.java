/*
 * Serializable plain record of one image: its id, thumbnail path, full path and whether it is
 * selected.
 */
package com.ixtavel.wenbar.util.testpic;

import java.io.Serializable;

/**
 * 图片信息
 * 
 */
public class ImageItem implements Serializable {
  private static final long serialVersionUID = 3011913826422260616L;
  public String imageId;
  public String thumbnailPath;
  public String imagePath;
  public boolean isSelected = false;
}
