/*
 * Lists the "knowledge" Q&A entries in a pull-to-refresh list that GetHelpRequest pages through by
 * start offset. Pull-down, a tap on the no-data layout and the first call from onCreate reload
 * page 1 and rebuild the adapter around askList. Pull-up appends the next page to askList and only
 * notifies the existing adapter, so the adapter and the activity must keep sharing the same
 * askList instance. Every callback makes its view changes through MyPost.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskHelpAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetHelpRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskZhishiActivity extends Activity {
	private ListView data_list;

	private PullToRefreshListView listview_layout;

	private NoDatasLayout no_datas_layout;
	private AskHelpAdapter adapter;

	private View loadingView;

	/**
	 * pageIndex is 1-based; it advances on pull-up and resets to 1 on every refresh.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	// 问答列表
	private List<AskEntity> askList = new ArrayList<AskEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interset_ask);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("股市入门");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		loadingView = findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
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
		loadDatas(false);
	}

	// 获取股市入门问答
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		// Only the start offset and the type are sent, as a JSON string; page 3 with a size of 10
		// sends startpage "20".
		GetHelpRequest request = new GetHelpRequest("{\"startpage\":\""
				+ (pageIndex - 1) * pageSize + "\",\"type\":\"knowledge\"}");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> t,
					IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {
						List<AskEntity> list = t.getRespResult();
						// A refresh clears askList in place instead of replacing it, so the list
						// object stays the same one the adapter holds.
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// Any page shorter than pageSize, for example 7 items, shows the
							// no-more toast.
							if (list.size() < pageSize) {
								Toast.makeText(AskZhishiActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// askList is empty here only if the new page and every earlier one
							// came back empty, and in that case the page counter is stepped back.
							if (askList.size() <= 0) {
								pageIndex--;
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
							// A refresh always builds a new adapter, even when the list is empty
							// and hidden behind the no-data layout.
							adapter = new AskHelpAdapter(
									AskZhishiActivity.this, askList, 1);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}

				});

			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								AskZhishiActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A first-page failure shows the no-data layout, and tapping it retries; a
						// failed show-more steps pageIndex back so the next pull-up requests the
						// same page again.
						if (!isShowMore) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							pageIndex--;
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}

				});
			}
		});
	}
}
