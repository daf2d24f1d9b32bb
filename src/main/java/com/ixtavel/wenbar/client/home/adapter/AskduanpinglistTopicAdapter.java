/*
 * Fills list rows for posts (AskEntity): avatar, name, time, a bold HTML message, an optional
 * picture sized from the dimensions stored on its first tag, and the replies rendered as clickable
 * text. The reply popup, its EditText, the reply layout and the popup's view belong to the caller
 * and are shared by every row. A tap on a row's topic_viewnum or on a reply's message opens that
 * popup, leaving the reply target in the EditText's tag as "sid,cid". Deleting a post asks for
 * confirmation, sends a server request, then drops the item from the same list the adapter draws.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * Rows are built by getView, which CommonAdapter calls with the list and context given to the
 * constructor; the methods below are called only from getView or from click handlers it installs.
 */
public class AskduanpinglistTopicAdapter extends CommonAdapter<AskEntity> {
	/**
	 * Avatar options: stub, empty and fail drawables, cached in memory only, and a rounding radius
	 * of 1000 so the bitmap shows as a circle.
	 */
	private DisplayImageOptions options;
	/**
	 * Post-picture options: cached on disc only, downsampled by an integer factor when decoded,
	 * and faded in over 100 ms.
	 */
	private DisplayImageOptions options1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Popup, edit, replylayout and popview are owned by the caller; the adapter only shows the
	 * popup, fills the edit and sets its tag, and never reads them back.
	 */
	private PopupWindow pop;
	private EditText edit;
	private LinearLayout replylayout;
	private View popview;

