/*
 * Hosts a four-page ViewPager, keeps the bottom indicators' checked state and red badges in step
 * with counters held on the application object, and gates the post-question button. onCreate wires
 * things in a fixed order: push and share SDK init, receiver registration, view lookup, fragment
 * and adapter creation, listeners, then binding to the notification service. Badge refreshes and
 * the logged-out reset all travel as one broadcast action carrying a "data" extra, which this
 * activity both sends and receives. curtab is the shared record of the selected page, read by the
 * tab helpers, onResume and onActivityResult.
 */
package com.ixtavel.wenbar.client.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pelrito.youtui_template.YtTemplate;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.MessageAlertEntity;
import com.ixtavel.wenbar.request.GetNotificationRequest;
import com.ixtavel.wenbar.service.NotificationGetService;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.NetWorkUtils;
import com.ixtavel.wenbar.widget.MyScollsetViewPager;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private MyScollsetViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Filled once in initDatas with one instance per entry of fragments, in the same order, so a
	 * page index equals its index in fragments and the value kept in curtab.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * This order fixes the page indexes: 0 to 3 map to the indicators one to four.
	 */
	private final Class fragments[] = { AskhomenewFragment.class,
			AskhopenewFragment.class, AskduanpingListFragment.class,
			SettingAskbarFragment.class };
	private ImageView id_postask;
	private LinearLayout one;
	private LinearLayout two;
	private LinearLayout three;
	private LinearLayout four;
	private CheckedTextView id_img_one;
	private CheckedTextView id_text_one;
	private CheckedTextView id_img_two;
	private CheckedTextView id_text_two;
	private CheckedTextView id_img_three;
	private CheckedTextView id_text_three;
	private CheckedTextView id_img_four;
	private CheckedTextView id_text_four;
	private NotificationGetService receiveMsgService;
	/**
	 * Selected page, 0 to 3. resetOtherTabs reads it to uncheck the old tab, so callers must reset
	 * before assigning the new value.
	 */
	private int curtab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); // 将要执行onCreate

		setContentView(R.layout.activity_main_wenba);
		Log.d("HomeActivity", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		YtTemplate.init( this); 
		// 注册广播
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// The receiver hears every intent with this action, including those this activity sends
		// itself from setnewTabs, onActivityResult and the nologin branch.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
		initView();
		initDatas();
		// initDatas must have run first, because it is what creates mAdapter.
		mViewPager.setAdapter(mAdapter);
		initEvent();
		// Binding completes asynchronously; receiveMsgService stays null until onServiceConnected
		// runs.
		bind();
	}

	private void bind() {
		// 启动推送服务
		Intent intent = new Intent(this, NotificationGetService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解除绑定消息
	 */
	private void unbind() {
		// If the connection never completed, receiveMsgService is still null and no unbind is
		// attempted.
		if (receiveMsgService != null) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * 初始化页面事件
	 */
	private void initEvent() {

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0, false);
		// setnewTabs raises this flag only around its own setCurrentItem call and lowers it again,
		// so it stays off between tab switches.
		mViewPager.setScanScroll(false);
		// 我要提问
		id_postask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in room creator inside their own room is refused. A user with no stored
				// room id is sent back to page 0. Anyone else opens PostAskActivity for the stored
				// room and its creator. Logged-out users go to login.
				if (AskbarApplication.getInstance().isLogin()) {
					if("1".equals(AskbarApplication.getInstance().getIsroomcreater())
					&&AskbarApplication.getInstance().getUid().equals(AskbarApplication.getInstance().getRoomcreaterid())){
						Toast.makeText(HomeActivity.this,"您在自己的工作室，不能提问自己",
								Toast.LENGTH_SHORT).show();
					}else if(ValidateUtil.isNull(AskbarApplication.getInstance().getRoomid())){
						Toast.makeText(HomeActivity.this,"您还没有浏览过任何工作室，无法进行提问",
								Toast.LENGTH_SHORT).show();
						// resetOtherTabs relies on the old curtab, so it must run before curtab is
						// set to 0.
						resetOtherTabs();
						setnewTabs(0);
						curtab = 0;
					} else {
						Intent i = new Intent(HomeActivity.this,
								PostAskActivity.class);
						i.putExtra("wid", AskbarApplication.getInstance()
								.getRoomid());
						i.putExtra("uid", AskbarApplication.getInstance()
								.getRoomcreaterid());
						i.putExtra("username", AskbarApplication.getInstance()
								.getRoomcreatername());
						startActivity(i);
					}
				} else {
					Intent i = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});
	}

	private void initDatas() {
		int size = fragments.length;
		for (int i = 0; i < size; i++) {
			mTabs.add(Fragment.instantiate(this, fragments[i].getName()));

		}
		// getItem hands back the prebuilt fragments from mTabs rather than creating new ones, so
		// each page keeps one instance.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};

		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		id_postask = (ImageView) findViewById(R.id.id_postask);
		mViewPager = (MyScollsetViewPager) findViewById(R.id.id_viewpager);

		one = (LinearLayout) findViewById(R.id.id_indicator_one);
		id_img_one = (CheckedTextView) one.findViewById(R.id.id_img_one);
		id_text_one = (CheckedTextView) one.findViewById(R.id.id_text_one);

		two = (LinearLayout) findViewById(R.id.id_indicator_two);
		id_img_two = (CheckedTextView) two.findViewById(R.id.id_img_two);
		id_text_two = (CheckedTextView) two.findViewById(R.id.id_text_two);

		three = (LinearLayout) findViewById(R.id.id_indicator_three);
		id_img_three = (CheckedTextView) three.findViewById(R.id.id_img_three);
		id_text_three = (CheckedTextView) three
				.findViewById(R.id.id_text_three);

		four = (LinearLayout) findViewById(R.id.id_indicator_four);
		id_img_four = (CheckedTextView) four.findViewById(R.id.id_img_four);
		id_text_four = (CheckedTextView) four.findViewById(R.id.id_text_four);
		// 默认选中tab 首页
		id_img_one.setChecked(true);
		id_text_one.setChecked(true);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Restores the page picked through the tabs on every resume, for example after returning
		// from PostAskActivity or login.
		mViewPager.setCurrentItem(curtab, false);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		YtTemplate.release(this);
		// Pairs with the receiver registration done in onCreate.
		unregisterReceiver(broadcastReceiver);
		unbind();
		super.onDestroy();
	}

	Handler handlermessage = new Handler();

	/**
	 * When the network is up and a user is logged in, this fetches notification counts. It copies
	 * the first entry's counters into the application object inside MyPost.post, then broadcasts
	 * hasnewmessage so the receiver redraws the badges through setnews. When logged out it clears
	 * the user info.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (NetWorkUtils.isNetworkConnected(HomeActivity.this)) {
				if (AskbarApplication.getInstance().isLogin()) {
					GetNotificationRequest request = new GetNotificationRequest();
					new Sender().send(request,
							new RequestListener<MessageAlertEntity>() {

								@Override
								public void onReceived(
										final BaseResultEntity<MessageAlertEntity> result,
										IRequest<?> message) {
									MyPost.post(new Runnable() {
										@Override
										public void run() {
											// Only the first result entry is read, so the list
											// must hold at least one element.
											MessageAlertEntity mess = result
													.getRespResult().get(0);
											AskbarApplication.getInstance()
													.setAskfor(mess.getAskfor());
											// The askfor value feeds both setAskfor and
											// setRoomhasnewask.
											AskbarApplication.getInstance()
											.setRoomhasnewask(mess.getAskfor());
											AskbarApplication.getInstance()
													.setPriletter(
															mess.getPriletter());
											AskbarApplication.getInstance()
													.setReplyquestion(
															mess.getReplyquestion());
											AskbarApplication.getInstance()
													.setBacktoanswer(
															mess.getBacktoanswer());
											AskbarApplication
													.getInstance()
													.setSystemnotificationcount(
															mess.getSystemnotification());
											AskbarApplication
													.getInstance()
													.setShaishaicount(
															mess.getReplyshaishai());
											AskbarApplication.getInstance()
													.setHuodongcount(
															mess.getReplyevent());
											AskbarApplication.getInstance()
													.setReplynew(
															mess.getReplynews());
											Intent intent = new Intent(
													"jason.broadcast.action");

											intent.putExtra("data",
													"hasnewmessage");
											sendBroadcast(intent);
										}
									});
								}

								@Override
								public void onError(final Exception e,IRequest<?> message) {
									MyPost.post(new Runnable() {
										@Override
										public void run() {
											ErrorInfo errinfo = new ErrorInfo(
													HomeActivity.this, e.getMessage());
											errinfo.editerrorinfo();
										}
									});
								}
							});
				} else {
					AskbarApplication.getInstance().clearUserInfo();
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		clickTab(v);

	}

	/**
	 * 点击TAB
	 * 
	 * @param v
	 */
	private void clickTab(View v) {
		// Unchecks the tab recorded in curtab before the switch assigns the new index. A tap on
		// the current tab unchecks it and then rechecks it.
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.id_indicator_one:
			setnewTabs(0);
			curtab = 0;
			break;
		case R.id.id_indicator_two:
			setnewTabs(1);
			curtab = 1;
			break;
		case R.id.id_indicator_three:
			setnewTabs(2);
			curtab = 2;
			break;
		case R.id.id_indicator_four:
			setnewTabs(3);
			curtab = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * 重置其他的TextView的图片为暗色
	 */
	private void resetOtherTabs() {
		// Only the tab at curtab is unchecked. The others are expected to be unchecked already,
		// because each selection path checks exactly one tab.
		switch (curtab) {
		case 0:
			id_img_one.setChecked(false);
			id_text_one.setChecked(false);
			break;
		case 1:
			id_img_two.setChecked(false);
			id_text_two.setChecked(false);
			break;
		case 2:
			id_img_three.setChecked(false);
			id_text_three.setChecked(false);
			curtab = 2;
			break;
		case 3:
			id_img_four.setChecked(false);
			id_text_four.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置点击的tab为亮色
	 * 
	 * @param newtab
	 */
	private void setnewTabs(int newtab) {
		mViewPager.setScanScroll(true);
		switch (newtab) {
		case 0:

			id_img_one.setChecked(true);
			id_text_one.setChecked(true);
			break;
		case 1:

			id_img_two.setChecked(true);
			id_text_two.setChecked(true);
			break;
		case 2:
			// Opening page 2 sets the short-review flag to "0" and broadcasts hasnewduanping, so
			// the receiver runs setnews and hides id_new_three.
			AskbarApplication.getInstance().setHasnewduanping("0");
			Intent intent = new Intent("jason.broadcast.action");

			intent.putExtra("data", "hasnewduanping");
			sendBroadcast(intent);
			id_img_three.setChecked(true);
			id_text_three.setChecked(true);
			break;
		case 3:

			id_img_four.setChecked(true);
			id_text_four.setChecked(true);
			break;
		default:
			break;
		}
		mViewPager.setCurrentItem(newtab, false);
		mViewPager.setScanScroll(false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 接收到消息后处理
		@Override
		public void onReceive(Context context, Intent intent) {
			// logining re-applies the current tab's checked state and page through setnewTabs.
			if ("logining".equals(intent.getExtras().getString("data"))) {
				setnewTabs(curtab);

			}
			// All three values only redraw the badges from the counters already stored on the
			// application object.
			if ("hasnewmessage".equals(intent.getExtras().getString("data"))
					|| "hasnewduanping".equals(intent.getExtras().getString(
							"data"))
					|| "hasnewduanping1".equals(intent.getExtras().getString(
							"data"))) {

				setnews();
			}
			// nologin zeroes the four message counters, then re-broadcasts hasnewmessage. A second
			// pass through this receiver runs setnews, which now hides the page-4 badge in both
			// creator and non-creator branches.
			if ("nologin".equals(intent.getExtras().getString("data"))) {
				AskbarApplication.getInstance().clearUserInfo();
				AskbarApplication.getInstance().setAskfor("0");
				AskbarApplication.getInstance().setPriletter("0");
				AskbarApplication.getInstance().setReplyquestion("0");
				AskbarApplication.getInstance().setBacktoanswer("0");
				Intent i = new Intent("jason.broadcast.action");

				i.putExtra("data", "hasnewmessage");
				sendBroadcast(i);

			}

		}
	};

	// 消息
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// 服务连接属性
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		// 绑定服务
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for the binder returned by NotificationGetService in this
			// process.
			receiveMsgService = ((NotificationGetService.MyBinder) service).getService();
			receiveMsgService
					.setOnGetConnectState(new NotificationGetService.GetConnectState() {

						@Override
						public void GetState(boolean isConnected) {

						}
					});

		}
	};

	/**
	 * The page-4 badge shows for a room creator when priletter or backtoanswer is not "0", and for
	 * others when priletter or replyquestion is not "0". The page-3 badge shows only when
	 * hasnewduanping is "1". The page-2 badge shows unless both flags are "0". A null counter
	 * fails the "0".equals test, so for example a null priletter shows the page-4 badge.
	 */
	private void setnews() {
		// 设置第四个是否显示红色消息提示
		if ("1".equals(AskbarApplication.getInstance().getIsroomcreater())) {
			if ("0".equals(AskbarApplication.getInstance().getPriletter())
					&& "0".equals(AskbarApplication.getInstance()
							.getBacktoanswer())) {
				four.findViewById(R.id.id_new_four).setVisibility(View.GONE);
			} else {
				four.findViewById(R.id.id_new_four).setVisibility(View.VISIBLE);
			}
		} else {
			if ("0".equals(AskbarApplication.getInstance().getPriletter())
					&& "0".equals(AskbarApplication.getInstance()
							.getReplyquestion())) {
				four.findViewById(R.id.id_new_four).setVisibility(View.GONE);
			} else {
				four.findViewById(R.id.id_new_four).setVisibility(View.VISIBLE);
			}
		}
		// 设置第三个是否显示红色消息提示
		if ("1".equals(AskbarApplication.getInstance().getHasnewduanping())) {
			three.findViewById(R.id.id_new_three).setVisibility(View.VISIBLE);
		} else {
			three.findViewById(R.id.id_new_three).setVisibility(View.GONE);
		}
		// 设置第2个是否显示红色消息提示
		if ("0".equals(AskbarApplication.getInstance().getIsnewshaishai())
				&& "0".equals(AskbarApplication.getInstance().getHasnewhuodong())) {
			two.findViewById(R.id.id_new_two).setVisibility(View.GONE);
		} else {
			two.findViewById(R.id.id_new_two).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Time of the last back press that showed the hint. Because it starts at 0, the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断2次点击事件时间
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Back is consumed on both paths, so the default back handling in super is skipped.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 9 with RESULT_OK re-selects the current page. On page 2 it also clears the
		// short-review flag and badge, the same as setnewTabs(2).
		if (requestCode == 9 && resultCode == RESULT_OK) {
			switch (curtab) {
			case 2:
				AskbarApplication.getInstance().setHasnewduanping("0");
				Intent intent = new Intent("jason.broadcast.action");
				intent.putExtra("data", "hasnewduanping");
				sendBroadcast(intent);
				mViewPager.setCurrentItem(2, false);
				break;
			case 3:
				mViewPager.setCurrentItem(3, false);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
