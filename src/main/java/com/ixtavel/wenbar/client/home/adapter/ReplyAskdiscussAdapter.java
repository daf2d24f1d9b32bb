/*
 * Builds each row of a discussion reply list from ReplyEntity: replier name, time, HTML message,
 * reply count and avatar. Views are looked up once per inflation and kept in a holder stored in
 * the row tag. A tap on the avatar opens FriendActivity for that replier.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.entity.ReplyEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ReplyAskdiscussAdapter extends CommonAdapter<ReplyEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same avatar settings as the answer list: default picture for stub, empty URI and failure,
	 * disk cache only, rounded display with radius 1000.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.avatar_default)
			.showImageForEmptyUri(R.drawable.avatar_default)
			.showImageOnFail(R.drawable.avatar_default)
			.resetViewBeforeLoading(true).cacheInMemory(false)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(1000)).build();

	public ReplyAskdiscussAdapter(List<ReplyEntity> topicList, Context context) {
		super(topicList, context);
	}

	public View getView(int position, View convertView,
			final List<ReplyEntity> list, final Context context) {
		MendianItem item;
		// Five child views are found only when a view is first inflated. Reused rows read them
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_askdiscuss_topic, null);
			item = new MendianItem();
			item.topic_priasenum = (TextView) convertView.findViewById(R.id.topic_priasenum);
			item.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
			item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_timetext);
			item.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			item.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final ReplyEntity entity = list.get(position);
		LinearLayout topic_content_all = (LinearLayout) convertView
				.findViewById(R.id.topic_content_all);
			// Set visible on every bind, so a reused row that was hidden elsewhere shows again.
			topic_content_all.setVisibility(View.VISIBLE);
			// The name view is removed when the username is null or empty, so the layout does not
			// show a blank name.
			if (!"".equals(entity.getUsername())
					&& entity.getUsername() != null) {
				item.topic_name.setText(entity.getUsername());
				item.topic_name.setVisibility(View.VISIBLE);
			} else {
				item.topic_name.setVisibility(View.GONE);
			}
			item.topic_timetext.setText(entity.getTimetext());
			String str = entity.getMessage();
			if (str != null) {
				// Removes all tags except those starting with "img", plus &nbsp;, keeping inline
				// images for the image getter.
				str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			}
			URLImageGetter imageGetter = new URLImageGetter(context,
					item.topic_content);
			// A null message becomes empty text; otherwise the kept img tags become drawables
			// through a URLImageGetter bound to topic_content.
			item.topic_content.setText(Html.fromHtml(str != null ? str : "", imageGetter, null));
			item.topic_priasenum.setText(entity.getReplycount());

			// 设置头像
			if (entity.getAvator() != null && !"".equals(entity.getAvator())) {
				// Absolute avatar URLs have their localhost prefix replaced by the app host.
				// Relative paths such as "upload/a.png" are appended to the app host after a
				// slash. A null or empty avatar sets loading_pic_default_03 without a network
				// load.
				if (entity.getAvator().startsWith("http")) {
					imageLoader.displayImage(entity.getAvator().replace(
							"http://localhost", "http://app-host.example"),
							item.topic_user_avatar, options);
				} else {
					imageLoader.displayImage(
							"http://app-host.example/" + entity.getAvator(),
							item.topic_user_avatar, options);
				}
			} else {
				item.topic_user_avatar
						.setImageResource(R.drawable.loading_pic_default_03);
			}

			item.topic_user_avatar.setTag(entity.getUid());
			item.topic_user_avatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// isfriend is sent as the four-letter string "null", not a null
							// reference, so a receiver reading it gets a non-null value.
							Intent i = new Intent(context, FriendActivity.class);
							i.putExtra("uid", entity.getUid());
							i.putExtra("username", entity.getUsername());
							i.putExtra("isfriend", "null");
							context.startActivity(i);
						}
					});
			
			topic_content_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});

		return convertView;
	}

	/**
	 * Holder for the views found once per inflated row.
	 */
	class MendianItem {
		TextView topic_priasenum, topic_name, topic_timetext, topic_content;
		ImageView topic_user_avatar;
	}
}
