/*
 * Shows one thumbnail per image path, each scaled to the screen width. Tapping a thumbnail opens
 * ImageDetailActivity with the whole pic string. getView recycles rows through the MendianItem
 * holder and sizes the ImageView from the single imgwidth/imgheigth ratio given to the
 * constructor. It then rewrites the path into a thumbnail URL and passes it to the shared
 * ImageLoader. Every row uses the same ratio and the same pic string, so only the tapped position
 * differs between the intents it starts.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class AskDuanpingitemAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> listask;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	private String pic="";
	private int imgwidth;
	private int imgheigth;
	/**
	 * imgwidth and imgheigth give the picture proportions, and they apply to every row. pic is
	 * forwarded unchanged to the detail screen on each tap.
	 */
	public AskDuanpingitemAdapter(Context context,List<String> listask,String pic,int imgwidth,int imgheigth) {
		mContext = context;
		this.listask=listask;
		this.pic=pic;
		this.imgwidth=imgwidth;
		this.imgheigth=imgheigth;
		options1 = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showStubImage(R.drawable.loading_pic_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.loading_pic_default)
				// 加载前重置视图
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100))
				.build();
	}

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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MendianItem mentry = null;
		// A row is inflated, and its views cached in a MendianItem tag, only when there is no view
		// to recycle. A recycled view already carries that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ask_duanpingitem, null);
			mentry = new MendianItem();
			mentry.topic_content=(ImageView) convertView.findViewById(R.id.topic_content);	
			mentry.topic_sel=(TextView) convertView.findViewById(R.id.topic_sel);	
			convertView.setTag(mentry);
		} else {
			mentry = (MendianItem) convertView.getTag();
		}
		
		String entity=listask.get(position);
		
		// The screen width is read on every bind and becomes both the view's width and its max
		// width, so the image spans the screen.
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams lp = mentry.topic_content.getLayoutParams();
		lp.width=screenWidth;
		lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		mentry.topic_content.setLayoutParams(lp);
		mentry.topic_content.setMaxWidth(screenWidth);
		// Max height follows the picture ratio. A picture taller than four times its width is
		// capped at five screen widths. A landscape or square picture gets the exact ratio:
		// 800x600 on a 1080 screen gives 600*1080/800 = 810. Otherwise half the ratio height
		// applies: 600x900 gives 900*1080/2/600 = 810. A zero imgwidth with a non-positive
		// imgheigth reaches the second branch and divides by zero.
		if(imgheigth>imgwidth*4){
			mentry.topic_content.setMaxHeight(screenWidth*5);
		}else if(imgwidth>=imgheigth){
			mentry.topic_content.setMaxHeight((imgheigth*screenWidth/imgwidth));
		}else{
			mentry.topic_content.setMaxHeight((imgheigth*screenWidth/2/imgwidth));
		}
		
		
		// 加载缩略图
		if(entity.startsWith("http")){
			imageLoader.displayImage(entity.replace("http://localhost", "http://imghost.example").replace(".jpg", "_thumb.jpg").replace(".jpeg", "_thumb.jpeg").replace(".png", "_thumb.png"), mentry.topic_content, options1);
		}else{
			imageLoader.displayImage("http://imghost.example/"+entity.replace(".jpg", "_thumb.jpg").replace(".jpeg", "_thumb.jpeg").replace(".png", "_thumb.png"), mentry.topic_content, options1);
		}
		// The index comes from the view's tag, which is reset at each bind, so a recycled view
		// reports the row it currently shows.
		View.OnClickListener imageviewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageDetailActivity.class);
				int index = (Integer) v.getTag();
				intent.putExtra("extra_image", index);
				intent.putExtra("lb", 1);
				intent.putExtra("imgurls", pic);
				intent.putExtra("bitmap", "".getBytes());
				mContext.startActivity(intent);
			}
		};
		
		// The tag must be set here for the listener, which sends it as extra_image.
		mentry.topic_content.setTag(position);
		mentry.topic_content.setOnClickListener(imageviewClickListener);
		
		

		return convertView;
	}

	class MendianItem {
		ImageView topic_content;
		TextView topic_sel;
	}

}
