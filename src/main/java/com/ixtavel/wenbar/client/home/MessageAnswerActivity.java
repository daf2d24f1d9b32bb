/*
 * Shows a paged, pull-to-refresh list of AskEntity items fetched with GetAnswermeRequest, and
 * offers a confirm popup that deletes them all through PostDeletenewsRequest. loadDatas sends each
 * request, and its callbacks are run through MyPost. A first-page load replaces askList and builds
 * a new adapter around it, while a load-more appends to askList and notifies the existing adapter.
 * A successful delete broadcasts "deleteask" on "jason.broadcast.action", and this activity's own
 * receiver answers it by reloading page one. onCreate registers that receiver through the
 * application, and onDestroy unregisters it.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ixtavel.wenbar.client.home.adapter.AskMessageanswerAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAnswermeRequest;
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

public class MessageAnswerActivity extends Activity {

	private PullToRefreshListView listview_layout;
	private ListView data_list;
	/**
	 * One-based page number: loadDatas raises it before a load-more, resets it to 1 otherwise, and
	 * lowers it again when a load-more fails or leaves the list empty.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View loadingView;// 加载图标
	private NoDatasLayout no_datas_layout;// 没有数据页面
	private AskMessageanswerAdapter adapter;
	/**
	 * The adapter is built on this same list object, so rows added or cleared here appear once the
	 * adapter is notified.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private PopupWindow pop;
	private View view;
	/**
	 * Sent as the type of both the list request and the delete request; after a delete succeeds,
	 * the value "backtoanswer" also resets the application's backtoanswer flag to "0".
	 */
	private String deletetype = "backtoanswer";
	private Button title_action;
	private Activity mActivity = this;

	/**
	 * Each adapter receives this handler; a message whose what is 82 redraws the list, and every
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 82:// 刷新数据
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homenolog);
		loadingView = findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
		// Registered through the application helper but unregistered in onDestroy with the
		// activity's own unregisterReceiver, so both calls must name the same receiver object.
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, intentFilter);
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		// 没有数据页面点击时重新加载
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});

		listview_layout
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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
		// The popup content is inflated once and reused on every "delete all" tap; it starts
		// non-focusable, and the title button turns focus on each time it shows it.
		view = View.inflate(this, R.layout.activity_post_deletecache, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		TextView id_deletetext = (TextView) view
				.findViewById(R.id.id_deletetext);
		id_deletetext.setText(R.string.ask_popwindow_deletemessagebox_text);
		view.findViewById(R.id.post_btqd).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirm button deletes with the current uid and deletetype; the
						// popup closes straight after sending, without waiting for the reply.
						PostDeletenewsRequest request = new PostDeletenewsRequest(
								AskbarApplication.getInstance().getUid(),
								deletetype);
						new Sender().send(request,
								new RequestListener<BaseResultEntity<?>>() {

									@Override
									public void onError(final Exception e,
											IRequest<?> message) {
										MyPost.post(new Runnable() {

											@Override
											public void run() {
												// On this path ErrorInfo is given an extra argument
												// of 1, unlike the list-loading error path.
												ErrorInfo errinfo = new ErrorInfo(
														MessageAnswerActivity.this,
														e.getMessage(), 1);
												errinfo.editerrorinfo();
											}
										});

									}

									@Override
									public void onReceived(
											BaseResultEntity<BaseResultEntity<?>> result,
											IRequest<?> request) {
										MyPost.post(new Runnable() {

											@Override
											public void run() {
												// The broadcast reaches this activity's receiver,
												// which reloads page one, so the cleared list is
												// fetched again rather than emptied locally.
												Intent sendIntent = new Intent(
														"jason.broadcast.action");
												sendIntent.putExtra("data",
														"deleteask");
												sendBroadcast(sendIntent);
												if ("backtoanswer"
														.equals(deletetype)) {
													AskbarApplication
															.getInstance()
															.setBacktoanswer(
																	"0");
												}
											}
										});

									}
								});
						pop.dismiss();

					}
				});
		view.findViewById(R.id.post_btqx).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();

					}
				});
		// 返回
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_text = ((TextView) findViewById(R.id.title_text));
		title_text.setText("追问我的");
		title_action = (Button) findViewById(R.id.title_action);
		// The button stays hidden until a load returns at least one item.
		title_action.setVisibility(View.GONE);
		title_action.setText("全部删除");
		title_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty list only a toast appears; the popup is shown first, then its
				// background, touch and focus settings are changed and applied with update().
				if (askList.size() > 0) {
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
					pop.setBackgroundDrawable(new ColorDrawable(0));
					pop.setOutsideTouchable(false);
					pop.setFocusable(true);
					pop.update();
					pop.setContentView(view);
				} else {
					Toast.makeText(mActivity,
							"没有消息可以删除", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// The first load runs after every view and listener above exists, because its callback
		// uses all of them.
		loadDatas(false);
	}

	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * isShowMore true fetches the next page and appends it; false fetches page one and replaces
	 * the list.
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex += 1;
		} else {
			pageIndex = 1;
		}
		// pageIndex 3 sends startpage "20". deletetype is sent both inside the JSON and as the
		// second argument.
		GetAnswermeRequest request = new GetAnswermeRequest(
				"{\"startpage\":\"" + (pageIndex - 1) * pageSize + "\",\"type\":\""
						+ deletetype + "\""
						+ ",\"uid\":\""
						+ AskbarApplication.getInstance().getUid() + "\"}",
				deletetype);
		new Sender().send(request, new RequestListener<AskEntity>() {
			@Override
			public void onError(final Exception e, IRequest<?> request) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(mActivity,
								e.getMessage());
						errinfo.editerrorinfo();
						// A failed first page shows the no-data layout, which reloads when tapped;
						// a failed load-more undoes the increment, so the next pull asks for the
						// same page.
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

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result,
					IRequest<?> request) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// For a first page the list is cleared only now, inside the posted
						// callback, so old rows stay on screen until the reply arrives.
						List<AskEntity> list = result.getRespResult();
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						// The title action visibility follows the merged list, not this page, so a
						// short later page keeps it visible.
						if (askList.size() > 0) {
							title_action.setVisibility(View.VISIBLE);
						} else {
							title_action.setVisibility(View.GONE);
						}
						if (isShowMore) {
							// 提示没有更多数据
							if (list.size() < pageSize) {
								Toast.makeText(mActivity,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// This runs only when a load-more leaves the whole list empty, e.g.
							// pageIndex 2 with no stored rows drops back to 1.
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
							// Every first-page load builds a new adapter around the same askList
							// and attaches it.
							adapter = new AskMessageanswerAdapter(mActivity,
									askList, handler);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// 如果加载列表数据小于pagesize，说明没有数据了，不再实现向下拉动加载事件
						if (list.size() < pageSize) {
							listview_layout
									.setMode(com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							listview_layout
									.setMode(com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode.BOTH);
						}
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "deleteask" value triggers a reload here; other values on this action are
			// ignored.
			String data = intent.getExtras().getString("data");
			if ("deleteask".equals(data)) {
				loadDatas(false);
			}
		}
	};
}
