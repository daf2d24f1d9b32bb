/*
 * Supplies image cells for a grid and picks one of two modes by the display-type string: "1" loads
 * images from URLs through the shared image loader, and any other value shows drawable resource
 * ids. getCount and getView both check that same string, so the array for the chosen mode sets the
 * item count and is read by position. Cells are reused when the grid passes an old view back.
 */
package com.ixtavel.wenbar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtavel.wenbar.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mimages;
    private int[] intmimages;
    private String[] mthumbimages;
    private String zslb;
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    private ImageLoader imageLoader = ImageLoader.getInstance();// 【获得图片加载器】获取imageLoader的实例

    /**
     * thumbtags为每项设置的tag、imageurls为加载显示的图片地址、displaytype为展示类别、localimageids为本地图片资源
     */
    public GridViewAdapter(Context con, String[] thumbtags, String[] imageurls, String displaytype, int[] localimageids) {
        // The options are built once here, so every cell shares the same placeholder, disc
        // caching, RGB_565 decoding and 100 ms fade-in.
        this.mContext = con;

        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_pic_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loading_pic_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loading_pic_default) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
                .build(); // 构建完成

        // The arrays are stored as given, not copied, so later changes to them show up in the
        // grid.
        mimages = imageurls;// 加载显示的图片地址
        mthumbimages = thumbtags;// 设置为tag的地址
        zslb = displaytype;// 展示类别(1为网络图，其他为本地图)
        intmimages = localimageids;// 本地图图标地址
    }

    @Override
    public int getCount() {
        // Count comes from imageurls for network images and from localimageids for local images.
        return "1".equals(zslb) ? mimages.length : intmimages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not image data, so callers get back only the
        // index they asked for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView mimageView;
        if (convertView == null) {
            mimageView = new ImageView(mContext);
            // Width is a fixed 100 pixels and height follows the image.
            mimageView.setLayoutParams(new AbsListView.LayoutParams(100, AbsListView.LayoutParams.WRAP_CONTENT));//设置布局格式
            mimageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置缩放类型
            mimageView.setPadding(2, 2, 2, 2);//设置边距
        } else {
            // The cast relies on every recycled view being an ImageView made by this method.
            mimageView = (ImageView) convertView;
        }

        if ("1".equals(zslb)) {//判断是否为网络图片
            // The load is asynchronous, and resetViewBeforeLoading clears the recycled image
            // first, so an old picture never shows under a new position.
            imageLoader.displayImage(mimages[position], mimageView, options);
            // In network mode thumbtags must be at least as long as imageurls, because the tag is
            // read at the same position.
            mimageView.setTag(mthumbimages[position]);
        } else {//否则加载本地图片
            mimageView.setImageResource(intmimages[position]);
        }
        return mimageView;
    }
}
