/*
 * Builds list rows for AskEntity items through CommonAdapter's getView hook. Each row shows the
 * entity's time text and its HTML message, with inline images fetched by URLImageGetter. A
 * MendianItem holder is stored in each inflated row's tag, so recycled rows skip the findViewById
 * lookups. Tapping a row opens AskWeilunDetailActivity with the entity's aid under the key "wid".
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskMyShoucangTopicAdapter extends CommonAdapter<AskEntity> {
	private Context mContext;
	/**
	 * This is the same list handed to the superclass, and getView reads entities from this field
	 * rather than from its list argument.
	 */
	private List<AskEntity> listask;
	  class MendianItem
	    {
		  TextView topic_content, topic_timetext;
	    }
	  public AskMyShoucangTopicAdapter(Context context, List<AskEntity> listask) {
		super(listask, context);
		 this.mContext = context;
		 this.listask=listask;
	}
	 @Override
	    public View getView(int position, View convertView, List<AskEntity> list, Context context)
	    {
		 MendianItem item = null;
	        // A null convertView means there is no recycled row, so the layout is inflated and its
	        // holder stored in the tag; otherwise the tag already holds the holder made when that
	        // row was first inflated.
	        if (convertView == null)
	        {
	            convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_myshoucang, null);
	            item = new MendianItem();
	            item.topic_content = (TextView) convertView.findViewById(R.id.topic_content);
	            item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_user_time);
	            convertView.setTag(item);
	        }
	        else
	        {
	            item = (MendianItem) convertView.getTag();
	        }
	       final AskEntity entity = listask.get(position);
	       // Only the first row shows sayitcatllst. The else branch is needed because a recycled
	       // row that once sat at position 0 would otherwise keep it visible.
	       if(position==0){
	    	   convertView.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
	       }else{
	    	   convertView.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
	       }
	        item.topic_timetext.setText(entity.getTimetext());
	        // A new getter is made on each bind and tied to this row's content view, so loaded
	        // images land in the view now showing this entity.
	        URLImageGetter  imageGetter = new URLImageGetter(mContext, item.topic_content);
	        item.topic_content.setText(Html.fromHtml(entity.getMessage(), imageGetter, null));
	        // The listener is replaced on every bind, so the captured entity always matches the
	        // row's current position.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	Intent   i = new Intent(mContext, AskWeilunDetailActivity.class);
					i.putExtra("wid", entity.getAid());
					mContext.startActivity(i);
	            }
	        });
	        return convertView;
	    }

}
