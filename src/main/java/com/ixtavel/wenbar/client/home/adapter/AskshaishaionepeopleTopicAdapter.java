/*
 * Binds each AskEntity to a list row showing its HTML message, a picture grid whose column count
 * depends on the tag count, an owner-only delete button and its list of replies with clickable
 * names. The first constructor sets listType "0" and keeps a shared reply box (replylayout plus
 * edit); tapping a row or a reply's text toggles that box and stores the reply target in the
 * edit's tag. The second constructor sets listType "1", leaves the box null and makes a row tap
 * open AskshaishaiOneActivity instead. Deletion sends a request whose callbacks go through
 * MyPost.post, which removes the entry from the list and refreshes the adapter.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskshaishaiOneActivity;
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

import java.util.List;

/**
 * Rows come from CommonAdapter, which passes the same list and context to getView; edit and
 * replylayout are non-null only when the first constructor was used.
 */
public class AskshaishaionepeopleTopicAdapter extends CommonAdapter<AskEntity> {
	/**
	 * Shared reply input; its tag holds the reply target as "id,id" text, set by a row click or by
	 * a MyURLSpan click.
	 */
	private EditText edit;
	private LinearLayout replylayout;
	/**
	 * "0" means a reply box is attached and rows open it; "1" means rows open the single-entry
	 * screen.
	 */
	private String listType;
	public AskshaishaionepeopleTopicAdapter(List<AskEntity> listask,
			Context context,LinearLayout replylayout,EditText edit) {
		super(listask, context);
		this.replylayout=replylayout;
		this.edit=edit;	
		listType="0";
	}
	/**
	 * Leaves edit and replylayout null, which is why MyURLSpan checks both before using them.
	 */
	public AskshaishaionepeopleTopicAdapter(List<AskEntity> listask,
			Context context) {
		super(listask, context);	
		listType="1";
	}
	/**
	 * Only two views are cached in the MendianItem holder; every other view is looked up on each
	 * bind, and each branch sets visibility explicitly because a recycled row keeps the state of
	 * the entry it showed before.
	 */
	@Override
	public View getView(int position, View convertView,
			final List<AskEntity> listask,final  Context context) {
		MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishaionepeople, null);
			item = new MendianItem();
			item.topic_viewnum = (TextView) convertView
					.findViewById(R.id.topic_viewnum);
			item.topic_timetext=(TextView) convertView.findViewById(R.id.topic_user_time);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = listask.get(position);
		// An entry whose aid is "0" still returns a view, only hidden, so list positions stay
		// aligned with the data.
		if ("0".equals(entity.getAid())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			if ("0".equals(listType)) {
				item.topic_timetext.setVisibility(View.VISIBLE);
				item.topic_timetext.setText(entity.getTimetext());
				convertView.findViewById(R.id.shaishai_replyalltitle).setVisibility(View.VISIBLE);
			} else {
				item.topic_timetext.setVisibility(View.GONE);
				convertView.findViewById(R.id.shaishai_replyalltitle).setVisibility(View.GONE);
			}
			TextView shaishai_message = (TextView) convertView
					.findViewById(R.id.shaishai_message);
			if (ValidateUtil.isNull(entity.getMessage())) {
				shaishai_message.setVisibility(View.GONE);
			} else {
				shaishai_message.setVisibility(View.VISIBLE);
				// Newlines become <br> first because Html.fromHtml collapses raw line breaks; for
				// example "a\r\nb" becomes "a<br>b" and shows on two lines.
				URLImageGetter imageGetter = new URLImageGetter(context,
						shaishai_message);
				shaishai_message
						.setText(Html.fromHtml(entity.getMessage().replaceAll(
								"(\r\n|\r|\n|\n\r)", "<br>"), imageGetter, null));
			}
			TextView topic_user_delete = (TextView) convertView
					.findViewById(R.id.topic_user_delete);
			// The delete button shows only when someone is logged in and their uid equals the
			// entry's uid; every other case hides it.
			if(AskbarApplication.getInstance().isLogin()){
				if (entity.getUid().equals(
						AskbarApplication.getInstance().getUid())) {
					topic_user_delete.setVisibility(View.VISIBLE);
					topic_user_delete.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setCancelable(false);
							builder.setTitle("提示");
							builder.setMessage("是否删除该条晒晒?");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// The entry's aid is passed as the sid of the delete
											// request and is also the key used to find the entry
											// in the list afterwards.
											deleteshaishai(entity.getUid(), entity.getAid(), context, listask);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

										}
									});
							builder.create().show();
						}
					});
				}else{
					topic_user_delete.setVisibility(View.GONE);
				}
			}else{
				topic_user_delete.setVisibility(View.GONE);
			}

			// 推荐开始
			MyGridView recommandgridview = (MyGridView) convertView
					.findViewById(R.id.recommandgridview);
			// A new grid adapter is built on every bind, from the entry's tag array and its
			// pictures.
			AskShaishaiitemAdapter adapter = new AskShaishaiitemAdapter(
					context, entity.getTagarray(), entity.getPic());
			// Zero tags hides the grid, exactly one tag gives 2 columns, and two or more give 3;
			// for example three tags show in a 3-column grid.
			switch (entity.getTagarray().size()) {
			case 0:
				recommandgridview.setVisibility(View.GONE);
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
			}// 推荐结束
			if ("0".equals(listType)) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AskbarApplication.getInstance().isLogin()) {
							InputMethodManager inputManager = (InputMethodManager) edit
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// Acts as a toggle: a hidden box is cleared, shown and focused with
							// the keyboard opened, and its tag becomes "aid,0", where the 0 marks
							// a reply to the entry itself rather than to a comment; a visible box
							// is hidden and the keyboard closed.
							if (replylayout.getVisibility() != View.VISIBLE) {
								edit.setText("");
								replylayout.setVisibility(View.VISIBLE);
								edit.setHint("");
								// 保存数据
								edit.setTag(entity.getAid() + "," + "0");
								edit.setFocusable(true);
								edit.setFocusableInTouchMode(true);
								edit.requestFocus();
								inputManager.showSoftInput(edit, 0);
							} else {
								replylayout.setVisibility(View.GONE);
								inputManager.hideSoftInputFromWindow(edit
										.getWindowToken(), 0);
							}
						} else {
							// Users who are not logged in are sent to the login screen instead of
							// getting the reply box.
							Intent i = new Intent(context,
									LoginActivity.class);
							context.startActivity(i);
						}
					}
				});
			}else{
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the single-entry screen with the entry's uid, an empty nid and the
						// entry's aid as sid.
						Intent i = new Intent(context, AskshaishaiOneActivity.class);
						i.putExtra("uid", entity.getUid());
						i.putExtra("nid", "");
						i.putExtra("sid", entity.getAid());
						context.startActivity(i);
					}
				});
			}
				// 回复
			if (entity.getReplylist().isEmpty()) {
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.GONE);
			} else {
				// Reply rows are rebuilt from the entry's reply list on every bind.
				convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.VISIBLE);
				LinearLayout shaishai_replycontent = (LinearLayout) convertView
						.findViewById(R.id.shaishai_replycontent);
				ShaishaiReplyitem(context, entity.getReplylist(), shaishai_replycontent);
			}
		}
		return convertView;
	}
	/**
	 * 功能:删除晒晒
	 * @param uid
	 * @param sid
	 * @param context
	 * @param listask
	 */
	private void deleteshaishai(String uid, String sid,
			final Context context, final List<AskEntity> listask) {
		// Sends the delete request; both the success and error callbacks post their work through
		// MyPost.post instead of changing the list or the UI directly.
		PostDeleteShaishaiRequest request = new PostDeleteShaishaiRequest(uid,
				sid);
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// Removes the post with this aid from the list, then refreshes
						// the list.
						for (int i = 0; i < listask.size(); i++) {
							// Only the first entry with a matching aid is removed; if none
							// matches, the list stays as it is, but the adapter is still refreshed
							// and the success toast still shows.
							if (sid.equals(listask.get(i).getAid())) {
								listask.remove(i);
								break;
							}
						}
						AskshaishaionepeopleTopicAdapter.this.notifyDataSetChanged();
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
						// The exception message is handed to ErrorInfo with mode 1 to report the
						// failure.
						ErrorInfo errinfo = new ErrorInfo(context,
								e.getMessage(), 1);
						errinfo.editerrorinfo();

					}
				});
			}
		});
	}
	/**
	 * 功能:填充每条晒晒的回复列表，用户名和回复内容可点击
	 * 
	 * @param context
	 * @param listask
	 *            每条晒晒的回复数据
	 * @param shaishai_replycontent
	 *            放置回复Item的容器
	 */
	private void ShaishaiReplyitem(final Context context,
			List<ReplyShaishaiEntity> listask, LinearLayout shaishai_replycontent) {
		// The container belongs to a recycled row, so without this the replies of the entry shown
		// before would stay and new ones would be added after them.
		shaishai_replycontent.removeAllViews();// 首先全部删除
		for (int i = 0; i < listask.size(); i++) {
			final ReplyShaishaiEntity entity = listask.get(i);
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ask_shaishaireply, null);
			TextView topic_username = (TextView) view
					.findViewById(R.id.topic_user_name);
			String recommandhtml = "";
			String uid="", username="";
			String touid="", tousername="";
			// The reply becomes HTML links whose href is a marker, not an address: 11 is the
			// author, 12 the user replied to and 13 the text; for example, with no touid, author
			// Ann and message hi it becomes "<a href="11">Ann : </a><a href="13">hi</a>".
			if (ValidateUtil.isNull(entity.getTouid())) {
				recommandhtml = "<a href=\"11\">" + entity.getUsername()
						+ " : </a><a href=\"13\">" + entity.getMessage()
						+ "</a>";
				uid=entity.getUid();
				username=entity.getUsername();
			} else {
				recommandhtml = "<a href=\"11\">" + entity.getUsername()
						+ "</a><a href=\"13\"> 回复 </a><a href=\"12\">"
						+ entity.getTousername() + " : </a><a href=\"13\">"
						+ entity.getMessage() + "</a>";
				uid=entity.getUid();
				username=entity.getUsername();
				touid=entity.getTouid();
				tousername=entity.getTousername();
			}
			// Emotion codes are replaced in the HTML before parsing, and LinkMovementMethod makes
			// the spans clickable.
			topic_username
					.setText(Html.fromHtml(ExpressionUtil
							.replaceemotionimg(recommandhtml)));
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = topic_username.getText();
			// The text is rebuilt only when Html.fromHtml produced a Spannable, since the link
			// ranges come from its spans.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) topic_username.getText();
				
				URLSpan[] usp = sp.getSpans(0, end, URLSpan.class);
				// The copy drops every span, including the marker URLSpans that would otherwise
				// try to open "11" and the other markers as URLs; the ranges are still read from
				// sp, which keeps the old spans.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : usp) {	
					// Author name: empty sid and cid make a click open the author's profile, and
					// the name is drawn in fengexian_color.
					if("11".equals(url.getURL())){
						MyURLSpan myURLSpan=new MyURLSpan(context, uid, username,"","");
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.fengexian_color)), sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Addressee name: touid and tousername stay empty only when there is no touid,
					// and then no "12" link exists.
					if("12".equals(url.getURL())){
						MyURLSpan mytoURLSpan=new MyURLSpan(context, touid, tousername,"","");
						style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.fengexian_color)), sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Message text carries the reply's sid and cid, so a click starts a reply to
					// this comment addressed to its author; it is drawn in black to set it apart
					// from the names.
					if("13".equals(url.getURL())){
						MyURLSpan mytoURLSpan=new MyURLSpan(context, uid, username,entity.getSid(),entity.getCid());
						style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources()
								.getColor(R.color.black)), sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// Emotion images are applied after the click and color spans are placed, and the
				// result replaces the text.
				style=ExpressionUtil.emotionimgdisplay(style,context);
				topic_username.setText(style);

			}
			shaishai_replycontent.addView(view);
		}
	}
	/**
	 * Row holder stored in the row's tag so a recycled row skips the two findViewById calls.
	 */
	class MendianItem {
		TextView topic_viewnum;
		TextView topic_timetext;
	}
	//redefine span class
	private class MyURLSpan extends ClickableSpan{
		private String muid;
		private String musername;
		private String msid;
		private String mcid;
		private Context context;
		MyURLSpan(Context context,String uid,String musername,String msid,String mcid) {
			super();
			this.muid = uid;
			this.musername = musername;
			this.msid = msid;
			this.mcid = mcid;
			this.context = context;
		}
		/**
		 * The underline that the parent class sets for links is turned off, so the name and text
		 * links read like plain colored text.
		 */
		public void updateDrawState(TextPaint ds) {   
			super.updateDrawState(ds);    
			ds.setUnderlineText(false);//设置超链接去掉下划线
		}
		@Override
		public void onClick(View widget) {
			// An empty msid marks a name link; any other value starts a reply to this comment when
			// the reply box is set (listType "0").
			if(ValidateUtil.isNull(this.msid)){
				Intent intent = new Intent(context, FriendActivity.class);
				intent.putExtra("username",musername);
				intent.putExtra("uid",muid);
				context.startActivity(intent);
			}else{
				if(AskbarApplication.getInstance().isLogin()){
					// Replying to one's own comment is refused by comparing the span's uid with
					// the logged-in uid.
					if(this.muid .equals(AskbarApplication.getInstance().getUid())){
						Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT).show();
					}else if(edit!=null && replylayout!=null){
						InputMethodManager inputManager = (InputMethodManager) edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (replylayout.getVisibility() != View.VISIBLE) {
							edit.setText("");
							replylayout.setVisibility(View.VISIBLE);
							edit.setHint("回复"+ musername + ":");
							// Stores "sid,cid" in the same tag format the row click uses, with the
							// comment's cid in place of the 0.
							edit.setTag(msid+","+mcid);
							edit.setFocusable(true);
							edit.setFocusableInTouchMode(true);
							edit.requestFocus();
							inputManager.showSoftInput(edit, 0);
						} else {
							replylayout.setVisibility(View.GONE);
							inputManager.hideSoftInputFromWindow(edit
									.getWindowToken(), 0);
						}
					}
				}else{
					Intent i = new Intent(context,LoginActivity.class);
					context.startActivity(i);
				}
			}
		}
	}
}
