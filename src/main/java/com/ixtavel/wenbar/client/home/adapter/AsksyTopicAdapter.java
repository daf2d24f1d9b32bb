/*
 * Binds AskEntity items into rows of a list that mixes two kinds of entries: a question row when
 * getText3() is "ask", and a weilun row otherwise. getView reuses recycled rows through the
 * MendianItem holder, hides rows whose aid is "0", loads the avatar through the shared
 * ImageLoader, and then takes one of two branches. Each branch sets the visibility of the
 * sub-views it uses and attaches click listeners that start detail, chat or login activities or
 * send a broadcast. strnull supplies "0" for blank reply counts. Every listener captures the final
 * entity of the current position, so a recycled view is rebound to its new entity on each call.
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

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.client.home.AskanswerDetailActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AsksyTopicAdapter extends CommonAdapter<AskEntity> {
	/**
	 * Context given to the constructor; only the reply-now listener uses it, to start the login
	 * screen, while the other listeners use the context passed to getView.
	 */
	private Context contextt;

	public AsksyTopicAdapter(List<AskEntity> listask, Context context) {
		super(listask, context);
		contextt = context;
	};

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar settings: a stub image while loading, a default picture for an empty URL or a failed
	 * load, and the view cleared before each load so a recycled row never shows the previous
	 * avatar. Images are cached in memory but not on disk, decoded as RGB_565, and drawn with
	 * corners rounded by a 1000-pixel radius.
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
	 * Builds or reuses the row view for one position. The same view is returned on every path,
	 * including hidden rows, so the list gets a view back for each position.
	 */
	@Override
	public View getView(int position, View convertView,
			final List<AskEntity> listask, final Context context) {
		MendianItem mendianItem;
		// A null convertView means no recycled row is available, so item_ask_topic is inflated and
		// the fixed sub-views are looked up once. They are stored as the view's tag so later calls
		// skip those findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_topic, null);
			mendianItem = new MendianItem();
			mendianItem.topic_answernum = (TextView) convertView
					.findViewById(R.id.topic_answernum);
			mendianItem.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			mendianItem.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			mendianItem.topic_username = (TextView) convertView
					.findViewById(R.id.topic_user_name);
			mendianItem.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			mendianItem.ask_label_name = (LinearLayout) convertView
					.findViewById(R.id.ask_label_name);
			convertView.setTag(mendianItem);
		} else {
			mendianItem = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = listask.get(position);
		// An aid of "0" marks an entry not to display: the row collapses with GONE but is still
		// returned. The else branch sets VISIBLE again because a recycled view may have been
		// hidden by an earlier bind.
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			// The sayitcatllst section appears only above the first row. The GONE case is needed
			// because a view recycled from the first row can land at another position.
			if (position == 0) {
				convertView.findViewById(R.id.sayitcatllst).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.sayitcatllst).setVisibility(
						View.GONE);
			}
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
			// The uid tag and the click listener are replaced on every bind, so a tap opens the
			// profile of the entity now shown.
			mendianItem.topic_user_avatar.setTag(entity.getUid());
			mendianItem.topic_user_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AskbarApplication.getInstance().gotofriend(
							entity.getUid(), context, entity.getUsername());
				}
			});
			TextView topic_content_2 = (TextView) convertView
					.findViewById(R.id.topic_content_2);
			// Question rows are those whose text3 equals "ask"; any other value, including null,
			// takes the weilun branch below.
			if ("ask".equals(entity.getText3())) {
				topic_content_2.setVisibility(View.GONE);

				// INVISIBLE rather than GONE keeps the label area's space when the question has no
				// tags.
				if (StringUtils.isEmpty(entity.getTags())) {
					convertView.findViewById(R.id.ask_label_content)
							.setVisibility(View.INVISIBLE);
				} else {
					convertView.findViewById(R.id.ask_label_content)
							.setVisibility(View.VISIBLE);
				}
				// Strip all HTML tags except <img>, and remove &nbsp;
				String messageText = entity
						.getMessage()
						.replaceAll(
								"(<(?!img)[^>]*>|&nbsp;)",
								"");
				// Example: "<p>Hi&nbsp;<img src=a.png></p>" becomes "Hi<img src=a.png>"; closing
				// tags start with "/", so they are removed too.
				URLImageGetter messageImageGetter = new URLImageGetter(context,
						mendianItem.topic_content);
				// Html.fromHtml renders the <img> tags that survive stripping through a
				// URLImageGetter bound to topic_content. getMessage() must be non-null here for
				// replaceAll.
				mendianItem.topic_content.setText(Html.fromHtml(messageText,
						messageImageGetter, null));
				// Three areas of a question row (title, user block and answer count) open the same
				// AskDetailActivity with an empty nid, the aid, and the asker's name and uid.
				convertView.findViewById(R.id.topic_title_content)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskDetailActivity.class);
								i.putExtra("nid", "");
								i.putExtra("aid", entity.getAid());
								i.putExtra("askname", entity.getUsername());
								i.putExtra("askuid", entity.getUid());
								context.startActivity(i);
							}
						});
				convertView.findViewById(R.id.user_content).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskDetailActivity.class);
								i.putExtra("nid", "");
								i.putExtra("aid", entity.getAid());
								i.putExtra("askname", entity.getUsername());
								i.putExtra("askuid", entity.getUid());
								context.startActivity(i);
							}
						});
				convertView.findViewById(R.id.topic_answernum_con)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskDetailActivity.class);
								i.putExtra("nid", "");
								i.putExtra("aid", entity.getAid());
								i.putExtra("askname", entity.getUsername());
								i.putExtra("askuid", entity.getUid());
								context.startActivity(i);
							}
						});
				// strnull turns a missing reply count into "0", and the same count is written to
				// both topic_answernum and topic_answernum2.
				mendianItem.topic_answernum.setText(strnull(entity
						.getReplynum()));
				TextView topic_answernum = (TextView) convertView
						.findViewById(R.id.topic_answernum2);
				topic_answernum.setText(strnull(entity.getReplynum()));
				// The asker sees the reply count, while other users see the quick-action bar
				// instead. The entity's getUid() is called directly, so it must be non-null here.
				if (entity.getUid()
						.equals(AskbarApplication.getInstance().getUid())) {
					convertView.findViewById(R.id.ask_replycount_content)
							.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.ask_kuaijiefs).setVisibility(
							View.GONE);
				} else {
					convertView.findViewById(R.id.ask_replycount_content)
							.setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.ask_kuaijiefs).setVisibility(
							View.VISIBLE);
					LinearLayout topic_chat = (LinearLayout) convertView
							.findViewById(R.id.topic_privatemess_con);
					// A user who is not logged in goes to LoginActivity. Otherwise ChatActivity
					// opens with the asker's uid, name and raw avatar value, not the rewritten
					// URL.
					topic_chat.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!AskbarApplication.getInstance().isLogin()) {
								Intent i = new Intent(context,
										LoginActivity.class);
								context.startActivity(i);
							} else {
								Intent i = new Intent(context,
										ChatActivity.class);
								i.putExtra("uid", entity.getUid());
								i.putExtra("username", entity.getUsername());
								i.putExtra("avatar", entity.getAvater());
								context.startActivity(i);
							}
						}
					});
					LinearLayout topic_replyimme_con = (LinearLayout) convertView
							.findViewById(R.id.topic_replyimme_con);
					// Login state and uid are checked again at click time because they can change
					// after the row is bound. If the current user is now the asker, the question
					// detail opens. Otherwise the answer screen receives pid, aid, both users'
					// uids and names, and the unstripped message as title.
					topic_replyimme_con.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!AskbarApplication.getInstance().isLogin()) {
								Intent i = new Intent(contextt,
										LoginActivity.class);
								contextt.startActivity(i);
							} else {
								if (AskbarApplication.getInstance().getUid()
										.equals(entity.getUid())) {
									Intent i = new Intent(context,
											AskDetailActivity.class);
									i.putExtra("aid", entity.getAid());
									i.putExtra("askname", entity.getUsername());
									i.putExtra("askuid", entity.getUid());
									context.startActivity(i);
								} else {
									Intent i = new Intent(context,
											AskanswerDetailActivity.class);
									i.putExtra("pid", entity.getPid());
									i.putExtra("aid", entity.getAid());
									i.putExtra("nid", "");
									i.putExtra("answeruid", AskbarApplication
											.getInstance().getUid());
									i.putExtra("answeruname",
											AskbarApplication.getInstance()
													.getUserName());
									i.putExtra("askuid", entity.getUid());
									i.putExtra("askuname", entity.getUsername());
									i.putExtra("title", entity.getMessage());
									context.startActivity(i);
								}
							}
						}
					});
				}
				// ask_label_all is shown and weilun_title hidden here, and the weilun branch does
				// the reverse, so a recycled view takes the layout of its current kind.
				convertView.findViewById(R.id.ask_label_all).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.weilun_title).setVisibility(
						View.GONE);
			} else {
				// Weilun rows hide the label and quick-action areas and show the weilun title.
				convertView.findViewById(R.id.ask_label_all).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.ask_kuaijiefs).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.weilun_title).setVisibility(
						View.VISIBLE);
				// Both the title and weilun_bt send the broadcast action "jason.broadcast.action"
				// with data "weilunlist". The adapter starts no activity here; the outcome depends
				// on the receiver registered for that action.
				convertView.findViewById(R.id.weilun_title).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "weilunlist");
								context.sendBroadcast(intent);
							}
						});
				convertView.findViewById(R.id.weilun_bt).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "weilunlist");
								context.sendBroadcast(intent);
							}
						});
				// In this branch the message goes to topic_content_2 and the ask text to
				// topic_content. Both use the same tag stripping and an image getter bound to
				// their own TextView.
				topic_content_2.setVisibility(View.VISIBLE);
				String messageText = entity
						.getMessage()
						.replaceAll(
								"(<(?!img)[^>]*>|&nbsp;)",
								"");
				URLImageGetter messageImageGetter = new URLImageGetter(context,
						topic_content_2);
				topic_content_2.setText(Html.fromHtml(messageText,
						messageImageGetter, null));
				String askText = entity
						.getAsk()
						.replaceAll(
								"(<(?!img)[^>]*>|&nbsp;)",
								"");
				URLImageGetter askImageGetter = new URLImageGetter(context,
						mendianItem.topic_content);
				mendianItem.topic_content.setText(Html.fromHtml(askText,
						askImageGetter, null));
				// All three click areas open AskWeilunDetailActivity and pass the entity's aid as
				// wid.
				convertView.findViewById(R.id.topic_title_content)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskWeilunDetailActivity.class);
								i.putExtra("wid", entity.getAid());
								context.startActivity(i);
							}
						});
				convertView.findViewById(R.id.user_content).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskWeilunDetailActivity.class);
								i.putExtra("wid", entity.getAid());
								context.startActivity(i);
							}
						});
				convertView.findViewById(R.id.topic_answernum_con)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										AskWeilunDetailActivity.class);
								i.putExtra("wid", entity.getAid());
								context.startActivity(i);
							}
						});
			}
		}
		return convertView;
	}

	/**
	 * Returns "0" for a null or empty string and the input otherwise: null gives "0", "" gives
	 * "0", and "12" stays "12".
	 */
	private String strnull(String str) {
		String strnum = str;
		if (str == null || "".equals(str)) {
			strnum = "0";
		}
		return strnum;
	}

	/**
	 * Holder for sub-views looked up once per inflated row and kept as that row's tag.
	 */
	class MendianItem {
		TextView topic_answernum;
		TextView topic_content;
		TextView topic_timetext;
		TextView topic_username;
		ImageView topic_user_avatar;
		LinearLayout ask_label_name;
	}
}