	public AskduanpinglistTopicAdapter(List<AskEntity> listask, Context context,
			LinearLayout replylayout, EditText edit, PopupWindow pop,View popview) {
		super(listask, context);
		this.replylayout = replylayout;
		this.edit = edit;
		this.pop = pop;
		this.popview = popview;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default_loginout)
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.imageScaleType(
						ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000))
				.build();
				options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default)
				.showImageForEmptyUri(R.drawable.loading_pic_default)
				.showImageOnFail(R.drawable.loading_pic_default)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
	}

	/** The author's avatar, loaded as the photo-post rows load it. */
	static void showavatar(AskEntity entity, ImageView avatar, DisplayImageOptions options) {
		// A null or empty avatar path gets the default drawable. A path starting with "http" has
		// its loopback-host prefix rewritten to the app host. Any other path is treated as
		// relative and appended to the app host.
		if (entity.getAvater() != null && !"".equals(entity.getAvater())) {
			if (entity.getAvater().startsWith("http")) {
				ImageLoader.getInstance().displayImage(
						entity.getAvater().replace("http://localhost", "http://app.example"), avatar, options);
			} else {
				ImageLoader.getInstance().displayImage("http://app.example/" + entity.getAvater(), avatar, options);
			}
		} else {
			avatar.setImageResource(R.drawable.loading_pic_default_03);
		}
	}

	/**
	 * Uses the view-holder pattern for four views only; every other view is looked up by id on
	 * each call, so a recycled row must have each of its parts reset below.
	 */
	@Override
	public View getView(int position, View convertView,final List<AskEntity> listask,
		final	Context context) {
		MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_duanpinglist, null);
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
			// A post whose aid is "0" still takes a list slot but is hidden. Visibility is set in
			// both branches because a recycled view may arrive already GONE.
			if ("0".equals(entity.getAid())) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				item.topic_timetext.setText(entity.getTimetext());
				item.topic_username.setText(entity.getUsername());
				showavatar(entity, item.topic_user_avatar, options);
				TextView shaishai_message = (TextView) convertView
						.findViewById(R.id.shaishai_message);
				// Sets both a bold typeface and fake bold on the paint, so the text still looks
				// bold when the font has no bold face.
				shaishai_message.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				shaishai_message.getPaint().setFakeBoldText(true);
				if (ValidateUtil.isNull(entity.getMessage())) {
					shaishai_message.setVisibility(View.GONE);
				} else {
					shaishai_message.setVisibility(View.VISIBLE);
					URLImageGetter imageGetter = new URLImageGetter(context,shaishai_message);
					// Html.fromHtml ignores raw line breaks, so each one is turned into a br tag
					// first; "\r\n" is listed first, so a CRLF pair becomes one break.
					// URLImageGetter loads any img tags into this TextView.
					shaishai_message.setText(Html
							.fromHtml(entity.getMessage().replaceAll(
									"(\r\n|\r|\n|\n\r)", "<br>"), imageGetter,
									null));
				}
				TextView topic_user_delete = (TextView) convertView
						.findViewById(R.id.topic_user_delete);
				// The delete control shows only when someone is logged in and the post's uid
				// equals theirs; both other paths hide it. entity.getUid() must be non-null.
				if (AskbarApplication.getInstance().isLogin()) {
					if (entity.getUid().equals(
							AskbarApplication.getInstance().getUid())) {
						topic_user_delete.setVisibility(View.VISIBLE);
						topic_user_delete
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new Builder(
												context);
										// Because the dialog is not cancelable, only its two
										// buttons close it. Confirming passes this post's uid and
										// aid to deleteshaishai; the negative button only
										// dismisses.
										builder.setCancelable(false);
										builder.setTitle("提示");
										builder.setMessage("是否删除该条晒晒?");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														deleteshaishai(entity.getUid(),entity.getAid(),context,listask);
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												});
										builder.create().show();
									}
								});
					} else {
						topic_user_delete.setVisibility(View.GONE);
					}
				} else {
					topic_user_delete.setVisibility(View.GONE);
				}
				ImageView topic_imgcontent = (ImageView) convertView
						.findViewById(R.id.topic_imgcontent);
				// A picture is shown only when the taglist is non-empty, and getTaglist() must not
				// return null. Only the first tag is read.
				if (entity.getTaglist().size() > 0) {
					// the first tag carries the picture: description is its width, displayorder its height
					final String picstr = entity.getTaglist().get(0).getPic();
					// A missing or non-numeric dimension becomes 0, since Integer.parseInt throws
					// NumberFormatException for null as well as for bad text.
					int picwidth = parseDimension(entity.getTaglist().get(0)
							.getDescription());
					int picheigth = parseDimension(entity.getTaglist().get(0)
							.getDisplayorder());
					WindowManager manager = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics();
					manager.getDefaultDisplay().getMetrics(dm);
					// The usable width is the display width less 28 pixels; screenHeight is used
					// only to cap very tall pictures.
					int screenWidth = dm.widthPixels-28;
					int screenHeight = dm.heightPixels;
					ViewGroup.LayoutParams lp = topic_imgcontent.getLayoutParams();
					// A picture narrower than half the usable width keeps its own width. Wider
					// ones get a fraction picked by aspect ratio. With a usable width of 1052: an
					// 800x300 picture has 2h ≤ w < 4h, so its width is 1052*5/7 = 751. A 600x500
					// picture falls in h ≤ w < 2h and gets 526. The five ratio branches between
					// them cover every ratio.
					if (picwidth * 2 >= screenWidth) {
						if (picwidth >= picheigth * 4) {
							lp.width = screenWidth;
						} else if (picwidth >= picheigth * 2
								&& picwidth < picheigth * 4) {
							lp.width = (screenWidth * 5) / 7;
						} else if (picwidth >= picheigth
								&& picwidth < picheigth * 2) {
							lp.width = screenWidth / 2;
						} else if (picwidth * 2 >= picheigth
								&& picwidth < picheigth) {
							lp.width = (screenWidth * 3) / 7;
						} else if (picwidth * 2 < picheigth) {
							if (picwidth >= screenWidth) {
								lp.width = (screenWidth * 2) / 9;
							} else {
								lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							}

						}
					} else {
						lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					topic_imgcontent.setLayoutParams(lp);
					topic_imgcontent.setMaxWidth(screenWidth);
					// Max height is set only when both sizes are positive, which keeps the
					// divisions below from dividing by zero. With a usable width of 1052: 800x300
					// gives 1052*300*9/(800*10) = 355, and 300x400 gives 400*1052*2/(300*3) = 935.
					// All of it is int arithmetic, so results are truncated.
					if (picwidth > 0 && picheigth > 0) {
					if (picheigth > picwidth * 4) {
						if (screenWidth * 5 < screenHeight / 3) {
							topic_imgcontent.setMaxHeight(screenWidth * 5);
						}else{
							topic_imgcontent.setMaxHeight(screenHeight / 3);
						}

					} else if (picwidth >= picheigth * 4) {
						topic_imgcontent.setMaxHeight(screenWidth * picheigth
								/ picwidth);
					} else if (picwidth >= picheigth) {
						topic_imgcontent.setMaxHeight(screenWidth * picheigth
								* 9 / (picwidth * 10));
					} else {
						topic_imgcontent.setMaxHeight(picheigth * screenWidth
								* 2 / (picwidth * 3));
					}
					}
					// The picture URL follows the same rule as the avatar but uses the image host
					// and the disc-cached options.
					if(picstr.startsWith("http")){
						imageLoader.displayImage(picstr.replace("http://localhost", "http://images.example"), topic_imgcontent, options1);
					}else{
					imageLoader.displayImage("http://images.example/"+picstr, topic_imgcontent, options1);
					}
				    OnClickListener imageviewClickListener = new OnClickListener() {
						  
						  @Override  
						  public void onClick(View v) {
							  Intent intent=new Intent(context,ImageDetailActivity.class);
							  // The row position is read back from the view's tag, which is set
							  // just below before the listener is attached. The extras pass the
							  // picture path as imgurls, lb as 1, and an empty byte array as the
							  // bitmap.
							  intent.putExtra("extra_image", Integer.valueOf((Integer) v.getTag()));
							  intent.putExtra("lb", 1);
							  intent.putExtra("imgurls", picstr);
							  intent.putExtra("bitmap", "".getBytes());
							  context.startActivity(intent);
						  }  
						
						
					}; 
					topic_imgcontent.setTag(Integer.valueOf(position));
					topic_imgcontent.setOnClickListener(imageviewClickListener);
					// The visibility toggle goes on the surrounding topic_imgcontentt container,
					// not on the ImageView itself.
					convertView.findViewById(R.id.topic_imgcontentt).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.topic_imgcontentt).setVisibility(View.GONE);
				}
				convertView.findViewById(R.id.topic_viewnum).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// A logged-out user is sent to LoginActivity. Otherwise the shared
								// popup is shown, the edit is cleared and its tag set to reply to
								// this post, and the soft keyboard is toggled open.
								if(AskbarApplication.getInstance().isLogin()){
									pop.showAtLocation(v,
											Gravity.CENTER, 0, 0);
								edit.setText("");
								replylayout.setVisibility(View.VISIBLE);
								edit.setHint("");
								// tag is "sid,cid"; cid 0 replies to the post itself
								edit.setTag(entity.getAid() + "," + 0);
								edit.setFocusable(true);
								edit.setFocusableInTouchMode(true);
								edit.requestFocus(); 
								pop.update();
								pop.setContentView(popview);
								InputMethodManager inputManager =(InputMethodManager)edit.getContext().
								getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}else{
									Intent i = new Intent(context,
											LoginActivity.class);

									context.startActivity(i);
								}
							}
						});

				// The reply area is hidden for an empty list and rebuilt otherwise; getReplylist()
				// must not return null.
				if (entity.getReplylist().isEmpty()) {
					convertView.findViewById(R.id.shaishai_replyall)
							.setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.shaishai_replyall)
							.setVisibility(View.VISIBLE);
					LinearLayout shaishai_replycontent = (LinearLayout) convertView
							.findViewById(R.id.shaishai_replycontent);
					ShaishaiReplyitem(context,entity.getReplylist(), shaishai_replycontent);
				}
			}
		
		return convertView;
	}
	private static int parseDimension(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	/**
	 * Removes the item with this aid from the list, once the server call
	 * returns.
	 */
	private void deleteshaishai(String uid,final String sid,final Context context,final List<AskEntity> listask){
		// Neither callback touches views directly; each hands its work to MyPost.post. onReceived
		// does not look inside the result, so any response that reaches it counts as a successful
		// delete.
		PostDeleteShaishaiRequest request = new PostDeleteShaishaiRequest(uid,sid);
		Sender sender = new Sender();
		sender.send(request, new RequestListener<BaseResultEntity<?>>() {

				@Override
				public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
						final IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// Only the first item whose aid matches sid is removed, and then the
							// loop stops. notifyDataSetChanged redraws the list and a toast
							// reports success.
							for (int i = 0; i < listask.size(); i++) {
								if (sid.equals(listask.get(i).getAid())) {
									listask.remove(i);
									break;
								}
							}
							notifyDataSetChanged();
							Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
						}
					});
					
				}

				@Override
			    public void onError(final Exception e,final IRequest<?> request) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// The exception's message is passed to ErrorInfo with the flag 1, and
							// editerrorinfo presents it.
							ErrorInfo errinfo = new ErrorInfo(context,e.getMessage(),1);
							errinfo.editerrorinfo();
						}
					});
					
			    }
			});
	}
	private void ShaishaiReplyitem(final Context context,List<ReplyShaishaiEntity> listask,LinearLayout shaishai_replycontent) {

		// The container is emptied first, because a recycled row would otherwise keep the previous
		// post's replies. One item_ask_shaishaireply view is then inflated per reply.
		shaishai_replycontent.removeAllViews();
		for (int i = 0; i < listask.size(); i++) {
			ReplyShaishaiEntity entity = listask.get(i);
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishaireply, null);

			TextView topic_username = (TextView) view
					.findViewById(R.id.topic_user_name);
			String htmlLinkText = "";
			String uid="";
			String username="";
			String touid="";
			String tousername="";
			// link markers: 11 = replying user, 12 = replied-to user, 13 = reply text
			if (ValidateUtil.isNull(entity.getTouid())) {
				htmlLinkText = "<a href=\"11\">" + entity.getUsername()
						+ " : </a>"+"<a href=\"13\">" + entity.getMessage() + "</a>";
				 uid = entity.getUid();
				 username = entity.getUsername();
				
			} else {
				htmlLinkText = "<a href=\"11\">" + entity.getUsername()
						+ "</a>"
						+ "<a href=\"13\"> 回复 </a>"
						+ "<a href=\"12\">" + entity.getTousername() + " : </a>"+"<a href=\"13\">"
						+ entity.getMessage() + "</a>";
				uid= entity.getUid();
				username = entity.getUsername();
				touid = entity.getTouid();
			    tousername = entity.getTousername();
				
			}
			
			// Emotion markup is swapped before HTML parsing. The parsed text is then copied, and
			// all its spans are cleared. Each marker link is replaced by a MyURLSpan with a color:
			// names get fengexian_color and the message gets black. Only marker 13 carries the
			// reply's sid and cid, so tapping the message starts a reply, while tapping a name
			// opens that user.
			topic_username.setText(Html.fromHtml(ExpressionUtil
					.replaceemotionimg(htmlLinkText)));
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = topic_username.getText();
			SpannableStringBuilder style=new SpannableStringBuilder(text);
	    	// When the parsed text is not Spannable, the plain HTML result stays on screen without
	    	// clickable spans, but the reply view is still added.
	    	if(text instanceof Spannable){  
				int end = text.length();
			   Spannable sp = (Spannable)topic_username.getText();  
			   URLSpan[] urls = sp.getSpans(0, end, URLSpan.class); 
			   style.clearSpans();
			   for (URLSpan url : urls) { 
				   if("11".equals(url.getURL())){
					   MyURLSpan myURLSpan = new MyURLSpan(context,uid,username,"","");  
				   style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				   style.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   }
				   if("12".equals(url.getURL())){
					   MyURLSpan mytoURLSpan = new MyURLSpan(context,touid,tousername,"","");  
					   style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					   style.setSpan(new ForegroundColorSpan(context.getResources()
									.getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   }
				   if("13".equals(url.getURL())){
					   MyURLSpan mytoURLSpan = new MyURLSpan(context,uid,username,entity.getSid(),entity.getCid());  
					   style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					   style.setSpan(new ForegroundColorSpan(context.getResources()
									.getColor(R.color.black)), sp.getSpanStart(url), sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					   }
							  
			   }  
			   // Emotion images are applied to the rebuilt spans last, so they sit on the final
			   // text before it is set.
			   style = ExpressionUtil.emotionimgdisplay(style,context);  
			   topic_username.setText(style);
	    	}
			shaishai_replycontent.addView(view);
		}

	}
	/**
	 * Holds one link target. An empty sid means the link is a user name; a non-empty sid means it
	 * is a reply message.
	 */
	private class MyURLSpan extends ClickableSpan {
	 
	    private String muid;
	    private String musername;
	    private String msid;
	    private String mcid;
	 private Context context;
	    MyURLSpan(Context context,String uid,String username,String sid,String cid) {  
	        muid = uid;
	        musername = username;
	        msid = sid;
	        mcid = cid;
	        this.context = context;
	    }  
	 
	    @Override  
	    public void updateDrawState(TextPaint ds) {  
	        super.updateDrawState(ds);  
	        // Hides the underline that ClickableSpan draws by default, so the links look like
	        // plain colored text.
	        ds.setUnderlineText(false);  
	    }  
	   
	    @Override  
	    public void onClick(View widget) {  
	    	// Name links open FriendActivity for that uid and username, and they dismiss the
	    	// shared popup.
	    	if(ValidateUtil.isNull(msid)){
	    		Intent intent = new Intent(context,FriendActivity.class);
	    		intent.putExtra("username", musername);
	    		intent.putExtra("uid", muid);
	    		context.startActivity(intent);
	    		pop.dismiss();
	    	}else{
	    		if(AskbarApplication.getInstance().isLogin()){
	    				     
						  // A user cannot reply to themself, so that case only shows a toast. Any
						  // other logged-in user gets the shared popup with a "回复name:" hint and
						  // the tag "sid,cid", the same format the post-level reply uses with cid
						  // 0. muid must be non-null.
						  if(muid.equals(AskbarApplication.getInstance().getUid())){
							  Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT).show();
						  }else{
							  pop.showAtLocation(widget,
										Gravity.CENTER, 0, 0);
								edit.setText("");
								replylayout.setVisibility(View.VISIBLE);
								edit.setHint("回复"+musername+":");
								edit.setTag(msid + "," + mcid);
								edit.setFocusable(true);
								edit.setFocusableInTouchMode(true);
								edit.requestFocus();
								pop.update();
								pop.setContentView(popview);
								InputMethodManager inputManager =(InputMethodManager)edit.getContext().
								getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
					}else{
						Intent i = new Intent(context,
								LoginActivity.class);
						context.startActivity(i);
					}
	    	}
	    }  
	}
	/**
	 * View holder cached as the row's tag. topic_viewnum is filled but getView looks that view up
	 * by id again when it attaches its click listener.
	 */
	class MendianItem {
		ImageView topic_user_avatar;
		TextView topic_username, topic_timetext, topic_viewnum;

	}
}
