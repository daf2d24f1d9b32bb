/*
 * Renders AskEntity rows in one of two modes chosen at construction. In mode 0, each row shows the
 * entity's hot and message HTML reduced to images, and the message line is visible only while the
 * entity's iscare flag is "1". Tapping a row in mode 0 makes it the single row opened by taps. In
 * any other mode, the row hides that content and loads the message HTML into a WebView instead.
 * The selposition field is shared by all rows and, together with notifyDataSetChanged, tracks
 * which row the last tap opened.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskHelpAdapter extends CommonAdapter<AskEntity> {

	private Context mContext;
	private List<AskEntity> listask;
	/**
	 * Position of the row opened by the last tap, or -1 when none is open.
	 */
	private int selposition=-1;
	/**
	 * Display mode: 0 for the list with tap-to-open rows, anything else for the WebView display.
	 */
	private int lb = 0;
	public AskHelpAdapter(Context context, List<AskEntity> listask) {
		super(listask, context);
		this.mContext = context;
		this.listask = listask;
		lb = 0;
	}
	public AskHelpAdapter(Context context, List<AskEntity> listask, int type) {
		super(listask, context);
		this.mContext = context;
		this.listask = listask;
		lb = type;
	}

	@Override
	public View getView(final int position, View convertView,
			final List<AskEntity> list, Context context) {
		MendianItem mentry = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_myhelp, null);
			mentry = new MendianItem();
			mentry.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);
			mentry.topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);
			convertView.setTag(mentry);
		} else {
			mentry = (MendianItem) convertView.getTag();
		}

		final AskEntity entity = (AskEntity) listask.get(position);

		// Only the first row in mode 0 shows the sayitcatllst block. Every other row hides it
		// explicitly, because a recycled view may still have it visible.
		if(position==0 && lb==0){
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
		}

		final TextView topic_zhishi = (TextView) convertView
				.findViewById(R.id.topic_zhishi);
		final WebView webView1=(WebView) convertView.findViewById(R.id.webView1);

		if (lb == 0) {
			// The regex removes every tag except <img ...>, and every &nbsp;. Html.fromHtml then
			// only sees images, which it passes to URLImageGetter.
			String str = entity.getHot().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			Spanned sp1 = Html.fromHtml(str, new URLImageGetter(mContext,
					mentry.topic_content), null);
			mentry.topic_content.setText(sp1);

			// The message gets the same stripping, and its images load into the topic_timetext
			// view.
			String str1 = entity.getMessage();
			str1 = str1.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			Spanned sp2 = Html.fromHtml(str1, new URLImageGetter(mContext,
					mentry.topic_timetext), null);
			mentry.topic_timetext.setText(sp2);
			TextView topic_timetext = (TextView) convertView
					.findViewById(R.id.topic_user_time);

			// Visibility follows iscare, which the click listener below changes before asking for
			// a redraw.
			if("1".equals(entity.getIscare())){
				
				topic_timetext.setVisibility(View.VISIBLE);
				
			}else{
				topic_timetext.setVisibility(View.GONE);
			}
			
			topic_zhishi.setVisibility(View.GONE);
			webView1.setVisibility(View.GONE);

			final LinearLayout topic_content_all= (LinearLayout) convertView.findViewById(R.id.topic_content_all);
			topic_content_all.setTag(position);
			// Single-selection toggle. With nothing open, tapping row 2 sets its flag to "1" and
			// selposition to 2. Tapping row 5 then sets row 5 to "1", resets row 2 to "0" and sets
			// selposition to 5. Tapping row 5 again sets it to "0" and selposition back to -1.
			topic_content_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the tag set above, so it matches the entity captured
					// at this bind.
					int positionc = (Integer) v.getTag();
					if(positionc == selposition){
						entity.setIscare("0");
	                	notifyDataSetChanged();
	                	selposition = -1;
					}else{
						entity.setIscare("1");
						if (-1 != selposition) {
            				list.get(selposition).setIscare("0");
            			}
	                	selposition = positionc;
						notifyDataSetChanged();
					}
				}
			});

		} else {
			((TextView)convertView.findViewById(R.id.topic_user_time)).setVisibility(View.GONE);
			((LinearLayout)convertView.findViewById(R.id.topic_content_all)).setVisibility(View.GONE);
			topic_zhishi.setVisibility(View.GONE);
			webView1.setVisibility(View.VISIBLE);
			String str1 = entity.getMessage();
			WebSettings webSettings = webView1.getSettings();
			// JavaScript stays off, and the built-in zoom controls are shown.
			webSettings.setJavaScriptEnabled(false);
			webSettings.setBuiltInZoomControls(true); //设置显示缩放按钮
			webSettings.setUseWideViewPort(false); //不使用宽视口
			webSettings.setSupportZoom(true); //支持缩放
			
			// The message is loaded as UTF-8 HTML with about:blank as the base URL, so relative
			// links in it resolve against that base.
			webView1.loadDataWithBaseURL("about:blank", str1, "text/html", "utf-8", null);
		}
		return convertView;
	}

	class MendianItem {
		TextView topic_content;
		TextView topic_timetext;
	}

}
