/*
 * Shows the user's saved items as a pull-to-refresh list, fetched page by page from the server for
 * the current uid. onCreate registers a broadcast receiver, wires the back button, the empty-state
 * view and both pull gestures to loadDatas, and then loads the first page. loadDatas turns
 * pageIndex and pageSize into a JSON range, sends it through Sender, and handles the reply inside
 * MyPost.post runnables. A refresh clears askList and starts again at page 1, while a pull-up
 * appends the next page. A matching broadcast triggers the same full reload.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMyShoucangTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetMyShoucangRequest;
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
 * Ask页面
 * 
 */
public class AskMyShoucangActivity extends Activity {
	/**
	 * Inner list of the pull-to-refresh view; every adapter is set here.
	 */
	private ListView data_list;
	private PullToRefreshListView listview_layout;
	private NoDatasLayout no_datas_layout;
	private AskMyShoucangTopicAdapter adapter;
	/**
	 * One-based number of the last page requested; it is reset to 1 on refresh, advanced on
	 * load-more, and stepped back when a load-more fails or finds nothing.
	 */
	private int pageIndex = 1;
	/**
	 * Rows per page; a shorter reply means there are no more pages.
	 */
	private int pageSize = 10;
	private View loadingView;
	/**
	 * Shared with the adapter and appended to in place, so a load-more only needs
	 * notifyDataSetChanged.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	/**
	 * Reloads from page 1 only when the intent's "data" extra equals "weiluncare"; other
	 * broadcasts that match the filter are ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getExtras().getString("data");
			// Calling equals on the literal keeps a missing "data" value from throwing.
			if ("weiluncare".equals(action)) {
				loadDatas(false);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, as a window feature can't be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interset_ask);

		((TextView) findViewById(R.id.title_text)).setText("我的收藏");
		// Only this exact action string reaches the receiver.
		IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, intentFilter);
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		loadingView = findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		// Tapping the empty-state view retries loading from page 1.
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		// Pull-down reloads page 1; pull-up appends the next page.
		listview_layout
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
		loadDatas(false);
	}

	/**
	 * With isShowMore false the list is rebuilt from page 1; with true the next page is appended.
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex = pageIndex + 1;
		} else {
			pageIndex = 1;
		}
		// pageIndex 2 sends startpage "10" and endpage
		// "20", as quoted strings.
		GetMyShoucangRequest request = new GetMyShoucangRequest(
				"{\"startpage\":\""
						+ ((pageIndex - 1) * pageSize)
						+ "\",\"endpage\":\""
						+ (pageIndex * pageSize)
						+ "\",\"uid\":\""
						+ AskbarApplication.getInstance().getUid() + "\"}");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(
					final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {

				MyPost.post(new Runnable() {

					@Override
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// A refresh drops the old rows so the first page replaces them; a
						// load-more keeps them.
						if (askList != null && isShowMore == false) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}

						if (isShowMore) {// 如果是加载更多
							// For example, 3 rows against a pageSize of 10 shows the no-more-data
							// toast.
							if (list.size() < pageSize) {
								Toast.makeText(AskMyShoucangActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// Stepping back only when the list is still empty lets the next
							// pull-up request the same page again.
							if (askList.size() <= 0) {// 如果总条数小于某个数的时候索引恢复原值
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								// The existing adapter already wraps askList, so the appended rows
								// appear.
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
							// Every successful refresh installs a new adapter over askList,
							// whether or not the list is empty.
							adapter = new AskMyShoucangTopicAdapter(
									AskMyShoucangActivity.this, askList);
							data_list.setAdapter(adapter);
						}

						listview_layout.onRefreshComplete();
						// A full page keeps both pull directions; a short page leaves only
						// pull-down in PULL_FROM_START.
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
			public void onError(final Exception e, IRequest<?> request) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								AskMyShoucangActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty state; a failed load-more steps
						// pageIndex back, for example from 2 to 1, so the next pull-up retries
						// page 2.
						if (isShowMore == false) {

							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						}
						if (isShowMore) {
							pageIndex = pageIndex - 1;
						}
						// The pull indicator ends and the loading view hides on every error.
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made through registerappreceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
