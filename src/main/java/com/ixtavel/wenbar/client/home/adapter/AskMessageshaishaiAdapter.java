/*
 * Binds AskEntity rows into list items for a message list that also shows a content picture. Each
 * item shows the user name, time, a badge, HTML message text, a rounded avatar and the first image
 * listed in the entity's ask field. Tapping a row opens AskshaishaiOneActivity with the entity's
 * ids, sends empty message 84 to the supplied handler, and lowers the application's shaishai count
 * for rows whose discuss number is not "0". Long-pressing shows a full-screen popup whose confirm
 * button sends a delete request of kind "replyshaishai". On success the entity is removed from the
 * adapter's list and 84 is sent again.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskshaishaiOneActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.request.PostDeleteSinglenewsRequest;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Rows are read from the list given to the constructor, and successful deletes remove from that
 * same list.
 */
public class AskMessageshaishaiAdapter extends CommonAdapter<AskEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	/**
	 * Avatar options: memory cache only, RGB_565 bitmaps, a corner radius of 1000 and the same
	 * fallback drawable for loading, empty URI and failure.
	 */
	private DisplayImageOptions options;
	/**
	 * Content-image options: disk cache instead of memory cache, a 100 ms fade-in and a different
	 * placeholder.
	 */
	private DisplayImageOptions options1;
	private List<AskEntity> listask;

	/**
	 * Receives empty message 84 after a row is opened and after a delete succeeds.
	 */
	private Handler handler;

	public AskMessageshaishaiAdapter(Context context, List<AskEntity> listask,
			Handler handlersend) {
		super(listask, context);
		this.mContext = context;
		this.listask = listask;
		this.handler = handlersend;
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.loading_pic_default_03)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.loading_pic_default_03)
				// 设置下载的图片是否缓存在内存中
				.resetViewBeforeLoading(true).cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000)).build();
		options1 = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(R.drawable.loading_pic_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.loading_pic_default)
				// 设置下载的图片是否缓存在内存中
				.resetViewBeforeLoading(true).cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> list,
			Context context) {
		// Only the three text views are cached in the tag; every other view is found again on each
		// bind.
		MendianItem holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_messageshaishai, null);
			holder = new MendianItem();
			holder.topic_user_name = (TextView) convertView
					.findViewById(R.id.topic_user_name);
			holder.topic_content = (TextView) convertView
					.findViewById(R.id.topic_note);
			holder.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(holder);
		} else {
			holder = (MendianItem) convertView.getTag();
		}
		// Uses the field list rather than the list argument, so position must be valid for the
		// constructor's list.
		final AskEntity entity = listask.get(position);
		// Both branches are needed because recycled views keep the visibility set for their
		// previous row.
		if (position == 0) {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
		}
		holder.topic_user_name.setText(entity.getUsername());
		holder.topic_timetext.setText(entity.getTimetext());
		// Any value other than "0", including null, shows the badge.
		if (!"0".equals(entity.getDiscussnum())) {
			convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.ask_waitanswer_new).setVisibility(View.INVISIBLE);
		}

		// Removes every tag except ones starting with "<img", and also removes &nbsp;. Then every
		// occurrence of the user name followed by a colon is removed. For example, "<p>Tom:hi</p>"
		// becomes "hi". A null message throws here.
		String str = entity.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)",	"").replace(entity.getUsername()+":", "");	
		URLImageGetter imgGetter = new URLImageGetter(mContext, holder.topic_content);
		holder.topic_content.setText(Html.fromHtml(str, imgGetter, null));

		ImageView topic_user_avatar = (ImageView) convertView
				.findViewById(R.id.topic_user_avatar);

		// Full URLs have their localhost host replaced by the image host, and relative paths get
		// the image host and a slash prefixed. Null or empty resets a recycled view to the default
		// drawable.
		if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
			if (entity.getAvater().startsWith("http")) {
				imageLoader.displayImage(entity.getAvater().replace(
						"http://localhost", "http://img-server.example"), topic_user_avatar,
						options);
			} else {
				imageLoader.displayImage("http://img-server.example/"
						+ entity.getAvater(), topic_user_avatar, options);
			}
		}else{
			topic_user_avatar.setImageResource(R.drawable.loading_pic_default_03);
		}
		ImageView contentimage = (ImageView) convertView
				.findViewById(R.id.contentimage);
		if (entity.getAsk() != null && !"[]".equals(entity.getAsk())) {
			contentimage.setVisibility(View.VISIBLE);
			String str1 = entity.getAsk().replace("[", "").replace("]", "").replace("\"", "").replace("\\", "");
			String url[] = str1.split(",");
			if (url[0].startsWith("http")) {
				imageLoader.displayImage(url[0].replace("http://localhost", "http://img-server.example"), contentimage, options1);				
			} else {
				imageLoader.displayImage("http://img-server.example/" + url[0],contentimage, options1);				
			}
		}else{
			// INVISIBLE rather than GONE keeps the image's space in the layout.
			contentimage.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on each bind so that it captures this row's entity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,AskshaishaiOneActivity.class);
				// Passes pid as "uid", isaccept as "sid" and aid as "nid".
				intent.putExtra("uid", entity.getPid());
				intent.putExtra("sid", entity.getIsaccept());
				intent.putExtra("nid", entity.getAid());
				mContext.startActivity(intent);
				handler.sendEmptyMessage(84);
				// The count is decremented and clamped at zero: "5" becomes "4", while "1" and "0"
				// both become "0". A null or non-numeric count makes parseInt throw.
				if (!"0".equals(entity.getDiscussnum())) {
					String shaishaicount = AskbarApplication.getInstance().getShaishaicount();
					int sj=Integer.parseInt(shaishaicount);
					sj = sj-1;
					if(sj<=0){
						sj=0;}
					AskbarApplication.getInstance().setShaishaicount(sj+"");
				}
			}

		});

		/**
		 * 设置长按删除
		 */
		final View view = View.inflate(mContext,R.layout.activity_post_deletecache, null);
		// A new popup is built on every bind and captures this row's entity.
		final PopupWindow pop = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		// Returning true consumes the long press, so the click listener does not also run.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				pop.showAtLocation(v, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
				// These are set after showAtLocation, and update() applies them to the window that
				// is already shown.
				ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
				pop.setBackgroundDrawable(dw);
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(view);
				return true;
			}
		});
		// The popup's text and buttons are wired on every bind, whether or not a long press
		// happens.
		TextView deletetext = (TextView) view.findViewById(R.id.id_deletetext);
		deletetext.setText(R.string.ask_popwindow_deletemessageboxsingle_text);
		view.findViewById(R.id.post_btqd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Identifies the item by the current user's uid and the entity's aid, with
						// kind "replyshaishai".
						PostDeleteSinglenewsRequest postDeleteSinglenewsRequest = new PostDeleteSinglenewsRequest(
								AskbarApplication.getInstance().getUid(), entity.getAid(),
								"replyshaishai");
						Sender sender = new Sender();
						sender.send(postDeleteSinglenewsRequest, new RequestListener<BaseResultEntity<?>>() {

							@Override
							public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,
									final IRequest<?> message) {
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										// Removes by entity, not by the position captured when the
										// row was bound. Message 84 then tells the owner to
										// refresh.
										listask.remove(entity);
										handler.sendEmptyMessage(84);
									}
								});
							}

							@Override
							public void onError(final Exception e,
									final IRequest<?> message) {
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										// Shows the exception's message through ErrorInfo with
										// mode 1.
										ErrorInfo errinfo = new ErrorInfo(
												mContext, e.getMessage(), 1);
										errinfo.editerrorinfo();
									}
								});
							}
						});
						// Dismissed right after sending, before the delete result arrives.
						pop.dismiss();
					}
				});
		view.findViewById(R.id.post_btqx).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel only closes the popup; no request is sent.
						pop.dismiss();
					}
				});
		return convertView;
	}

	/**
	 * Holds the three text views so that recycled rows skip their lookups.
	 */
	class MendianItem {
		TextView topic_user_name;
		TextView topic_content;
		TextView topic_timetext;
	}
}
