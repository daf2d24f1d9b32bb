/*
 * Lists users handed over in the launching intent and returns the ones marked as selected to the
 * caller. onCreate reads the users from the first element of the "list" parcelable extra, and
 * loadDatas copies them into userList and binds that list to the pull-to-refresh view. A pull
 * reruns loadDatas from the same passed list, with no fetch. The title button collects users whose
 * saycount is "1" into selList and finishes with RESULT_OK and the "selusers" extra.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.ReplyuserlistAdapter;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.entity.UserSerializEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.widget.NoDatasLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyUserlistActivity extends Activity implements OnClickListener {

	private Button title_action;
	private PullToRefreshListView listview_layout;
	private View loadingView;
	private ListView data_list;
	private NoDatasLayout no_datas_layout;
	private ReplyuserlistAdapter adapter; // 列表

	/**
	 * userList is what the adapter shows; selList gathers the chosen users when the title button
	 * is pressed.
	 */
	private List<UserEntity> userList = new ArrayList<UserEntity>();
	private List<UserSerializEntity> selList = new ArrayList<UserSerializEntity>();
	private ArrayList<UserEntity> passedUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_niuren_search);
		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.GONE);
		findViewById(R.id.search_content).setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		// 传入列表的第一个元素本身就是用户列表
		passedUsers = (ArrayList<UserEntity>) this.getIntent().getExtras().getParcelableArrayList("list").get(0);

		// The pull-to-refresh wrapper holds the real ListView, which data_list gets from
		// getRefreshableView.
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView(); // 获得listview句柄
		// A refresh only rebuilds the view from passedUsers; no new data is fetched.
		listview_layout.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas();
			}
		});
				
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		((TextView) findViewById(R.id.title_text)).setText("选择回复的人");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReplyUserlistActivity.this.finish();
			}
		});

		title_action = (Button) findViewById(R.id.title_action);
		title_action.setText("确定");
		title_action.setTag("确定");
		title_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收集已选中的用户并返回
			   for (int i = 0; i < userList.size(); i++) {
				    UserEntity u =userList.get(i);
				    // A user counts as chosen when getSaycount() returns "1" on the same
				    // UserEntity objects that were handed to the adapter.
				    if("1".equals(u.getSaycount())){
				    	UserSerializEntity user=new UserSerializEntity(u.getUid(),u.getUsername(),"");
				    	selList.add(user);
				    }
				}
			   Intent intent = new Intent();
			   // The cast is needed because putExtra takes a Serializable; selList is an
			   // ArrayList, which is serializable.
			   intent.putExtra("selusers", (Serializable) selList);
			   setResult(RESULT_OK, intent);
			   finish();
			}
		});
		// The first load happens straight away, with no pull needed.
		loadDatas();
		

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void loadDatas() {
		/**
		 * 进度框
		 */
		loadingView.setVisibility(View.VISIBLE);
		
		// userList is cleared first, so calling loadDatas again does not duplicate rows.
		if (userList != null) {
			userList.clear();
		}

		// passedUsers must be non-null here, or the loop throws.
		for (UserEntity user : passedUsers) {
			userList.add(user);
		}

		// With no users, the empty-state layout replaces the list.
		if (userList.isEmpty()) {
			no_datas_layout.setVisibility(View.VISIBLE);
			listview_layout.setVisibility(View.GONE);
		} else {
			no_datas_layout.setVisibility(View.GONE);
			listview_layout.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on every load instead of notifying the old one.
		adapter = new ReplyuserlistAdapter( userList,
				ReplyUserlistActivity.this);
		data_list.setAdapter(adapter);

		// Ends the pull animation; calling it on the first load, when no pull is active, is
		// harmless.
		listview_layout.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

}
