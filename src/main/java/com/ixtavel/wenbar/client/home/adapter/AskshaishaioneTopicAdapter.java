/*
 * Binds a list of AskEntity posts into list rows that show an avatar, name, time, an HTML message,
 * a grid built from the post's tags and pictures, and a nested list of replies drawn as tappable
 * text spans. The two constructors choose the mode through lb: "1" leaves row taps inert, while
 * "0" also receives a reply LinearLayout, an EditText and a Handler. In mode "0", tapping a row or
 * a reply opens the shared reply box and tags the EditText with a "sid,cid" target. getView calls
 * ShaishaiReplyitem to rebuild the reply rows and uses MyURLSpan for each tappable part.
 * deleteshaishai sends a delete request and answers on the main thread with a broadcast, a toast
 * and, in mode "0", handler message 66.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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

/**
 * The list and context given to a constructor go to CommonAdapter, and getView receives a list and
 * context as parameters for each row it binds.
 */
public class AskshaishaioneTopicAdapter extends CommonAdapter<AskEntity> {
	/**
	 * A single ImageLoader instance is shared by every row this adapter binds.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built the same way in both constructors and used for every avatar load.
	 */
	private DisplayImageOptions options;
	/**
	 * replylayout, edit and handler are set only by the five-argument constructor and stay null in
	 * mode "1"; every use of them is guarded by lb being "0".
	 */
	private LinearLayout replylayout;
	private EditText edit;
	private Handler handler;
	/**
	 * Mode flag, "0" embedded with a reply box and "1" standalone; the field initializer is
	 * overwritten by whichever constructor runs.
	 */
	private String lb="1";

@Override
public View getView(final int position, View view,
			 List<AskEntity> listask, Context context) {
		// Final copies so the anonymous listeners below can capture the list and context.
		final List<AskEntity> listtopic=listask;
		final Context mcontext=context;
		// The holder caches only four views; the message, delete button, grid and reply views are
		// looked up with findViewById on every bind.
		MendianItem item=null;
	    if(view==null){
						view=LayoutInflater.from(context).inflate(R.layout.item_ask_shaishailist, null);
						item=new MendianItem();
						item.topic_viewnum=(TextView)view.findViewById(R.id.topic_viewnum);
						item.topic_user_avatar=(ImageView)view.findViewById(R.id.topic_user_avatar);
						item.topic_username=(TextView)view.findViewById(R.id.topic_user_name);
						item.topic_timetext=(TextView)view.findViewById(R.id.topic_user_time);
						view.setTag(item);
					}
					else{
						item=(MendianItem)view.getTag();
					}
					final AskEntity entity=listtopic.get(position);
					// An aid of "0" hides the row; the else branch resets it to VISIBLE because a
					// recycled view may have been hidden for an earlier post.
					if("0".equals(entity.getAid())){
						view.setVisibility(View.GONE);
					}
					else{
						view.setVisibility(View.VISIBLE);
						item.topic_username.setText(entity.getUsername());
						item.topic_timetext.setText(entity.getTimetext());
						TextView shaishai_message=(TextView)view.findViewById(R.id.shaishai_message);
						// An empty message hides the text view so it leaves no blank gap.
						if(ValidateUtil.isNull(entity.getMessage())){
							shaishai_message.setVisibility(View.GONE);
						}
						else{
							shaishai_message.setVisibility(View.VISIBLE);
							URLImageGetter imageGetter = new URLImageGetter(context,
									shaishai_message);
							// Line breaks become <br> because Html.fromHtml treats raw newlines as
							// whitespace; "\r\n" is tried first, so a Windows line ending yields
							// one break, and URLImageGetter supplies images for any <img> tags.
							shaishai_message.setText(Html.fromHtml(entity.getMessage().replaceAll("(\r\n|\r|\n|\n\r)", "<br>"), imageGetter, null));
						}
						if(entity.getAvater()!=null&&!"".equals(entity.getAvater())){
							if(entity.getAvater().startsWith("http"))
								imageLoader.displayImage(entity.getAvater().replace("http://localhost",
										"http://imagehost.example"), item.topic_user_avatar, options);
							else
								imageLoader.displayImage(("http://imagehost.example/"+entity.getAvater()), item.topic_user_avatar, options);
						}
						else
							item.topic_user_avatar
							.setImageResource(R.drawable.loading_pic_default_03);
						item.topic_user_avatar.setTag(entity.getUid());
						// Tapping the avatar opens that user's page through the application
						// object, using the uid and username of the bound entity.
						item.topic_user_avatar.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								AskbarApplication.getInstance().gotofriend(entity.getUid(),mcontext,entity.getUsername());
							}
						});
						// The delete button shows only when someone is logged in and owns the
						// post; each other branch sets GONE so a recycled row cannot keep a button
						// from an earlier owner's post.
						TextView topic_user_delete=(TextView)view.findViewById(R.id.topic_user_delete);
						if(AskbarApplication.getInstance().isLogin()){
							if(entity.getUid().equals(AskbarApplication.getInstance().getUid())){
								topic_user_delete.setVisibility(View.VISIBLE);
								topic_user_delete.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
										// Not cancelable, so the dialog closes only through one of
										// its two buttons.
										builder.setCancelable(false);
										builder.setTitle("提示");
										builder.setMessage("是否删除该条晒晒?");

										builder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														// The post's aid is sent as the sid of the delete
														// request.
														deleteshaishai(entity.getUid(), entity.getAid(),mcontext,listtopic,position);
														
													}
												});
										// The negative button has an empty handler; the dialog
										// closes and nothing else happens.
										builder.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														
													}
												});
										builder.create().show();
									}
								});
							}
							else
								topic_user_delete.setVisibility(View.GONE);
						}
						else
							topic_user_delete.setVisibility(View.GONE);
						// A new item adapter is made on every bind; the column count follows the
						// tag count, 0 hiding the grid, 1 giving 2 columns and 2 or more giving 3,
						// so 4 tags fill two rows of three.
						MyGridView recommandgridview = (MyGridView) view.findViewById(R.id.recommandgridview);
						AskShaishaiitemAdapter itemadapter = new AskShaishaiitemAdapter(context, entity.getTagarray(),entity.getPic());
						switch (entity.getTagarray().size()) {
						case 0:
							recommandgridview.setVisibility(View.GONE);
							break;
						case 1:
							recommandgridview.setVisibility(View.VISIBLE);
							recommandgridview.setNumColumns(2);
							recommandgridview.setAdapter(itemadapter);
							break;
						default:
							recommandgridview.setVisibility(View.VISIBLE);
							recommandgridview.setNumColumns(3);
							recommandgridview.setAdapter(itemadapter);
							break;
						}
						// In embedded mode a row tap toggles the reply box: when the box is hidden
						// it clears and focuses the field, tags it "aid,0" as a reply to the post
						// itself, and shows the keyboard; when the box is visible it hides the box
						// and the keyboard. A logged-out user is sent to LoginActivity instead.
						if("0".equals(lb)){
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(AskbarApplication.getInstance().isLogin()){
										InputMethodManager inputManager =
												(InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
												if(replylayout.getVisibility()!=View.VISIBLE){
													edit.setText("");
													replylayout.setVisibility(View.VISIBLE);
													edit.setHint("");
													edit.setTag(entity.getAid()+",0");
													edit.setFocusable(true);
													edit.setFocusableInTouchMode(true);
													edit.requestFocus();
													inputManager.showSoftInput(edit,0);
												}
												else{
													replylayout.setVisibility(View.GONE);
													inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
												}
									}
									else{
										Intent i = new Intent(mcontext, LoginActivity.class);
										mcontext.startActivity(i);
									}
										
								}
							});
						}
						else{
							// A no-op listener replaces any listener left by an earlier binding
							// and still makes the row view clickable, so taps are handled by the
							// row itself.
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
										
								}
							});
						}
						// Expects a non-null reply list; an empty list hides the whole reply
						// section.
						if(entity.getReplylist().isEmpty()){
							view.findViewById(R.id.shaishai_replyall).setVisibility(View.GONE);
						}
						else{
							view.findViewById(R.id.shaishai_replyall).setVisibility(View.VISIBLE);
							LinearLayout shaishai_replycontent=(LinearLayout)view.findViewById(R.id.shaishai_replycontent);
							// Rebuilds the reply views inside this row's container on every bind.
							ShaishaiReplyitem(context,entity.getReplylist(),shaishai_replycontent);
						}
							
					}
					return view;
	}
