/*
 * Home screen fragment that shows either a paged list of work rooms or the detail feed of the one
 * room cached in AskbarApplication, and lets the user act on that room through an arc menu. Every
 * reload goes through loadDatas: it picks a request from the lb mode and the cached room id,
 * builds a JSON body with the page offset, and sends it through a Sender. The replies fill the
 * shared askList behind one adapter and switch the empty view, title, action button and pull mode.
 * The adapter sends message 101 to change lb, and broadcasts on "jason.broadcast.action" trigger
 * reloads or refresh the unread badge.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AsksyTopicnewAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetWorkRoomdetailRequest;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;
import com.ixtavel.wenbar.request.GetshuoshuolistRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.ArcMenu;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 */
public class AskhomenewFragment extends Fragment {

	/**
	 * Root of the inflated layout, kept so setnews can find the badge view after onCreateView
	 * returns.
	 */
	private View view;
	/**
	 * One-based page counter that every request turns into an item offset as (pageIndex - 1) *
	 * pageSize, so page 3 sends startpage "20". A refresh resets it to 1 and a load-more bumps it
	 * before sending.
	 */
	private int pageIndex = 1;// 当前页数
	private int pageSize = 10;// 每页显示的数量
	private View loadingView;// 加载数据的视图

	private ListView data_list;// 问吧列表
	private PullToRefreshListView listview_layout;
	private AsksyTopicnewAdapter adapter;
	/**
	 * Single list behind the adapter for every lb mode. A refresh clears it and refills it from
	 * the reply, and a load-more appends to it, so the adapter only needs notifyDataSetChanged on
	 * later pages.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	/**
	 * Set in onAttach, which runs before onCreateView, so the receiver registration and the click
	 * listeners can use it as a Context.
	 */
	private Activity mActivity;
	private NoDatasLayout no_datas_layout;
	private TextView title_text;
	private Button title_action;
	/**
	 * Mode switch read by loadDatas. 0 chooses between the room list and the plain room detail, 1
	 * and 2 send detail requests with type "displayorder" and "shouping", and 3 loads the shuoshuo
	 * list. Only message 101 from the adapter and the "更多工作室" button change it.
	 */
	private int lb = 0;
	private RelativeLayout rel_button;
	private ImageView asklaoshi;
	private RelativeLayout rel_createrroom;
	private ImageView btn_createrroom;// 创建工作室
	private ArcMenu mArcMenu;// 菜单
	/**
	 * Passed to each new AsksyTopicnewAdapter. Message 101 takes its new mode from arg1 and
	 * reloads from page 1, so a mode change always starts from a fresh list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				lb = msg.arg1;
				loadDatas(false);
				break;

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Listens on the app-wide action and reads the "data" extra. Room, shuoshuo, question and
	 * live-post events reload the first page, and "hasnewmessage" only refreshes the unread badge.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 执行动作
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("clickroom".equals(intent.getExtras().getString("data"))) {
				loadDatas(false);
			}

			// Elite add or delete events reload only in modes 0 and 1. Modes 2 and 3 keep their
			// current list.
			if (lb == 0 || lb == 1) {
				if ("delweilunelite".equals(intent.getExtras().getString("data"))
						|| "addweilunelite".equals(intent.getExtras().getString(
								"data"))) {
					loadDatas(false);
				}

			}
			if ("hasnewroomnews".equals(intent.getExtras().getString("data"))
					|| "haschangeroomdesc".equals(intent.getExtras().getString(
							"data"))) {
				loadDatas(false);
			}
			if ("hasnewtiwen".equals(intent.getExtras().getString("data"))
					|| "hasnewshuoshuo".equals(intent.getExtras()
							.getString("data"))) {
				loadDatas(false);
			}
			if ("addzhibo".equals(intent.getExtras().getString("data"))) {
				loadDatas(false);
			}
			if("hasnewmessage".equals(intent.getExtras().getString("data"))){
				setnews();
			}
		}
	};
	/**
	 * Preferences file read by loadDatas for the isFirstIn flag. While that flag is true the room
	 * list is requested even when a room id is cached.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private boolean isFirstIn = false;
	/**
	 * Sent as removeJoin in room-list requests. It starts empty, and the "更多工作室" button sets it to
	 * "1", after which it stays "1" for the rest of this fragment.
	 */
	private String removeJoin = "";
	/**
	 * Echoed to the server as "ingore" in detail requests. The 20002 dialog sets it to "1" for yes
	 * and "0" for no before reloading, and onCreateView clears it to "".
	 */
	private String ingore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the screen and wires the views in order. loadDatas runs only at the end,
		// because its callbacks touch every view looked up here.
		view = inflater.inflate(R.layout.fragment_homenolognew, container, false);
		loadingView = view.findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) view
				.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		mArcMenu = (ArcMenu) view.findViewById(R.id.id_menu);
		rel_button = (RelativeLayout) view.findViewById(R.id.rel_button);
		asklaoshi = (ImageView) view.findViewById(R.id.asklaoshi);
		rel_createrroom = (RelativeLayout) view
				.findViewById(R.id.rel_createrroom);
		btn_createrroom = (ImageView) view.findViewById(R.id.btn_createrroom);
		// The create-room button opens PostWorkroomActivity for signed-in users and the login
		// screen for everyone else.
		btn_createrroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AskbarApplication.getInstance().isLogin()) {
					Intent i = new Intent(mActivity,
							PostWorkroomActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(mActivity, LoginActivity.class);
					startActivity(i);
				}

			}
		});
		no_datas_layout = (NoDatasLayout) view
				.findViewById(R.id.no_datas_layout);
		// Tapping the empty-state view retries the first page with the current lb mode.
		no_datas_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadDatas(false);
			}
		});


		// Registered through the application helper with mActivity, which onAttach has already set
		// at this point.
		IntentFilter filter = new IntentFilter(
				"jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);

		// Pull down reloads page 1 and pull up appends the next page. The callbacks set the mode
		// to PULL_FROM_START once a short page shows there is nothing more to load.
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
		title_text.setText("首页");

		title_action = (Button) view.findViewById(R.id.title_action);
		title_action.setVisibility(View.GONE);
		// The message area opens AskMessageActivity only when signed in, and otherwise sends the
		// user to the login screen.
		view.findViewById(R.id.home_message_content).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AskbarApplication.getInstance().isLogin()) {
							Intent i = new Intent(mActivity,
									AskMessageActivity.class);
							mActivity.startActivity(i);
						} else {
							Intent i = new Intent(mActivity, LoginActivity.class);
							startActivity(i);
						}

					}

				});
		// Clears any yes/no answer from a previous 20002 dialog, so the first detail request of
		// this view sends an empty ingore.
		ingore = "";
		// Any scroll collapses the arc menu if it is open, so the menu never stays expanded over a
		// moving list.
		data_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listview, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mArcMenu.isOpen()) {
					mArcMenu.caozuomenu(rel_button, 300, 300);
				}
			}
		});
		// Position 1 is the room action: the room creator posts a live entry and other signed-in
		// users ask the creator a question. Every other position opens the shuoshuo list. Users
		// who are not signed in go to the login screen in each case.
		mArcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
			@Override
			public void onClick(View view, int pos) {
				if (pos == 1) {
					// A signed-in user whose uid matches the cached room creator id goes straight
					// to PostZhiboActivity, which also matches the active_btn icon that
					// isshowaction sets for this case.
					if (AskbarApplication.getInstance().isLogin()
							&& AskbarApplication.getInstance()
									.getRoomcreaterid()
									.equals(AskbarApplication.getInstance()
											.getUid())) {
						Intent i = new Intent(mActivity, PostZhiboActivity.class);
						mActivity.startActivity(i);
					} else {
						if (AskbarApplication.getInstance().isLogin()) {
							// Blocks a room creator from questioning their own room. It needs both
							// the "1" creator flag and a uid equal to the cached creator id.
							if ("1".equals(AskbarApplication.getInstance()
									.getIsroomcreater())
									&& AskbarApplication
											.getInstance()
											.getUid()
											.equals(AskbarApplication
													.getInstance()
													.getRoomcreaterid())) {
								Toast.makeText(mActivity, "您在自己的工作室，不能提问自己",
										Toast.LENGTH_SHORT).show();
							} else {
								// An empty cached room id means no room has been opened yet, so
								// there is no wid to attach to the question.
								if (ValidateUtil.isNull(AskbarApplication
										.getInstance().getRoomid())) {
									Toast.makeText(mActivity,
											"您还没有浏览过任何工作室，无法进行提问",
											Toast.LENGTH_SHORT).show();
								} else {
									// Passes the cached room id, the creator id and the creator
									// name, so the question is addressed to that room's owner.
									Intent i = new Intent(mActivity,
											PostAskActivity.class);
									i.putExtra("wid", AskbarApplication
											.getInstance().getRoomid());
									i.putExtra("uid", AskbarApplication
											.getInstance().getRoomcreaterid());
									i.putExtra(
											"username",
											AskbarApplication
													.getInstance()
													.getRoomcreatername());
									startActivity(i);
								}
							}
						} else {
							Intent i = new Intent(mActivity, LoginActivity.class);
							startActivity(i);
						}
					}
				} else {
					// Non-room positions of the arc menu lead to AskshuoshuoListActivity for
					// signed-in users.
					if (AskbarApplication.getInstance().isLogin()) {
						Intent i = new Intent(mActivity,
								AskshuoshuoListActivity.class);
						mActivity.startActivity(i);
					} else {
						Intent i = new Intent(mActivity, LoginActivity.class);
						mActivity.startActivity(i);
					}

				}
			}
		});
		// Initial load for page 1. It runs last, after every view and listener it depends on has
		// been set up.
		loadDatas(false);// 加载数据
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver on the same activity that onAttach stored, so later broadcasts
		// stop calling loadDatas on a destroyed view.
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Shows the new-message marker unless all four counters held by AskbarApplication equal "0". A
	 * single non-"0" value, including null, keeps it visible.
	 */
	private void setnews() {
		if ("0".equals(AskbarApplication.getInstance().getReplynew())
				&& "0".equals(AskbarApplication.getInstance().getHuodongcount())
				&& "0".equals(AskbarApplication.getInstance()
						.getSystemnotificationcount())
				&& "0".equals(AskbarApplication.getInstance().getShaishaicount())) {
			// INVISIBLE rather than GONE keeps the marker's space, so the header layout does not
			// shift when the badge toggles.
			view.findViewById(R.id.home_newmessage).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.home_newmessage).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the header and the action widgets from the cached room after each successful load,
	 * because a reload may have added or cleared the room id.
	 */
	private void isshowaction() {
		// No room is cached. The arc menu and the title button hide, and the create-room entry
		// shows only for users whose creator flag is not "1".
		if (ValidateUtil.isNull(AskbarApplication.getInstance().getRoomid())) {
			mArcMenu.setVisibility(View.GONE);
			if ("1".equals(AskbarApplication.getInstance().getIsroomcreater())) {
				rel_createrroom.setVisibility(View.GONE);
			} else {
				rel_createrroom.setVisibility(View.VISIBLE);
			}
			title_action.setVisibility(View.GONE);
		} else {
			title_action.setVisibility(View.VISIBLE);
			title_action.setText("更多工作室");
			// Leaving the room clears the cached id, marks removeJoin and forces mode 0. The
			// following loadDatas then sees an empty room id and takes the room-list branch.
			title_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AskbarApplication.getInstance().setRoomid("");
					removeJoin = "1";
					lb = 0;
					loadDatas(false);
				}
			});
			rel_createrroom.setVisibility(View.GONE);
			mArcMenu.setVisibility(View.VISIBLE);
			// The icon and tag depend on ownership: the creator gets the live-post button and
			// others get the ask-teacher button, which matches the branch the arc menu takes at
			// position 1.
			if (AskbarApplication.getInstance().getRoomcreaterid()
					.equals(AskbarApplication.getInstance().getUid())) {
				asklaoshi.setImageResource(R.drawable.active_btn);
				asklaoshi.setTag("发布直播");
			} else {
				asklaoshi.setImageResource(R.drawable.ask_btn);
				asklaoshi.setTag("提问老师");
			}
		}
	}

	/**
	 * @param isShowMore
	 *            是否加载更多数据
	 */
	private void loadDatas(boolean isShowMore) {
		// Builds and sends one request for the page chosen by isShowMore, with the request type
		// chosen by lb. uid stays "" for guests, and deviceID always comes from the application.
		String uid = "";
		String deviceID = AskbarApplication.getInstance().getClientid();
		if (AskbarApplication.getInstance().isLogin()) {
			uid = AskbarApplication.getInstance().getUid();
		}
		// Load-more advances the page before the offset is computed. The callbacks roll it back
		// when the reply fails or leaves the list empty, so the next pull asks for the same page
		// again.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		if (lb == 0) {
			// Read on every mode-0 load. It defaults to true, so on a first install the room list
			// is requested even when a room id is cached.
			isFirstIn = mActivity.getSharedPreferences(SHAREDPREFERENCES_NAME,
					0).getBoolean("isFirstIn", true);
			if (isFirstIn
					|| ValidateUtil.isNull(AskbarApplication.getInstance()
							.getRoomid())) {
				// Room-list request. The JSON is built by string concatenation, so the deviceID,
				// removeJoin and uid values are inserted without escaping.
				GetWorkRoomlistRequest request = new GetWorkRoomlistRequest(
						"{\"startpage\":\"" + ((pageIndex - 1) * pageSize)
								+ "\",\"devicetype\":\"Android\",\"deviceID\":\""
								+ deviceID + "\",\"removeJoin\":\"" + removeJoin
								+ "\",\"uid\":\"" + uid + "\"}");
				final Sender sender = new Sender();
				sender.send(request, new RequestListener<AskEntity>() {
					@Override
					public void onReceived(
							final BaseResultEntity<AskEntity> result,
							IRequest<?> message) {
						// The reply is handled inside a Runnable handed to MyPost.post, which
						// performs all of the view and list updates below.
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								List<AskEntity> list = result.getRespResult();
								if (askList != null && !isShowMore) {
									askList.clear();
								}
								// The list reply can start with a room header entry of status 1.
								// Dropping it on later pages keeps only one header, at the top of
								// askList.
								if (isShowMore && list.size() > 0 && list.get(0).getStatus() == 1) {
									list.remove(0);// 加载更多时，若第一项是工作室头部(status 1)则去除
								}
								for (AskEntity topicEntity : list) {
									askList.add(topicEntity);
								}
								// Runs after askList is filled, because isshowaction reads the
								// room id that the reply may have updated.
								isshowaction();
								if (!isShowMore) { // 下拉刷新
									if (askList.isEmpty()) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									} else {
										no_datas_layout.setVisibility(View.GONE);
										listview_layout
												.setVisibility(View.VISIBLE);
									}
									// Whenever any entry has status 1, the first entry gets the
									// current lb value, so the adapter can show the active mode on
									// the header.
									for (int j = 0; j < askList.size(); j++) {
										if (askList.get(j).getStatus() == 1) {
											askList.get(0).setLb(lb);
										}
									}
									// A refresh installs a new adapter over the same askList,
									// which also resets the scroll position to the top.
									adapter = new AsksyTopicnewAdapter(askList,
											mActivity, handler);
									data_list.setAdapter(adapter);
								} else {// 上拉加载更多
									// A page shorter than pageSize (10) means the server has run
									// out of items. With 7 items the toast shows and the pull mode
									// drops to PULL_FROM_START.
									if (list.size() < pageSize) {
										Toast.makeText(mActivity,
												mActivity.getString(R.string.no_more_datas),
												Toast.LENGTH_SHORT).show();
									}
									// If load-more left the list empty, the page counter goes back
									// so the next attempt requests the same offset again.
									if (askList.size() <= 0) {
										pageIndex--;
									}
									if (askList.isEmpty()) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
								// In the room-list reply, a first entry with a positive status
								// marks a room header, and the title is cleared so the header
								// takes its place.
								if (!askList.isEmpty() && askList.get(0).getStatus() > 0) {
									title_text.setText("");
								} else {
									title_text.setText("首页");
								}
								listview_layout.onRefreshComplete();
								if (list.size() < pageSize) {
									listview_layout
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									listview_layout
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								loadingView.setVisibility(View.GONE);
							}

						});
					}
					@Override
					public void onError(Exception e, IRequest<?> request) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// An error message containing 20002 makes the client ask the user
								// a question instead of showing an error. The text that remains
								// after removing 20002 becomes the body of the dialog.
								if (e.getMessage().indexOf("20002") >= 0) {
									String message = e.getMessage().replace(
											"20002", "");
									AlertDialog.Builder builder = new AlertDialog.Builder(
											mActivity);
									// Not cancelable, so the user must press yes or no, and each
									// answer ends in a new first-page load.
									builder.setCancelable(false);
									builder.setTitle("请选择");
									builder.setMessage(message);
									builder.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// Yes resends with ingore "1" and keeps the cached
													// room.
													ingore = "1";
													loadDatas(false);
												}
											});
									builder.setNegativeButton("否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// No clears the cached room id, creator id and
													// creator name. The reload then sees an empty room
													// id and falls back to the room-list request.
													ingore = "0";
													// 移除缓存工作室的信息
													AskbarApplication
															.getInstance()
															.setRoomid("");
													AskbarApplication
															.getInstance()
															.setRoomcreaterid(
																	"");
													AskbarApplication
															.getInstance()
															.setRoomcreatername(
																	"");
													loadDatas(false);
												}
											});
									builder.create().show();
								} else {
									// Any other error goes to ErrorInfo. Load-more rolls the page
									// back, while a failed refresh shows the empty view, which
									// then works as a retry button.
									ErrorInfo errinfo = new ErrorInfo(
											mActivity, e.getMessage());
									errinfo.editerrorinfo();
									if (isShowMore) {
										pageIndex--;
									}
									if (!isShowMore) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									}
									listview_layout.onRefreshComplete();
									loadingView.setVisibility(View.GONE);
								}
							}
						});
					}
				});
			} else {
				// Detail request for the cached room in mode 0, with no type field. The ingore
				// answer from the last dialog is sent with it.
				GetWorkRoomdetailRequest request = new GetWorkRoomdetailRequest(
						"{\"startpage\":\""
								+ ((pageIndex - 1) * pageSize)
								+ "\",\"devicetype\":\"Android\",\"deviceID\":\""
								+ deviceID + "\",\"roomID\":\""
								+ AskbarApplication.getInstance().getRoomid()
								+ "\",\"ingore\":\"" + ingore + "\",\"uid\":\""
								+ uid + "\"}");
				final Sender sender = new Sender();
				sender.send(request, new RequestListener<AskEntity>() {
					@Override
					public void onReceived(
							final BaseResultEntity<AskEntity> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								List<AskEntity> list = result.getRespResult();
								if (askList != null && !isShowMore) {
									askList.clear();
								}
								// Unlike the room-list branch, detail replies lose their first
								// entry on every non-empty later page, without checking its
								// status.
								if (isShowMore && list.size() > 0) {
									list.remove(0);// 如果是加载更多的话去除第一个一个加入进来
								}
								// Detail mode always clears the title, whatever the reply holds.
								title_text.setText("");
								for (AskEntity topicEntity : list) {
									askList.add(topicEntity);
								}
								isshowaction();
								if (!isShowMore) { // 下拉刷新
									if (askList.isEmpty()) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									} else {
										no_datas_layout.setVisibility(View.GONE);
										listview_layout
												.setVisibility(View.VISIBLE);
									}
									for (int j = 0; j < askList.size(); j++) {
										if (askList.get(j).getStatus() == 1) {
											askList.get(0).setLb(lb);
										}
									}
									adapter = new AsksyTopicnewAdapter(askList,
											mActivity, handler);
									data_list.setAdapter(adapter);
								} else {// 上拉加载更多
									if (list.size() < pageSize) {
										Toast.makeText(mActivity,
												mActivity.getString(R.string.no_more_datas),
												Toast.LENGTH_SHORT).show();
									}
									if (askList.size() <= 0) {
										pageIndex--;
									}
									if (askList.isEmpty()) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
								listview_layout.onRefreshComplete();
								// The threshold is the full pageSize here. Modes 1 to 3 compare
								// against pageSize - 1.
								if (list.size() < pageSize) {
									listview_layout
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									listview_layout
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								loadingView.setVisibility(View.GONE);
							}

						});
					}
					@Override
					public void onError(Exception e, IRequest<?> request) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// Same 20002 handling as the room-list branch. A no answer clears
								// the room, so the next load leaves detail mode 0.
								if (e.getMessage().indexOf("20002") >= 0) {
									String message = e.getMessage().replace(
											"20002", "");
									AlertDialog.Builder builder = new AlertDialog.Builder(
											mActivity);
									builder.setCancelable(false);
									builder.setTitle("请选择");
									builder.setMessage(message);
									builder.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													ingore = "1";
													loadDatas(false);
												}
											});
									builder.setNegativeButton("否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													ingore = "0";
													// 移除缓存工作室的信息
													AskbarApplication
															.getInstance()
															.setRoomid("");
													AskbarApplication
															.getInstance()
															.setRoomcreaterid(
																	"");
													AskbarApplication
															.getInstance()
															.setRoomcreatername(
																	"");
													loadDatas(false);
												}
											});
									builder.create().show();
								} else {
									ErrorInfo errinfo = new ErrorInfo(
											mActivity, e.getMessage());
									errinfo.editerrorinfo();
									if (isShowMore) {
										pageIndex--;
									}
									if (!isShowMore) {
										no_datas_layout.setVisibility(View.VISIBLE);
										listview_layout
												.setVisibility(View.GONE);
									}
									listview_layout.onRefreshComplete();
									loadingView.setVisibility(View.GONE);
								}
							}
						});
					}
				});
			}

		} else if (1 == lb) {
			// Mode 1 detail request. It differs from mode 0 only by the "displayorder" type field,
			// and it ignores the isFirstIn flag.
			GetWorkRoomdetailRequest request = new GetWorkRoomdetailRequest(
					"{\"startpage\":\"" + ((pageIndex - 1) * pageSize)
							+ "\",\"devicetype\":\"Android\",\"deviceID\":\""
							+ deviceID + "\",\"type\":\"displayorder\""
							+ ",\"roomID\":\""
							+ AskbarApplication.getInstance().getRoomid()
							+ "\",\"ingore\":\"" + ingore + "\",\"uid\":\""+uid+"\"}");
			final Sender sender = new Sender();
			sender.send(request, new RequestListener<AskEntity>() {
				@Override
				public void onReceived(final BaseResultEntity<AskEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							List<AskEntity> list = result.getRespResult();
							if (askList != null && !isShowMore) {
								askList.clear();
							}
							if (isShowMore && list.size() > 0) {
								list.remove(0);// 如果是加载更多的话去除第一个一个加入进来
							}
							title_text.setText("");
							for (AskEntity topicEntity : list) {
								askList.add(topicEntity);
							}
							isshowaction();
							if (!isShowMore) { // 下拉刷新
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									no_datas_layout.setVisibility(View.GONE);
									listview_layout.setVisibility(View.VISIBLE);
								}
								for (int j = 0; j < askList.size(); j++) {
									if (askList.get(j).getStatus() == 1) {
										askList.get(0).setLb(lb);
									}
								}
								adapter = new AsksyTopicnewAdapter(askList,
										mActivity, handler);
								data_list.setAdapter(adapter);
							} else {// 上拉加载更多
								// Compares against pageSize - 1 (9). A later page of 9 items, one
								// of them the dropped leading entry, is still treated as a full
								// page.
								if (list.size() < pageSize - 1) {
									Toast.makeText(mActivity,
											mActivity.getString(R.string.no_more_datas),
											Toast.LENGTH_SHORT).show();
								}
								if (askList.size() <= 0) {
									pageIndex--;
								}
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							listview_layout.onRefreshComplete();
							// With pageSize - 1 as the threshold, a reply of exactly 9 items keeps
							// pull-up loading enabled in this mode.
							if (list.size() < pageSize - 1) {
								listview_layout
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
							}
							loadingView.setVisibility(View.GONE);
						}

					});
				}
				@Override
				public void onError(Exception e, IRequest<?> request) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							if (e.getMessage().indexOf("20002") >= 0) {
								String message = e.getMessage().replace(
										"20002", "");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity);
								builder.setCancelable(false);
								builder.setTitle("请选择");
								builder.setMessage(message);
								builder.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ingore = "1";
												loadDatas(false);
											}
										});
								builder.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ingore = "0";
												// 移除缓存工作室的信息
												AskbarApplication
														.getInstance().setRoomid(
																"");
												AskbarApplication
														.getInstance()
														.setRoomcreaterid("");
												AskbarApplication
														.getInstance()
														.setRoomcreatername("");
												loadDatas(false);
											}
										});
								builder.create().show();
							} else {
								ErrorInfo errinfo = new ErrorInfo(mActivity,
										e.getMessage());

								errinfo.editerrorinfo();
								if (isShowMore) {
									pageIndex--;
								}
								if (!isShowMore) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								}
								listview_layout.onRefreshComplete();
								loadingView.setVisibility(View.GONE);

							}
						}
					});
				}
			});
		} else if (2 == lb) {
			// Mode 2 detail request. It differs from mode 1 only by the "shouping" type field.
			GetWorkRoomdetailRequest request = new GetWorkRoomdetailRequest(
					"{\"startpage\":\"" + ((pageIndex - 1) * pageSize)
							+ "\",\"devicetype\":\"Android\",\"deviceID\":\""
							+ deviceID + "\",\"type\":\"shouping\""
							+ ",\"roomID\":\""
							+ AskbarApplication.getInstance().getRoomid()
							+ "\",\"ingore\":\"" + ingore + "\",\"uid\":\""+uid+"\"}");
			final Sender sender = new Sender();
			sender.send(request, new RequestListener<AskEntity>() {
				@Override
				public void onReceived(final BaseResultEntity<AskEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() { 
						@Override
						public void run() {
							List<AskEntity> list = result.getRespResult();
							if (askList != null && !isShowMore) {
								askList.clear();
							}
							if (isShowMore && list.size() > 0) {
								list.remove(0);// 如果是加载更多的话去除第一个一个加入进来
							}
							title_text.setText("");
							for (AskEntity topicEntity : list) {
								askList.add(topicEntity);
							}
							isshowaction();
							if (!isShowMore) { // 下拉刷新
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									no_datas_layout.setVisibility(View.GONE);
									listview_layout.setVisibility(View.VISIBLE);
								}
								for (int j = 0; j < askList.size(); j++) {
									if (askList.get(j).getStatus() == 1) {
										askList.get(0).setLb(lb);
									}
								}
								adapter = new AsksyTopicnewAdapter(askList,
										mActivity, handler);
								data_list.setAdapter(adapter);
							} else {// 上拉加载更多
								if (list.size() < pageSize - 1) {
									Toast.makeText(mActivity,
											mActivity.getString(R.string.no_more_datas),
											Toast.LENGTH_SHORT).show();
								}
								if (askList.size() <= 0) {
									pageIndex--;
								}
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							listview_layout.onRefreshComplete();
							if (list.size() < pageSize - 1) {
								listview_layout
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
							}
							loadingView.setVisibility(View.GONE);
						}
					});
				}
				@Override
				public void onError(Exception e, IRequest<?> request) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							if (e.getMessage().indexOf("20002") >= 0) {
								String message = e.getMessage().replace(
										"20002", "");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity);
								builder.setCancelable(false);
								builder.setTitle("请选择");
								builder.setMessage(message);
								builder.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ingore = "1";
												loadDatas(false);
											}
										});
								builder.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ingore = "0";
												// 移除缓存工作室的信息
												AskbarApplication
														.getInstance().setRoomid(
																"");
												AskbarApplication
														.getInstance()
														.setRoomcreaterid("");
												AskbarApplication
														.getInstance()
														.setRoomcreatername("");
												loadDatas(false);
											}
										});
								builder.create().show();
							} else {
								ErrorInfo errinfo = new ErrorInfo(mActivity,
										e.getMessage());
								errinfo.editerrorinfo();
								if (isShowMore) {
									pageIndex--;
								}
								if (!isShowMore) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								}
								listview_layout.onRefreshComplete();
								loadingView.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		} else if (3 == lb) {
			// Mode 3 request for the shuoshuo list. It sends the room id as wid and the uid
			// straight from AskbarApplication, even for guests, and has no device or ingore
			// fields.
			GetshuoshuolistRequest request = new GetshuoshuolistRequest(
					"{\"startpage\":\"" + ((pageIndex - 1) * pageSize)
							+ "\",\"wid\":\""
							+ AskbarApplication.getInstance().getRoomid()
							+ "\",\"uid\":\""
							+ AskbarApplication.getInstance().getUid() + "\"}");
			final Sender sender = new Sender();
			sender.send(request, new RequestListener<AskEntity>() {
				@Override
				public void onReceived(final BaseResultEntity<AskEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							List<AskEntity> list = result.getRespResult();
							// Precondition: askList still holds the entry from the previous load
							// at index 0. A refresh keeps that entry and replaces everything after
							// it with the new page.
							if (askList != null && !isShowMore) {
								// 保留第一项(工作室信息)
								AskEntity room = askList.get(0);
								askList.clear();
								askList.add(room);
							}
							// A refresh appends every returned item after the kept entry. Only
							// later pages drop a leading entry, and only when its aid is "0".
							if (isShowMore && list.size() > 0 && "0".equals(list.get(0).getAid())) {
								list.remove(0);// 加载更多时，若第一项是无数据占位(aid 0)则去除；说说列表不带工作室头部
							}
							title_text.setText("");
							for (AskEntity topicEntity : list) {
								askList.add(topicEntity);
							}
							isshowaction();
							if (!isShowMore) { // 下拉刷新
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									no_datas_layout.setVisibility(View.GONE);
									listview_layout.setVisibility(View.VISIBLE);
								}
								for (int j = 0; j < askList.size(); j++) {
									if (askList.get(j).getStatus() == 1) {
										askList.get(0).setLb(lb);
									}
								}
								adapter = new AsksyTopicnewAdapter(askList,
										mActivity, handler);
								data_list.setAdapter(adapter);
							} else {// 上拉加载更多
								// The same pageSize - 1 threshold as modes 1 and 2 decides both
								// the no-more toast and, below, the pull mode.
								if (list.size() < pageSize - 1) {
									Toast.makeText(mActivity,
											mActivity.getString(R.string.no_more_datas),
											Toast.LENGTH_SHORT).show();
								}
								if (askList.size() <= 0) {
									pageIndex--;
								}
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							listview_layout.onRefreshComplete();
							if (list.size() < pageSize - 1) {
								listview_layout
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
							}
							loadingView.setVisibility(View.GONE);
						}
					});
				}
				@Override
				public void onError(Exception e, IRequest<?> request) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// Mode 3 has no 20002 dialog. Every failure goes through ErrorInfo,
							// with the same page rollback and empty-view handling as the other
							// modes.
							ErrorInfo errinfo = new ErrorInfo(mActivity,
									e.getMessage());
							errinfo.editerrorinfo();
							if (isShowMore) {
								pageIndex--;
							}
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

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach and used as the Context for views, dialogs, toasts,
		// preferences and intents throughout the fragment.
		mActivity = activity;
		super.onAttach(activity);
	}
}
