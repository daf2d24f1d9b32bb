/*
 * Binds topic rows, hiding those whose aid is "0" and showing the rest as a time plus an HTML
 * message prefixed with the poster's name in grey; img tags are resolved through URLImageGetter.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskshuoshuolistTopicAdapter extends CommonAdapter<AskEntity>{
	private EditText edit;
	public AskshuoshuolistTopicAdapter(List<AskEntity> listask,
			Context context,EditText editor) {
		super(listask, context);
		this.edit=editor;
	}
	@Override
	public View getView(int position, View convertView,
			List<AskEntity> listask, final Context context) {
		MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_shuoshuolist,null);
			item=new MendianItem();
			item.topic_shuoshuo_name=(TextView)convertView.findViewById(R.id.topic_shuoshuo_name);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = listask.get(position);
		// A hidden row still takes a list position; only its view is set to GONE, and recycled
		// views are made visible again below.
		if("0".equals(entity.getAid())){
			convertView.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
			
			TextView topic_timetext=(TextView)convertView.findViewById(R.id.topic_timetext);
			topic_timetext.setText(entity.getTimetext());
			// keep only <img> tags, drop other markup and &nbsp;
			String html = entity.getMessage().replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			// Every occurrence of the username in the message is removed before the grey name
			// label is prepended, so the name appears once.
			html ="<font color=\"#AAAAAA\" >"+entity.getUsername()+" 说 : </font>"+html.replace(entity.getUsername(),"");
			// A new image getter is made per bind; Html.fromHtml calls it for each img tag left in
			// the message.
			URLImageGetter imageGetter=new URLImageGetter(context,item.topic_shuoshuo_name);
			item.topic_shuoshuo_name.setText(Html.fromHtml(html,imageGetter, null));
			
		}
		return convertView;
	}
	class MendianItem {
		TextView topic_shuoshuo_name;
	}
}
