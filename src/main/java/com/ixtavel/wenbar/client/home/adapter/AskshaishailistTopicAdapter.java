/*
 * Binds a list of AskEntity posts to list rows. Each row shows the author, time, HTML message,
 * avatar, an image grid, a reply button and the post's replies as clickable rich text. Rows whose
 * aid is "0" are hidden instead of removed. The owner passes in one reply box (replylayout and
 * edit) that every row shares: the reply button and reply-text links open it, store the reply
 * target in the edit's tag as "aid,0" or "sid,cid", and toggle the keyboard. On the logged-in
 * user's own posts, a delete control confirms in a dialog, sends a delete request, and on a
 * response removes the matching post by aid and refreshes.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.request.PostDeleteShaishaiRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.ExpressionUtil;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.widget.MyGridView;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskshaishailistTopicAdapter extends CommonAdapter<AskEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared reply box owned by the caller; rows and MyURLSpan only show it, clear it and retag
	 * it, so all replies go through this single input.
	 */
	private LinearLayout replylayout;
	private EditText edit;

	/**
	 * Avatar options: the stub shows while loading and the fallback drawable on an empty URI or a
	 * failure. Images are cached in memory only, not on disk, and decoded as RGB_565.
	 * resetViewBeforeLoading clears a recycled ImageView so the previous user's face is not left
	 * showing.
	 */
	private DisplayImageOptions options;

	public AskshaishailistTopicAdapter(List<AskEntity> listask,
			Context context, LinearLayout replylayout, EditText edit) {
		super(listask, context);
		this.replylayout = replylayout;
		this.edit = edit;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default_loginout)
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000)).build();// 构建完成
	}

	@Override
	public View getView(int position, View convertView,
			final List<AskEntity> listask, final Context context) {
		// The holder caches only four views; the other views are found with findViewById on every
		// bind.
		final MendianItem item;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishailist, null);
			item = new MendianItem();
			item.topic_viewnum = (TextView) convertView
					.findViewById(R.id.topic_viewnum);
			item.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			item.topic_username = (TextView) convertView
					.findViewById(R.id.topic_user_name);
			item.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		final AskEntity entity = listask.get(position);
		// Every branch below sets a visibility explicitly, because a recycled convertView may
		// still carry GONE or VISIBLE from the row it last showed.
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			item.topic_username.setText(entity.getUsername());
			item.topic_timetext.setText(entity.getTimetext());

			TextView shaishai_message = (TextView) convertView
					.findViewById(R.id.shaishai_message);
			// An empty message hides the text view; otherwise the message is parsed as HTML, and
			// imageGetter fetches any inline img tags into shaishai_message.
			if (ValidateUtil.isNull(entity.getMessage())) {
				shaishai_message.setVisibility(View.GONE);
			} else {
				shaishai_message.setVisibility(View.VISIBLE);

				URLImageGetter imageGetter = new URLImageGetter(context,
						shaishai_message);
				// Html.fromHtml treats raw line breaks as whitespace, so they become <br>. "\r\n"
				// is tried first, so "a\r\nb" becomes "a<br>b" with a single break.
				shaishai_message.setText(Html.fromHtml(entity.getMessage()
						.replaceAll("(\r\n|\r|\n|\n\r)", "<br>"), imageGetter,
						null));
			}

			if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
				if (entity.getAvater().startsWith("http")) {
					imageLoader.displayImage(entity.getAvater().replace(
							"http://localhost", "http://avatar-host.example"),
							item.topic_user_avatar, options);
				} else {
					imageLoader.displayImage(
							"http://avatar-host.example/" + entity.getAvater(),
							item.topic_user_avatar, options);
				}

			} else {
				// Without an avatar value the fallback drawable is set directly and the image
				// loader is not called.
				item.topic_user_avatar
						.setImageResource(R.drawable.loading_pic_default_03);
			}

			// The uid is stored on the avatar view, and the click opens that user's friend page
			// through AskbarApplication.gotofriend.
			item.topic_user_avatar.setTag(entity.getUid());
			item.topic_user_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AskbarApplication.getInstance().gotofriend(
							entity.getUid(), context, entity.getUsername());

				}
			});

			TextView topic_user_delete = (TextView) convertView
					.findViewById(R.id.topic_user_delete);
			// Delete is shown only when someone is logged in and the post's uid matches theirs.
			// Both other paths hide it, so a recycled row never keeps a delete button from another
			// author's post.
			if (AskbarApplication.getInstance().isLogin()) {
				if (entity.getUid().equals(
						AskbarApplication.getInstance().getUid())) {
					topic_user_delete.setVisibility(View.VISIBLE);
					topic_user_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							// The dialog cannot be dismissed with Back, so the user must pick
							// confirm or cancel; cancel does nothing.
							builder.setCancelable(false);
							builder.setTitle("提示");
							builder.setMessage("是否删除该条晒晒?");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The success callback removes the post with this aid from
											// the list, wherever it now sits.
											deleteshaishai(entity.getUid(),
													entity.getAid(), context,
													listask);
										}

									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}

									});
							AlertDialog ad = builder.create();
							ad.show();
						}
					});
				} else {
					topic_user_delete.setVisibility(View.GONE);
				}
			} else {
				topic_user_delete.setVisibility(View.GONE);
			}

			MyGridView recommandgridview = (MyGridView) convertView
					.findViewById(R.id.recommandgridview);
			// The grid starts hidden and is shown only when there are tags: one tag gives 2
			// columns, two or more give 3.
			recommandgridview.setVisibility(View.GONE);

			AskShaishaiitemAdapter adapter = new AskShaishaiitemAdapter(
					context, entity.getTagarray(), entity.getPic());

			switch (entity.getTagarray().size()) {
			case 0:
				break;
			case 1:
				recommandgridview.setVisibility(View.VISIBLE);
				recommandgridview.setNumColumns(2);
				recommandgridview.setAdapter(adapter);
				break;
			default:
				recommandgridview.setVisibility(View.VISIBLE);
				recommandgridview.setNumColumns(3);
				recommandgridview.setAdapter(adapter);
				break;
			}

			// Replying to the post itself tags the edit with "aid,0". MyURLSpan uses "sid,cid" for
			// replies to a reply, and the two tags are told apart by their second part. A
			// logged-out user is sent to LoginActivity instead.
			convertView.findViewById(R.id.topic_viewnum).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AskbarApplication.getInstance().isLogin()) {
								edit.setText("");
								replylayout.setVisibility(View.VISIBLE);
								edit.setHint("");
								edit.setTag(entity.getAid() + ",0");
								edit.setFocusable(true);
								edit.setFocusableInTouchMode(true);
								edit.requestFocus();
								InputMethodManager m = (InputMethodManager) edit
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								// toggleSoftInput flips the keyboard's state; the focus requested
								// just before gives it the edit as its target.
								m.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							} else {
								Intent i = new Intent(context,
										LoginActivity.class);
								context.startActivity(i);
							}
						}
					});

			// getReplylist() must not be null. An empty list hides the whole reply block;
			// otherwise ShaishaiReplyitem rebuilds its rows.
			if (entity.getReplylist().isEmpty()) {
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(
						View.GONE);
			} else {
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(
						View.VISIBLE);
				LinearLayout shaishai_replycontent = (LinearLayout) convertView
						.findViewById(R.id.shaishai_replycontent);
				ShaishaiReplyitem(context, entity.getReplylist(),
						shaishai_replycontent);
			}

		}
		return convertView;
	}

	/**
	 * sid is the post's aid. Both callbacks do their work through MyPost.post before touching the
	 * list, the adapter or any Toast.
	 */
	private void deleteshaishai(final String uid, final String sid,
			final Context context, final List<AskEntity> listask) {
		PostDeleteShaishaiRequest request = new PostDeleteShaishaiRequest(uid,
				sid);
		new Sender().send(request,
				new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(
							BaseResultEntity<BaseResultEntity<?>> result,
							IRequest<?> message) {

						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// The post is found by aid rather than by its old position, since
								// the list may have changed while the request ran. Only the first
								// match is removed. If none matches, the list stays as it is, but
								// it is still refreshed and the success Toast is shown.
								for (int i = 0; i < listask.size(); i++) {
									if (sid.equals(listask.get(i).getAid())) {
										listask.remove(i);
										break;
									}
								}
								notifyDataSetChanged();
								Toast.makeText(context, R.string.delete_success,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onError(final Exception e, IRequest<?> message) {

						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// The exception's message goes to ErrorInfo with mode 1, which
								// shows the error.
								ErrorInfo errinfo = new ErrorInfo(context,
										e.getMessage(), 1);
								errinfo.editerrorinfo();
							}

						});
					}
				});

	}

	/**
	 * The container is emptied first because recycled rows reuse it; each reply then gets its own
	 * freshly inflated view.
	 */
	private void ShaishaiReplyitem(Context context,
			List<ReplyShaishaiEntity> listask,
			LinearLayout shaishai_replycontent) {
		shaishai_replycontent.removeAllViews();

		for (int i = 0; i < listask.size(); i++) {
			ReplyShaishaiEntity entity = listask.get(i);
			final View view = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishaireply, null);

			TextView topic_username = (TextView) view
					.findViewById(R.id.topic_user_name);
			// Link targets: "11" = replier, "12" = replied-to user, "13" = reply text
			String htmlLinkText = "", uid = "", username = "", touid = "", tousername = "";
			// With no touid the text is "name : message"; otherwise it is "name 回复 toname :
			// message". Every field goes through htmlText, so markup characters in names or
			// messages cannot add tags.
			if (ValidateUtil.isNull(entity.getTouid())) {
				htmlLinkText = "<a href=\"11\">"
						+ htmlText(entity.getUsername())
						+ " : </a><a href=\"13\">"
						+ htmlText(entity.getMessage()) + "</a>";
				uid = entity.getUid();
				username = entity.getUsername();
			} else {
				htmlLinkText = "<a href=\"11\">"
						+ htmlText(entity.getUsername())
						+ "</a><a href=\"13\"> 回复 </a><a href=\"12\">"
						+ htmlText(entity.getTousername()) + " : </a><a href=\"13\">"
						+ htmlText(entity.getMessage()) + "</a>";
				uid = entity.getUid();
				username = entity.getUsername();
				touid = entity.getTouid();
				tousername = entity.getTousername();

			}

			// Emoticon codes are turned into HTML before parsing, and LinkMovementMethod makes the
			// resulting spans respond to taps.
			topic_username.setText(Html.fromHtml(ExpressionUtil
					.replaceemotionimg(htmlLinkText)));
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());

			// The parsed text is copied and clearSpans strips every span from the copy. Then, for
			// each original URLSpan, a MyURLSpan and a colour span are laid over the same range.
			// Without this, a tap would try to open a placeholder href as a URL.
			CharSequence text = topic_username.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) topic_username.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				style.clearSpans();

				// Code "11" links to the replier's profile and "12" to the replied-to user's
				// profile, both with an empty sid. Code "13" carries sid and cid, so tapping the
				// reply text starts a reply to this reply. Name links use fengexian_color and
				// message text uses black.
				for (URLSpan url : urls) {
					if ("11".equals(url.getURL())) {
						MyURLSpan myURLSpan = new MyURLSpan(context, uid,
								username, "", "");
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.fengexian_color)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					if ("12".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, touid,
								tousername, "", "");
						style.setSpan(mytoURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.fengexian_color)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					if ("13".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, uid,
								username, entity.getSid(), entity.getCid());
						style.setSpan(mytoURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.black)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
				// Emoticons are rendered on the rebuilt text after the span rebuild, since
				// clearSpans removed whatever spans the copy had.
				style = ExpressionUtil.emotionimgdisplay(style, context);
				topic_username.setText(style);
			}
			shaishai_replycontent.addView(view);
		}
	}

	private static String htmlText(String s) {
		// Null stays null; otherwise HTML special characters are escaped, so "a<b" becomes
		// "a&lt;b".
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * View holder stored in the row's tag so a recycled row skips these lookups.
	 */
	class MendianItem {
		TextView topic_viewnum;
		TextView topic_timetext;
		ImageView topic_user_avatar;
		TextView topic_username;
	}

	/**
	 * Clickable span for reply text. An empty msid makes it a profile link; a non-empty msid makes
	 * it a reply target in the shared reply box.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String muid, musername, msid, mcid;
		private Context context;

		MyURLSpan(Context context, String uid, String username, String sid,
				String cid) {
			muid = uid;
			musername = username;
			msid = sid;
			mcid = cid;
			this.context = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the default link paint but turns off the underline.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Profile links open FriendActivity with the username and uid extras. Reply targets
			// need a login and are refused with a Toast when muid is the current user.
			if (ValidateUtil.isNull(msid)) {
				Intent intent = new Intent(context, FriendActivity.class);
				intent.putExtra("username", musername);
				intent.putExtra("uid", muid);
				context.startActivity(intent);
			} else {
				if (AskbarApplication.getInstance().isLogin()) {
					if (muid.equals(AskbarApplication.getInstance().getUid())) {
						Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT)
								.show();
					} else {
						edit.setText("");
						replylayout.setVisibility(View.VISIBLE);
						edit.setHint("回复" + musername + ":");
						// The tag "sid,cid" tells the box's owner which reply is being answered,
						// and the hint shows the target's name.
						edit.setTag(msid + "," + mcid);
						edit.setFocusable(true);
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						InputMethodManager m = (InputMethodManager) edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				}
			}
		}
	}
}
