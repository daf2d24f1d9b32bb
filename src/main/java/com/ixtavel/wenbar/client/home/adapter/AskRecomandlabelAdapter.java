/*
 * Lists AsklabelEntity tag names in a plain BaseAdapter, with the topic_sel marker always hidden.
 * Tapping a row sends the entity to the supplied Handler as a Message with what 91. It then
 * removes that entry from the adapter's list and refreshes the view. The list is held by
 * reference, so the removal also changes the caller's list.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.AsklabelEntity;

import java.util.List;

public class AskRecomandlabelAdapter extends BaseAdapter {
	private Context mContext;
	private List<AsklabelEntity> listask;
	private Handler handler;
	class MendianItem
    {
        TextView topic_content,topic_sel;
    }

public AskRecomandlabelAdapter(Context context, List<AsklabelEntity> listask,Handler handler) {
	 this.mContext = context;
	 this.listask=listask;
	 this.handler=handler;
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
 public View getView( final int positionf, View convertView, ViewGroup parant) {
	 MendianItem item = null;
	 if (convertView == null)
     {
		 LayoutInflater inflater = LayoutInflater.from(mContext);
		 convertView = inflater.inflate(R.layout.item_ask_myinterestlabelitem, null);
         item = new MendianItem();
         item.topic_content = (TextView) convertView.findViewById(R.id.topic_content);
         item.topic_sel = (TextView) convertView.findViewById(R.id.topic_sel);
         convertView.setTag(item);
     }
     else
     {
         item = (MendianItem) convertView.getTag();
     }
     final AsklabelEntity entity = listask.get(positionf);
     item.topic_content.setText(entity.getTagname());
     item.topic_sel.setVisibility(View.GONE);
     convertView.setId(positionf);
     convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
        	 // The message carries the entity object itself, so the handler still has it after the
        	 // entry is removed from the list below.
        	 Message mes = new Message();
     		 mes.obj = entity;
     		 mes.what = 91;
     		 handler.sendMessage(mes);
        	 listask.remove(arg0.getId());
        	 AskRecomandlabelAdapter.this.notifyDataSetChanged();
         }
     });
     return convertView;
 }

}
