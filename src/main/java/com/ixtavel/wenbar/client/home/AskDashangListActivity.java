/*
 * Shows a paged, pull-to-refresh list of entries fetched with the logged-in user's uid, under the
 * title "打赏记录". onCreate sets up the title, back button, empty view and pull listeners, and loads
 * the first page only when logged in. loadDatas moves pageIndex, sends GetDashangListRequest, and
 * on the main thread replaces or extends askList before updating visibility and the pull mode.
 * Each full reload builds an adapter that is handed the activity's handler, through which the
 * adapter can ask for a fresh reload.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskDashangListAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetDashangListRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskDashangListActivity extends Activity {
	/**
	 * One-based page number: reset on refresh, raised on pull-up, and lowered again after a failed
	 * or empty load-more.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View loadingView;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AskDashangListAdapter adapter;
	private NoDatasLayout no_datas_layout;
	/**
	 * All loaded pages since the last refresh; the adapter wraps this same list, so appends only
	 * need notifyDataSetChanged.
	 */
	private List<AskEntity> askList=new ArrayList<AskEntity>();
    // The adapter sends 96 to request a reload of the list
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 96:
            	// A reload always starts again from page one and rebuilds the adapter.
            	loadDatas(false);
                break;
            }
        };
    };
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interset_ask);
		TextView titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText("打赏记录");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		loadingView = findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) this
				.findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AskbarApplication.getInstance().isLogin()){
					loadDatas(false);
				}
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
		// Logged out: no request is made and the empty view is shown; tapping it is ignored until
		// a login.
		if(AskbarApplication.getInstance().isLogin()){
			loadDatas(false);
		}else{
			    no_datas_layout.setVisibility(View.VISIBLE);
		        listview_layout.setVisibility(View.GONE);
		        listview_layout.onRefreshComplete();
		        loadingView.setVisibility(View.GONE);
		}
	}
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex +=1;
		} else {
			pageIndex = 1;
		}
	
		// Offsets step by pageSize, so pageIndex 2 sends startpage "10" and endpage "20".
		GetDashangListRequest askRequest=new GetDashangListRequest("{\"startpage\":\""+((pageIndex-1)*pageSize)+"\",\"endpage\":\""+(pageIndex*pageSize)+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\"}");
		Sender sender = new Sender(); 
		sender.send(askRequest, new RequestListener<AskEntity>() { 
			public void onReceived(final BaseResultEntity<AskEntity> result,final IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// A refresh clears the earlier pages first; load-more appends to them.
						if (null != askList&&!isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// Fewer rows than pageSize means the end was reached, e.g. 3 of 10.
							if(list.size() < pageSize) {
								Toast.makeText(AskDashangListActivity.this, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
							}
							if(askList.size() <= 0) {
								pageIndex -= 1;
							}
						
							if(askList.isEmpty()){
								no_datas_layout.setVisibility(View.VISIBLE);
							    listview_layout.setVisibility(View.GONE);
							}else{
							   // Uses the adapter created by an earlier full load, which already
							   // wraps askList.
							   adapter.notifyDataSetChanged();
							}
						} else {
							if(askList.isEmpty()){
								      no_datas_layout.setVisibility(View.VISIBLE);
								      listview_layout.setVisibility(View.GONE);
								}else{
							          no_datas_layout.setVisibility(View.GONE);
							          listview_layout.setVisibility(View.VISIBLE);
							    }
							    // Passing the handler gives the adapter a way to trigger a reload
							    // with message 96.
							    adapter = new AskDashangListAdapter(askList,AskDashangListActivity.this,handler);
								data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// A short page leaves only pull-down, e.g. 6 rows gives PULL_FROM_START; a
						// full page of 10 enables pull-up again.
						if(list.size() < pageSize) {
							listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
						}
						loadingView.setVisibility(View.GONE);
					}
				});

			}
			@Override
			public void onError(final Exception e,final IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						ErrorInfo errinfo= new ErrorInfo(AskDashangListActivity.this,e.getMessage());
						errinfo.editerrorinfo();
						if(!isShowMore){
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							// Rolling back the increment makes the next pull-up request the same
							// page again.
							pageIndex -= 1;
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
}
