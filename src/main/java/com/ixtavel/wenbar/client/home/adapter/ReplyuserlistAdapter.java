/*
 * Shows a selectable list of users. Each row's saycount field serves as its selected flag: "1"
 * draws the selected background, and any other value draws the unselected one. Tapping a row flips
 * the flag and redraws the list. A row whose uid, passed through AskbarApplication.strnull, equals
 * "0" has its content hidden.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.UserEntity;

import java.util.List;

public class ReplyuserlistAdapter extends CommonAdapter<UserEntity> {

	public ReplyuserlistAdapter(List<UserEntity> list, Context context) {
		super(list, context);
	}

	public View getView(int position, View convertView,
			final List<UserEntity> list, final Context context) {
		MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_askpost_experts, null);
			item = new MendianItem();
			item.topic_sel = (TextView) convertView.findViewById(R.id.topic_sel);
			item.topic_title_ask = (TextView) convertView
					.findViewById(R.id.topic_title_ask);
			item.topic_label_ask = (TextView) convertView
					.findViewById(R.id.topic_label_ask);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		final UserEntity entity = list.get(position);
		// Rows are reused, so both branches set topic_content_all's visibility.
		if ("0".equals(AskbarApplication.getInstance().strnull(
				entity.getUid()))) {
			convertView.findViewById(R.id.topic_content_all).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.topic_content_all).setVisibility(View.VISIBLE);
			item.topic_title_ask.setText(entity.getUsername());
			// Example: saycount "1" shows post_ask_selectzj_on. "0", null or any other value shows
			// post_ask_selectzj.
			if("1".equals(entity.getSaycount())){
				item.topic_sel
				.setBackgroundResource(R.drawable.post_ask_selectzj_on);
			}else{
				item.topic_sel.setBackgroundResource(R.drawable.post_ask_selectzj);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The state is kept in the entity, not the view, so it survives row reuse.
					// notifyDataSetChanged makes the list bind again, which repaints this row's
					// background from the new value.
					if("1".equals(entity.getSaycount())){
						entity.setSaycount("0");
					}else{
						entity.setSaycount("1");
					}
					notifyDataSetChanged();
				}
				
			});

		}
		return convertView;
	}
	class MendianItem {
		TextView topic_sel, topic_title_ask, topic_label_ask;
	}
}
