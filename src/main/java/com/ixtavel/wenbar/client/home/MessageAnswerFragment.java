/*
 * Shows the same paged, pull-to-refresh list of AskEntity items as a support fragment, with the
 * layout's title bar hidden and no delete controls. onAttach stores the host activity in
 * mActivity, and onCreateView, which runs later, uses it to register the broadcast receiver and to
 * show toasts, errors and the adapter. loadDatas replaces the list on page one and appends on
 * load-more, driving pageIndex, the empty view and the pull mode. The receiver reloads page one
 * when the data extra is "deleteask" or "hasnewmessage".
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMessageanswerAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAnswermeRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class MessageAnswerFragment extends Fragment {

	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private int pageIndex = 1;
	private int pageSize = 10;
	private View loadingView;// 加载图标
	private NoDatasLayout no_datas_layout;// 没有数据页面
	private AskMessageanswerAdapter adapter;
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private String deletetype = "backtoanswer";
	/**
	 * Set in onAttach; onDestroy also unregisters the receiver through it.
	 */
	private Activity mActivity;

	/**
	 * Each adapter receives this handler; a message whose what is 82 redraws the list, and other
	 * codes are ignored.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homenolog, container, false);
		// The shared layout's own title bar is hidden in this fragment.
		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		loadingView = view.findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) view
				.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
		// Registering here depends on onAttach having already stored mActivity.
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, intentFilter);
		no_datas_layout = (NoDatasLayout) view
				.findViewById(R.id.no_datas_layout);
		// The empty view is set up with its own image and an empty hint before any load can show
		// it.
		no_datas_layout.setText(false);
		no_datas_layout.setImgres(R.drawable.ask_nomessage_img);
		no_datas_layout.setHintMsg("", true);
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

		// The first load runs before the view is returned, and its callback updates these views
		// later, after posting.
		loadDatas(false);
		return view;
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
		// startpage is (pageIndex - 1) * pageSize, so page 2 asks from "10".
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
						// A failed first page shows the tappable no-data layout; a failed
						// load-more lowers pageIndex, so the next pull repeats that page.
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
						// For a first page the list is cleared only after the reply arrives, so
						// old rows stay visible during loading.
						List<AskEntity> list = result.getRespResult();
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// 提示没有更多数据
							if (list.size() < pageSize) {
								Toast.makeText(mActivity,
										mActivity.getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// This runs only when a load-more leaves the whole list empty, e.g.
							// pageIndex 3 falls back to 2.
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
							// A new adapter wraps the same askList on every first-page load.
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
			String data = intent.getExtras().getString("data");
			if ("deleteask".equals(data)) {
				loadDatas(false);
			}
			// Besides the delete broadcast, a "hasnewmessage" value also reloads page one.
			if ("hasnewmessage".equals(data)) {
				loadDatas(false);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The host activity is stored before any view is created, so later callbacks can use it.
		mActivity = activity;
		super.onAttach(activity);
	}
}
