/*
 * Builds each activity-detail row: title, time, counts, the message laid out by ImgTxtdisplay, and
 * a list of replies. Each reply line is made of clickable name, message and time ranges. The reply
 * layout and EditText passed to the constructor are shared by all rows. The row's reply button and
 * taps on a reply's text or time toggle that layout, and they store the reply target in the
 * EditText's tag. Tapping a user name instead opens FriendActivity for that user. getView rebuilds
 * the reply views on every bind, so a recycled row keeps no other row's replies.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.client.home.ImgTxtdisplay;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.util.ExpressionUtil;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class AskHuodongDetailAdapter extends CommonAdapter<AskEntity> {

	/**
	 * Display options for pictures inside the message: stretched to exact size, disk-cached only,
	 * with a 1000 ms fade-in.
	 */
	private DisplayImageOptions options1;
	private Handler handler;
	private LinearLayout replylayout;
	private EditText edit;
	public AskHuodongDetailAdapter(List<AskEntity> topicList, Context mContext,LinearLayout replylayout,EditText edit,Handler handler) {
		super(topicList, mContext);
		options1 = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showStubImage(R.drawable.loading_pic_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.loading_pic_default)
				// 加载前重置视图
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000))
				.build();
		this.replylayout=replylayout;
		this.edit=edit;
		this.handler=handler;
	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> list, Context context) {
		MendianItem mentry = null;
		// Only content_title is cached in the holder. The other views are looked up again on every
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_huodongdetail, null);
            mentry = new MendianItem();
            convertView.setTag(mentry);
            mentry.content_title = (TextView) convertView.findViewById(R.id.content_title);
		}else  {
            mentry = (MendianItem) convertView.getTag();
        } 
		final AskEntity entity=list.get(position);
		
		TextView topic_user_time=(TextView) convertView.findViewById(R.id.topic_user_time);
		TextView topic_viewnum=(TextView) convertView.findViewById(R.id.topic_viewnum);
		TextView huodongcommonnum=(TextView) convertView.findViewById(R.id.huodongcommonnum);
		
		topic_user_time.setText(entity.getTimetext());
		topic_viewnum.setText(entity.getDiscussnum());
		huodongcommonnum.setText(entity.getReplynum());
		
		// The reply button toggles the shared input. If it is hidden, it is cleared, shown,
		// focused with the keyboard raised and tagged "aid,0" to target the entry itself. If it is
		// shown, it is hidden along with the keyboard.
		convertView.findViewById(R.id.topic_reply).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(replylayout.getVisibility()!=View.VISIBLE){
					edit.setText("");
					replylayout.setVisibility(View.VISIBLE);
					edit.setHint("评论");
					edit.setTag(entity.getAid()+",0");
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
					imm.showSoftInput(edit, 0);
				}else{
					replylayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
			}
		});
		
		mentry.content_title.setText(entity.getAsk()); 
		final LinearLayout img_txt_list = (LinearLayout) convertView.findViewById(R.id.img_txt_list);
		// Image sources starting with a slash are rewritten to absolute URLs on the image host
		// before ImgTxtdisplay lays out the message inside img_txt_list.
		ImgTxtdisplay imgtxt=new ImgTxtdisplay(entity.getMessage().trim().replace("src=\"/", "src=\"http://imghost.example/"), img_txt_list, context, options1,1);
		imgtxt.imgTxtdisplay();
		
		// getReplylist must not be null here. An empty list hides the whole reply block.
		if(entity.getReplylist().isEmpty()){
			convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.shaishai_replyall).setVisibility(View.VISIBLE);
			//回复列表
			LinearLayout shaishai_replycontent = (LinearLayout) convertView.findViewById(R.id.shaishai_replycontent);
			ShaishaiReplyitem(context, entity.getReplylist(), shaishai_replycontent);
		}
		
		return convertView;
	}

	/**
	 * 回复消息列表
	 */
	private void ShaishaiReplyitem(Context context,List<ReplyShaishaiEntity> listask,LinearLayout shaishai_replycontent) {
		// Removes the views an earlier bind added to this recycled row before one view per reply
		// is added.
		shaishai_replycontent.removeAllViews();
		for (int i = 0; i < listask.size(); i++) {
			final ReplyShaishaiEntity entity = listask.get(i);
			//回复列表
			View view = LayoutInflater.from(context).inflate(R.layout.item_ask_shaishaireply, null);
			final TextView topic_username = (TextView)view.findViewById(R.id.topic_user_name);
			String htmlLinkText ="";
			String suid = "";
			String sname="";
			final String uid;
			final String username;
			final String cid;
			final String sid;
			// Builds HTML whose anchors use the marker hrefs 11 (author), 12 (addressee), 13
			// (text) and 14 (time), so their ranges can be found after parsing. Without a touid
			// the line reads "name : message (time)", and suid and sname stay empty. With a touid
			// it reads "name 回复 toname : message (time)", and the 回复 word is also marked 13.
			if(ValidateUtil.isNull(entity.getTouid())){
				htmlLinkText = "<a href=\"11\">" + entity.getUsername() + " : </a>" +  
		                   "<a href=\"13\">" + entity.getMessage() + "</a><a href=\"14\">(" +entity.getTimetext()+")</a>";
				uid= entity.getUid();
				username=entity.getUsername();
			}else{
				htmlLinkText = "<a href=\"11\">" + entity.getUsername() + "</a>" +  
		                   "<a href=\"13\"> 回复 </a>" + "<a href=\"12\">" +entity.getTousername()+ " : </a>" +  
		                   "<a href=\"13\">" + entity.getMessage() + "</a><a href=\"14\">(" +entity.getTimetext()+")</a>";
				uid = entity.getUid();
				username=entity.getUsername();
				suid=entity.getTouid();
				sname=entity.getTousername();
			}
			cid=entity.getCid();
			sid=entity.getSid();

			// The HTML passes through ExpressionUtil.replaceemotionimg before parsing.
			// LinkMovementMethod lets the spans set below respond to taps.
			topic_username.setText(Html.fromHtml(ExpressionUtil.replaceemotionimg(htmlLinkText)));
			topic_username.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = topic_username.getText();
			// Html.fromHtml turns each anchor into a URLSpan. The builder copies the text and
			// drops all of its spans with clearSpans. It then adds one MyURLSpan and one colour
			// span on each marker's range, so only the adapter's own handlers stay clickable.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) topic_username.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					// Author and addressee spans carry empty sid and cid, while text and time
					// spans carry the reply's sid and cid. MyURLSpan.onClick chooses between
					// profile and reply by testing msid with ValidateUtil.isNull. Author,
					// addressee and time use fengexian_color; the text uses black.
					if("11".equals(url.getURL())){
						MyURLSpan myURLSpan = new MyURLSpan(context, uid, username,"","");
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if("12".equals(url.getURL())){
						MyURLSpan mytoURLSpan = new MyURLSpan(context, suid, sname,"","");
						style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if("13".equals(url.getURL())){
						MyURLSpan mytoURLSpan = new MyURLSpan(context, uid, username,sid,cid);
						style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if("14".equals(url.getURL())){
						MyURLSpan mytoURLSpan = new MyURLSpan(context, uid, username,sid,cid);
						style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fengexian_color)),sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				style=ExpressionUtil.emotionimgdisplay(style, context);
				topic_username.setText(style);
			}
			shaishai_replycontent.addView(view);
			
		}
	}

	
	class MendianItem {
        TextView content_title;
    }

    /**
     * Click target for one marked range. It holds the user, the reply ids and the context captured
     * when the reply line was built.
     */
    private class MyURLSpan extends ClickableSpan {
		private String muid;
		private String musername;
		private String mcid;
		private String msid;
		private Context context;

		MyURLSpan(Context context, String uid, String username,String sid,String cid) {
			this.muid = uid;
			this.musername = username;
			this.msid= sid;
			this.mcid =cid;
			this.context = context;
		}

		/**
		 * Keeps the link styling from ClickableSpan but turns off its underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); //去掉下划线
		}

		@Override
		public void onClick(View widget) {

			// With no sid, the span stands for a user, so it opens FriendActivity with that user's
			// name and uid.
			if(ValidateUtil.isNull(msid)){
				Intent intent = new Intent(context,FriendActivity.class);
				intent.putExtra("username", musername);
				intent.putExtra("uid", muid);
				context.startActivity(intent);
			}else{
				// Replying needs a login, otherwise LoginActivity opens. A reply to one's own line
				// only shows a toast. Otherwise the shared input toggles as with the row's reply
				// button. The difference is that the hint names the user and the tag holds
				// "sid,cid" instead of "aid,0".
				if(AskbarApplication.getInstance().isLogin()){
					if(muid.equals(AskbarApplication.getInstance().getUid())){
						Toast.makeText(context, "您不能回复自己", Toast.LENGTH_SHORT).show();
					}else{
						InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(replylayout.getVisibility()!=View.VISIBLE){
							edit.setText("");
							replylayout.setVisibility(View.VISIBLE);
							edit.setHint("回复"+musername+":");
							edit.setTag(msid+","+mcid);
							edit.setFocusable(true);
							edit.setFocusableInTouchMode(true);
							edit.requestFocus();
							imm.showSoftInput(edit, 0);
						}else{
							replylayout.setVisibility(View.GONE);
							imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						}
					
					}
				}else{
					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				}
			}
			
		}
	}
	
}
