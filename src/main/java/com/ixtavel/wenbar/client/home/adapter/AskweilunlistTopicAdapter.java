/*
 * Binds AskEntity items into weilun list rows built from item_ask_weilunlist, reusing recycled
 * views through the MendianItem holder. Rows with aid "0" collapse. The others show the user's
 * name, time and avatar, open the user on an avatar tap, and open AskWeilunDetailActivity on a row
 * tap. Position 0 is drawn as a recommended entry with the essence picture and the ask text; later
 * positions show the ask text and a view count. Two DisplayImageOptions sets serve the avatars and
 * the recommended picture.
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
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskweilunlistTopicAdapter extends CommonAdapter<AskEntity> {

	public AskweilunlistTopicAdapter(List<AskEntity> listask, Context context) {
		super(listask, context);
	};

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options: a stub while loading, a default picture for an empty URL or a failed load,
	 * the view cleared before each load, memory cache only, RGB_565 bitmaps, and corners rounded
	 * by a 1000-pixel radius.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading_pic_default_loginout)
			.showImageForEmptyUri(R.drawable.loading_pic_default_03)
			.showImageOnFail(R.drawable.loading_pic_default_03)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(1000))
			.build();

	/**
	 * Options for the recommended picture: loading_pic_default for the stub, empty and failure
	 * cases, no rounding, and a 1000 ms fade-in.
	 */
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading_pic_default)
			.showImageForEmptyUri(R.drawable.loading_pic_default)
			.showImageOnFail(R.drawable.loading_pic_default)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(1000)).build();

	@Override
	public View getView(int position, View convertView,
			final List<AskEntity> listask, final Context context) {
		MendianItem mendianItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_weilunlist, null);
			mendianItem = new MendianItem();
			mendianItem.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			mendianItem.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			mendianItem.topic_username = (TextView) convertView
					.findViewById(R.id.topic_user_name);
			mendianItem.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(mendianItem);
		} else {
			mendianItem = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = listask.get(position);
		// An aid of "0" hides the row with GONE; the else branch restores VISIBLE because a
		// recycled view may have been hidden.
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			mendianItem.topic_username.setText(entity.getUsername());
			mendianItem.topic_timetext.setText(entity.getTimetext());
			if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
				if (entity.getAvater().startsWith("http")) {
					imageLoader.displayImage(
							entity.getAvater().replace("http://localhost",
									"http://media.example"),
							mendianItem.topic_user_avatar, options);
				} else {
					imageLoader.displayImage(
							"http://media.example/" + entity.getAvater(),
							mendianItem.topic_user_avatar, options);
				}
			} else {
				mendianItem.topic_user_avatar
						.setImageResource(R.drawable.loading_pic_default_03);
			}
			mendianItem.topic_user_avatar.setTag(entity.getUid());
			mendianItem.topic_user_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AskbarApplication.getInstance().gotofriend(
							entity.getUid(), context, entity.getUsername());
				}
			});

			// The whole row opens the weilun detail with aid passed as wid. The listener is reset
			// on each bind so it follows the current entity.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							AskWeilunDetailActivity.class);
					i.putExtra("wid", entity.getAid());
					context.startActivity(i);
				}
			});

			// The first row is shown as the recommended item with a picture
			if (position > 0) {
				// Strip all HTML tags except <img>, and remove &nbsp;
				String askText = entity
						.getAsk()
						.replaceAll(
								"(<(?!img)[^>]*>|&nbsp;)",
								"");
				// The image getter is bound to topic_content, so <img> tags left after stripping
				// load into that TextView.
				URLImageGetter askImageGetter = new URLImageGetter(context,
						mendianItem.topic_content);
				mendianItem.topic_content.setText(Html.fromHtml(askText,
						askImageGetter, null));
				// Both blocks are set on every bind, because a recycled view may come from
				// position 0, where the visibilities are reversed.
				convertView.findViewById(R.id.topic_recommand_content)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.topic_content_all)
						.setVisibility(View.VISIBLE);
				TextView topic_viewnum = (TextView) convertView
						.findViewById(R.id.topic_viewnum);
				// The view count is getReplynum() formatted into the weilun_view_number string
				// resource.
				topic_viewnum.setText(String.format(
						context.getString(R.string.weilun_view_number),
						entity.getReplynum()));
			} else {

				// At position 0 the recommended block replaces the normal content block.
				convertView.findViewById(R.id.topic_recommand_content)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.topic_content_all)
						.setVisibility(View.GONE);
				ImageView recommand_img = (ImageView) convertView
						.findViewById(R.id.recommand_img);
				// The essence value is the recommended picture's URL, resolved by the same host
				// rule as avatars and shown with the fade-in options. A null or empty value falls
				// back to loading_pic_default.
				if (entity.getEssence() != null
						&& !"".equals(entity.getEssence())) {
					if (entity.getEssence().startsWith("http")) {
						imageLoader.displayImage(
								entity.getEssence().replace(
										"http://localhost", "http://media.example"),
								recommand_img, options1);
					} else {
						imageLoader.displayImage(
								"http://media.example/" + entity.getEssence(),
								recommand_img, options1);
					}
				} else {
					recommand_img
							.setImageResource(R.drawable.loading_pic_default);
				}
				String askText = entity
						.getAsk()
						.replaceAll(
								"(<(?!img)[^>]*>|&nbsp;)",
								"");
				// The ask text, stripped the same way, is rendered into recommand_text instead of
				// topic_content.
				TextView recommand_text = (TextView) convertView
						.findViewById(R.id.recommand_text);
				URLImageGetter askImageGetter = new URLImageGetter(context,
						recommand_text);
				recommand_text.setText(Html.fromHtml(askText, askImageGetter,
						null));
			}

		}
		return convertView;
	}

	/**
	 * Holder kept as each row's tag. Only views common to both row forms are cached; the rest are
	 * looked up on each bind.
	 */
	class MendianItem {
		TextView topic_content;
		TextView topic_timetext;
		TextView topic_username;
		ImageView topic_user_avatar;
	}
}
