/*
 * Renders weilun detail rows from AskEntity records: time text, user name, reply count, an
 * optional title, and an HTML message laid out by ImgTxtdisplay. A MendianItem holder stored as
 * the tag keeps the title and user-name views, while the other views are looked up on each bind.
 * The dashang_img block is hidden for every row.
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
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AskWeilunDetailAdapter extends CommonAdapter<AskEntity> {
	
	/**
	 * These are the same image settings as in the system notification adapter: a shared
	 * placeholder, disk-only caching, RGB_565 decoding and a 1000 ms fade-in.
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

	
	
	
	public AskWeilunDetailAdapter(List<AskEntity> topicList,
								  Context context) {
		super(topicList, context);
	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> list,
			final Context context) {
		

		MendianItem item;
		// Only the title and user-name views are held in the holder, because they are the ones
		// this adapter reads back on reuse.
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weilundetail, null);
			item = new MendianItem();

			item.content_title = (TextView) convertView.findViewById(R.id.content_title);
			item.topic_user_name = (TextView) convertView.findViewById(R.id.topic_user_name);
		
			convertView.setTag(item);
		}else{
			item = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = list.get(position);
		final TextView topic_user_time = (TextView) convertView.findViewById(R.id.topic_user_time);
		final TextView topic_viewnum = (TextView) convertView.findViewById(R.id.topic_viewnum);
		
		topic_user_time.setText(entity.getTimetext());
		item.topic_user_name.setText(entity.getUsername());
		topic_viewnum.setText(entity.getReplynum());		
		// When ValidateUtil.isNull reports the ask as empty, the title is hidden. Both branches
		// set visibility so that a recycled row does not keep its last state.
		if(ValidateUtil.isNull(entity.getAsk())){
			item.content_title.setVisibility(View.GONE);
		}else{
			item.content_title.setVisibility(View.VISIBLE);
			String strtitle = entity.getAsk();
			// Only rows whose text3 is "shouping" have every "微论" in the title replaced by "收评",
			// so "今日微论" becomes "今日收评". Any other text3, including null, keeps the title as it is.
			if( "shouping".equals(entity.getText3())){
				strtitle = strtitle.replaceAll("微论", "收评");
			}			
			item.content_title.setText(strtitle);
		}

		
		// The message is trimmed before rewriting, so a null message throws here.
		LinearLayout img_txt_list = (LinearLayout) convertView.findViewById(R.id.img_txt_list);
		// relative image paths in the message are made absolute against the site host
		ImgTxtdisplay imgtxt = new ImgTxtdisplay(entity.getMessage().trim().replace("src=\"/", "src=\"http://site.example/"), img_txt_list, context, options1);
		imgtxt.imgTxtdisplay();

		
		LinearLayout dashang_img = (LinearLayout) convertView.findViewById(R.id.dashang_img);
		// This is hidden on every bind whatever the entity holds, so no row ever shows it.
		dashang_img.setVisibility(View.GONE);
		return convertView;
	}

	class MendianItem{
		TextView topic_user_name;
		TextView content_title;
	}

}
