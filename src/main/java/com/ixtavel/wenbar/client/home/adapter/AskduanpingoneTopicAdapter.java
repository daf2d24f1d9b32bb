/*
 * Binds a list of AskEntity posts into rows of item_ask_duanpinglist. Each row shows the author's
 * avatar, name and time, an HTML message, an optional single picture sized from its stored
 * dimensions, a delete button for the user's own posts, and the post's replies as clickable styled
 * text. The constructor chosen sets the mode: the short one leaves lb at "1", while the long one
 * stores a reply bar, its EditText and a Handler, and sets lb to "0". getView calls deleteshaishai
 * from a confirm dialog and ShaishaiReplyitem to fill in replies, which creates MyURLSpan objects
 * that read the same lb, edit and replylayout fields.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.request.PostDeleteShaishaiRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.ExpressionUtil;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AskduanpingoneTopicAdapter extends CommonAdapter<AskEntity> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Only the reply-mode constructor assigns replylayout, edit and handler; with the short
	 * constructor they stay null, and each use of them below is reached only when lb is "0".
	 */
	private LinearLayout replylayout;
	private EditText edit;
	private DisplayImageOptions options1;// 加载图片的options
	private DisplayImageOptions options;// 加载头像的options
	private String lb="1";// "0" 表示带回复输入框的模式
	private Handler handler;
	public AskduanpingoneTopicAdapter(List<AskEntity> listask, Context context) {
		super(listask, context);
		 		// Avatar options cache in memory only, stretch the image to the view, and use a
		 		// rounding radius of 1000, far larger than an avatar, so avatars come out fully
		 		// rounded.
		 		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default_loginout)
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000)).build();

		// Picture options cache on disk instead of in memory, downsample large images by an
		// integer factor, and fade in over 100 ms.
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default)
				.showImageForEmptyUri(R.drawable.loading_pic_default)
				.showImageOnFail(R.drawable.loading_pic_default)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}
	public AskduanpingoneTopicAdapter(List<AskEntity> listask, Context context,LinearLayout replylayout,EditText edit,Handler handler) {
		super(listask, context);
		this.replylayout=replylayout;
		this.edit=edit;
		 // Setting lb here is what turns on the row tap toggle, the reply action of reply spans
		 // and the handler message after a delete.
		 lb="0";
		 this.handler=handler;
				 		options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.loading_pic_default_loginout)
						.showImageForEmptyUri(R.drawable.loading_pic_default_03)
						.showImageOnFail(R.drawable.loading_pic_default_03)
						.resetViewBeforeLoading(true).cacheInMemory(true)
						.cacheOnDisc(false)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new RoundedBitmapDisplayer(1000)).build();

	}

	/**
	 * Only the four header views are cached in MendianItem; the others are looked up on every
	 * call. A recycled view keeps the state of the row it last showed, so every branch below sets
	 * visibility explicitly for both outcomes.
	 */
	@Override
	public View getView(final int position, View convertView,final List<AskEntity> listask, final Context context) {
		MendianItem item = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_duanpinglist,
					null);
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
		// A post whose aid is "0" is hidden and skips the rest of binding; the view is still
		// returned so the list keeps its slot.
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			item.topic_timetext.setText(entity.getTimetext());
			item.topic_username.setText(entity.getUsername());
			// Avatar loading is delegated to the static helper of AskduanpinglistTopicAdapter,
			// using the rounded options.
			AskduanpinglistTopicAdapter.showavatar(entity, item.topic_user_avatar, options);
		TextView shaishai_message = (TextView) convertView
				.findViewById(R.id.shaishai_message);
		// Bold is applied twice, through the typeface and through the paint's fake-bold flag,
		// which also thickens fonts that have no bold face.
		shaishai_message.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
		shaishai_message.getPaint().setFakeBoldText(true);
		if (ValidateUtil.isNull(entity.getMessage())) {
			shaishai_message.setVisibility(View.GONE);
		} else {
			shaishai_message.setVisibility(View.VISIBLE);
			URLImageGetter imageGetter = new URLImageGetter(context,
					shaishai_message);
			// Line breaks become <br> before parsing, because Html.fromHtml treats raw newlines as
			// whitespace; \r\n is tried first, so a CRLF pair yields one break. The image getter
			// loads any embedded images into this TextView.
			shaishai_message.setText(Html.fromHtml(entity.getMessage().replaceAll("(\r\n|\r|\n|\n\r)", "<br>"),imageGetter,null));

		}

		TextView topic_user_delete = (TextView) convertView
				.findViewById(R.id.topic_user_delete);
		// The delete button shows only when the user is logged in and the post's uid matches the
		// current uid; every other case hides it.
		if (AskbarApplication.getInstance().isLogin()) {
			if (entity.getUid().equals(
					AskbarApplication.getInstance().getUid())) {
				topic_user_delete.setVisibility(View.VISIBLE);
				topic_user_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// Back and outside taps do not close the dialog, so the user must choose a
						// button; the cancel handler does nothing.
						builder.setCancelable(false);
						builder.setTitle("提示");
						builder.setMessage("是否删除该条晒晒?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The post's aid is what the delete request receives as
										// its sid.
										deleteshaishai(entity.getUid(),
												entity.getAid(), context,
												listask, position);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				});
			} else {
				topic_user_delete.setVisibility(View.GONE);
			}
		}else{
			topic_user_delete.setVisibility(View.GONE);
		}

		final ImageView topic_imgcontent = (ImageView) convertView
				.findViewById(R.id.topic_imgcontent);
		// Only the first tag is used as the picture: getPic gives its path, getDescription its
		// width and getDisplayorder its height. Both of these must parse as integers, or parseInt
		// throws NumberFormatException.
		if (entity.getTaglist().size() > 0) {
			final String picstr = ((AsklabelEntity) entity.getTaglist().get(0)).getPic();
			int picwidth = Integer.parseInt(((AsklabelEntity) entity.getTaglist().get(0))
					.getDescription());
			int picheigth = Integer.parseInt(((AsklabelEntity) entity.getTaglist().get(0))
					.getDisplayorder());

			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			// screenWidth is the display width minus 28 pixels, and it is the upper bound for
			// every width and height computed below.
			int screenWidth = dm.widthPixels - 28;
			int screenHeight = dm.heightPixels;
			ViewGroup.LayoutParams lp = topic_imgcontent.getLayoutParams();
			// Pictures narrower than half of screenWidth keep their natural width. Wider ones get
			// a share of screenWidth chosen by aspect ratio: full width at 4:1 or wider, five
			// sevenths from 2:1 to 4:1, half from 1:1 to 2:1, three sevenths from 1:2 to 1:1, and
			// for taller shapes two ninths, but only if the picture is at least screenWidth wide.
			// Example: a 1080-pixel display gives screenWidth 1052; an 800x300 picture has 1600 >=
			// 1052 and a ratio between 2 and 4, so it gets 1052*5/7 = 751.
			if (picwidth * 2 >= screenWidth) {
				if (picwidth >= picheigth * 4) {
					lp.width = screenWidth;
				} else if (picwidth >= picheigth * 2
						&& picwidth < picheigth * 4) {
					lp.width = screenWidth * 5 / 7;
				} else if (picwidth >= picheigth && picwidth < picheigth * 2) {
					lp.width = screenWidth / 2;
				} else if (picwidth * 2 >= picheigth && picwidth < picheigth) {
					lp.width = screenWidth * 3 / 7;
				} else if (picwidth * 2 < picheigth) {
					if (picwidth >= screenWidth) {
						lp.width = screenWidth * 2 / 9;
					} else {
						lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
				}
			} else {
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			topic_imgcontent.setLayoutParams(lp);
			topic_imgcontent.setMaxWidth(screenWidth);
			// The max height depends on shape. Pictures taller than 1:4 are capped at the smaller
			// of five screen widths and a third of the screen height. Pictures of 4:1 or wider get
			// the height that full width implies. Other landscape pictures get nine tenths of
			// that, and portrait pictures get two thirds of screenWidth times height over width.
			// For the 800x300 example the cap is 1052*300*9/(800*10) = 355.
			if (picheigth > picwidth * 4) {
				if (screenWidth * 5 < screenHeight / 3) {
					topic_imgcontent.setMaxHeight(screenWidth * 5);
				} else {
					topic_imgcontent.setMaxHeight(screenHeight / 3);
				}
			} else if (picwidth >= picheigth * 4) {
				topic_imgcontent.setMaxHeight(screenWidth * picheigth
						/ picwidth);
			} else {

				if (picwidth >= picheigth) {
					topic_imgcontent
							.setMaxHeight(screenWidth * picheigth * 9 / (picwidth * 10));
				} else {
					topic_imgcontent
							.setMaxHeight(picheigth * screenWidth * 2 / (picwidth * 3));
				}
			}
			// For absolute URLs, a localhost prefix is rewritten to the image host; any other
			// value is treated as a path on that host.
			if(picstr.startsWith("http")){
				imageLoader.displayImage(
						picstr.replace("http://localhost", "http://images.example"),
						topic_imgcontent, options1);
			}else{
				imageLoader.displayImage("http://images.example/"+picstr,
						topic_imgcontent, options1);
			}
			// The viewer gets this row's position through the view tag set below, and gets the
			// picture string as stored rather than the rewritten URL.
			View.OnClickListener imageviewClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context,
							ImageDetailActivity.class);
					intent.putExtra("extra_image",
							(Integer) v.getTag());
					intent.putExtra("lb", 1);
					intent.putExtra("imgurls", picstr);
					intent.putExtra("bitmap", "".getBytes());
					context.startActivity(intent);

				}
			};
			topic_imgcontent.setTag(position);
			topic_imgcontent.setOnClickListener(imageviewClickListener);
			convertView.findViewById(R.id.topic_imgcontentt).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.topic_imgcontentt).setVisibility(View.GONE);
		}
		// In reply mode, a row tap toggles the shared reply bar. Opening it clears the text and
		// hint, tags the EditText with "<aid>,0" and shows the keyboard; a tap while it is open
		// hides the bar and the keyboard. Outside reply mode an empty listener is set, which still
		// makes the row clickable, so the tap is consumed.
		if("0".equals(lb)){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager inputManager = (InputMethodManager) edit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (replylayout.getVisibility() != View.VISIBLE) {
						edit.setText("");
						replylayout.setVisibility(View.VISIBLE);
						edit.setHint("");
						edit.setTag(entity.getAid() + ",0");
						edit.setFocusable(true);
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						inputManager.showSoftInput(edit, 0);
					} else {
						replylayout.setVisibility(View.GONE);
						inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					}
				}
			});
		}else{
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			});
		}
		
		
		// When the post has replies, its reply container is rebuilt on every bind.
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
	 * View holder for the header views, stored as the row's tag when the row is inflated.
	 */
	class MendianItem {

		ImageView topic_user_avatar;
		TextView topic_timetext;
		TextView topic_viewnum;
		TextView topic_username;

	}

	/**
	 * Sends the delete request for one post; both callbacks do their UI work inside MyPost.post
	 * runnables.
	 */
	private void deleteshaishai(String uid, String sid,
			final Context context, final List<AskEntity> listask,
			final int position) {
		IRequest<BaseResultEntity<?>> request = new PostDeleteShaishaiRequest(
				uid, sid);
		new Sender().send(request,
				new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(
							BaseResultEntity<BaseResultEntity<?>> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								

								// On success it broadcasts an intent whose data extra is
								// "deleteshaishai" to any registered receiver, then shows a toast.
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data",
										"deleteshaishai");
								context.sendBroadcast(intent);

								Toast.makeText(context, R.string.delete_success,
										Toast.LENGTH_LONG).show();
								// handler is set only in reply mode, so this lb check keeps the
								// null handler from being used; message 66 is sent with no data.
								if("0".equals(lb)){
									handler.sendEmptyMessage(66);
								}

							}
						});
					}

					@Override
					public void onError(final Exception e,
							IRequest<?> message) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// Failures go to ErrorInfo with the exception message and the
								// value 1.
								ErrorInfo errinfo = new ErrorInfo(context,
										e.getMessage(), 1);
								errinfo.editerrorinfo();
							}
						});
					}
				});

	}

	/**
	 * Builds one text row per reply. removeAllViews comes first because a recycled row still holds
	 * the replies of the post it last showed.
	 */
	private void ShaishaiReplyitem(final Context context,
			List<ReplyShaishaiEntity> listask,
			LinearLayout shaishai_replycontent) {
		shaishai_replycontent.removeAllViews();
		for (int i = 0; i < listask.size(); i++) {
			final ReplyShaishaiEntity entity = listask.get(i);
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishaireply, null);

			TextView topic_username = (TextView) view
					.findViewById(R.id.topic_user_name);
			String uid = "";
			String username = "";
			String touid = "";
			String tousername = "";
			String web = "";
			// Each reply is written as HTML whose anchor hrefs are markers, not links: 11 is the
			// author name, 12 the reply target's name, 13 the message text or the joiner word, and
			// 14 the time. A reply with no touid has no 12 part.
			if (ValidateUtil.isNull(entity.getTouid())) {
				web = "<a href=\"11\">" + entity.getUsername()
						+ " : </a>" + "<a href=\"13\">"+entity.getMessage()+"</a>"+"<a href=\"14\">(" + entity.getTimetext() + ")</a>";
				uid = entity.getUid();
				username = entity.getUsername();
			} else {
				web = "<a href=\"11\">" + entity.getUsername()
						+ "</a>"+"<a href=\"13\"> 回复 </a>"
						+ "<a href=\"12\">" + entity.getTousername()
						+ " : </a>"+"<a href=\"13\">"+entity.getMessage()+"</a>" + "<a href=\"14\">(" + entity.getTimetext()
						+ ")</a>";
				uid = entity.getUid();
				username = entity.getUsername();
				touid = entity.getTouid();
				tousername = entity.getTousername();
			}

			// Emoticon codes are replaced in the HTML first; Html.fromHtml then turns each marker
			// anchor into a URLSpan, which the loop below reads back.
			topic_username.setText(Html.fromHtml(ExpressionUtil
					.replaceemotionimg(web)));
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = topic_username.getText();
			// The builder copies the text with every span cleared. For each marker range, the loop
			// adds a MyURLSpan plus a colour span: 11 and 12 get profile spans with an empty sid,
			// and 13 and 14 get reply spans carrying the reply author's uid and the reply's sid
			// and cid. Span 13 is black; the others use fengexian_color.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) topic_username.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
									
					if ("11".equals(url.getURL())) {
						MyURLSpan myURLSpan = new MyURLSpan(context, uid,
								username, "","");
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// 是否设置显示成链接的颜色及字体颜色
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.fengexian_color)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if ("12".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, touid,
								tousername, "","");
						style.setSpan(mytoURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// 是否设置显示成链接的颜色及字体颜色
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.fengexian_color)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if ("13".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, uid,
								username, entity.getSid(),entity.getCid());
						style.setSpan(mytoURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// 是否设置显示成链接的颜色及字体颜色
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.black)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if ("14".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, uid,
								username, entity.getSid(),entity.getCid());
						style.setSpan(mytoURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// 是否设置显示成链接的颜色及字体颜色
						style.setSpan(
								new ForegroundColorSpan(context.getResources()
										.getColor(R.color.fengexian_color)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

				}
				// Emoticon display is applied to the restyled builder, since the cleared copy no
				// longer holds the spans the first parse produced.
				style=ExpressionUtil.emotionimgdisplay(style, context);
				topic_username.setText(style);

				
			}

			shaishai_replycontent.addView(view);

		}

	}
	/**
	 * A span without a sid opens the user's profile. A span with a sid starts a reply to that
	 * comment, only in reply mode (lb "0"), and requires login.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String muid;
		private String musername;
		private String msid;
		private String mcid;
		private Context context;
		
		MyURLSpan(Context context,String uid, String username,String sid,String cid) {
			muid = uid;
			musername = username;
			msid=sid;
			mcid=cid;
			this.context = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if(ValidateUtil.isNull(msid)){
				Intent intent = new Intent(context, FriendActivity.class);
				intent.putExtra("username", musername);
				intent.putExtra("uid", muid);
				context.startActivity(intent);
			}else{
				if (AskbarApplication.getInstance().isLogin()) {
					// Reply spans carry the reply author's uid, so users who tap their own reply
					// get a toast instead of the reply bar.
					if (muid.equals(AskbarApplication.getInstance().getUid())) {
						Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT)
						.show();
					} else if ("0".equals(lb)) {
						InputMethodManager inputManager = (InputMethodManager) edit.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (replylayout.getVisibility() != View.VISIBLE) {
							edit.setText("");
							replylayout.setVisibility(View.VISIBLE);
							edit.setHint("回复"+musername+":");
							edit.setTag(msid + ","+mcid);
							edit.setFocusable(true);
							edit.setFocusableInTouchMode(true);
							edit.requestFocus();
							inputManager.showSoftInput(edit, 0);
						} else {
							replylayout.setVisibility(View.GONE);
							
							inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						}
					}
		        	
				}else{
					Intent i=new Intent(context,LoginActivity.class);
					context.startActivity(i);
				}
			}
		}
		
	}

}
