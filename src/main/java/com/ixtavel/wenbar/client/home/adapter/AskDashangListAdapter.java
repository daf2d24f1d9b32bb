/*
 * Binds each AskEntity into an item_ask_dashanglist row: the giver's name, a line built from three
 * entity fields, and the time text. Rows reuse a view holder kept in the view's tag.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.entity.AskEntity;

import java.util.List;

/**
 * 打赏记录. Rows come from GetDashangListRequest, which stores tousername in ask, proName in
 * replynum and count in approvalnum. Tapping the giver's name opens that user's page.
 */
public class AskDashangListAdapter extends CommonAdapter<AskEntity> {

	/**
	 * The handler is the list's reload hook (message 96); no row action here changes the list.
	 */
	public AskDashangListAdapter(List<AskEntity> list, Context context, Handler handler) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, List<AskEntity> list,
			final Context context) {
		MendianItem item;
		// Inflate and look up the three TextViews only for a new row; recycled rows bring their
		// holder back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ask_dashanglist, null);
			item = new MendianItem();
			item.topic_user_name = (TextView) convertView.findViewById(R.id.topic_user_name);
			item.thanksomeone = (TextView) convertView.findViewById(R.id.thanksomeone);
			item.topic_timetext = (TextView) convertView.findViewById(R.id.topic_timetext);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}
		final AskEntity entity = list.get(position);
		item.topic_user_name.setText(entity.getUsername());
		// Set on every bind so a recycled row opens the user of the entity it now shows, not its
		// earlier one.
		item.topic_user_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AskbarApplication.getInstance().gotofriend(entity.getUid(),
						context, entity.getUsername());
			}
		});
		// The line reads "打赏 ", then the ask field, a space, the replynum field, " ×" and the
		// approvalnum field passed through strnull.
		item.thanksomeone.setText("打赏 " + entity.getAsk() + " "
				+ entity.getReplynum() + " ×"
				+ AskbarApplication.getInstance().strnull(entity.getApprovalnum()));
		item.topic_timetext.setText(entity.getTimetext());
		return convertView;
	}

	/**
	 * Holder for the row's three TextViews.
	 */
	class MendianItem {
		TextView topic_user_name, thanksomeone, topic_timetext;
	}
}
