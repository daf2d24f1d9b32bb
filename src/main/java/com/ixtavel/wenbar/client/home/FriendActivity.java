/*
 * Shows one user's profile as a pull-to-refresh list with a header of their asks or answers and
 * posts. onCreate reads the uid and username extras, builds the views and calls loadDatas, which
 * sends a GetUserInfoRequest and handles the reply through MyPost.post. A first-page reply
 * rebuilds the header through showTopic and answershow and sets a new adapter; a load-more reply
 * appends rows to topicList. pageIndex, topicList, adapter and convertView are shared across these
 * calls. A broadcast whose data is "logining" or "deleteshaishai" reloads page one.
 */
package com.ixtavel.wenbar.client.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskshaishaionepeopleTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.ixtavel.wenbar.widget.CircleImageView;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for the user named by the "uid" extra; the header view and the list rows come
 * from the same server response.
 */
public class FriendActivity extends FragmentActivity {

	private PullToRefreshListView listview_layout;
	private NoDatasLayout no_datas_layout;
	/**
	 * The inner ListView of listview_layout; it holds both the header view and the adapter.
	 */
	private ListView data_list;
	/**
	 * Rows shown by the adapter. A page-one load replaces it with the entity's shaishai list, and
	 * a load-more appends the entity's answerme entries.
	 */
	private List<AskEntity> topicList;
	private AskshaishaionepeopleTopicAdapter adapter;
	/**
	 * Header view inflated once by answershow(user, 0) and added to data_list; later loads refill
	 * this same view instead of adding another header.
	 */
	private View convertView;
	private String uid;
	private String username;
	public String getUid() {
		return uid;
	}

