/*
 * Binds AskEntity records to system-notification rows, showing each entity's time text, its ask as
 * a title and its HTML message as mixed images and text inside a LinearLayout built by
 * ImgTxtdisplay. Row views are inflated once and reused through a MendianItem holder stored as the
 * view's tag. All rows load message images with the one options1 configuration.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.ImgTxtdisplay;
import com.ixtavel.wenbar.entity.AskEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AskSystemNotificationDetailAdapter extends CommonAdapter<AskEntity> {
	
	
	/**
	 * Every row uses the same placeholder for loading, empty URI and failure. Images are cached on
	 * disk only, so a row scrolled back into view is decoded from disk again. RGB_565 takes 2
	 * bytes per pixel against 4 for ARGB_8888.
	 */
	private DisplayImageOptions options1 = new  DisplayImageOptions.Builder()
	.showStubImage(R.drawable.loading_pic_default)			//设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.loading_pic_default)	//设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.loading_pic_default)		//设置图片加载/解码过程中错误时候显示的图片
	.resetViewBeforeLoading(true)							//设置图片在下载前是否重置，复位
	.cacheInMemory(false)									//设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)										//设置下载的图片是否缓存在SD卡中
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)		//设置图片以如何的编码方式显示
	.bitmapConfig(Bitmap.Config.RGB_565 )					//设置图片的解码类型
	.displayer(new FadeInBitmapDisplayer(1000))				//是否图片加载好后渐入的动画时间
	.build();												//构建完成

	
	
	
	public AskSystemNotificationDetailAdapter(List<AskEntity> topicList,
			Context context) {
		super(topicList, context);
	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> list,
			final Context context) {
		

		MendianItem item;
		// A null convertView means there is no recycled row, so one is inflated with no parent and
		// its holder is saved as the tag for later reuse.
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_systemnotificationdetail, null);
			item = new MendianItem();

			
			item.content_title = (TextView) convertView.findViewById(R.id.content_title);

			convertView.setTag(item);
		}else{
			// This cast relies on every recycled view carrying the MendianItem set in the branch
			// above.
			item = (MendianItem) convertView.getTag();
		}
		// The message is trimmed below, so a null message would throw a NullPointerException here.
		final AskEntity entity = list.get(position);
		
		final TextView topic_user_time = (TextView) convertView.findViewById(R.id.topic_user_time);
		topic_user_time.setText(entity.getTimetext());

		item.content_title.setText(entity.getAsk());

		// Unlike the title, this container is looked up on every call rather than held in the
		// holder.
		LinearLayout img_txt_list = (LinearLayout) convertView.findViewById(R.id.img_txt_list);
		
		// relative image paths in the message are made absolute against the site host
		ImgTxtdisplay imgtxt = new ImgTxtdisplay(entity.getMessage().trim().replace("src=\"/", "src=\"http://site.example/"), img_txt_list, context, options1);
		imgtxt.imgTxtdisplay();
		
		return convertView;
	}

	class MendianItem{
		TextView topic_user_name;
		TextView content_title;
	}

}
