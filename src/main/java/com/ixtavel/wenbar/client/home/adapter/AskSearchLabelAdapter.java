/*
 * Lists AsklabelEntity tag names through CommonAdapter and shows each entity's follow state by
 * swapping topic_sel's background drawable. Tapping a row flips isfollow between "1" and "0" on
 * the entity and refreshes the list, so the selection is kept in the entities the caller passed
 * in.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AsklabelEntity;

import java.util.List;

public class AskSearchLabelAdapter extends CommonAdapter<AsklabelEntity> {

	  class MendianItem
	    {
		  TextView topic_sel, topic_title_ask;
	    }
		public AskSearchLabelAdapter( List<AsklabelEntity> listask, Context context) {
			super(listask, context);
		}
		 @Override
		    public View getView(int position, View convertView, List<AsklabelEntity> list, Context mContext)
		    {
			
			 MendianItem item = null;
		        if (convertView == null)
		        {
		            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_asksearch_label, null);
		            item = new MendianItem();
		            item.topic_sel = (TextView) convertView.findViewById(R.id.topic_sel);
		            item.topic_title_ask = (TextView) convertView.findViewById(R.id.topic_title_ask);
		            convertView.setTag(item);
		        }
		        else
		        {
		            item = (MendianItem) convertView.getTag();
		        }
		        final AsklabelEntity entity = list.get(position);
		        item.topic_title_ask.setText(entity.getTagname());
		        // Only "1" shows the "on" background. Every other value, null included, gets the
		        // plain one, which also resets recycled rows.
		        if("1".equals(entity.getIsfollow())){
		        	item.topic_sel.setBackgroundResource(R.drawable.post_ask_selectzj_on);	
		        }else{
		        	item.topic_sel.setBackgroundResource(R.drawable.post_ask_selectzj);
		        }
		        
		        convertView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View arg0) {
		        	 // "1" becomes "0", and anything else becomes "1". notifyDataSetChanged then
		        	 // rebinds the rows so the background follows the new value.
		        	 if("1".equals(entity.getIsfollow())){
		        		 entity.setIsfollow("0");
		        	 }else{
		        		entity.setIsfollow("1"); 
		        	 }
		        	 notifyDataSetChanged();
		             }
		        });
		        return convertView;
		    }
}
