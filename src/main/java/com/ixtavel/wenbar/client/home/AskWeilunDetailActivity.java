/*
 * Shows the posts of one weilun, chosen by the "wid" intent extra, in a pull-to-refresh list that
 * GetWeilunDetailRequest fills page by page. It also lets the user share the weilun, ask its
 * author a question, and toggle a flag: the follow state for ordinary users or the elite state for
 * room creators. Each network callback posts its view changes through MyPost and reads or edits
 * the first entry of topicList. A first-page load replaces topicList, and that first entry
 * supplies the share text and the flag values. A "logining" broadcast on the shared action reloads
 * the first page, and the toggles announce their own changes on that same action.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.youtui_template.YtTemplate;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskWeilunDetailAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetWeilunDetailRequest;
import com.ixtavel.wenbar.request.PostEliteRequest;
import com.ixtavel.wenbar.request.PostcareweilunRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskWeilunDetailActivity extends Activity {
	private ListView data_list;
	private PullToRefreshListView listview_layout;
	private NoDatasLayout no_datas_layout;
	private AskWeilunDetailAdapter adapter;
	private TextView careta, title_text;
	private ImageView title_action1;
	private View loadingView;
	/**
	 * wid is read once in onCreate and goes into every request and into the share URL;
	 * share_content stays null until the first page arrives.
	 */
	private String wid, share_url, share_content;
	/**
	 * pageIndex is 1-based, and page n asks for items (n-1)*pageSize to n*pageSize, so page 3 with
	 * a size of 10 requests 20 to 30.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * The first entry acts as the header record: both toggles read and flip its flags, and the
	 * share fields are copied from it.
	 */
	List<AskEntity> topicList = new ArrayList<AskEntity>();
	private String share_imgurl = "http://stockqa.example/template/default/image/Icon_180.png";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askweilun_detail);
		loadingView = findViewById(R.id.loading_view);
		wid = getIntent().getStringExtra("wid");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// The receiver reloads the list when a login is broadcast, and onDestroy unregisters it.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
		// 分享初始化
		share_url = "http://stockqa.example/microview_view/" + wid + "/";
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("直播");
		findViewById(R.id.title_action).setOnClickListener(
				new OnClickListener() {// 分享
					@Override
					public void onClick(View arg0) {
						// The share fields are read at click time, so once the first page has
						// loaded they hold that page's first post instead of the defaults.
						YoutuiShare share = new YoutuiShare(share_title,
								share_content, share_url, share_imgurl,
								AskWeilunDetailActivity.this);
						share.youtuishare(true);
					}
				});
		title_action1 = (ImageView) findViewById(R.id.title_action1);
		// The toggle stays hidden until the first page loads, because both its icon and its action
		// depend on the first post's flags and on the user's role.
		title_action1.setVisibility(View.GONE);
		title_action1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Room creators toggle the elite state, other logged-in users toggle the follow
				// state, and guests are sent to login.
				if (AskbarApplication.getInstance().isLogin()) {
					if (AskbarApplication.getInstance().isRoomcreatorin()) {
						eliteweilun();
					} else {
						careweilun();
					}
				} else {
					Intent i = new Intent(AskWeilunDetailActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});
		YtTemplate.init(this);
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadDatas(false);
			}
		});
		findViewById(R.id.reply_layout).setVisibility(View.GONE);
		findViewById(R.id.askta).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AskbarApplication.getInstance().isLogin()) {
					// The author to ask is taken from the first post, so a tap before any data has
					// loaded does nothing.
					if (topicList.isEmpty()) {
						return;
					}
					Intent i = new Intent(AskWeilunDetailActivity.this,
							PostAskActivity.class);
					i.putExtra("uid", topicList.get(0).getUid());
					i.putExtra("username", topicList.get(0).getUsername());
					startActivity(i);
				} else {
					Intent i = new Intent(AskWeilunDetailActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});
		careta = (TextView) findViewById(R.id.careta);
		careta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		listview_layout
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 1, while pull-up asks for the next page.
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

	/**
	 * Sends the follow request. On any successful reply it broadcasts "weiluncare" and flips the
	 * first post's isaccept between "1" and "0", with the matching icon. The response body itself
	 * is never read.
	 */
	private void careweilun() {
		if (AskbarApplication.getInstance().isLogin()) {
			PostcareweilunRequest request = new PostcareweilunRequest(
					AskbarApplication.getInstance().getUid(), wid);
			Sender sender = new Sender();
			sender.send(request, new RequestListener<BaseResultEntity<?>>() {

				@Override
				public void onReceived(BaseResultEntity<BaseResultEntity<?>> t,
						IRequest<?> message) {
					// View and list changes inside the callbacks go through MyPost.post instead of
					// being made directly in the network listener.
					MyPost.post(new Runnable() {
						public void run() {
							Intent intent = new Intent("jason.broadcast.action");
							intent.putExtra("data", "weiluncare");
							sendBroadcast(intent);
							if ("1".equals(topicList.get(0).getIsaccept())) {
								title_action1
										.setImageResource(R.drawable.weilun_shoucang);
								topicList.get(0).setIsaccept("0");
							} else {
								title_action1
										.setImageResource(R.drawable.weilun_shoucangon);
								topicList.get(0).setIsaccept("1");
							}
						}
					});

				}

				@Override
				public void onError(final Exception e, IRequest<?> message) {
					MyPost.post(new Runnable() {
						public void run() {
							ErrorInfo errinfo = new ErrorInfo(
									AskWeilunDetailActivity.this,
									e.getMessage(), 1);
							errinfo.editerrorinfo();
						}

					});
				}
			});
		} else {
			Intent i = new Intent(AskWeilunDetailActivity.this,
					LoginActivity.class);
			startActivity(i);
		}
	}

	// 切换该微论的精品状态
	private void eliteweilun() {
		// Works the same way as careweilun but on the isclose flag, and it broadcasts which way
		// the flag moved.
		if (AskbarApplication.getInstance().isLogin()) {
			PostEliteRequest request = new PostEliteRequest(
					AskbarApplication.getInstance().getUid(), wid);
			Sender sender = new Sender();
			sender.send(request, new RequestListener<BaseResultEntity<?>>() {

				@Override
				public void onReceived(BaseResultEntity<BaseResultEntity<?>> t,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						public void run() {
							// When isclose is "1" the icon becomes addelite, the flag becomes "0"
							// and "delweilunelite" is broadcast; otherwise the reverse happens,
							// with delelite and "addweilunelite".
							if ("1".equals(topicList.get(0).getIsclose())) {
								title_action1
										.setImageResource(R.drawable.addelite);
								topicList.get(0).setIsclose("0");
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "delweilunelite");
								sendBroadcast(intent);
							} else {
								title_action1
										.setImageResource(R.drawable.delelite);
								topicList.get(0).setIsclose("1");
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "addweilunelite");
								sendBroadcast(intent);
							}
						}
					});

				}

				@Override
				public void onError(final Exception e, IRequest<?> message) {
					MyPost.post(new Runnable() {
						public void run() {
							ErrorInfo errinfo = new ErrorInfo(
									AskWeilunDetailActivity.this,
									e.getMessage(), 1);
							errinfo.editerrorinfo();
						}

					});
				}
			});
		} else {
			Intent i = new Intent(AskWeilunDetailActivity.this,
					LoginActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		YtTemplate.release(this);
		// The receiver is removed before super.onDestroy so that broadcasts stop reaching this
		// finished activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String data = arg1.getExtras().getString("data");
			// Only the "logining" value triggers a reload; every other data value on this action,
			// including the ones this activity sends, is ignored here.
			if ("logining".equals(data)) {
				loadDatas(false);
			}
		}
	};
	/**
	 * This default title is used for sharing until the first page load replaces it with the first
	 * post's ask text.
	 */
	private String share_title = "分享自股票问吧";

	// 获取帖子
	private void loadDatas(final boolean isShowMore) {
		// A show-more call advances the page, and any other call resets it to page 1.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		GetWeilunDetailRequest request = new GetWeilunDetailRequest(
				(pageIndex - 1) * pageSize, pageIndex * pageSize, wid);
		Sender sender = new Sender();
		sender.send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> t,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						// In show-more mode the page is appended to the existing list, and the
						// current adapter is notified.
						if (isShowMore) {
							List<AskEntity> list = t.getRespResult();
							for (AskEntity AskEntity : list) {
								topicList.add(AskEntity);
							}
							// An empty page steps pageIndex back, so the next show-more asks for
							// the same page again.
							if (list.size() <= 0) {
								pageIndex--;
							}
							adapter.notifyDataSetChanged();
							listview_layout.onRefreshComplete();
							// A short page, such as 4 items against a pageSize of 10, shows the
							// no-more toast and leaves only pull-from-start; a full page keeps
							// both directions.
							if (list.size() < pageSize) {
								listview_layout
										.setMode(Mode.PULL_FROM_START);
								Toast.makeText(AskWeilunDetailActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							} else {
								listview_layout.setMode(Mode.BOTH);
							}
						} else {
							// The old list is cleared and then replaced by the response list, and
							// a new adapter is built around it further down.
							if (topicList != null) {
								topicList.clear();
							}
							topicList = t.getRespResult();
							// The share image, title and text all come from the first post of the
							// fresh page.
							share_imgurl = topicList.get(0).getPic();
							share_title = topicList.get(0).getAsk();
							share_content = topicList.get(0).getMessage();
							share_url = "http://stockqa.example/microview_view/" + wid
									+ "/";
							// The icon matches the action the toggle will take: the elite state
							// for room creators and the follow state for everyone else.
							if (AskbarApplication.getInstance()
									.isRoomcreatorin()) {
								if ("1".equals(topicList.get(0).getIsclose())) {
									title_action1
											.setImageResource(R.drawable.delelite);
								} else {
									title_action1
											.setImageResource(R.drawable.addelite);
								}
							} else {
								if ("1".equals(topicList.get(0).getIsaccept())) {
									title_action1
											.setImageResource(R.drawable.weilun_shoucangon);
								} else {
									title_action1
											.setImageResource(R.drawable.weilun_shoucang);
								}
							}
							title_action1.setVisibility(View.VISIBLE);
							// 收评类型时标题显示为收评
							if (topicList.size() > 0
									&& "shouping".equals(topicList.get(0)
											.getText3())) {
								title_text.setText("收评");
							} else {
								title_text.setText("直播");
							}
							no_datas_layout.setVisibility(View.GONE);
							listview_layout.setVisibility(View.VISIBLE);
							// 加载列表
							adapter = new AskWeilunDetailAdapter(topicList,
									AskWeilunDetailActivity.this);
							data_list.setFooterDividersEnabled(true);
							data_list.setAdapter(adapter);
							listview_layout.onRefreshComplete();
							// After a first-page load only pull-down refresh is enabled.
							listview_layout
									.setMode(Mode.PULL_DOWN_TO_REFRESH);
						}
						// The loading overlay is hidden after either branch.
						loadingView.setVisibility(View.GONE);
					}
				});

			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								AskWeilunDetailActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed first-page load swaps in the no-data layout, and tapping it
						// retries; a failed show-more leaves the list as it is.
						if (!isShowMore) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}

				});
			}
		});
	}
}
