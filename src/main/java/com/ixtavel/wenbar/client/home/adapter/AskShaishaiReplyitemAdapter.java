/*
 * Binds each reply entry to one TextView, turning the entry into a short HTML string whose link
 * hrefs hold the markers 11, 12 and 13. Html.fromHtml turns those anchors into URLSpans. getView
 * reads their ranges, strips every span from a copy of the text, then lays a MyURLSpan and a color
 * span over each range according to its marker. A tap on a span built without an sid opens
 * FriendActivity for that user. Rows are recycled through a holder kept in the row view's tag.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.FriendActivity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.List;

public class AskShaishaiReplyitemAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, not copied, so rows read whatever it holds when
     * getView runs.
     */
    private List<ReplyShaishaiEntity> listask;
    private Context mContext;
    
    /**
     * Holder stored with setTag so a recycled row skips the findViewById lookup.
     */
    class MendianItem {
        TextView topic_username;
    }
    
   
    public AskShaishaiReplyitemAdapter(Context context, List<ReplyShaishaiEntity> listask) {
        this.mContext = context;
        this.listask = listask;
    }

    @Override
    public int getCount() {
        return listask.size();
    }

    @Override
    public Object getItem(int position) {
        return listask.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MendianItem item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ask_shaishaireply, null);
            item = new MendianItem();
            
            item.topic_username = (TextView) convertView.findViewById(R.id.topic_user_name);
            
            convertView.setTag(item);
        } else {
            item = (MendianItem) convertView.getTag();
        }
        
        ReplyShaishaiEntity entity = listask.get(position);
        String htmlLinkText;
        String touid = "";
        String username = "";
        String uid = "";
        String tousername = "";
        // Without a touid the text reads author:message; with one it reads author, the reply word,
        // target, then :message. Marker 11 wraps the author, 12 the target, and 13 both the reply
        // word and the message.
        if (ValidateUtil.isNull(entity.getTouid())) {
            htmlLinkText = "<a href=\"11\">" + entity.getUsername() + "</a>" + ":<a href=\"13\">" + entity.getMessage() + "</a>";
            uid = entity.getUid();
            username = entity.getUsername();
        } else {
            htmlLinkText = "<a href=\"11\">" + entity.getUsername() + "</a><a href=\"13\">回复</a><a href=\"12\">" + entity.getTousername() + "</a>" + ":<a href=\"13\">" + entity.getMessage() + "</a>";
            uid = entity.getUid();
            username = entity.getUsername();
            touid = entity.getTouid();
            tousername = entity.getTousername();
        }
        item.topic_username.setText(Html.fromHtml(htmlLinkText));
        // LinkMovementMethod is what routes taps on a ClickableSpan to its onClick.
        item.topic_username.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = item.topic_username.getText();
        // Span ranges can only be read from spannable text; otherwise the plain fromHtml result is
        // left as shown.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) item.topic_username.getText();
            // Ranges are read from sp but applied to style, which is a copy of the same
            // characters, so the offsets match.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Clearing the copied URLSpans leaves only the spans added below, so a tap reaches
            // MyURLSpan and not a URLSpan holding a marker string.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
            	// Marker 11: the author's name, linked to the author's uid and username and tinted
            	// with fengexian_color.
            	if("11".equals(url.getURL())){
	                MyURLSpan myURLSpan = new MyURLSpan(mContext, uid, username, "", "");
	                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url),
	                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            	// Marker 12: the reply target's name, linked to touid and tousername; this marker
            	// only appears when touid is set.
            	if("12".equals(url.getURL())){
	                MyURLSpan mytoURLSpan = new MyURLSpan(mContext, touid, tousername, "", "");
	                style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.fengexian_color)), sp.getSpanStart(url), sp.getSpanEnd(url),
	                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            	// Marker 13: the reply word and the message, tinted black. The span gets the
            	// entry's sid and cid, so onClick opens nothing unless ValidateUtil.isNull accepts
            	// that sid.
            	if("13".equals(url.getURL())){
	                MyURLSpan mytoURLSpan = new MyURLSpan(mContext, "", username, entity.getSid(), entity.getCid());
	                style.setSpan(mytoURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), sp.getSpanStart(url), sp.getSpanEnd(url),
	                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            }
            item.topic_username.setText(style);
        }
        return convertView;
    }

    /**
     * Clickable span holding the ids for one link. The ids are fixed when the span is made, and
     * every bind builds new spans, so a recycled row never keeps the last entry's ids.
     */
    private class MyURLSpan extends ClickableSpan {

        private Context context;
        private String muid;
        private String musername;
        private String msid;
        private String mcid;

        MyURLSpan(Context context, String uid, String username, String sid, String cid) {
            this.muid = uid;
            this.musername = username;
            this.msid = sid;
            this.mcid = cid;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
        }

        @Override
        public void onClick(View widget) {
            // Name spans pass "" as sid, so they open FriendActivity with username and uid as
            // extras.
            if (ValidateUtil.isNull(msid)) {
                Intent intent = new Intent(context, FriendActivity.class);
                intent.putExtra("username", musername);
                intent.putExtra("uid", muid);
                context.startActivity(intent);
            }
        }
    }

	

}
