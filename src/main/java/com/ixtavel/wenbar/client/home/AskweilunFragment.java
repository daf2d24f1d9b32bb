/*
 * Shows the home feed of 微论 posts in a pull-to-refresh list and loads it from the server ten at a
 * time, with pageIndex tracking the position. Pull-down, a tap on the empty placeholder and an
 * "addweilun" broadcast each restart from page 1. Pull-up asks for the next page and appends it to
 * askList, and the existing adapter is then only notified. onAttach must run before onCreateView,
 * because the stored activity is used to register the receiver, start screens and show toasts. A
 * successful first-page load clears the unread count and broadcasts "hasnewmessage", and this
 * fragment's own receiver picks that up to redraw the new-message dot.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskweilunlistTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetweilunlistRequest;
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
 * 首页-微论
 */
public class AskweilunFragment extends Fragment {

	private View view;
	private NoDatasLayout no_datas_layout;
	private TextView title_text;
	private Activity mActivity;
	private View loadingView;
	private AskweilunlistTopicAdapter adapter;

	private ListView data_list;
	private PullToRefreshListView listview_layout;

	/**
	 * 1-based page number: a refresh resets it to 1, a pull-up adds one, and a failed or wholly
	 * empty load-more steps it back.
	 */
	private int pageIndex = 1;
	/**
	 * Serves both as the window width sent to the server and as the full-page threshold, so a
	 * reply shorter than this turns pull-up off.
	 */
	private int pageSize = 10;

	/**
	 * Handed to the adapter and then cleared and refilled in place rather than replaced, so
	 * notifyDataSetChanged after an append can show the new rows.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_weilun, container, false);

		loadingView = view.findViewById(R.id.loading_view);

		listview_layout = (PullToRefreshListView) view
				.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) view
				.findViewById(R.id.no_datas_layout);

		no_datas_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				loadDatas(false);
			}
		});

		IntentFilter filter = new IntentFilter("jason.broadcast.action");// 过滤器 （实际上就是匹配条件）

		// Listens on the same action that loadDatas broadcasts, so this fragment also receives its
		// own "hasnewmessage" notice.
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);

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

		title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setText("微论");

		view.findViewById(R.id.home_message_content).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (AskbarApplication.getInstance().isLogin()) {
							Intent i = new Intent(mActivity,
									AskMessageActivity.class);
							mActivity.startActivity(i);
						} else {
							Intent i = new Intent(mActivity,
									LoginActivity.class);
							startActivity(i);
						}
					}

				});

		// 更新消息内容
		setnews();

		loadDatas(false);

		return view;
	}

	@Override
	public void onDestroy() {

		// Removes the receiver that onCreateView registered through the application helper.
		mActivity.unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The two checks are independent, and an intent whose "data" extra matches neither
			// does nothing.
			if ("addweilun".equals(intent.getExtras().getString("data"))) {
				loadDatas(false);
			}

			if ("hasnewmessage".equals(intent.getExtras().getString("data"))) {
				setnews();
			}
		}
	};

	private void setnews() {

		// The dot is hidden only when all three counters equal "0"; any other value, null
		// included, shows it, so counts "0", "2", "0" make it visible. INVISIBLE keeps its space
		// in the layout.
		if ("0".equals(AskbarApplication.getInstance().getBacktoanswer())
				&& "0".equals(AskbarApplication.getInstance()
						.getReplyquestion())
				&& "0".equals(AskbarApplication.getInstance().getShaishaicount())) {
			view.findViewById(R.id.home_newmessage).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.home_newmessage).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends one page request, where isShowMore chooses between appending the next page and
	 * reloading from page 1. Each view change happens inside the MyPost.post runnables of the two
	 * callbacks.
	 */
	private void loadDatas(final boolean isShowMore) {

		if(isShowMore){
			pageIndex++;
		}else{
			pageIndex = 1;
		}

		// Asks for items from (pageIndex - 1) * pageSize to pageIndex * pageSize. Page 1 sends "0"
		// and "10", page 3 sends "20" and "30".
		GetweilunlistRequest request = new GetweilunlistRequest("{"
				+"\"startpage\":\""+( pageIndex - 1 ) * pageSize+"\""
				+",\"endpage\":\""+ pageIndex * pageSize+"\""
				+",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\""
				+"}");

		new Sender().send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {

						List<AskEntity> list = result.getRespResult();

						// A refresh drops the old rows before adding the new page, while a
						// load-more keeps them.
						if (askList != null && !isShowMore) {

							askList.clear();
						}

						for (AskEntity topicEntity : list) {

							askList.add(topicEntity);
						}

						if (isShowMore) {

							// A short page means the server has run out; if exactly ten were left,
							// the next pull-up returns none and shows this toast.
							if (list.size() < pageSize) {

								Toast.makeText(mActivity,mActivity.getString(R.string.no_more_datas),Toast.LENGTH_SHORT).show();
							}
	
							// The index is stepped back only when nothing at all is loaded, so a
							// short later page keeps the advanced index.
							if (askList.size() > 0) {
							} else {
								pageIndex = pageIndex - 1;
							}

							if (askList.isEmpty()) {
								
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {

								// Depends on the adapter built by an earlier refresh over askList.
								adapter.notifyDataSetChanged();
							}
						} else {
							
							// Opening the first page counts as reading the feed, so the unread
							// count is reset and the badge listeners, this receiver included, are
							// told to redraw.
							AskbarApplication.getInstance().setWeilununreads("0");
							Intent intent = new Intent("jason.broadcast.action");
							intent.putExtra("data", "hasnewmessage");
							mActivity.sendBroadcast(intent);

							no_datas_layout.setVisibility(askList.isEmpty() ? View.VISIBLE : View.GONE);
							listview_layout.setVisibility(askList.isEmpty() ? View.GONE : View.VISIBLE);

							adapter = new AskweilunlistTopicAdapter(askList,
									mActivity);
							data_list.setAdapter(adapter);
						}

						listview_layout.onRefreshComplete();
						// Example: a reply of 7 items leaves pull-down only, while 10 items enable
						// pull-up again.
						if(list.size() < pageSize){
							listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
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

						ErrorInfo errinfo = new ErrorInfo(mActivity,e.getMessage());
						errinfo.editerrorinfo();
						
						// A failed refresh shows the tappable placeholder. A failed load-more
						// undoes its increment, so if page 3 fails the next pull-up asks for 20 to
						// 30 again.
						if (!isShowMore) {

							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							pageIndex = pageIndex - 1;
						}
						// Stops the spinner in both cases and leaves the pull mode as it was.
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {

		// Stored before onCreateView runs, which uses it for the receiver, the intents and the
		// toasts.
		mActivity = activity;

		super.onAttach(activity);
	}
}