/**
 * listtopic and position are passed along but never read here; both callbacks hop to the main
 * thread through MyPost.post before touching UI.
 */
private void deleteshaishai(String uid, String sid,final Context context,final List<AskEntity> listtopic,final int position) {
	 PostDeleteShaishaiRequest request = new PostDeleteShaishaiRequest(
			 uid,sid);
	 new Sender().send(request,
			 new RequestListener<BaseResultEntity<?>>() {
		 public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
				 IRequest<?> message) {
			 MyPost.post(new Runnable() {

				 @SuppressWarnings("static-access")
				 @Override
				 public void run() {
					 // The action string and the "data" extra "deleteshaishai" identify this event
					 // to broadcast receivers.
					 Intent intent = new Intent("jason.broadcast.action");
					 intent.putExtra("data", "deleteshaishai");
					 context.sendBroadcast(intent);
					 Toast.makeText(context,
							 R.string.delete_success, Toast.LENGTH_LONG).show();
						// Only the embedded constructor supplies a handler, so message 66 is sent
						// in mode "0" only.
						if("0".equals(lb))
							handler.sendEmptyMessage(66);
					}
				});
		}

		 public void onError(final Exception e, IRequest<?> message) {
			 MyPost.post(new Runnable() {

				 @Override
				 public void run() {
					 // The exception's message is handed to ErrorInfo with code 1 for display.
					 ErrorInfo errinfo=new ErrorInfo(context, e.getMessage(), 1);
					 	errinfo.editerrorinfo();
					}
				});
			}
		});
		}
