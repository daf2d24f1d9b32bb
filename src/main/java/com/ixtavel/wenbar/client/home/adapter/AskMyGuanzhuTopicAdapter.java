/*
 * Adapter that lists AskEntity users with name and avatar and shows a header view only above the
 * first row. Tapping the row opens FriendActivity, and tapping the asksomeone view opens
 * PostAskActivity; both receive the entity's uid and username as extras.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.client.home.PostAskActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskMyGuanzhuTopicAdapter extends CommonAdapter<AskEntity> {

	private Context mContext;
	/**
	 * Stored alongside the list given to super; getView reads rows from this field and ignores its
	 * own list parameter.
	 */
	private List<AskEntity> listask;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public AskMyGuanzhuTopicAdapter(Context context, List<AskEntity> listask) {
		super(listask, context);
		this.mContext = context;
		this.listask = listask;
		// Avatars are rounded and cached in memory but not on disc, with a different stub while
		// loading than for empty or failed URIs.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default_loginout).showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	/**
	 * Row view holder kept as the view tag; the avatar and the header are still looked up on every
	 * call.
	 */
	class MendianItem {
		TextView topic_user_name, topic_note;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, List<AskEntity> list, final Context context) {

		MendianItem item = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_myguanzhu, null);

			item = new MendianItem();
			item.topic_user_name = (TextView) convertView.findViewById(R.id.topic_user_name);
			item.topic_note = (TextView) convertView.findViewById(R.id.topic_note);

			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final AskEntity entity = (AskEntity) listask.get(position);

		// Recycled views may come from another position, so the header is hidden explicitly on
		// every row but the first.
		if (position == 0) {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
		}

		item.topic_user_name.setText(entity.getUsername());

		ImageView topic_user_avatar = (ImageView) convertView.findViewById(R.id.topic_user_avatar);

		// An http URL has its local host prefix replaced by the media host, any other non-empty
		// value is a path under it, and null or empty shows the default avatar.
		if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
			if (entity.getAvater().startsWith("http")) {
				imageLoader.displayImage(entity.getAvater().replace("http://localhost", "http://media.example"), topic_user_avatar, options);
			} else {
				imageLoader.displayImage("http://media.example/" + entity.getAvater(), topic_user_avatar, options);
			}
		} else {
			topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
		}

		// Listeners are set again on every bind so a recycled view points at the current entity.
		convertView.findViewById(R.id.asksomeone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, PostAskActivity.class);
				i.putExtra("uid", entity.getUid());
				i.putExtra("username", entity.getUsername());
				mContext.startActivity(i);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(mContext, FriendActivity.class);
				i.putExtra("uid", entity.getUid());
				i.putExtra("username", entity.getUsername());
				mContext.startActivity(i);
			}
		});

		return convertView;
	}
}
