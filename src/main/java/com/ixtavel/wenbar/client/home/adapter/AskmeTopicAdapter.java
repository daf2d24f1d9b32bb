/*
 * Binds a user's own activity feed, choosing per entity status how a row looks: 5 for a supported
 * question, 4 for a followed one, 2 for an answer, 3 for a question asked. Row views are reused
 * through a MendianItem holder in the view tag. Each row gets a share handler that builds a title,
 * a short text and a URL from the entity and passes them to YoutuiShare. It also gets a content
 * click that opens AskDetailActivity with the entity's aid and uid.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrito.youtui_template.YtTemplate;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.client.home.YoutuiShare;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.util.URLImageGetter;

import java.util.List;

public class AskmeTopicAdapter extends CommonAdapter<AskEntity> {
	/**
	 * Kept so the share handler can cast it to Activity; an adapter built with a non-Activity
	 * context throws ClassCastException when share is tapped.
	 */
	private Context contextt;
	/**
	 * Share defaults; the click handler resets all four before each share.
	 */
	private String share_title = "分享自示例网";
	private String share_content;
	private String share_url = "http://qa-portal.example";
	private String share_imgurl = "http://qa-portal.example/template/default/image/images/site_logo_09.png";

	public AskmeTopicAdapter(List<AskEntity> list, Context context,
			YtTemplate shareTemplate) {
		super(list, context);
		contextt = context;
	}

	class MendianItem {
		// 点赞部分
		TextView topic_priasenum; // 点赞数
		// 回答内容的相关组件
		TextView topic_title;
		TextView topic_use_title;

		TextView topic_content; // 答案详情

		// 关注
		TextView topic_care_ask;
		TextView topic_title_ask;
		TextView topic_use_title_ask;
		TextView topic_answer_ask;
		LinearLayout lableview;
		LinearLayout myanswerview;
		LinearLayout myaskview;
	}

	@Override
	public View getView(int position, View convertView,
			List<AskEntity> list, Context context) {

		MendianItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_askme_topic, null);
			item = new MendianItem();
			// 点赞部分
			item.topic_priasenum = (TextView) convertView
					.findViewById(R.id.topic_praise_num);

			item.topic_title = (TextView) convertView
					.findViewById(R.id.topic_title);

			item.topic_use_title = (TextView) convertView
					.findViewById(R.id.topic_use_title);
			// 回答内容详情
			item.topic_content = (TextView) convertView
					.findViewById(R.id.topic_content);

			item.topic_care_ask = (TextView) convertView
					.findViewById(R.id.topic_care_ask);
			item.topic_title_ask = (TextView) convertView
					.findViewById(R.id.topic_title_ask);

			item.topic_use_title_ask = (TextView) convertView
					.findViewById(R.id.topic_use_title_ask);
			item.topic_answer_ask = (TextView) convertView
					.findViewById(R.id.topic_answer_ask);

			// 标签
			item.lableview = (LinearLayout) convertView
					.findViewById(R.id.lableview);
			item.myanswerview = (LinearLayout) convertView
					.findViewById(R.id.myanswerview);
			item.myaskview = (LinearLayout) convertView
					.findViewById(R.id.myaskview);
			convertView.setTag(item);
		} else {
			item = (MendianItem) convertView.getTag();
		}

		// Shared sections are reset here on every bind, since recycled rows may carry the previous
		// status's layout; cases 2 and 3 hide the user info again.
		final AskEntity entity = list.get(position);
		// 是否显示点页标签
		item.lableview.setVisibility(View.GONE);
		// 点赞
		item.myanswerview.setVisibility(View.VISIBLE);
		// 显示我的问题
		item.myaskview.setVisibility(View.GONE);

		LinearLayout topic_userinfo = (LinearLayout) convertView
				.findViewById(R.id.topic_userinfo);
		topic_userinfo.setVisibility(View.VISIBLE);

		// 根据问题或答案，再次区分问题还是回答
		String str;
		TextView topic_praise = (TextView) convertView
				.findViewById(R.id.topic_praise);
		switch (entity.getStatus()) {
		// The title is shown only when ask is non-empty; the message keeps only img tags so the
		// image getter can still render pictures, and the count comes from approvalnum.
		case 5:
			// 我支持的问题
			str = entity.getMessage();
			// 问题标题
			if (!"".equals(entity.getAsk()) && entity.getAsk() != null) {
				item.topic_title.setText(entity.getAsk());
				item.topic_title.setVisibility(View.VISIBLE);
			} else {
				item.topic_title.setVisibility(View.GONE);
			}

			str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", ""); // 过滤所有标签保留img图片
			URLImageGetter imageGetter = new URLImageGetter(context,
					item.topic_content);
			item.topic_content.setText(Html.fromHtml(str, imageGetter, null));
			item.topic_priasenum.setText(entity.getApprovalnum());
			item.topic_use_title.setText("我支持了问题");
			break;
		// Follow and answer counts go through strnull, so a missing count is shown as "0"; the
		// answer count is read from approvalnum.
		case 4:
			// 关注
			item.topic_title_ask.setText(entity.getMessage());
			item.topic_title_ask.setVisibility(View.VISIBLE);
			item.topic_care_ask.setText(String.format(
					context.getString(R.string.care_number),
					strnull(entity.getFollownum())));
			item.topic_answer_ask.setText(String.format(
					context.getString(R.string.answer_number),
					strnull(entity.getApprovalnum())));
			item.topic_use_title.setText("我关注了问题");
			break;
		// The praise icon shows the "on" drawable only when iscare is exactly "1", otherwise the
		// selector.
		case 2:
			// 获取在答问题信息
			topic_userinfo.setVisibility(View.GONE);
			// 问题标题
			str = entity.getMessage();
			if (!"".equals(entity.getAsk()) && entity.getAsk() != null) {
				item.topic_title.setText(entity.getAsk());
				item.topic_title.setVisibility(View.VISIBLE);
			} else {
				item.topic_title.setVisibility(View.GONE);
			}

			str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", ""); // 过滤所有标签保留img图片
			URLImageGetter imageGetter1 = new URLImageGetter(context,
					item.topic_content);
			item.topic_content.setText(Html.fromHtml(str, imageGetter1, null));
			// 点赞
			if ("1".equals(entity.getIscare())) {
				topic_praise.setBackgroundResource(R.drawable.answer_praise_on);
			} else {
				topic_praise
						.setBackgroundResource(R.drawable.ask_imgpraise_selector);
			}
			item.topic_priasenum.setText(entity.getApprovalnum());
			item.topic_use_title.setText("我回答了问题");
			break;
		// Here the number next to the icon is follownum, and the icon uses the care drawables
		// instead of the praise ones.
		case 3:
			// 我提出的问题
			topic_userinfo.setVisibility(View.GONE);
			// 问题标题
			if (!"".equals(entity.getAsk()) && entity.getAsk() != null) {
				item.topic_title.setText(entity.getAsk());
				item.topic_title.setVisibility(View.VISIBLE);
			} else {
				item.topic_title.setVisibility(View.GONE);
			}
			str = entity.getMessage();
			str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", ""); // 过滤所有标签保留img图片
			URLImageGetter imageGetter2 = new URLImageGetter(context,
					item.topic_content);
			item.topic_content.setText(Html.fromHtml(str, imageGetter2, null));

			item.topic_priasenum.setText(entity.getFollownum());
			item.topic_use_title.setText("我提出了问题");

			if ("1".equals(entity.getIscare()))
				topic_praise.setBackgroundResource(R.drawable.ask_care_on);
			else
				topic_praise.setBackgroundResource(R.drawable.ask_imgcare_selector);

			break;
		}

		LinearLayout topic_share_con = (LinearLayout) convertView
				.findViewById(R.id.topic_share_con);
		// The entity is tagged on the share view, while the handler itself reads the entity
		// captured at bind time.
		topic_share_con.setTag(entity);
		topic_share_con.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting first stops a second click from prefixing the title again onto the
				// previous result.
				share_title = "分享自示例网";
				share_content = "";
				share_url = "http://qa-portal.example";
				share_imgurl = "http://qa-portal.example/template/default/image/images/site_logo_09.png";

				String message = entity.getMessage();
				message = message.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
				// This second pass also removes img tags, leaving plain text, which is then cut to
				// 20 characters: a 25-character message shares its first 20.
				message = message.replaceAll("(<(img)[^>]*>|&nbsp;)", "");
				if (message.length() > 20)
					share_content = message.substring(0, 20);
				else
					share_content = message;
				if (entity.getAsk() != null && !"".equals(entity.getAsk())) {
					String contenttitle = entity.getAsk();
					contenttitle = contenttitle.replaceAll(
							"(<(?!img)[^>]*>|&nbsp;)", "");
					contenttitle = contenttitle.replaceAll(
							"(<(img)[^>]*>|&nbsp;)", "");
					// The question is cut to 20 characters and joined to the default title with
					// "_", so "How to cook rice" gives "How to cook rice_" followed by the default
					// title; a title of exactly "0" is left out.
					if (contenttitle.length() > 20) {
						share_title = contenttitle.substring(0, 20) + "_"
								+ share_title;
					} else if (!"0".equals(strnull(contenttitle))) {
						share_title = contenttitle + "_" + share_title;
					}
				}

				// The share link is built from the entity's pid, not its aid.
				share_url = "http://qa-portal.example/answer/" + entity.getPid() + "/";

				new YoutuiShare(share_title, share_content, share_url,
						share_imgurl, (Activity) contextt).youtuishare(true);
			}
		});

		// 全部内容点击
		LinearLayout topic_content_all = (LinearLayout) convertView
				.findViewById(R.id.topic_content_all);
		// Opens the question detail for this entity, passing its aid and uid.
		topic_content_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AskDetailActivity.class);
				i.putExtra("aid", entity.getAid());
				i.putExtra("uid", entity.getUid());
				context.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Returns "0" for null or empty input and the string unchanged otherwise, so counts never show
	 * blank.
	 */
	private String strnull(String str) {
		String strnum = str;
		if (str == null || "".equals(str)) {
			strnum = "0";
		}
		return strnum;
	}
}
