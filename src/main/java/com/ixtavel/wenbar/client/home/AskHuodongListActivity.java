/*
 * Shows a paged, pull-to-refresh list titled 活动, loading only for a logged-in user and otherwise
 * showing the empty-state layout. The first load, pull-down and a tap on the empty-state layout
 * all call loadDatas(false), which restarts at page 1. Pull-up calls loadDatas(true), which
 * appends the next page. Fetched items collect in askList, and pageIndex is the shared page cursor
 * that responses and errors may step back.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskhuodonglistTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetHuodongListRequest;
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
 * 问吧-活动
 */
public class AskHuodongListActivity extends Activity {

	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskhuodonglistTopicAdapter adapter;
	private View loadingView;
	/**
	 * One-based page cursor; with pageSize it sets the startpage and endpage values of each
	 * request.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private NoDatasLayout no_datas_layout;

	/**
	 * Shared by every load: cleared on refresh, appended on load-more, and handed to each new
	 * adapter.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_niuren_ask);
		((TextView) findViewById(R.id.title_text)).setText("活动");
		findViewById(R.id.title_action).setVisibility(View.GONE);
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
				// Retries only for a logged-in user, matching the login check made at startup.
				if (AskbarApplication.getInstance().isLogin()) {
					loadDatas(false);
				}
				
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
		if (AskbarApplication.getInstance().isLogin()) {
			loadDatas(false);
		} else {
			no_datas_layout.setVisibility(View.VISIBLE);
			listview_layout.setVisibility(View.GONE);
			// Ends any refresh indicator even though no request was sent.
			listview_layout.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
		}
	}



	/**
	 * Load-more advances the cursor and refresh resets it to 1. With pageSize 10 and pageIndex 2,
	 * the body carries startpage "10" and endpage "20".
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		GetHuodongListRequest request = new GetHuodongListRequest(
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
						// Only a refresh discards earlier items; load-more keeps them and appends.
						if (null != askList && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						AskbarApplication.getInstance().setHasnewhuodong("0");
						// 通知刷新数据
						if (isShowMore) {
							// A short page means no more items; for example, 4 of 10 triggers the
							// no-more-data toast.
							if (list.size() < pageSize) {
								Toast.makeText(AskHuodongListActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// When nothing is listed at all, the cursor steps back so the next
							// pull-up asks for the same page again.
							if (askList.size() <= 0) {
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								// Load-more reuses the adapter built by an earlier refresh instead
								// of creating one.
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
							adapter = new AskhuodonglistTopicAdapter(
									askList, AskHuodongListActivity.this);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// A short page turns pull-up off and a full page turns it back on, so 7
						// items leave only pull-down while 10 allow both.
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
								AskHuodongListActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh falls back to the empty-state view; a failed load-more
						// steps the cursor back so the same page is retried.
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

}
