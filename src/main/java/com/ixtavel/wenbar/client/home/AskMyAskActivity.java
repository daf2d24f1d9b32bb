/*
 * Shows the list titled 我的提问 as a paged, pull-to-refresh list that also reloads when told a
 * question was deleted. onCreate registers broadcastReceiver for the action
 * "jason.broadcast.action", and onDestroy unregisters it. Between those calls, a broadcast whose
 * "data" extra is "deleteask" triggers loadDatas(false). The first load, pull-down and a tap on
 * the empty-state layout also restart at page 1, while pull-up appends the next page to the shared
 * askList. Each refresh builds a new adapter that receives handler, where message 92 redraws the
 * list.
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
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMyASkTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetMyQaRequest;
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
 * 我的提问
 */
public class AskMyAskActivity extends Activity {

	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskMyASkTopicAdapter adapter;
	private View loadingView;
	/**
	 * One-based page cursor shared by every load; it steps back when a load-more fails or finds
	 * nothing.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private NoDatasLayout no_datas_layout;

	// 我的
	private List<AskEntity> askList = new ArrayList<AskEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interset_ask);
		IntentFilter aIntentFilter = new IntentFilter("jason.broadcast.action");//注册广播 删除提问时刷新数据
		// Registered through the application helper; onDestroy undoes this with
		// unregisterReceiver.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, aIntentFilter);
		((TextView) findViewById(R.id.title_text)).setText("我的提问");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		loadingView = findViewById(R.id.loading_view);
		listview_layout = ((PullToRefreshListView) findViewById(R.id.data_list));
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
		loadDatas(false);
	}
	/*
	 * 接收广播
	 * **/
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other "data" value is ignored; only "deleteask" reloads from page 1, replacing
			// both the list and the adapter.
			String responseData = intent.getExtras().getString("data");// 获得数据
			// Comparing from the literal keeps a missing "data" string from throwing.
			if ("deleteask".equals(responseData)) {// 验证是否是删除提问的广播
				loadDatas(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops deliveries before the activity is destroyed, so no reload starts for a finished
		// screen.
		unregisterReceiver(broadcastReceiver);// 注销广播
		super.onDestroy();
	}
	/**
	 * 加载数据
	 * 
	 * @param isShowMore 是否加载下一页
	 */
	private void loadDatas(final boolean isShowMore) {
		// Page 1 for refresh, the next page for load-more. pageIndex 1 with pageSize 10 requests
		// startpage "0" and endpage "10".
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		GetMyQaRequest request = new GetMyQaRequest(
				"{" + "\"startpage\":" + "\""
						+ ((pageIndex - 1) * pageSize) + "\"," + "\"endpage\":"
						+ "\"" + pageIndex * pageSize + "\"," + "\"uid\":"
						+ "\"" + AskbarApplication.getInstance().getUid()
						+ "\"}");
		new Sender().send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(
					final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {

				MyPost.post(new Runnable() {

					@Override
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// Only a refresh, including one triggered by the delete broadcast, drops
						// the old items.
						if (null != askList && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}

						// 通知刷新数据
						if (isShowMore) {
							// A page shorter than pageSize means there is nothing further, and the
							// toast reports it.
							if (list.size() < pageSize) {
								Toast.makeText(AskMyAskActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// An empty list after load-more steps the cursor back so the same page
							// is requested next time.
							if (askList.size() <= 0) {
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								// Relies on the adapter created by an earlier refresh.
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
							// Passes handler and the value 1 to the adapter; a message 92 sent to
							// handler redraws the list.
							adapter = new AskMyASkTopicAdapter(
									AskMyAskActivity.this, askList, handler, 1);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// After a short page only pull-down remains; after a full page of 10, both
						// directions work again.
						if (list.size() < pageSize) {
							listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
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
						ErrorInfo errinfo = new ErrorInfo(
								AskMyAskActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty-state view; a failed load-more undoes
						// its increment so the page is retried.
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

	
	/**
	 * Created as a field initializer before onCreate runs, so each refresh can hand it to the
	 * adapter. Message what 92 only redraws askList and does not fetch again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 92:
				adapter.notifyDataSetChanged();
				break;

			}
		}

	};


}
