/*
 * Binds search result rows for AskEntity. The message is rendered as HTML with images in
 * topic_title_ask. A second HTML block from getAsk appears only when ValidateUtil reports it not
 * null. The username is also rendered as HTML, and the time text is shown below. Clicking the
 * inner topic_content_all layout opens AskDetailActivity with aid and askuid, plus empty nid and
 * askname values.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.List;

public class AskSearchTopicAdapter extends CommonAdapter<AskEntity> {

	  class MendianItem
	    {
	        TextView topic_care_ask,topic_title_ask,topic_title_answer,topic_answer_ask;
	        LinearLayout myaskview;
	    }
		public AskSearchTopicAdapter( List<AskEntity> listask, Context context) {
			super(listask, context);
		}
		 @Override
		    public View getView(int position, View convertView, List<AskEntity> list, Context mContext)
		    {
			 MendianItem item = null;
		        if (convertView == null)
		        {
		            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_asksearch_topic, null);
		            item = new MendianItem();
		            item.topic_care_ask = (TextView) convertView.findViewById(R.id.topic_care_ask);
		            item.topic_title_ask = (TextView) convertView.findViewById(R.id.topic_title_ask);
		            item.topic_answer_ask = (TextView) convertView.findViewById(R.id.topic_answer_ask);
		            item.myaskview=(LinearLayout)convertView.findViewById(R.id.myaskview);
		            item.topic_title_answer = (TextView) convertView.findViewById(R.id.topic_title_answer);
		            convertView.setTag(item);
		        }
		        else
		        {
		            item = (MendianItem) convertView.getTag();
		        }
		        final AskEntity entity = list.get(position);
		        // myaskview is set visible on every bind, so no recycled row can leave it hidden.
		        item.myaskview.setVisibility(View.VISIBLE);
		        URLImageGetter  imageGetter = new URLImageGetter(mContext, item.topic_title_ask);
		        item.topic_title_ask.setText(Html.fromHtml(entity.getMessage(),imageGetter,null));
				// The answer view is hidden when getAsk is reported null. The VISIBLE branch is
				// needed because a recycled row may have been hidden by an earlier entity.
				if (ValidateUtil.isNull(entity.getAsk())) {
					item.topic_title_answer.setVisibility(View.GONE);
				} else {
					item.topic_title_answer.setVisibility(View.VISIBLE);
					// Each HTML view gets its own getter, so images in the answer load into the
					// answer view and not into the message view.
					URLImageGetter imageGetter2 = new URLImageGetter(mContext, item.topic_title_answer);
					item.topic_title_answer.setText(Html.fromHtml(entity.getAsk(), imageGetter2, null));
				}
		        URLImageGetter  imageGetter1 = new URLImageGetter(mContext, item.topic_care_ask);
		        // The username goes through Html.fromHtml, so any markup it holds is rendered
		        // rather than shown as raw text.
		        item.topic_care_ask.setText(Html.fromHtml(entity.getUsername(), imageGetter1, null));
		        item.topic_answer_ask.setText(entity.getTimetext());
		        // The click target is this inner layout rather than the whole row, and it is
		        // looked up on every bind because the holder does not keep it.
		        LinearLayout topic_content_all = (LinearLayout) convertView.findViewById(R.id.topic_content_all);
		        topic_content_all.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		            	Intent   i = new Intent(mContext, AskDetailActivity.class);
		                i.putExtra("aid",entity.getAid());
		                i.putExtra("askuid",entity.getUid());
		                i.putExtra("nid","");
		                i.putExtra("askname","");
		                mContext.startActivity(i);
		             }
		        });
		        return convertView;
		    }
}