	private DisplayImageOptions options;
	/**
	 * 1-based page number; the request offset is (pageIndex - 1) * pageSize, so page 3 asks from
	 * offset 20.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Replaced by each response's result list; only its first element is read.
	 */
	List<UserEntity> userList = new ArrayList<UserEntity>();
	private CircleImageView friend_image;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private View loadingView;
	private TextView ta_ask;
	private TextView ta_shaishai;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_detail);
		loadingView = findViewById(R.id.loading_view);
		// The caller must supply "uid"; answershow calls uid.equals on it.
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(username);
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		
		// Lets other screens ask this one to reload; onReceive filters on the "data" extra.
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
		
		// Avatar options: no memory or disk caching, a stub image while loading, for an empty URI
		// and on failure, a 1000 ms fade-in, and RGB_565, which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading_pic_default)
		.showImageForEmptyUri(R.drawable.loading_pic_default)// default image
		.showImageOnFail(R.drawable.loading_pic_default)// default image
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.imageScaleType(
				ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(1000))// defines auto fade in time
		.build();
		
		
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		// Tapping the empty/error layout retries the first page.
		no_datas_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		// Pulling down reloads page one; pulling up requests the next page.
		listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
		// First load; loadingView stays visible until a callback hides it.
		loadDatas(false);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only these two data values trigger a reload from page one; other broadcasts on the
			// action are ignored.
			if("logining".equals(intent.getExtras().getString("data")) || "deleteshaishai".equals(intent.getExtras().getString("data")))
			{
				loadDatas(false);
			}
		}
	};
	@Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate so it no longer calls loadDatas on a
        // finished activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * isShowMore chooses between appending the next page and restarting at page one; pageIndex is
	 * changed before the request is sent.
	 */
	private void loadDatas(final boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
			
		}
		// Sends the viewed user's uid, the logged-in uid and the row offset; a second page gives
		// offset (2 - 1) * 10 = 10.
		GetUserInfoRequest request = new GetUserInfoRequest(uid, AskbarApplication
				.getInstance().getUid(), (pageIndex - 1)
				* pageSize);
		new Sender().send(request, new RequestListener<UserEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<UserEntity> result,
					final IRequest<?> message) {
				// Both callbacks pass their view work to MyPost.post as a Runnable, and the
				// isShowMore flag is captured from the call.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
							if (userList != null)
								userList.clear();
							userList = result
									.getRespResult();
						// The first UserEntity carries both the header data and the rows.
						UserEntity entity = userList.get(0);
						if (isShowMore) {
							List<AskEntity> list = entity.getAnswerme();
							for (AskEntity AskDetailEntity : list) {
								topicList.add(AskDetailEntity);
							}
							// A short page means the end was reached; for example, 4 rows against
							// a pageSize of 10 shows the no-more-data toast.
							if (list.size() < pageSize) {
								Toast.makeText(FriendActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// An empty page undoes the increment from loadDatas, so the next
							// pull-up asks for the same offset again.
							if (list.size() <= 0) {
								pageIndex--;
							}
							adapter.notifyDataSetChanged();
						} else {
							if (topicList != null) topicList.clear();
							topicList = entity
									.getShaishai();
							// With no posts, a placeholder AskEntity with aid "0" is added so the
							// list has one row under the header.
							if (topicList.isEmpty()) {
								showTopic(entity);
								AskEntity replynodata = new AskEntity();
								replynodata.setAid("0");
								topicList.add(replynodata);
								no_datas_layout.setVisibility(View.GONE);
								listview_layout
										.setVisibility(View.VISIBLE);
								// Each page-one load builds a new adapter over the new topicList;
								// load-more only notifies the existing adapter.
								adapter = new AskshaishaionepeopleTopicAdapter(
										topicList, FriendActivity.this);
								data_list.setAdapter(adapter);
							} else {
								showTopic(entity);
								no_datas_layout.setVisibility(View.GONE);
								listview_layout
										.setVisibility(View.VISIBLE);
								adapter = new AskshaishaionepeopleTopicAdapter(
										topicList, FriendActivity.this);
								data_list.setAdapter(adapter);
							}
						}
						// Ends the refresh indicator and hides the loading view, then switches
						// pull gestures off after a successful load.
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
						listview_layout
								.setMode(com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode.DISABLED);
					} 
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// ErrorInfo receives the exception message. Only a failed page-one load
						// swaps the list for no_datas_layout, whose tap retries; a failed
						// load-more keeps the list shown.
						ErrorInfo errinfo = new ErrorInfo(FriendActivity.this,
								e.getMessage());
						errinfo.editerrorinfo();
						if (!isShowMore) {
							no_datas_layout
									.setVisibility(View.VISIBLE);
							listview_layout
									.setVisibility(View.GONE);
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * A null adapter marks the first load, so the header is inflated and added before setAdapter
	 * runs in the caller; older ListView versions require headers to be added before the adapter
	 * is set.
	 */
	private void showTopic(UserEntity user) {
		if (data_list.getAdapter() == null)
		{
			answershow(user,0);
			data_list.addHeaderView(convertView);
		}else
		{
			answershow(user,1);
		}
	}
	
	/**
	 * lb 0 inflates a new header into convertView; any other value refills the existing one.
	 */
	private void answershow(final UserEntity user,int lb)
	{
		if(lb == 0)
		 convertView = LayoutInflater.from(this).inflate(
				R.layout.activity_userinfonew_detail_up, null);
		final List<AskEntity> askList = user.getAskme();
		final List<AskEntity> zhiboList = user.getAnswerme();
		final LinearLayout ask_ask_more = (LinearLayout) convertView
				.findViewById(R.id.ask_ask_more);
		final LinearLayout ask_shaishai_more = (LinearLayout) convertView
				.findViewById(R.id.ask_shaishai_more);
		LinearLayout ta_ask_content_noin = (LinearLayout) convertView
				.findViewById(R.id.ta_ask_content);
		LinearLayout ta_ask_all_noin = (LinearLayout) convertView
				.findViewById(R.id.ta_ask_all);
		
		final LinearLayout ta_ask_content = ta_ask_content_noin;
		final LinearLayout ta_ask_all = ta_ask_all_noin;
		
		LinearLayout ta_shaishai_all = (LinearLayout) convertView
				.findViewById(R.id.ta_shaishai_all);
		// Room creators ("1") show their answerme list and link to AskweilunOnepeopleActivity;
		// other users show askme and link to AskOnepeopleAskActivity.
		if ("1".equals(user.getIsroomcreater())) {
			// The "more" button appears only above two entries. With 3 entries it shows; with 1 or
			// 2 it hides but the section stays; with 0 the section is hidden.
			if (zhiboList.size() > 2) {
				ask_ask_more.setVisibility(View.VISIBLE);
				ta_ask_content.setVisibility(View.VISIBLE);
				ta_ask_all.setVisibility(View.VISIBLE);
				ask_ask_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								FriendActivity.this,
								AskweilunOnepeopleActivity.class);
						i.putExtra("uid", uid);
						i.putExtra("username", username);
						startActivity(i);
					}
				});
			} else {
				ask_ask_more.setVisibility(View.GONE);
				if(zhiboList.size()<=0)
				{
					ta_ask_content.setVisibility(View.GONE);
					ta_ask_all.setVisibility(View.GONE);
				}else
				{
					ta_ask_content.setVisibility(View.VISIBLE);
					ta_ask_all.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (askList.size() > 2) {
				ask_ask_more.setVisibility(View.VISIBLE);
				ta_ask_content.setVisibility(View.VISIBLE);
				ta_ask_all.setVisibility(View.VISIBLE);
				ask_ask_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								FriendActivity.this,
								AskOnepeopleAskActivity.class);
						i.putExtra("uid", uid);
						startActivity(i);
					}
				});
			} else {
				ask_ask_more.setVisibility(View.GONE);
				if(askList.size()<=0)
				{
					ta_ask_content.setVisibility(View.GONE);
					ta_ask_all.setVisibility(View.GONE);
				}else
				{
					ta_ask_content.setVisibility(View.VISIBLE);
					ta_ask_all.setVisibility(View.VISIBLE);
				}
			}
		}
		// Posts follow the same rule: more than two show ask_shaishai_more, and none hide
		// ta_shaishai_all.
		if (user.getShaishai().size() > 2) {
			ask_shaishai_more.setVisibility(View.VISIBLE);
			ask_shaishai_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FriendActivity.this,
							AskshaishaiOnepeopleActivity.class);
					i.putExtra("uid", uid);
					i.putExtra("username", username);
					startActivity(i);
				}
			});
		} else {
			ask_shaishai_more.setVisibility(View.GONE);
			if(user.getShaishai().size()<=0)
			{
				ta_shaishai_all.setVisibility(View.GONE);
			}else
			{
				ta_shaishai_all.setVisibility(View.VISIBLE);
			}
		}
		// Clears earlier rows so a reload into the reused header does not duplicate them.
		ta_ask_content.removeAllViews();

		
		
		if ("1".equals(user.getIsroomcreater())) {
			// Every entry is inflated into the header, not just the first two.
			for (int i = 0; i < zhiboList.size(); i++) {
				final AskEntity askentity = zhiboList.get(i);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_ask_myshoucang, null);
				TextView topic_content = (TextView) view
						.findViewById(R.id.topic_content);
				TextView topic_timetext = (TextView) view
						.findViewById(R.id.topic_user_time);
				topic_timetext.setText(askentity.getTimetext());
				URLImageGetter imageGetter = new URLImageGetter(this,
						topic_content);
				topic_content.setText(Html.fromHtml(
						askentity.getMessage(), imageGetter, null));
				// Tapping an answer opens its detail by passing the entry's aid as "wid".
				view.findViewById(R.id.zhibocontent).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(FriendActivity.this,
										AskWeilunDetailActivity.class);
								i.putExtra("wid", askentity.getAid());
								startActivity(i);
							}
						});
				ta_ask_content.addView(view);
			}
		} else {
			for (int i = 0; i < askList.size(); i++) {
				final AskEntity askentity = askList.get(i);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_userinfo_detail, null);
				TextView ask_content_noin = (TextView) view
						.findViewById(R.id.ask_content);
				TextView answer_content_noin = (TextView) view
						.findViewById(R.id.answer_content);
				TextView reply_content_noin = (TextView) view
						.findViewById(R.id.reply_content);
				LinearLayout user_answeritem_noin = (LinearLayout) view
						.findViewById(R.id.user_answeritem);
				final TextView ask_content = ask_content_noin;
				final TextView answer_content = answer_content_noin;
				final TextView reply_content = reply_content_noin;
				final LinearLayout user_answeritem = user_answeritem_noin;

				// Concatenating onto "" turns a null message into the text "null" rather than
				// throwing.
				String str = "";
				str += askentity.getMessage();
				// strip every tag except <img>, and &nbsp;
				str = str.replaceAll("(<(?!img)[^>]*>|&nbsp;)", "");
				// Html.fromHtml 是转换网页内容中的html标签
				URLImageGetter imageGetter = new URLImageGetter(this,
						ask_content);
				ask_content.setText(Html.fromHtml(str, imageGetter, null));
				answer_content.setText(askentity.getTimetext());
				
				reply_content.setVisibility(View.VISIBLE);
				// The reply count goes through strnull before being formatted into the
				// reply_number string.
				reply_content.setText(String
						.format(getString(R.string.reply_number),
								AskbarApplication
										.getInstance().strnull(
												askentity
														.getReplynum())));
				// Opens the question detail with an empty "nid" and the asker's uid and name.
				user_answeritem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(FriendActivity.this,
								AskDetailActivity.class);
						i.putExtra("aid", askentity.getAid());
						i.putExtra("nid", "");
						i.putExtra("askuid", askentity.getUid());
						i.putExtra("askname", askentity.getUsername());
						startActivity(i);
					}
				});

				ta_ask_content.addView(view);

			}
		}

		friend_image = (CircleImageView) convertView
				.findViewById(R.id.my_image);
		ta_ask = (TextView) convertView.findViewById(R.id.ta_ask);
		ta_shaishai = (TextView) convertView.findViewById(R.id.ta_shaishai);
		// On one's own profile the labels use the "my" strings and the chat button is hidden.
		if (uid.equals(AskbarApplication.getInstance().getUid())) {
			if ("1".equals(user.getIsroomcreater())) {
				ta_ask.setText(R.string.ask_interesting_huidamy);
			} else {
				ta_ask.setText(R.string.ask_interesting_askmy);
			}
			ta_shaishai.setText(R.string.ask_interesting_shaishaimy);
			convertView.findViewById(R.id.chat_user)
					.setVisibility(View.GONE);
		} else {
			if ("1".equals(user.getIsroomcreater())) {
				ta_ask.setText(R.string.ask_interesting_huida);
			} else {
				ta_ask.setText(R.string.ask_interesting_ask);
			}
			ta_shaishai.setText(R.string.ask_interesting_shaishai);
			convertView.findViewById(R.id.chat_user).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.chat_user).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chat needs a login; otherwise LoginActivity opens. The second uid
							// check stops opening a chat with oneself if the login changed after
							// the header was built.
							if (!AskbarApplication.getInstance().isLogin()) {
								Intent i = new Intent(
										FriendActivity.this,
										LoginActivity.class);
								startActivity(i);
							} else {
								if (!uid.equals(AskbarApplication
										.getInstance().getUid())) {
									Intent i = new Intent(
											FriendActivity.this,
											ChatActivity.class);
									i.putExtra("uid", uid);
									i.putExtra("username", username);
									i.putExtra("avatar", user.getAvater());
									startActivity(i);
								}
							}
						}
					});
		}
		if (user.getAvater() == null || "".equals(user.getAvater())) {
			friend_image
					.setImageResource(R.drawable.loading_pic_default_03);
		} else {
			if (user.getAvater().startsWith("http")) {
				imageLoader.displayImage(user.getAvater().replace("http://localhost","http://askhost.example"),
						friend_image,
						options);
			} else {
				imageLoader.displayImage("http://askhost.example/"
						+ user.getAvater().replace("http://localhost","http://askhost.example"), friend_image,
						options);
			}
		}
	}
}
