/*
 * Shows the user's item list as a picker, reusing the item screen layout with its exchange bar
 * hidden, and passes the fuid, pid and lb extras from the launching Intent to
 * AskMyDaojuselAdapter. loadDatas fetches the list for the current uid, refills askList in place
 * and rebuilds the adapter; it runs on create, on pull-to-refresh, on a tap of the empty-state
 * view and on a "getnewgift" broadcast. A "sendgift" broadcast closes the screen. Pull-to-refresh
 * stays off until a load succeeds.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMyDaojuselAdapter;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetMyDaojuListRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskMyDaoju_sel_Activity extends Activity {

	private ListView data_list;
	/**
	 * Cleared and refilled in place by each load; the adapter built afterwards gets this same
	 * list.
	 */
	private List<AsklabelEntity> askList = new ArrayList<AsklabelEntity>();
	private PullToRefreshListView listview_layout;
	private AskMyDaojuselAdapter adapter;
	private View loadingView;
	private Button title_action;
	private NoDatasLayout no_datas_layout;
	/**
	 * Read once from the launching Intent and passed on to each new adapter.
	 */
	private String fuid,pid,lb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydaoju_ask);
		fuid = getIntent().getStringExtra("fuid");
		pid = getIntent().getStringExtra("pid");
		lb = getIntent().getStringExtra("lb");
		//注册广播
		IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
		// Registered through AskbarApplication before the views are set up, and removed in
		// onDestroy.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, intentFilter);
		
		TextView post_title = (TextView) findViewById(R.id.title_text);
		post_title.setText("我的道具");

		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_action = (Button) findViewById(R.id.title_action);
		//显示右边按钮
		if("0".equals(lb)){
			// Only for "0" does the title button appear, opening AskShangchengActivity with lb set
			// to "1".
			title_action.setVisibility(View.VISIBLE);
			title_action.setText("商城");
			title_action.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i =new Intent(AskMyDaoju_sel_Activity.this,AskShangchengActivity.class);
					i.putExtra("lb", "1");
					startActivity(i);
				}

			});
		}else{
			title_action.setVisibility(View.GONE);
		}
		LinearLayout reply_layout =(LinearLayout) findViewById(R.id.reply_layout);
		// The layout is shared with AskMyDaojuActivity; its exchange bar is not used on this
		// screen.
		reply_layout.setVisibility(View.GONE);

		// 下拉刷新
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		// Starts disabled and is enabled in the success callback, so no pull can begin before the
		// first list arrives.
		listview_layout.setMode(Mode.DISABLED);
		listview_layout.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas();
			}
		});
		loadingView = findViewById(R.id.loading_view);
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setText(false);
		
		if("0".equals(lb)){
			no_datas_layout.setImgres(R.drawable.ask_nodaoju_img);
		}else{
			no_datas_layout.setImgres(R.drawable.ask_nodaoju_img2);
		}
		no_datas_layout.setHintMsg("", true);
		no_datas_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas();
			}
		});

		loadDatas();
	}
	
	/**
	 * 刷新广播
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both checks run on every broadcast: "sendgift" closes the screen and "getnewgift"
			// reloads the list.
			if("sendgift".equals(intent.getExtras().getString("data"))){
				finish();
			}
			if("getnewgift".equals(intent.getExtras().getString("data"))){
				loadDatas();
			}
		}
	};
	/**
	 * Pairs with the registration in onCreate, and runs before the superclass teardown so
	 * broadcasts stop reaching a closing screen.
	 */
	@Override
	protected void onDestroy() {
		//注销广播接收者
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// Nothing is reset first; the old list stays visible until the response replaces it.
		GetMyDaojuListRequest request=new GetMyDaojuListRequest("{\"uid\":" + "\"" + AskbarApplication.getInstance()
				.getUid() + "\"}");
		new Sender().send(request, new RequestListener<AsklabelEntity>(){
			@Override
			public void onReceived(final BaseResultEntity<AsklabelEntity> result,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AsklabelEntity> list = result.getRespResult();
						if (askList != null) {
							askList.clear();
						}
						for (AsklabelEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if(askList.isEmpty()){
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						}else{
							no_datas_layout.setVisibility(View.GONE);
							listview_layout.setVisibility(View.VISIBLE);
						}
						adapter = new AskMyDaojuselAdapter(AskMyDaoju_sel_Activity.this,askList,fuid,pid,lb);
						data_list.setAdapter(adapter);
						listview_layout.onRefreshComplete();
						// Enabled only here, so a failed first load keeps pulling disabled and the
						// empty-state tap is the retry path.
						listview_layout.setMode(Mode.PULL_FROM_START);// 下拉刷新始能
						loadingView.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public void onError(final Exception e,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo=new ErrorInfo(AskMyDaoju_sel_Activity.this,e.getMessage());
						errinfo.editerrorinfo();
						// Finishes a pull the user started even when the load fails.
						listview_layout.onRefreshComplete();
						no_datas_layout.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
				});
			}});
	}
}
