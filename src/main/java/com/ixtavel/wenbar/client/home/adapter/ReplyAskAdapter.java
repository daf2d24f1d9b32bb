/*
 * Builds each row of a list of answers to one question, filling a row view (new or reused) from a
 * ReplyAskEntity and wiring its taps. The constructor keeps the question's title, asker uid, asker
 * name and nid. Every tap that opens AskanswerDetailActivity sends these values along with the
 * answer's pid, aid, uid and name. getView caches three child views in a MendianItem tag and looks
 * up the rest on each call. Login state, and whether the answer belongs to the current user,
 * decide which message and thanks controls appear and where they lead.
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
import com.ixtavel.wenbar.client.home.AskMyDaoju_sel_Activity;
import com.ixtavel.wenbar.client.home.AskanswerDetailActivity;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.ReplyAskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ReplyAskAdapter extends CommonAdapter<ReplyAskEntity> {
	/**
	 * Shared loader singleton used to fetch each row's avatar asynchronously into
	 * topic_user_avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows avatar_default while loading, for an empty URI and on failure. Caches on disk only,
	 * stretches to the view size and draws through a RoundedBitmapDisplayer with radius 1000.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.avatar_default)
			.showImageForEmptyUri(R.drawable.avatar_default)
			.showImageOnFail(R.drawable.avatar_default)
			.resetViewBeforeLoading(true).cacheInMemory(false)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(1000)).build();

	/**
	 * Question-level values copied into every detail Intent. askuid is also compared with the
	 * follow-up author's uid, so it must be non-null when an answer has follow-ups.
	 */
	private String asktitle, askuid, askuname, nid;

	public ReplyAskAdapter(List<ReplyAskEntity> topicList, Context context,
			String asktitle, String askuid, String askuname, String nid) {
		super(topicList, context);
		this.asktitle = asktitle;
		this.askuid = askuid;
		this.askuname = askuname;
		this.nid = nid;
	}

	/**
	 * Binds the entity at position in list to a row and returns it. The entity is captured as
	 * final so the click listeners created here open screens for that row's answer.
	 */
	public View getView(int position, View convertView,
			final List<ReplyAskEntity> list, final Context context) {
		MendianItem item;
		// A new holder is made only when a view is first inflated. A reused row takes its holder
		// from the tag, which skips the lookups for title, content and avatar.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_askreply_topic, null);
			item = new MendianItem();
			item.topic_title = (TextView) convertView
					.findViewById(R.id.topic_title);
			item.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			item.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final ReplyAskEntity entity = list.get(position);
		// Views outside the holder are looked up again on every bind.
		TextView topic_user_time = (TextView) convertView
				.findViewById(R.id.topic_user_time);
		topic_user_time.setText(entity.getTimetext());
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.topic_content_all);
		LinearLayout topic_all = (LinearLayout) convertView
				.findViewById(R.id.myanswerview);
		LinearLayout nodata = (LinearLayout) convertView
				.findViewById(R.id.nodata);
		
		// An aid of "0" marks a row with no answer: the answer layout is hidden and the nodata
		// layout shown. Rows are reused, so each branch sets both visibilities, otherwise a reused
		// row could show both or neither.
		if ("0".equals(entity.getAid())) {
			topic_all.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			topic_all.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			// The name is shown only when it is non-null and non-empty; otherwise the title view
			// is removed from the layout.
			if (!"".equals(entity.getUsername())
					&& entity.getUsername() != null) {
				item.topic_title.setText(entity.getUsername());
				item.topic_title.setVisibility(View.VISIBLE);
			} else {
				item.topic_title.setVisibility(View.GONE);
			}
			String str = entity.getMessage();
			if (!ValidateUtil.isNull(str)) {
				// Strips every tag except those starting with "img", and removes &nbsp;. For
				// example, "<p>Hi&nbsp;<img src=a></p>" becomes "Hi<img src=a>". With no text but
				// a picture, a "[图片]" placeholder is shown.
				str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			} else if (!ValidateUtil.isNull(entity.getPic())) {
				str = "[图片]";
			}
			ImageView thanks_img = (ImageView) convertView
					.findViewById(R.id.thanks_img);
			TextView thanks_txt = (TextView) convertView
					.findViewById(R.id.thanks_txt);

			// Logged in, own answer: the message button is hidden, keeping its space, and the
			// thanks controls are removed. Logged in, someone else's answer: the controls lead to
			// chat and to AskMyDaoju_sel_Activity. Logged out: the thanks controls lead to
			// LoginActivity.
			if (AskbarApplication.getInstance().isLogin()) {
				View id_send_message = convertView
						.findViewById(R.id.id_send_message);
				if (entity.getUid().equals(
						AskbarApplication.getInstance().getUid())) {
					id_send_message.setVisibility(View.INVISIBLE);
					thanks_txt.setVisibility(View.GONE);
					thanks_img.setVisibility(View.GONE);
				} else {
					id_send_message.setVisibility(View.VISIBLE);
					id_send_message.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Login is checked again at tap time, because it can change after the
							// row was bound.
							if (AskbarApplication.getInstance().isLogin()) {
								Intent i = new Intent(context,
										ChatActivity.class);
								i.putExtra("uid", entity.getUid());
								i.putExtra("username", entity.getUsername());
								context.startActivity(i);
							} else {
								Intent i = new Intent(context,
										LoginActivity.class);
								context.startActivity(i);
							}
						}
					});
					

					thanks_txt.setVisibility(View.VISIBLE);
					thanks_img.setVisibility(View.VISIBLE);
					
					thanks_txt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The answerer's uid goes in as fuid with the answer's pid; lb is
							// fixed at "0" for this screen.
							Intent i = new Intent(context,
									AskMyDaoju_sel_Activity.class);
							i.putExtra("fuid", entity.getUid());
							i.putExtra("pid", entity.getPid());
							i.putExtra("lb", "0");
							context.startActivity(i);
						}
					});
					
					thanks_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,
									AskMyDaoju_sel_Activity.class);
							i.putExtra("fuid", entity.getUid());
							i.putExtra("pid", entity.getPid());
							i.putExtra("lb", "0");
							context.startActivity(i);
						}
					});
				}
			} else {
				thanks_txt.setVisibility(View.VISIBLE);
				thanks_img.setVisibility(View.VISIBLE);
				thanks_txt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					}
				});

				thanks_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					}
				});
			}
			// Html.fromHtml renders the kept img tags as drawables supplied by a URLImageGetter
			// created with topic_content.
			URLImageGetter imageGetter = new URLImageGetter(context,
					item.topic_content);
			item.topic_content.setText(Html.fromHtml(str, imageGetter, null));
			item.topic_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent i = new Intent(context, AskanswerDetailActivity.class);
					i.putExtra("pid", entity.getPid());
					i.putExtra("aid", entity.getAid());
					i.putExtra("nid", nid);
					i.putExtra("answeruid", entity.getUid());
					i.putExtra("answeruname", entity.getUsername());
					i.putExtra("askuid", askuid);
					i.putExtra("askuname", askuname);
					i.putExtra("title", asktitle);
					context.startActivity(i);
				}
			});

			// Example: an avatar starting with "http" keeps its path but has its localhost prefix
			// replaced by the app host. "upload/a.png" is appended to the app host after a slash.
			// A null or empty avatar sets loading_pic_default_03 directly.
			if (entity.getAvator() != null && !"".equals(entity.getAvator())) {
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

			// The uid tag lets other code find whose avatar this view shows. A tap hands uid and
			// name to gotofriend.
			item.topic_user_avatar.setTag(entity.getUid());
			item.topic_user_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AskbarApplication.getInstance().gotofriend(
							entity.getUid(), context, entity.getUsername());
				}
			});

			// Only the first answerdetail entry is shown as the follow-up. An empty list hides the
			// whole zhuijia_content block, so a reused row keeps no stale follow-up.
			if(entity.getAnswerdetail().isEmpty()){
				convertView.findViewById(R.id.zhuijia_content).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.zhuijia_content).setVisibility(View.VISIBLE);
				TextView topic_zhuijia = (TextView) convertView
						.findViewById(R.id.topic_zhuijia);
				TextView topic_zhuijia_content = (TextView) convertView
						.findViewById(R.id.topic_zhuijia_content);
				TextView topic_zhuijia_time = (TextView) convertView
						.findViewById(R.id.topic_zhuijia_time);
				// The label text depends on who wrote the first follow-up: one label when its uid
				// equals askuid (the asker), the other for anyone else.
				if (askuid.equals(entity.getAnswerdetail().get(0).getUid())) {
					topic_zhuijia.setText("追问：");
				} else {
					topic_zhuijia.setText("追答：");
				}
				
				str = entity.getAnswerdetail().get(0).getMessage();
				// Stripped as for the main message. The picture placeholder is chosen from the
				// answer's own pic field.
				if (!ValidateUtil.isNull(str)) {
					str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
				} else if (!ValidateUtil.isNull(entity.getPic())) {
					str = "[图片]";
				}
				topic_zhuijia_content.setText(str);
				topic_zhuijia_content.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent i = new Intent(context, AskanswerDetailActivity.class);
						i.putExtra("pid", entity.getPid());
						i.putExtra("aid", entity.getAid());
						i.putExtra("nid", nid);
						i.putExtra("answeruid", entity.getUid());
						i.putExtra("answeruname", entity.getUsername());
						i.putExtra("askuid", askuid);
						i.putExtra("askuname", askuname);
						i.putExtra("title", asktitle);
						context.startActivity(i);
					}
				});
				topic_zhuijia_time.setText(entity.getAnswerdetail().get(0)
						.getTimetext());

			}
			// The follow-up button, the follow-up text, the content and the whole row all open the
			// same detail screen with the same extras.
			convertView.findViewById(R.id.zhuijia_bt).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent i = new Intent(context, AskanswerDetailActivity.class);
							i.putExtra("pid", entity.getPid());
							i.putExtra("aid", entity.getAid());
							i.putExtra("nid", nid);
							i.putExtra("answeruid", entity.getUid());
							i.putExtra("answeruname", entity.getUsername());
							i.putExtra("askuid", askuid);
							i.putExtra("askuname", askuname);
							i.putExtra("title", asktitle);
							context.startActivity(i);
						}
					});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, AskanswerDetailActivity.class);
					i.putExtra("pid", entity.getPid());
					i.putExtra("aid", entity.getAid());
					i.putExtra("nid", nid);
					i.putExtra("answeruid", entity.getUid());
					i.putExtra("answeruname", entity.getUsername());
					i.putExtra("askuid", askuid);
					i.putExtra("askuname", askuname);
					i.putExtra("title", asktitle);
					context.startActivity(i);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holder kept in the row tag for the three views looked up once per inflation.
	 */
	class MendianItem {
		TextView topic_title, topic_content;
		ImageView topic_user_avatar;
	}
}
