/*
 * Shows a paged, pull-to-refresh list of AskEntity items fetched with GetNewBoxRequest for the
 * type "replyquestion", and lets the user delete them through a confirmation popup. loadDatas
 * builds a JSON body from pageIndex, pageSize, the type and the uid, sends it, and applies the
 * reply in a Runnable handed to MyPost.post. A refresh replaces askList and the adapter, while a
 * load-more appends to askList and notifies the adapter. A confirmed delete does not reload
 * directly: on success it broadcasts "jason.broadcast.action" with data "deleteask", and this
 * activity's own receiver answers that with a fresh first-page load.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMyASkTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetNewBoxRequest;
import com.ixtavel.wenbar.request.PostDeletenewsRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答我的
 */

public class MessageAskmeActivity extends Activity {

	/**
	 * Pages are 1-based. The request offset is (pageIndex - 1) * pageSize, so page 1 starts at 0
	 * and page 3 at 20.
	 */
	private int pageIndex = 1;
	/**
	 * Also the end-of-data test: any reply with fewer than 10 items is treated as the last page.
	 */
	private int pageSize = 10;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskMyASkTopicAdapter adapter;
	/**
	 * Cleared on refresh and appended to on load-more; its size decides whether the delete-all
	 * button is shown.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private Activity mActivity = this;
	private Button title_action;
	private PopupWindow pop;
	private View view;
	/**
	 * Used both as the list type in load requests and as the type sent in the delete request; the
	 * delete callback resets the application's replyquestion value only while it equals
	 * "replyquestion".
	 */
	private String deletetype = "replyquestion";
	/**
	 * Handed to the adapter; message 81 redraws the list, so it relies on adapter already being
	 * set by a refresh load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 81:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is added to the window, which is why it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homenolog);
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// The receiver reloads page 1 when a delete broadcast arrives, including the one this
		// activity sends itself.
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);
		loadingView = findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadDatas(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadDatas(true);
			}
		});
		// The popup view is inflated once and reused for every delete confirmation; it is built
		// non-focusable and made focusable only when shown.
		view = View
				.inflate(this, R.layout.activity_post_deletecache, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		((TextView)view.findViewById(R.id.id_deletetext)).setText(R.string.ask_popwindow_deletemessagebox_text);
		view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request carries only the uid and deletetype, with no item ids.
				PostDeletenewsRequest request = new PostDeletenewsRequest(AskbarApplication.getInstance().getUid(), deletetype);
				new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
					@Override
					public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// The list is refreshed by this broadcast reaching the receiver,
								// not by a direct loadDatas call.
								Intent intent = new Intent("jason.broadcast.action");
								intent.putExtra("data", "deleteask");
								sendBroadcast(intent);
								if("replyquestion".equals(deletetype)){
									AskbarApplication.getInstance().setReplyquestion("0");
								}
							}
						});
					}
					@Override
					public void onError(final Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								ErrorInfo errinfo = new ErrorInfo(MessageAskmeActivity.this, e.getMessage(), 1);
								errinfo.editerrorinfo();
							}
						});
					}
				});
				// Runs as soon as the request is sent, without waiting for the reply.
				pop.dismiss();
			}
		});
		view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("回答我的");
		title_action = (Button) findViewById(R.id.title_action);
		title_action.setText("全部删除");
		// Stays hidden until a load returns at least one item.
		title_action.setVisibility(View.GONE);
		title_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (askList.size() <= 0) {
					Toast.makeText(mActivity, "没有消息可以删除", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The popup is shown first, then background, touch and focus flags are set and
					// update() applies them to the showing window.
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
					pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					pop.setOutsideTouchable(false);
					pop.setFocusable(true);
					pop.update();
					pop.setContentView(view);
				}
			}
		});
		// The initial load always requests page 1, offset 0.
		loadDatas(false);
	}
	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/**
	 * isShowMore true advances pageIndex before building the request and false resets it to 1; for
	 * example, the first pull-up after a refresh moves pageIndex from 1 to 2 and sends startpage
	 * "10".
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		// The body is assembled by string concatenation, with startpage, type and uid all sent as
		// quoted strings.
		GetNewBoxRequest request = new GetNewBoxRequest("{" + "\"startpage\":\""
				+ ((pageIndex - 1) * pageSize) + "\"," + "\"type\":\"" + deletetype
				+ "\"," + "\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\"" + "}");
		new Sender().send(request, new RequestListener<AskEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// On refresh the list is cleared first so it holds only this reply; on
						// load-more the earlier pages are kept.
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (askList.size() > 0) {
							title_action.setVisibility(View.VISIBLE);
						} else {
							title_action.setVisibility(View.GONE);
						}
						if (isShowMore) {
							// A load-more that returns, say, 4 of 10 items shows the no-more-data
							// toast while still appending those 4.
							if (list.size() < pageSize) {
								Toast.makeText(mActivity,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// pageIndex is rolled back only when the whole list is empty, so a
							// short but non-empty page keeps the advanced index.
							if (askList.size() <= 0) {
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								no_datas_layout.setVisibility(View.GONE);
								listview_layout.setVisibility(View.VISIBLE);
							}
							// Each refresh creates a new adapter over askList and attaches it.
							adapter = new AskMyASkTopicAdapter(mActivity,
									askList,handler,3);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// fewer than a full page means no more data: disable pull-up
						if (list.size() < pageSize) {
							listview_layout.setMode(Mode.PULL_FROM_START);
						} else {
							listview_layout.setMode(Mode.BOTH);
						}
						// Hidden on every success path, whether refresh or load-more.
						loadingView.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(mActivity, e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty layout, whose click retries page 1; a
						// failed load-more undoes its increment, so pageIndex 3 drops back to 2
						// and the next pull-up asks for offset 20 again.
						if (!isShowMore) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							pageIndex = pageIndex - 1;
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "deleteask" value of the "data" extra triggers a reload; other values on
			// the same action are ignored.
			if ("deleteask".equals(intent.getExtras()
					.getString("data"))) {
				loadDatas(false);
			}
		}
	};
}
