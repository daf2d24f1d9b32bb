/*
 * Runs the message centre. Tab labels and a ViewPager of five fragments share positions 0 to 4,
 * and three switches (getType, getCount, setCount) map each position to the server's message type
 * and the application's stored unread count. Tapping a tab or swiping selects a page and moves
 * curtab, and the delete button opens a confirm popup that clears curtab's type on the server.
 * Unread dots are redrawn from the application's counts in onResume, after a delete, and on every
 * "jason.broadcast.action" broadcast.
 */
package com.ixtavel.wenbar.client.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.request.PostDeletenewsRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre. Five tabs over a ViewPager: the replies tab (MessageAnswerFragment for a room
 * creator, MessageAskmeFragment for everyone else, as the "me" tab splits them), short reviews,
 * photo posts, events and system notices. Each tab shows a dot while its unread count is not "0".
 */
public class AskMessageActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private LinearLayout tab_rg_menu;
	private Button title_action;
	private PopupWindow pop;
	private View popview;
	/**
	 * Read once in onCreate. It picks the first tab's fragment, label, message type and count, so
	 * all four stay consistent.
	 */
	private boolean isroomcreater;
	/**
	 * Position of the selected page, set only through setnewTabs. The delete confirm reads it to
	 * know which tab to clear.
	 */
	private int curtab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_message);
		// Only the exact text "1" makes a creator; null or any other value gives the regular view.
		isroomcreater = "1".equals(AskbarApplication.getInstance().getIsroomcreater());

		((TextView) findViewById(R.id.title_text)).setText(R.string.message_title);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tab_rg_menu = (LinearLayout) findViewById(R.id.tab_rg_menu);
		// The first tab's label follows the role, like its fragment.
		getTabText(0).setText(isroomcreater ? R.string.ask_message_answer
				: R.string.ask_message_ask);
		for (int i = 0; i < tab_rg_menu.getChildCount(); i++) {
			final int position = i;
			tab_rg_menu.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The child index doubles as the page index. Jumping without animation fires
					// onPageSelected, which updates the checked label.
					mViewPager.setCurrentItem(position, false);
				}
			});
		}

		// Array order must match the tab children and the three switches below, which all use the
		// same positions 0 to 4.
		Class<?> fragments[] = {
				isroomcreater ? MessageAnswerFragment.class : MessageAskmeFragment.class,
				MessageDuanpingFragment.class, MessageShaishaiFragment.class,
				MessageEventidFragment.class, MessageNotificationFragment.class };
		for (int i = 0; i < fragments.length; i++) {
			mTabs.add(Fragment.instantiate(this, fragments[i].getName()));
		}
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
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// All pages stay created: the fragments register their receiver in onCreateView and only
		// unregister it in onDestroy, so a page must not have its view rebuilt.
		mViewPager.setOffscreenPageLimit(mTabs.size() - 1);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Called directly because the listener is not invoked for the initial page, so curtab and
		// the checked label start at 0.
		setnewTabs(0);

		// 清空当前标签的消息
		popview = View.inflate(this, R.layout.activity_post_deletecache, null);
		// Full-screen and not focusable at construction; focus is turned on each time the popup is
		// shown.
		pop = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		((TextView) popview.findViewById(R.id.id_deletetext))
				.setText(R.string.ask_popwindow_deletemessagebox_text);
		popview.findViewById(R.id.post_btqd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the type of the page that was showing when the popup opened.
				deletemessage(curtab);
				pop.dismiss();
			}
		});
		popview.findViewById(R.id.post_btqx).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		title_action = (Button) findViewById(R.id.title_action);
		title_action.setText("全部删除");
		title_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				pop.setBackgroundDrawable(new ColorDrawable(0));
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				pop.update();
				pop.setContentView(popview);
			}
		});

		// deletemessage broadcasts this same action, so a delete also refreshes this activity's
		// dots.
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts live in the application object and can change while this screen is hidden, so the
		// dots are redrawn on every resume.
		setnews();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private CheckedTextView getTabText(int position) {
		// Each tab child is a ViewGroup whose child 0 is the label and whose child 1 is the unread
		// dot used by setnews.
		return (CheckedTextView) ((ViewGroup) tab_rg_menu.getChildAt(position)).getChildAt(0);
	}

	/**
	 * 设置选中的tab
	 */
	private void setnewTabs(int newtab) {
		curtab = newtab;
		for (int i = 0; i < tab_rg_menu.getChildCount(); i++) {
			getTabText(i).setChecked(i == newtab);
		}
	}

	/**
	 * The message type each tab lists, as its fragment asks for it.
	 */
	private String getType(int position) {
		// Position 0 gives "backtoanswer" for a creator and "replyquestion" otherwise. Position 4
		// and anything above fall to "systemnotification".
		switch (position) {
		case 0:
			return isroomcreater ? "backtoanswer" : "replyquestion";
		case 1:
			return "replynews";
		case 2:
			return "replyshaishai";
		case 3:
			return "replyevent";
		default:
			return "systemnotification";
		}
	}

	/**
	 * The unread count of each tab, as HomeActivity stores it.
	 */
	private String getCount(int position) {
		AskbarApplication app = AskbarApplication.getInstance();
		switch (position) {
		case 0:
			// Positions mirror getType and setCount, so reading and resetting always touch the
			// same stored count.
			return isroomcreater ? app.getBacktoanswer() : app.getReplyquestion();
		case 1:
			return app.getReplynew();
		case 2:
			return app.getShaishaicount();
		case 3:
			return app.getHuodongcount();
		default:
			return app.getSystemnotificationcount();
		}
	}

	private void setCount(int position, String count) {
		AskbarApplication app = AskbarApplication.getInstance();
		switch (position) {
		case 0:
			if (isroomcreater) {
				app.setBacktoanswer(count);
			} else {
				app.setReplyquestion(count);
			}
			break;
		case 1:
			app.setReplynew(count);
			break;
		case 2:
			app.setShaishaicount(count);
			break;
		case 3:
			app.setHuodongcount(count);
			break;
		default:
			app.setSystemnotificationcount(count);
			break;
		}
	}

	/**
	 * 设置每个tab是否显示红色消息提示
	 */
	private void setnews() {
		for (int i = 0; i < tab_rg_menu.getChildCount(); i++) {
			String count = getCount(i);
			View flag = ((ViewGroup) tab_rg_menu.getChildAt(i)).getChildAt(1);
			// Null, blank, "null" and "0" hide the dot, and "3" shows it. The "0" test is exact,
			// so " 0 " still shows a dot.
			if (ValidateUtil.isNull(count) || "0".equals(count)) {
				flag.setVisibility(View.GONE);
			} else {
				flag.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Deletes every message of one tab's type. On success its count becomes "0" and the
	 * fragments are told to reload: the reply fragments on "deleteask", the others on
	 * "deletemessage".
	 */
	private void deletemessage(final int position) {
		// position is captured final so the callbacks clear the tab the request was for, even if
		// curtab has moved since.
		PostDeletenewsRequest request = new PostDeletenewsRequest(
				AskbarApplication.getInstance().getUid(), getType(position));
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				// Callbacks come on the sender's thread, so the view work is wrapped in a Runnable
				// for MyPost.post rather than done here.
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// The count is zeroed before setnews so the dot disappears. The broadcast
						// then tells listeners to reload.
						setCount(position, "0");
						setnews();
						Intent intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", position == 0 ? "deleteask" : "deletemessage");
						sendBroadcast(intent);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// The exception's message is handed to ErrorInfo for display.
						ErrorInfo errinfo = new ErrorInfo(AskMessageActivity.this,
								e.getMessage(), 1);
						errinfo.editerrorinfo();
					}
				});
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps curtab and the checked label in step with swipes as well as taps.
		setnewTabs(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * As a field initializer, the receiver exists before onCreate registers it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 未读数变化后刷新红点
		@Override
		public void onReceive(Context context, Intent intent) {
			setnews();
		}
	};
}
