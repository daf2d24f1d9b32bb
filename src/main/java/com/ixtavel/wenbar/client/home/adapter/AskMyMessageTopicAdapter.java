/*
 * Adapter that lists MessageAlertEntity conversations with author, time, note text with inline
 * images, avatar and a new marker. Tapping a row opens ChatActivity with the author's id, name and
 * avatar, clears the row's new flag, notifies the handler given at construction and lowers the
 * application's stored private letter count. Long pressing shows a popup whose confirm button
 * sends a delete request for the author. On success the entity is removed from the shared list and
 * the handler is notified again so the owner can refresh.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.ChatActivity;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.request.PostDeleteMessageRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskMyMessageTopicAdapter extends CommonAdapter<MessageAlertEntity> {

	private Context mContext;
	/**
	 * Supplied by the caller; every change this adapter makes to the list is followed by message
	 * 94 on it.
	 */
	private Handler handler;
	/**
	 * Reference to the list passed in; getView reads rows from it and the delete callback removes
	 * from it.
	 */
	private List<MessageAlertEntity> listask;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public AskMyMessageTopicAdapter(Context context, List<MessageAlertEntity> listask, Handler handlersend) {
		super(listask, context);
		this.mContext = context;
		this.listask = listask;
		this.handler = handlersend;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_pic_default_loginout).showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	class MendianItem {
		TextView topic_user_name, topic_content, topic_timetext;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, List<MessageAlertEntity> list, final Context context) {

		MendianItem item = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_mymessage, null);

			item = new MendianItem();
			item.topic_user_name = (TextView) convertView.findViewById(R.id.topic_user_name);
			item.topic_content = (TextView) convertView.findViewById(R.id.topic_note);
			item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_user_time);

			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final MessageAlertEntity entity = (MessageAlertEntity) listask.get(position);

		// Recycled views may come from another position, so the header is hidden explicitly on
		// every row but the first.
		if (position == 0) {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
		}

		item.topic_user_name.setText(entity.getAuthor());
		item.topic_timetext.setText(entity.getTimetext());
		// Strips every tag except those beginning with "img", and removes &nbsp;. For example,
		// "<p>hi<img src=a>&nbsp;</p>" becomes "hi<img src=a>", so only images reach
		// Html.fromHtml.
		String str = entity.getNote().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
		// A new image getter is built for each bind with this row's content view; Html.fromHtml
		// calls it for the img tags left in str.
		URLImageGetter imageGetter = new URLImageGetter(mContext, item.topic_content);
		item.topic_content.setText(Html.fromHtml(str, imageGetter, null));

		ImageView topic_user_avatar = (ImageView) convertView.findViewById(R.id.topic_user_avatar);

		// An http URL has its local host prefix replaced by the media host, any other non-empty
		// value is a path under it, and null or empty shows the default avatar.
		if (entity.getAuthoravater() != null && !"".equals(entity.getAuthoravater())) {
			if (entity.getAuthoravater().startsWith("http")) {
				imageLoader.displayImage(entity.getAuthoravater().replace("http://localhost", "http://media.example"), topic_user_avatar, options);
			} else {
				imageLoader.displayImage("http://media.example/" + entity.getAuthoravater(), topic_user_avatar, options);
			}
		} else {
			topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
		}

		// Each bind creates its own delete popup, whose buttons capture this row's entity.
		final View view = View.inflate(mContext, R.layout.activity_post_deletecache, null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// Any isnew value other than "0", null included, shows the new marker.
		if (!"0".equals(entity.getIsnew())) {
			convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the entity by position at tap time, so the tap uses whatever the list
				// holds at that index then.
				MessageAlertEntity entity = (MessageAlertEntity) listask.get(position);

				Intent i = new Intent(mContext, ChatActivity.class);
				i.putExtra("uid", entity.getAuthorid());
				i.putExtra("username", entity.getAuthor());
				i.putExtra("avatar", entity.getAuthoravater());
				mContext.startActivity(i);

				// Captured before the flag is cleared, so the count is lowered only once; a second
				// tap finds "0" and skips it.
				boolean wasNew = !"0".equals(entity.getIsnew());
				entity.setIsnew("0");

				handler.sendEmptyMessage(94);

				if (wasNew) {
					// Subtracts this conversation's news count from the stored total and clamps at
					// zero, so a total of 5 with 7 news stores 0; both strings go through
					// Integer.parseInt, which throws on non-numeric text.
					int sj = Integer.parseInt(AskbarApplication.getInstance().getPriletter()) - Integer.parseInt(entity.getNews());
					if (sj <= 0) {
						sj = 0;
					}
					AskbarApplication.getInstance().setPriletter(sj + "");
				}
			}
		});

		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {

				// Shown centred; the transparent background, outside-touch and focus settings are
				// set after showing and applied by update().
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(view);

				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});

		TextView tv = (TextView) view.findViewById(R.id.id_deletetext);
		tv.setText(R.string.ask_popwindow_deletemessage_text);

		view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The request carries only the current user's uid and the author's id.
				final PostDeleteMessageRequest request = new PostDeleteMessageRequest(AskbarApplication.getInstance().getUid(), entity.getAuthorid());

				final Sender sender = new Sender();

				sender.send(request, new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {

								// Removes the entity bound to this row, then
								// tells the handler so the list can be redrawn.
								listask.remove(entity);
								handler.sendEmptyMessage(94);

							}
						});
					}

					@Override
					public void onError(final Exception e, final IRequest<?> message) {
						// On error the list stays unchanged and the message is shown through
						// ErrorInfo.
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								ErrorInfo errinfo = new ErrorInfo(mContext, e.getMessage(), 1);
								errinfo.editerrorinfo();
							}
						});
					}
				});
				// Dismissed right after sending without waiting; the result arrives later through
				// the listener.
				pop.dismiss();
			}
		});

		view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the popup and sends nothing.
				pop.dismiss();
			}
		});

		return convertView;
	}

}
