/*
 * Binds a list of AskEntity posts to rows that show an avatar, a name, a time, an HTML message, a
 * picture grid and nested replies, and lets the logged-in author delete their own post. Rows are
 * recycled through a MendianItem holder kept in the view tag. Author and reply-target names open
 * FriendActivity. Tapping a reply's text or the row's topic_viewnum view opens the shared reply
 * popup, with the EditText's tag set to "postId,commentId" for whatever sends the reply. Deleting
 * sends a request through Sender and, on any received response, removes the matching item from the
 * same list given to getView and refreshes.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
 * The popup, its content view, the EditText and the reply layout are owned by the hosting screen
 * and shared by every row, so the last click decides which post or comment the EditText's tag
 * points at.
 */
public class AskshaishailistfTopicAdapter extends CommonAdapter<AskEntity> {
	private LinearLayout replylayout;
	private EditText edit;
	private PopupWindow pop;
	private View popview;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public AskshaishailistfTopicAdapter(List<AskEntity> listask,
			Context context, LinearLayout replylayout, EditText edit,
			PopupWindow pop, View popview) {
		super(listask, context);
		this.replylayout = replylayout;
		this.edit = edit;
		this.pop = pop;
		this.popview = popview;

		// The stub image shows while loading and a fallback shows for an empty or failed URI.
		// Images are cached in memory only, and RGB_565 uses two bytes per pixel. A corner radius
		// of 1000 is far beyond an avatar's half-width, so the corners meet and the image is drawn
		// round.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default_loginout)
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03) // 设置图片Uri为空或是错误的时候显示的图片
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(false) // default
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000))
				.build();
	}

	/**
	 * Recycled rows keep their old state, so each visibility, text and listener set below is
	 * reassigned on every call rather than only when a view is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, final List<AskEntity> listask, final  Context context) {
		MendianItem mendianitem;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishailist, null);
			mendianitem = new MendianItem();
			mendianitem.topic_viewnum = (TextView) convertView
					.findViewById(R.id.topic_viewnum);
			mendianitem.topic_user_avatar = (ImageView) convertView
					.findViewById(R.id.topic_user_avatar);
			mendianitem.topic_username = (TextView) convertView
					.findViewById(R.id.topic_user_name);
			mendianitem.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(mendianitem);
		} else {
			mendianitem = (MendianItem) convertView.getTag();
		}
		// A post whose aid is "0" still holds its position but is collapsed with GONE; the else
		// branch must set VISIBLE again because the recycled view may have been hidden.
		final AskEntity entity = listask.get(position);
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			mendianitem.topic_username.setText(entity.getUsername());
			mendianitem.topic_timetext.setText(entity.getTimetext());
			// The message view is not cached in the holder, so it is looked up again on every
			// bind.
			final TextView shaishai_message = (TextView) convertView.findViewById(R.id.shaishai_message);
			if(!ValidateUtil.isNull(entity.getMessage())){
				shaishai_message.setVisibility(View.VISIBLE);
				URLImageGetter mImageGetter=new URLImageGetter(context,shaishai_message);
				// Html.fromHtml treats raw line breaks as spaces, so each break becomes a <br>;
				// for example "a\r\nb" becomes "a<br>b" because "\r\n" is tried first.
				// URLImageGetter fills in the message's <img> tags in this TextView.
				shaishai_message.setText(Html.fromHtml(entity.getMessage().replaceAll("(\r\n|\r|\n|\n\r)","<br>"),mImageGetter,null));
			}else{
				shaishai_message.setVisibility(View.GONE);
			}
			// An avatar starting with "http" is used as an absolute URL after its local host is
			// replaced with the server host; any other value is treated as a path under the server
			// base. An empty or null avatar gets the default drawable directly, so a recycled row
			// never keeps the previous user's face.
			if (entity.getAvater() != null
					&& !"".equals(entity.getAvater())) {
				if(entity.getAvater().startsWith("http")){
					imageLoader.displayImage(entity.getAvater()
							.replace("http://localhost", "http://app.example"),
							mendianitem.topic_user_avatar, options);
				}else{
					imageLoader.displayImage("http://app.example/"+entity.getAvater(),
							mendianitem.topic_user_avatar, options);
				}
		
			} else {
				mendianitem.topic_user_avatar
						.setImageResource(R.drawable.loading_pic_default_03);
			}
			// The click handler uses the captured entity rather than this tag, so both must stay
			// in step if either changes.
			mendianitem.topic_user_avatar.setTag(entity.getUid());
			mendianitem.topic_user_avatar
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AskbarApplication
									.getInstance()
									.gotofriend(
											entity.getUid(),
											context,
											entity.getUsername());
						}
					});

			TextView topic_user_delete = (TextView) convertView
					.findViewById(R.id.topic_user_delete);
			// The delete control shows only when a user is logged in and owns the post; both hide
			// branches are needed because a recycled row may have been left visible.
			if (AskbarApplication.getInstance().isLogin()) {
				if (entity.getUid().equals(
						AskbarApplication.getInstance().getUid())) {
					topic_user_delete.setVisibility(View.VISIBLE);
					topic_user_delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									// The dialog cannot be dismissed by back or outside taps, so
									// the user must pick a button; the cancel button only closes
									// it.
									builder.setCancelable(false);
									builder.setTitle("提示");
									builder.setMessage("是否删除该条晒晒?");
									builder.setPositiveButton(
											"确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													// The post's aid is passed as the sid that
													// identifies the post to delete.
													deleteshaishai(entity.getUid(), entity.getAid(), context,listask);
												}
											});
									builder.setNegativeButton(
											"取消",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {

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

			MyGridView recommandgridview = (MyGridView) convertView.findViewById(R.id.recommandgridview);
			// The grid starts hidden and is shown only when there are tags: one tag gives two
			// columns, two or more give three. The adapter is built even when no tags exist, so
			// getTagarray() must not return null.
			recommandgridview.setVisibility(View.GONE);
			final AskShaishaiitemAdapter adapter = new AskShaishaiitemAdapter(context,entity.getTagarray(),entity.getPic());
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
			// Replying to the post itself tags the EditText with the aid and a comment id of 0, so
			// aid "57" gives "57,0", and clears the hint so no reply target is named.
			convertView.findViewById(R.id.topic_viewnum).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.showAtLocation(v, Gravity.CENTER, 0, 0);
							edit.setText("");
							replylayout.setVisibility(View.VISIBLE);
							edit.setHint("");
							edit.setTag(entity.getAid() + ",0");
							edit.setFocusable(true);
							edit.setFocusableInTouchMode(true);
							edit.requestFocus();
							pop.update();
							pop.setContentView(popview);
							InputMethodManager inputManager = (InputMethodManager) edit
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// toggleSoftInput opens the keyboard when it is hidden so the user can
							// type at once.
							inputManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
			
			// getReplylist() must return a list, possibly empty; an empty list hides the reply
			// block.
			if(entity.getReplylist().isEmpty()){
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.VISIBLE);
				LinearLayout shaishai_replycontent = (LinearLayout) convertView.findViewById(R.id.shaishai_replycontent);
				ShaishaiReplyitem(context,entity.getReplylist(),shaishai_replycontent);
			}
		}
		return convertView;
	}

	/**
	 * The result content is not inspected: any received response removes the first list item whose
	 * aid equals sid and then stops. If none matches, the list is left as it is, but the refresh
	 * and success toast still run.
	 */
	private void deleteshaishai(String uid, String sid,final Context context,final List<AskEntity> listask) {
		PostDeleteShaishaiRequest request = new PostDeleteShaishaiRequest(uid,sid);
		Sender sender = new Sender();
		sender.send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < listask.size(); i++) {
							if (sid.equals(listask.get(i).getAid())) {
								listask.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
						Toast.makeText(context, R.string.delete_success,Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(context,
								e.getMessage(), 1);
						errinfo.editerrorinfo();
					}
				});
			}
		});
	}

	/**
	 * Caches the four views found once per inflated row; topic_viewnum is cached, but its click
	 * handler is attached through a fresh findViewById.
	 */
	class MendianItem {
		TextView topic_viewnum;
		ImageView topic_user_avatar;
		TextView topic_username;
		TextView topic_timetext;
	}
	
	/**
	 * Clears old views first so a recycled row does not pile up replies from earlier posts. Each
	 * reply is built as HTML whose href values mark the parts: "11" the author, "12" the reply
	 * target, "13" the message. Each marked part is then swapped for a MyURLSpan.
	 */
	private void ShaishaiReplyitem(Context context,List<ReplyShaishaiEntity> listask,LinearLayout shaishai_replycontent) {
		shaishai_replycontent.removeAllViews();
		for(int i=0;i<listask.size();i++){
			final ReplyShaishaiEntity entity = listask.get(i);
			String htmlLinkText ="";
			String uid="";
			String username="";
			String touid="";
			String tousername="";
			View view = LayoutInflater.from(context).inflate(R.layout.item_ask_shaishaireply, null);
			TextView topic_username =  (TextView) view.findViewById(R.id.topic_user_name);
			// Without a touid the line reads "author : message"; with one it reads "author 回复
			// target : message", and the joining word is also marked "13" so tapping it starts a
			// reply.
			if (ValidateUtil.isNull(entity.getTouid())) {
				htmlLinkText = "<a href=\"11\">"+entity.getUsername()+" : "+"</a><a href=\"13\">"+entity.getMessage()+"</a>";
				uid = entity.getUid();
				username = entity.getUsername();
			} else {
				htmlLinkText = "<a href=\"11\">"+entity.getUsername()+"</a><a href=\"13\"> 回复 "+"</a><a href=\"12\">"+entity.getTousername()+" : "+"</a><a href=\"13\">"+entity.getMessage()+"</a>";
				uid = entity.getUid();
				username = entity.getUsername();
				touid = entity.getTouid();
				tousername = entity.getTousername();
			}
			topic_username.setText(Html.fromHtml(ExpressionUtil.replaceemotionimg(htmlLinkText)));
			// LinkMovementMethod is what makes the ClickableSpans below receive taps.
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());
	        CharSequence text1 = topic_username.getText();
	        // The text is copied and cleared of spans so the raw "11"/"12"/"13" links are not
	        // opened as URLs; the new spans take their start and end from the original text sp.
	        SpannableStringBuilder style1 = new SpannableStringBuilder(text1);
			if (text1 instanceof Spannable) {
	            int end = text1.length();
	            Spannable sp = (Spannable) (topic_username.getText());
	            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	            style1.clearSpans();  
	            for (URLSpan url : urls) {
					if ("11".equals(url.getURL())) {
						MyURLSpan myURLSpan = new MyURLSpan(context, uid, username,"","");
						// Names get the divider colour and message text gets black; the colour
						// spans are separate from the click spans so the underline and colour
						// rules stay independent.
						style1.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}	
	            	if ("12".equals(url.getURL())) {
						MyURLSpan mytoURLSpan = new MyURLSpan(context, touid, tousername,"","");
						style1.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if ("13".equals(url.getURL())) {
						// An empty uid with a sid and cid set sends a tap down MyURLSpan's reply
						// branch, naming the reply's author in the hint.
						MyURLSpan mytoURLSpan = new MyURLSpan(context, "", username,entity.getSid(),entity.getCid());
						style1.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
	            // Emotion images are turned into drawables only after the new spans are in place,
	            // on the rebuilt text.
	            style1 = ExpressionUtil.emotionimgdisplay(style1,context);
	            topic_username.setText(style1);
	        }  
			shaishai_replycontent.addView(view);
		}
	}
	
	 /**
	  * One span per marked part, holding who or what a tap targets; whether msid is empty picks
	  * between opening a profile and opening the reply popup.
	  */
	 private class MyURLSpan extends ClickableSpan
	 {

		  private String muid;
		  private String musername; 
		  private String msid;
		  private String mcid; 
		  private Context context;
		  
		  MyURLSpan(Context context,String uid,String username,String sid,String cid)
		  {
		  	  muid = uid;
			  musername = username;
			  msid = sid;
			  mcid = cid;
			  this.context = context; 
		  }
		  
		  @Override
		  public void updateDrawState(TextPaint ds) {
		   super.updateDrawState(ds);
		   // The default link underline is removed so names and message text read as plain
		   // coloured text.
		   ds.setUnderlineText(false);
		  }

		  @Override
		  public void onClick(View widget) {
				// An empty msid opens FriendActivity with the stored username and uid, then
				// dismisses the shared popup. Otherwise the popup opens with the hint naming the
				// author and the tag set to "sid,cid", so sid "8" and cid "31" give "8,31".
				if (ValidateUtil.isNull(msid)) {
					Intent intent = new Intent(context, FriendActivity.class);
					intent.putExtra("username", musername);
					intent.putExtra("uid", muid);
					context.startActivity(intent);
					pop.dismiss();
				} else {
					pop.showAtLocation(widget, Gravity.CENTER, 0, 0);
					edit.setText("");
					replylayout.setVisibility(View.VISIBLE);
					edit.setHint("回复" + musername + ":");
					edit.setTag(msid + "," + mcid);
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
					pop.update();
					pop.setContentView(popview);
					InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
		  }
	}

}
