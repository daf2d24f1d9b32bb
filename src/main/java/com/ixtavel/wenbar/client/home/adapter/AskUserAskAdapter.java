/*
 * Lists a user's asks in rows that either hide their answer block or show it and link it to a
 * detail screen. An entity whose aid is "0" gets a hidden block and no click handler. Any other
 * entity shows its ask as HTML stripped down to image tags, plus its time text. Tapping the block
 * opens AskWeilunDetailActivity with the aid under the extra "wid".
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
import com.ixtavel.wenbar.client.home.AskWeilunDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskUserAskAdapter extends CommonAdapter<AskEntity> {
	

	public AskUserAskAdapter(List<AskEntity> listask,Context context) {
		super(listask, context);

	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> listask,
			final Context context) {

		MendianItem item;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_userinfo_detail, null);

			item = new MendianItem();
			item.ask_content = (TextView) convertView.findViewById(R.id.ask_content);
			item.answer_content = (TextView) convertView.findViewById(R.id.answer_content);

			convertView.setTag(item);
		}else{
			item = (MendianItem) convertView.getTag();
			
		}
		LinearLayout user_answeritem = (LinearLayout) convertView.findViewById(R.id.user_answeritem);
		final AskEntity entity = listask.get(position);
		// Visibility is set in both branches because rows are recycled; otherwise a row hidden for
		// an aid of "0" would stay hidden when reused for a real item.
		if("0".equals(entity.getAid())){
			user_answeritem.setVisibility(View.GONE);
		}else{
			user_answeritem.setVisibility(View.VISIBLE);
			String text = "";
			// If getAsk returns null, string concatenation yields the literal text "null".
			text += entity.getAsk();
			// strip every tag except <img>, and &nbsp; entities
			text = text.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
			// Example: "<p>a&nbsp;<img src="x"></p>" becomes "a<img src="x">", so Html.fromHtml
			// only meets image tags, fetched through the getter into ask_content.
			URLImageGetter imageGetter =  new URLImageGetter( context, item.ask_content );
			item.ask_content.setText(Html.fromHtml(text, imageGetter, null));
			item.answer_content.setText(entity.getTimetext());

			
			// The listener is replaced on every bind so that it captures this position's entity; a
			// recycled row would otherwise open the previous row's aid.
			user_answeritem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,AskWeilunDetailActivity.class);
					intent.putExtra("wid", entity.getAid());
					context.startActivity(intent);
				}
			});
			

		}
		
		return convertView;
	}

	class MendianItem{
		TextView ask_content;
		TextView answer_content;
	}

}
