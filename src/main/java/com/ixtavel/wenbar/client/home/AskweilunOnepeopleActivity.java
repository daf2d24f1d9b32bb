/*
 * Lists one user's 直播 posts in a pull-to-refresh list, ten per page, for the uid and username
 * passed in the starting intent. Pull-down and a tap on the empty placeholder reload page 1, and
 * pull-up appends the next page to askList and notifies the existing adapter. The paging, the
 * switch to pull-down only after a short page and the step-back on failure follow the same steps
 * as the home feed. Unlike the feed, it resets no unread count and sends no broadcast.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskweilunonepeopleTopicAdapter;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetweilunonepeopleRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class AskweilunOnepeopleActivity extends Activity {

	private NoDatasLayout no_datas_layout;
	private TextView title_text;
	private View loadingView;
	private AskweilunonepeopleTopicAdapter adapter;

	private ListView data_list;
	private PullToRefreshListView listview_layout;

	/**
	 * 1-based; reset to 1 on a reload and advanced by each pull-up.
	 */
	private int pageIndex = 1;
	/**
	 * Both the window width and the full-page threshold that decides whether pull-up stays on.
	 */
	private int pageSize = 10;

	/**
	 * Cleared and refilled in place, so the adapter built on a reload still sees later appends.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();

	private String uid;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interset_ask);

		// uid decides whose posts are fetched and goes into every request; username only changes
		// the title.
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");

		loadingView = findViewById(R.id.loading_view);

		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);

		no_datas_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				loadDatas(false);
			}
		});

		listview_layout
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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

		title_text = (TextView) findViewById(R.id.title_text);
		// When ValidateUtil.isNull reports the name missing, the generic title is shown; otherwise
		// a name such as "abc" gives "abc的直播".
		if (ValidateUtil.isNull(username)) {
			title_text.setText("直播列表");
		} else {
			title_text.setText(username + "的直播");
		}

		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});

		loadDatas(false);
	}

	/**
	 * true advances pageIndex and appends the result; false restarts at page 1 and rebuilds the
	 * adapter.
	 */
	private void loadDatas(final boolean isShowMore) {

		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}

		// Same window as the home feed: page 1 asks for "0" to "10", page 2 for "10" to "20".
		GetweilunonepeopleRequest request = new GetweilunonepeopleRequest("{"
				+ "\"startpage\":\"" + (pageIndex - 1)
				* pageSize
				+ "\"" + ",\"endpage\":\"" + pageIndex
				* pageSize
				+ "\"" + ",\"uid\":\"" + uid + "\"" + "}");

		new Sender().send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {

						List<AskEntity> list = result.getRespResult();

						// Only a reload clears the old rows.
						if (askList != null && !isShowMore) {

							askList.clear();
						}

						for (AskEntity topicEntity : list) {

							askList.add(topicEntity);
						}

						if (isShowMore) {

							// A page shorter than pageSize means there is nothing more to fetch.
							if (list.size() < pageSize) {

								Toast.makeText(AskweilunOnepeopleActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}

							// Undoes the page step only when the list is still completely empty.
							if (askList.size() > 0) {
							} else {
								pageIndex = pageIndex - 1;
							}

							if (askList.isEmpty()) {

								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {

								// The adapter from the last reload already holds askList, so
								// notifying it is enough.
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

							// Each reload creates a fresh adapter over askList.
							adapter = new AskweilunonepeopleTopicAdapter(
									askList, AskweilunOnepeopleActivity.this);
							data_list.setAdapter(adapter);
						}

						listview_layout.onRefreshComplete();
						// Fewer than pageSize items turns pull-up off, and a full page of 10 turns
						// it back on.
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

					public void run() {

						ErrorInfo errinfo = new ErrorInfo(
								AskweilunOnepeopleActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						
						// A failed reload shows the placeholder, which can be tapped to retry. A
						// failed load-more undoes its increment, so the same page is requested
						// next time.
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
