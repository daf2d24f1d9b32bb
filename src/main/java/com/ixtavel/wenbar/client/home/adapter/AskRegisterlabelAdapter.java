/*
 * Shows AsklabelEntity tag names, with the topic_sel marker visible for entries whose isfollow is
 * "1". Tapping a row flips isfollow between "1" and "0" on the entity itself and calls
 * notifyDataSetChanged to redraw the marker. The selection lives only in the entities of the
 * supplied list, which the caller holds by reference and can read back later.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.AsklabelEntity;

import java.util.List;

public class AskRegisterlabelAdapter extends BaseAdapter {
	private Context mContext;
	private List<AsklabelEntity> listask;
	class MendianItem
    {
        TextView topic_content,topic_sel;
    }

public AskRegisterlabelAdapter(Context context, List<AsklabelEntity> listask) {
	 this.mContext = context;
	 this.listask=listask;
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
 public View getView(int positionf, View convertView, ViewGroup parant) {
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
     // Any value other than "1", including null, counts as not followed. The GONE branch also
     // resets recycled rows.
     if("1".equals(entity.getIsfollow())){
     item.topic_sel.setVisibility(View.VISIBLE);
     }else{
    	 item.topic_sel.setVisibility(View.GONE); 
     }
     convertView.setId(positionf);
     convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
        	 // "1" becomes "0", and any other value, null included, becomes "1", so the first tap
        	 // on an unset entity selects it.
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