/**
 * Row view holder kept in each inflated view's tag.
 */
class MendianItem {
	ImageView topic_user_avatar;
	TextView topic_username;
	TextView topic_timetext;
	TextView topic_viewnum;
}

/**
 * Standalone mode: lb "1", and no reply layout, edit field or handler.
 */
public AskshaishaioneTopicAdapter(List<AskEntity> listask, Context context) {
		super(listask, context);
		lb="1";
		// Loading shows a stub, and an empty URI or a failed load shows the default picture;
		// images are cached in memory only, decoded as RGB_565 at 2 bytes per pixel, and drawn
		// with a 1000-pixel corner radius, which rounds them fully.
		options=new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loading_pic_default_loginout)
			.showImageForEmptyUri(R.drawable.loading_pic_default_03)
			.showImageOnFail(R.drawable.loading_pic_default_03).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();
	}

/**
 * Embedded mode: the caller's reply layout, input field and handler take part in replies and
 * deletes.
 */
public AskshaishaioneTopicAdapter(List<AskEntity> listask, Context context,LinearLayout replyLayout,EditText edittext,Handler handler) {
	super(listask, context);
	replylayout=replyLayout;
	edit=edittext;
	lb="0";
	this.handler=handler;
	options=new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading_pic_default_loginout)
		.showImageForEmptyUri(R.drawable.loading_pic_default_03)
		.showImageOnFail(R.drawable.loading_pic_default_03).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000)).build();
}

