/*
 * Binds activity list rows from AskEntity items: each row shows a time, the ask text, an HTML
 * message with inline images and a picture loaded through the shared ImageLoader. getView reuses
 * row views through a MendianItem holder stored in the view tag. Entities whose aid is "0" are
 * collapsed to GONE and are not bound. Tapping a visible row starts AskHuodongDetailActivity with
 * the entity's aid passed as "hid".
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskHuodongDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AskhuodonglistTopicAdapter extends CommonAdapter<AskEntity>{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder drawable is used while loading, for empty URIs and on failure;
	 * resetViewBeforeLoading clears a recycled row's old picture before the new load, images are
	 * cached in memory only, RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and results
	 * fade in over 1000 ms.
	 */
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default).showImageForEmptyUri(R.drawable.loading_pic_default)
			.showImageOnFail(R.drawable.loading_pic_default)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000)).build();
	
	public AskhuodonglistTopicAdapter(List<AskEntity> listask, Context context) {
		super(listask, context);
	}

	/**
	 * View holder kept in the row's tag so recycled rows skip repeated findViewById lookups.
	 */
	class MendianItem {
		// 提问的相关组件
		TextView topic_timetext; // 提问出的时间
		TextView topic_content; // 提问详情
	}

	@Override
	public View getView( int position, View convertView, 
			List<AskEntity> listask, Context context) {
		


		MendianItem item;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_huodonglist, null);
			item = new MendianItem();

			item.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			item.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		
		final AskEntity entity = listask.get(position);
		// aid为0时隐藏该项
		if("0".equals(entity.getAid()))
		{
			// A collapsed row keeps whatever text and click listener it had from its last binding,
			// because none of the binding below runs.
			convertView.setVisibility(View.GONE);
		}else
		{
			convertView.setVisibility(View.VISIBLE);
		// 问题的发布信息
		item.topic_timetext.setText(entity.getTimetext()); // 显示提出的时间
				// Looked up on every bind instead of through the holder.
				TextView recommand_text = (TextView) convertView.findViewById(R.id.recommand_text);
				recommand_text.setText(entity.getAsk());
				

				// The listener is replaced on every bind so a recycled row opens the entity it now
				// shows; "nid" is always sent empty.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,AskHuodongDetailActivity.class);
						i.putExtra("hid", entity.getAid());
						i.putExtra("nid",  "");
						context.startActivity(i);
					}
				});

		String str = entity.getMessage();
		// Strips every tag except img, plus &nbsp;, so Html.fromHtml still gets inline images
		// through the image getter.
		str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", ""); // 过滤所有标签保留img图片
		URLImageGetter imageGetter = new URLImageGetter(context, item.topic_content);
		item.topic_content.setText(Html.fromHtml(str, imageGetter, null));
		
		ImageView recommand_img = (ImageView) convertView.findViewById(R.id.recommand_img);
		// With a non-empty pic the image container is shown; absolute URLs get their localhost
		// prefix swapped for the site host, and relative paths are joined to the site root with a
		// slash, so "img/a.png" becomes the root followed by "/img/a.png".
		if (entity.getPic() != null && !"".equals(
				entity.getPic())) {
			convertView.findViewById(R.id.topic_recommand_content).setVisibility(View.VISIBLE);
			if (entity.getPic().startsWith("http")) {
				imageLoader.displayImage(entity.getPic().replace("http://localhost", "http://qa-portal.example"),
						recommand_img,options1);
			} else {
				imageLoader.displayImage("http://qa-portal.example/" + entity.getPic(),
						recommand_img,options1);
			}
		}
		else{
			// Without a pic the container is hidden, but the default event image is still loaded
			// into the image view inside it.
			String pic = "http://qa-portal.example/image/event.png";
			convertView.findViewById(R.id.topic_recommand_content).setVisibility(View.GONE);
				imageLoader.displayImage(pic,
						recommand_img,options1);
		}
		
		}
		return convertView;
	}

}
