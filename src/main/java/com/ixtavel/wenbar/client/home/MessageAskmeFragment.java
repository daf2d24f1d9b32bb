/*
 * Shows the same paged, pull-to-refresh list of "replyquestion" items as an embedded fragment,
 * with the layout's title bar hidden and no delete control. mActivity is captured in onAttach and
 * then used for receiver registration, toasts, adapter creation and unregistration in onDestroy.
 * loadDatas builds the page request, sends it, and applies the reply in a Runnable given to
 * MyPost.post, either replacing askList and the adapter or appending and notifying. A broadcast on
 * "jason.broadcast.action" whose "data" extra is "deleteask" or "hasnewmessage" reloads page 1.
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
import com.ixtavel.wenbar.client.home.adapter.AskMyASkTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetNewBoxRequest;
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

public class MessageAskmeFragment extends Fragment {

	/**
	 * Pages are 1-based. The request offset is (pageIndex - 1) * pageSize, so page 2 starts at 10.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Assigned in onAttach, which runs before onCreateView, so it is set by the time the receiver
	 * is registered and loading starts.
	 */
	private Activity mActivity;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskMyASkTopicAdapter adapter;
	/**
	 * Cleared on refresh and appended to on load-more.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private String deletetype = "replyquestion";
	/**
	 * Passed to the adapter; message 81 redraws the list and depends on adapter having been set by
	 * a refresh load.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homenolog, container,
				false);
		// The shared layout includes a title bar that this embedded view does not use.
		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// Registered here and released in onDestroy, using the same mActivity context for both
		// calls.
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);
		loadingView = view.findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) view
				.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) view
				.findViewById(R.id.no_datas_layout);
		// Configures the empty-state view with an image and an empty hint; its click handler below
		// retries page 1.
		no_datas_layout.setText(false);
		no_datas_layout.setImgres(R.drawable.ask_nomessage_img);
		no_datas_layout.setHintMsg("", true);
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
		// The first load runs as soon as the view is built, before the view is returned.
		loadDatas(false);
		return view;
	}

	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Advances pageIndex on load-more and resets it to 1 otherwise; for example, two pull-ups
	 * after a refresh give pageIndex 3 and startpage "20".
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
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
						// A refresh clears the list so it holds only this reply; a load-more keeps
						// earlier items.
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							if (list.size() < pageSize) {
								Toast.makeText(mActivity,
										mActivity.getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// Rolls back the page only when nothing at all is listed, so a short
							// non-empty page keeps the advanced index.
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
							// Each refresh builds a fresh adapter over askList and attaches it.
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
						// A failed load-more undoes its increment so the next pull-up repeats the
						// same offset; a failed refresh shows the empty layout instead.
						if (isShowMore) {
							pageIndex = pageIndex - 1;
						}
						if (!isShowMore) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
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
			if ("deleteask".equals(intent.getExtras()
					.getString("data"))) {
				loadDatas(false);
			}
			// New-message notices also reload page 1, while the activity's receiver reacts only to
			// deletes.
			if ("hasnewmessage".equals(intent.getExtras()
					.getString("data"))) {
				loadDatas(false);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Stored before the superclass call so every later lifecycle step sees a non-null context.
		mActivity = activity;
		super.onAttach(activity);
	}
}
