/*
 * Shows a paged, pull-to-refresh list of questions for the logged-in user's uid. onCreate wires
 * the title, the back button, the empty-state view and the pull listeners, then loads the first
 * page only when a user is logged in. loadDatas moves pageIndex, sends the request, and on the
 * main thread through MyPost either replaces or extends askList, then updates visibility and the
 * pull mode. Each full reload also sets askfor to "0" in the application and broadcasts
 * "hasnewmessage" on the same action this activity listens on. The receiver reloads only for two
 * other extras, so the activity's own broadcast does not trigger another load.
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
import com.ixtavel.wenbar.client.home.adapter.AsksyTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAskmeRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskAskmeQaActivity extends Activity {
	/**
	 * One-based page number: set to 1 on refresh, raised on pull-up, and lowered again when a
	 * load-more fails or leaves the list empty.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View loadingView;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private AsksyTopicAdapter adapter;
	private NoDatasLayout no_datas_layout;
	/**
	 * Holds every page loaded since the last refresh; each new adapter is built on this same list,
	 * so notifyDataSetChanged after appending shows the new rows.
	 */
	private List<AskEntity> askList=new ArrayList<AskEntity>();
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interset_ask);
		TextView titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText("提问我的");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		 // This is the same action string that loadDatas broadcasts after a full reload.
		 IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
	     AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, intentFilter);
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
		// When no user is logged in, no request is sent; the empty view is shown, and tapping it
		// does nothing until a login.
		if(AskbarApplication.getInstance().isLogin()){
	      	loadDatas(false);
			}else{
			    no_datas_layout.setVisibility(View.VISIBLE);
		        listview_layout.setVisibility(View.GONE);
		        listview_layout.onRefreshComplete();
		        loadingView.setVisibility(View.GONE);
	     }
	}
	@Override
	protected void onDestroy() {
		 this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex +=1;
		} else {
			pageIndex = 1;
		}
	
		// Offsets step by pageSize, so pageIndex 3 sends startpage "20" and endpage "30".
		GetAskmeRequest askRequest=new GetAskmeRequest("{\"startpage\":\""+((pageIndex-1)*pageSize)+"\",\"endpage\":\""+(pageIndex*pageSize)+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\"}");
		Sender sender = new Sender(); 
		sender.send(askRequest, new RequestListener<AskEntity>() { 
			public void onReceived(final BaseResultEntity<AskEntity> result,final IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// A refresh discards earlier pages before the new first page is appended;
						// load-more keeps them.
						if (null != askList&&!isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// A page shorter than pageSize means the server has no more rows, e.g.
							// 4 items against 10.
							if(list.size() < pageSize) {
								Toast.makeText(AskAskmeQaActivity.this, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
							}
							if(askList.size() <= 0) {
								pageIndex -= 1;
							}
						
							if(askList.isEmpty()){
								no_datas_layout.setVisibility(View.VISIBLE);
							    listview_layout.setVisibility(View.GONE);
							}else{
							   // Relies on the adapter created by an earlier full load; load-more
							   // only appends to the list that adapter already wraps.
							   adapter.notifyDataSetChanged();
							}
						} else {
							    // Before the broadcast, the full reload sets the askfor flag to
							    // "0"; the "hasnewmessage" extra is not one the receiver below
							    // reacts to.
							    AskbarApplication.getInstance().setAskfor("0");
							    Intent broadcastIntent = new Intent("jason.broadcast.action");
			           	 		broadcastIntent.putExtra("data", "hasnewmessage");
			           	 		AskAskmeQaActivity.this.sendBroadcast(broadcastIntent);
							    if(askList.isEmpty()){
								      no_datas_layout.setVisibility(View.VISIBLE);
								      listview_layout.setVisibility(View.GONE);
								}else{
							          no_datas_layout.setVisibility(View.GONE);
							          listview_layout.setVisibility(View.VISIBLE);
							    }
							    adapter = new AsksyTopicAdapter(askList,AskAskmeQaActivity.this);
								data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// A short page turns off pull-up, so 7 items leave only PULL_FROM_START,
						// while a full 10 enables both directions.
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
						ErrorInfo errinfo= new ErrorInfo(AskAskmeQaActivity.this,e.getMessage());
						errinfo.editerrorinfo();
						if(!isShowMore){
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							// Undoing the increment makes the next pull-up request the same page
							// again.
							pageIndex -= 1;
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	/**
	 * Reloads from page one when a broadcast on the action registered in onCreate carries
	 * "hasnewtiwen" or "hasanswernews", and only while logged in.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(AskbarApplication.getInstance().isLogin()){
        		if("hasnewtiwen".equals(intent.getExtras().getString("data"))||"hasanswernews".equals(intent.getExtras().getString("data"))){
            		 loadDatas(false);
            	}
        	}
        }
    };
}
