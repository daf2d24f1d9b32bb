/*
 * Shows image thumbnails for one post, one list entry per image. Each entry is either a full URL
 * or a relative path. getView rewrites it to a thumbnail URL and loads it with Universal Image
 * Loader. A tap opens ImageDetailActivity with the tapped position and the pic string given at
 * construction.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AskShaishaiitemAdapter extends BaseAdapter {
    private List<String> listask;
    private Context mContext;
    /**
     * Forwarded unchanged to ImageDetailActivity as imgurls; nothing in this adapter reads it
     * otherwise.
     */
    private String pic = "";
    
    class MendianItem {
        ImageView topic_content;
        TextView topic_sel;
    }
    
   
    public AskShaishaiitemAdapter(Context context, List<String> listask, String pic) {
        this.mContext = context;
        this.listask = listask;
        this.pic = pic; 
        // Images are cached on disk but not in memory, sampled down by a power of two, and decoded
        // as RGB_565. The default drawable is shown while loading, for an empty URI and on
        // failure.
        this.options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default).showImageForEmptyUri(R.drawable.loading_pic_default)
                .showImageOnFail(R.drawable.loading_pic_default).resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }
    /**
     * Field initializers run before the constructor body, so imageLoader is already set when the
     * constructor builds options1.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options1;// 显示图片的配置

    @Override
    public int getCount() {
        return listask.size();
    }

    @Override
    public Object getItem(int position) {
        return listask.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ask_shaishaiitem, null);
            item = new MendianItem();
            
            item.topic_content = (ImageView) convertView.findViewById(R.id.topic_content);
            item.topic_sel = (TextView) convertView.findViewById(R.id.topic_sel);
            
            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        
        String entity = listask.get(position);
        if (entity.startsWith("http")) {
            imageLoader.displayImage(entity.replace("http://localhost", "http://server.example").replace(".jpg", "_thumb.jpg").replace(".jpeg", "_thumb.jpeg").replace(".png", "_thumb.png"), item.topic_content, options1);
        } else {
            imageLoader.displayImage("http://server.example/" + entity.replace(".jpg", "_thumb.jpg").replace(".jpeg", "_thumb.jpeg").replace(".png", "_thumb.png"),
                    item.topic_content, options1);
        }

        View.OnClickListener imageviewClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageDetailActivity.class);
                // Reads the position stored in the tag below, cast back to int.
                intent.putExtra("extra_image", (int) v.getTag());
                intent.putExtra("lb", 1);
                intent.putExtra("imgurls", pic);
                intent.putExtra("bitmap", "".getBytes());
                mContext.startActivity(intent);
            }
        };
        // The tag is reset on every bind, so a recycled view reports its current position when
        // tapped.
        item.topic_content.setTag(position);
        item.topic_content.setOnClickListener(imageviewClickListener);
        return convertView;
    }

	

}
