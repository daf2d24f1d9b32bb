/*
 * Shows the list titled 我的回答 as a paged, pull-to-refresh list. The first load, pull-down and a tap
 * on the empty-state layout all call loadDatas(false), which restarts at page 1. Pull-up calls
 * loadDatas(true), which appends the next page. Results collect in askList, and each refresh wraps
 * them in a new AskMyASkTopicAdapter that also receives handler, through which message 93 redraws
 * the list.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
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
import com.ixtavel.wenbar.request.GetMyAnswerRequest;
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
 * 我回答的Activity
 */
public class AskMyAnsawerActivity extends Activity {

	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskMyASkTopicAdapter adapter;
	private View loadingView;
	/**
	 * Page cursor starting at 1; the startpage and endpage of every request are computed from it.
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
		((TextView) findViewById(R.id.title_text)).setText("我的回答");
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
		// The first load starts right away, with no login check.
		loadDatas(false);
	}

	/**
	 * 加载数据
	 * 
	 * @param isShowMore 是否加载下一页
	 */
	private void loadDatas(final boolean isShowMore) {
		// Refresh resets to page 1 and load-more moves to the next page. Page 3 with pageSize 10
		// requests startpage "20" and endpage "30".
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		GetMyAnswerRequest request = new GetMyAnswerRequest(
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
						// A refresh empties the list before adding the new page; load-more
						// appends.
						if (null != askList && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}

						// 通知刷新数据
						if (isShowMore) {
							// Fewer than pageSize items back means the end was reached, and a
							// toast says so.
							if (list.size() < pageSize) {
								Toast.makeText(AskMyAnsawerActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// With nothing listed, the cursor steps back so the next pull-up
							// repeats this page.
							if (askList.size() <= 0) {
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								// Depends on the adapter built by an earlier refresh.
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
							// A new adapter replaces the old one on every refresh; handler and the
							// value 2 are passed to it as they are.
							adapter = new AskMyASkTopicAdapter(
									AskMyAnsawerActivity.this, askList, handler, 2);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// A short page leaves only pull-down; a full page of 10 turns pull-up back
						// on.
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
								AskMyAnsawerActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// On failure, a refresh shows the empty-state view, and load-more undoes
						// its increment so the same page is retried.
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

	
	/**
	 * Built during field initialization, so it exists before onCreate starts the first load.
	 * Message what 93 redraws the current askList without fetching again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 93:
				adapter.notifyDataSetChanged();
				break;

			}
		}

	};


}
