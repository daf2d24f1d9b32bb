/*
 * Binds each AskEntity in the shared list to an item_ask_myask row, and the mode value lb decides
 * the row's name, reply count, unread badge, tap target and long-press delete action. A tap opens
 * AskDetailActivity with extras that depend on lb. A long press shows a confirm popup whose button
 * sends the delete request for lb 1, 2 or 3. On success the entity is removed from the caller's
 * list and a code (92, 93 or 81) is sent to the handler so the host can refresh. Taps in mode 3
 * also lower the app-wide replyquestion counter and clear the row's badge.
 */
package com.ixtavel.wenbar.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.adapter.CommonAdapter;
import com.ixtavel.wenbar.client.home.AskDetailActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.request.PostDeleteAnswerRequest;
import com.ixtavel.wenbar.request.PostDeleteQaRequest;
import com.ixtavel.wenbar.request.PostDeleteSinglenewsRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.List;

public class AskMyASkTopicAdapter extends CommonAdapter<AskEntity> {
	private Context mContext;
	/**
	 * Same list object the caller passed in, so removals made after a delete also change the
	 * caller's list.
	 */
	private List<AskEntity> listask;
	/**
	 * Receives the codes 81, 92 and 93 after list or badge changes; the adapter never redraws
	 * itself.
	 */
	private Handler handler;
	/**
	 * Mode chosen by the caller. For values other than 1, 2 or 3, rows show getUsername, keep the
	 * reply count, hide the badge, tap through the non-3 branch and get no delete action.
	 */
	private int lb;

	public AskMyASkTopicAdapter(Context context, List<AskEntity> listask,
			Handler handler, int lb) {
		super(listask, context);
		mContext = context;
		this.listask = listask;
		this.handler = handler;
		this.lb = lb;
	}

	/**
	 * Returns "0" for null or empty input and the string unchanged otherwise, so "5" stays "5".
	 */
	private String strnull(String str) {
		String strnum = str;
		if (str == null || ("").equals(str)) {
			strnum = "0";
		}
		return strnum;
	}

	/**
	 * Row holder filled once per inflated view and kept in its tag, so recycled rows skip
	 * findViewById for these three views.
	 */
	class MendianItem {

		TextView topic_replynum;
		TextView topic_content;
		TextView topic_timetext;
	}