@SuppressWarnings("static-access")
private void ShaishaiReplyitem(Context context,List<ReplyShaishaiEntity> listreply,LinearLayout contentlayout){
	// Recycled rows still hold the reply views of their last post, so the container is emptied
	// before it is refilled.
	contentlayout.removeAllViews();
	for(int j=0;j<listreply.size();j++){
		ReplyShaishaiEntity reply_bean = listreply.get(j);
		@SuppressWarnings("static-access")
		View view = LayoutInflater.from(context).inflate(R.layout.item_ask_shaishaireply,
				null);
		String linkText;
		// Profile targets for the "11" and "12" anchors; they stay empty when the reply has no
		// addressee.
		String uid = "",username="";
		String touid1 = "",tousername1="";
		TextView topic_username=(TextView)view.findViewById(R.id.topic_user_name);
		// href markers: 11 author, 12 reply target, 13 message, 14 time
		if(ValidateUtil.isNull(reply_bean.getTouid())){
			// For example, Ann's reply "hi" reads "Ann : hi(5 min)", with hrefs 11, 13 and 14.
			// htmlText escapes every value, so user text cannot add markup.
			linkText = "<a href=\"11\">" + htmlText(reply_bean.getUsername())
					+ " : </a><a href=\"13\">" + htmlText(reply_bean.getMessage())
					+"</a><a href=\"14\">("+htmlText(reply_bean.getTimetext())+")</a>";
			uid = reply_bean.getUid();
			username = reply_bean.getUsername();
		}else{
			// A reply to someone reads "Ann 回复 Bob : hi(5 min)"; the "回复" word and the message
			// share href 13, so both start a reply to this comment.
			linkText = "<a href=\"11\">" + htmlText(reply_bean.getUsername())
					+ "</a><a href=\"13\"> 回复 </a><a href=\"12\">"+htmlText(reply_bean.getTousername())+ " : </a><a href=\"13\">" + htmlText(reply_bean.getMessage())
					+"</a><a href=\"14\">("+htmlText(reply_bean.getTimetext())+")</a>";
			uid = reply_bean.getUid();
			username = reply_bean.getUsername();
			touid1=reply_bean.getTouid();
			tousername1=reply_bean.getTousername();
		}

		// Runs on the HTML string before it is parsed.
		linkText= ExpressionUtil.replaceemotionimg(linkText);
		topic_username.setText(Html.fromHtml(linkText));
		// LinkMovementMethod makes the ClickableSpans added below respond to taps.
		topic_username.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = topic_username.getText();
        // The cast to Spannable is done only when the check passes; otherwise the text keeps the
        // spans from Html.fromHtml.
        if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable) topic_username.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        // The text is copied and every span is cleared, so no URLSpan with a bare
                        // "11"-style target is left to be opened as a link; each anchor's range
                        // then gets a MyURLSpan and a color.
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.clearSpans();
                        for (URLSpan url : urls) {
							if ("11".equals(url.getURL())) {
								// An empty sid makes this span open the author's profile.
								MyURLSpan myURLSpan = new MyURLSpan(context,uid,username,"","");

								style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),
										sp.getSpanStart(url), sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if ("12".equals(url.getURL())) {
								// Opens the addressee's profile; this anchor exists only when the
								// reply has a touid.
								MyURLSpan mytoURLSpan = new MyURLSpan(context,touid1,tousername1,"","");
								style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),
										sp.getSpanStart(url), sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if ("13".equals(url.getURL())) {
								// Carries the reply's sid and cid, so a tap starts a reply to this
								// comment; the message is drawn in black.
								MyURLSpan mytoURLSpan = new MyURLSpan(context,reply_bean.getUid(),reply_bean.getUsername(),reply_bean.getSid(),reply_bean.getCid());
								style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),
										sp.getSpanStart(url), sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							if ("14".equals(url.getURL())) {
								// The time acts like the message but keeps the separator color.
								MyURLSpan mytoURLSpan = new MyURLSpan(context,reply_bean.getUid(),reply_bean.getUsername(),reply_bean.getSid(),reply_bean.getCid());
								style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),
										sp.getSpanStart(url), sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
                        }
				// Runs on the rebuilt text after the original spans were cleared, then replaces
				// the view's text.
				style = ExpressionUtil.emotionimgdisplay(style, context);
				topic_username.setText(style);
        }
		contentlayout.addView(view);

	}
}

/**
 * A null value renders as the literal text "null" rather than failing.
 */
private static String htmlText(String value) {
	return value == null ? "null" : TextUtils.htmlEncode(value);
}

/**
 * Inner class, so it reads the adapter's lb, edit and replylayout when tapped.
 */
private class MyURLSpan extends ClickableSpan {


	private String muid;
	private String musername;
	private String msid;
	private String mcid;
	private Context context;

	MyURLSpan(Context context,String uid,String username,String sid,String cid) {
		this.muid = uid;
		this.musername = username;
		msid = sid;
		mcid = cid;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {

		super.updateDrawState(ds);
		// Keeps the span's link styling but removes the underline.
		ds.setUnderlineText(false);
	}


	@Override
	public void onClick(View widget) {
		// An empty sid means a profile link. Any other value starts a reply to comment sid/cid, in
		// embedded mode (lb "0") only.
		if (ValidateUtil.isNull(msid)) {
			Intent intent = new Intent(context, FriendActivity.class);
			intent.putExtra("username", musername);
			intent.putExtra("uid", muid);
			context.startActivity(intent);
		}
		else {
			if (AskbarApplication.getInstance().isLogin()) {

				// The own-uid check comes before the mode check, so a user tapping their own reply
				// gets the toast in either mode.
				if (muid.equals(AskbarApplication.getInstance().getUid())) {
					Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT).show();
				} else if ("0".equals(lb)) {
					InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (replylayout.getVisibility() != View.VISIBLE) {
						edit.setText("");
						replylayout.setVisibility(View.VISIBLE);
						edit.setHint("回复" + musername + ":");
						// Uses the same "sid,cid" format as a row tap's "aid,0", so the code that
						// sends the reply can split the tag the same way in both cases.
						edit.setTag(msid + "," + mcid);
						edit.setFocusable(true);
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						inputManager.showSoftInput(edit, 0);
					} else {
						// A tap while the box is open closes it and the keyboard instead of
						// retargeting it; a second tap then opens it for the new target.
						replylayout.setVisibility(View.GONE);
						inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					}
				}
			} else {
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
			}
		}


	}

}

}