	@Override
	public View getView(final int position, View view, List<AskEntity> arrylist,
			Context context) {
		MendianItem item;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_ask_myask, null);
			item = new MendianItem();
			item.topic_replynum = (TextView) view
					.findViewById(R.id.topic_replynum);
			item.topic_content = (TextView) view
					.findViewById(R.id.topic_content);
			item.topic_timetext = (TextView) view
					.findViewById(R.id.topic_user_time);
			view.setTag(item);
		} else {
			item = (MendianItem) view.getTag();
		}
		// Reads from the field list rather than the arrylist argument.
		final AskEntity entity = listask.get(position);
		// Both branches are needed because rows are recycled; without the else, a reused first-row
		// view would keep the header visible.
		if (position == 0) {
			view.findViewById(R.id.sayitcatllst).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.sayitcatllst).setVisibility(View.GONE);
		}

		item.topic_timetext.setText(entity.getTimetext());// 时间
		String str;
		if (lb == 1) {
			// The regex strips every tag except ones starting with img, plus &nbsp;, so
			// "<p>Hi&nbsp;<img src=x></p>" becomes "Hi<img src=x>".
			str = "向<font color=\"#AAAAAA\" > "+entity.getReplyid()+"老师</font> 提问："
					+ entity.getMessage()
					.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
		} else {
			str = "向<font color=\"#AAAAAA\" > "+ entity.getUsername()+"老师</font> 提问："
					+ entity.getMessage()
					.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
		}

		// The getter resolves the img tags kept by the regex for this row's content view.
		URLImageGetter imageGetter = new URLImageGetter(mContext,
				item.topic_content);
		item.topic_content.setText(Html.fromHtml(str, imageGetter, null));
		if (lb == 2) {
			item.topic_replynum.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.topic_replynumt)
					.setVisibility(View.INVISIBLE);
		} else {
			item.topic_replynum.setVisibility(View.VISIBLE);
			item.topic_replynum.setText(strnull(entity.getReplynum()));
		}
		// Only the exact string "0" hides the badge, so a null discussnum in mode 3 also shows it.
		if (lb == 3 && !("0").equals(entity.getDiscussnum())) {
			view.findViewById(R.id.ask_waitanswer_new)
					.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ask_waitanswer_new).setVisibility(
					View.INVISIBLE);
		}
		// A new popup and layout are built on every bind, so each confirm listener holds this
		// row's entity.
		final View viewsc = View.inflate(mContext,
				R.layout.activity_post_deletecache, null);
		final PopupWindow pop = new PopupWindow(viewsc, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AskDetailActivity.class);
				// In mode 3 the extras come from other fields: nid from aid, aid from isaccept,
				// askuid from pid.
				if (lb == 3) {
					intent.putExtra("nid", entity.getAid());
					intent.putExtra("aid", entity.getIsaccept());
					intent.putExtra("askname", "");
					intent.putExtra("askuid", entity.getPid());

					mContext.startActivity(intent);

					if(!("0").equals( entity.getDiscussnum())){
						// Subtracts this row's approvalnum from the global counter and clamps at
						// zero, so "3" minus "5" gives -2, stored as "0", while "7" minus "2"
						// stores "5".
						int sj=Integer.parseInt(AskbarApplication.getInstance()
								.getReplyquestion())-
								Integer.parseInt(entity.getApprovalnum());
						//更改单个条目的未读消息
						if(sj<=0){
							sj=0;
						}
						AskbarApplication.getInstance().setReplyquestion(sj+"");
					}
					// Marks the row read whether or not the counter changed, and code 81 lets the
					// host redraw it without the badge.
					entity.setDiscussnum("0");
					handler.sendEmptyMessage(81);
				} else {
					intent.putExtra("nid", "");
					intent.putExtra("aid", entity.getAid());
					intent.putExtra("askname", entity.getUsername());
					intent.putExtra("askuid", entity.getUid());
					mContext.startActivity(intent);
				}

			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 设置popwindow显示位置
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				// Transparent background; the popup fills the whole screen as sized at
				// construction.
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setOutsideTouchable(false);
				// Focusability is changed after showing, and update() applies it to the popup
				// already on screen.
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(viewsc);
				// Returning true consumes the long press, so the row's tap listener does not run
				// when the finger lifts.
				return true;
			}
		});
		TextView id_deletetext = (TextView) viewsc
				.findViewById(R.id.id_deletetext);

		if (lb == 1) {
			id_deletetext.setText(R.string.ask_popwindow_deleteask_text);
			// Confirm in mode 1 sends a question delete built from the app's uid and this row's
			// aid.
			viewsc.findViewById(R.id.post_btqd).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PostDeleteQaRequest request = new PostDeleteQaRequest(
									AskbarApplication.getInstance().getUid(),
									entity.getAid());
							Sender ws = new Sender();
							ws.send(request,
									new RequestListener<BaseResultEntity<?>>() {

										@Override
										public void onReceived(
												BaseResultEntity<BaseResultEntity<?>> result,
												IRequest<?> message) {
											// The list change and handler message run through
											// MyPost.post rather than directly inside the network
											// callback.
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													// The row's entity is the one captured when this view
													// was bound, and the host is told through the
													// handler to refresh.
													listask.remove(entity);
													handler.sendEmptyMessage(92);
												}
											});
										}

										@Override
										public void onError(final Exception e,
												IRequest<?> message) {
											// Failure leaves the list untouched and shows the
											// exception message through ErrorInfo.
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													ErrorInfo errinfo = new ErrorInfo(
															mContext, e.getMessage(),
															1);
													errinfo.editerrorinfo();
												}
											});
										}
									});
							// The popup closes as soon as the request is sent, without waiting for
							// a result.
							pop.dismiss();
						}
					});
		} else if (lb == 2) {
			id_deletetext.setText(R.string.ask_popwindow_deleteanswer_text);
			// Mode 2 mirrors mode 1 with an answer delete request and code 93 on success.
			viewsc.findViewById(R.id.post_btqd).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PostDeleteAnswerRequest request = new PostDeleteAnswerRequest(
									AskbarApplication.getInstance().getUid(),
									entity.getAid());
							Sender ws = new Sender();
							ws.send(request,
									new RequestListener<BaseResultEntity<?>>() {

										@Override
										public void onReceived(
												BaseResultEntity<BaseResultEntity<?>> result,
												IRequest<?> message) {
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													listask.remove(entity);
													handler.sendEmptyMessage(93);
												}
											});
										}

										@Override
										public void onError(final Exception e,
												IRequest<?> message) {
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													ErrorInfo errinfo = new ErrorInfo(
															mContext, e.getMessage(),
															1);
													errinfo.editerrorinfo();
												}
											});
										}
									});
							pop.dismiss();
						}
					});
		} else if (lb == 3) {
			id_deletetext
					.setText(R.string.ask_popwindow_deletemessageboxsingle_text);
			// Mode 3 deletes a single message of type replyquestion and reports with code 81, the
			// same code the tap handler sends.
			viewsc.findViewById(R.id.post_btqd).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PostDeleteSinglenewsRequest request = new PostDeleteSinglenewsRequest(
									AskbarApplication.getInstance().getUid(),
									entity.getAid(),"replyquestion"
									);
							Sender ws = new Sender();
							ws.send(request,
									new RequestListener<BaseResultEntity<?>>() {

										@Override
										public void onReceived(
												BaseResultEntity<BaseResultEntity<?>> result,
												IRequest<?> message) {
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													listask.remove(entity);
													handler.sendEmptyMessage(81);
												}
											});
										}

										@Override
										public void onError(final Exception e,
												IRequest<?> message) {
											MyPost.post(new Runnable() {

												@Override
												public void run() {
													ErrorInfo errinfo = new ErrorInfo(
															mContext, e.getMessage(),
															1);
													errinfo.editerrorinfo();
												}
											});
										}
									});
							pop.dismiss();
						}
					});
		}
		// Cancel only closes the popup; no request is sent.
		viewsc.findViewById(R.id.post_btqx).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		return view;
	}
}
