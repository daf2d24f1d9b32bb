/*
 * Shows a paged, pull-to-refresh list of shaishai posts fetched from the server, and lets a
 * logged-in user reply to a post through a full-screen popup with an emoticon picker. onCreateView
 * wires the list, the title actions, the reply popup and the emoticon popup, then starts the first
 * refresh through loadDatas. loadDatas turns the page number into a start/end range, sends the
 * list request, and in its posted callback either replaces or appends to askList before rebuilding
 * or notifying the adapter. The emoticon popup's height follows the keyboard height measured by a
 * layout listener on the reply popup, and hiddenInput closes the keyboard, the emoticon popup or
 * both.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskshaishailistfTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetshaishailistRequest;
import com.ixtavel.wenbar.request.ReplyshaishaiRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskshaishaiListFragment extends Fragment implements
		EmoticonsGridAdapter.KeyClickListener {
	private View view;
	/**
	 * One-based page number: load-more advances it, refresh resets it to 1, and a failed or empty
	 * load-more steps it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private View loadingView;
	private TextView title_text;
	private ListView data_list;
	private PullToRefreshListView listview_layout;
	/**
	 * The one list instance the adapter is built over, so in-place changes from loadDatas and the
	 * reply callback show up after notifyDataSetChanged.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	/**
	 * Only created in the refresh branch of loadDatas; the load-more and reply paths call
	 * notifyDataSetChanged on it.
	 */
	private AskshaishailistfTopicAdapter adapter;
	private NoDatasLayout no_datas_layout;
	/**
	 * Set in onAttach before onCreateView runs; every Intent, Toast, system service and popup here
	 * is built from it.
	 */
	private Activity mcontext;
	private Bitmap uploadBitmap;

	// 晒晒的评论
	private PopupWindow pop;
	private View popview;
	private LinearLayout reply_layout;
	private ListView talkView;
	/**
	 * Root of the reply popup whose layout changes checkKeyboardHeight watches to measure the
	 * keyboard.
	 */
	private ViewGroup home_page;// 检测键盘高度的布局

	private Button messageButton;

	// 表情选择
	private View popUpView;
	private EditText edit;// 回复内容
	private ImageView choose;
	private LinearLayout emoticonsCover; // 表情选择界面
	private ViewPager pager; // 表情选择界面的滑动内容
	private PopupWindow popupWindow;
	/**
	 * Parallel to expressionImageNames: the image at index i belongs to the name at index i, which
	 * getImage relies on.
	 */
	private int[] expressionImages;
	private String[] expressionImageNames;
	private ViewGroup mImageCircleView; // 装图片点的容器
	private ImageView img_images1;
	private ImageView img_images2;
	private ImageView img_images3;

	@Override
	public void onAttach(Activity activity) {
		this.mcontext = activity;
		super.onAttach(activity);
	}

	/**
	 * Both are written by the global-layout listener; keyboardHeight starts from the
	 * keyboard_height dimension and only changes for values above 100.
	 */
	private boolean isKeyBoardVisible;
	private int keyboardHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_ask_shaishai, container,
				false);
		loadingView = view.findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) view
				.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) view
				.findViewById(R.id.no_datas_layout);
		// Tapping the empty-state layout retries a full refresh from page 1.
		no_datas_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});

		// Listens on the same action that loadDatas broadcasts on; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(mcontext, broadcastReceiver, filter);

		// Pull down reloads from page 1, pull up appends the next page.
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
		title_text.setText("晒晒");
		ImageView title_action = (ImageView) view
				.findViewById(R.id.title_action);
		title_action.setImageResource(R.drawable.ask_shaishai_post);
		title_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AskbarApplication.getInstance().isLogin()) {
					Intent i = new Intent(mcontext, PostShaishaiActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(mcontext, LoginActivity.class);
					startActivity(i);
					Toast.makeText(mcontext,
							getString(R.string.please_login_first),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		view.findViewById(R.id.home_message_content).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AskbarApplication.getInstance().isLogin()) {
							Intent i = new Intent(mcontext,
									AskMessageActivity.class);
							mcontext.startActivity(i);
						} else {
							Intent i = new Intent(mcontext, LoginActivity.class);
							startActivity(i);
						}
					}
				});
		// The adapter built in the response handler takes reply_layout, edit, pop and popview,
		// which are assigned further down this method, so that handler must run after onCreateView
		// has finished.
		loadDatas(false);

		// 回复的popwindow
		popview = View.inflate(mcontext,
				R.layout.activity_askshaishaishuru_action, null);
		pop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A colour with zero alpha, so the popup is see-through; a background drawable is set so
		// touches outside it can dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(0x000000));
		// 设置外部可点击
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Closing the reply popup also hides the keyboard and the emoticon popup, so neither stays
		// open without the input field.
		popview.findViewById(R.id.dimisstv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						hiddenInput(2);
					}
				});
		reply_layout = (LinearLayout) popview.findViewById(R.id.reply_layout);
		// Same ListView as data_list; touching it closes the reply bar and both inputs, and
		// returning false lets the list still scroll.
		talkView = listview_layout.getRefreshableView();
		talkView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) mcontext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
				reply_layout.setVisibility(View.GONE);
				return false;
			}
		});
		reply_layout.setVisibility(View.GONE);
		home_page = (ViewGroup) popview.findViewById(R.id.home_page);
		messageButton = (Button) popview.findViewById(R.id.MessageButton);
		// Sends a reply of at least two characters. The field is cleared before sending and
		// refilled in onError, so failed text is not lost.
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String messageshaishai = edit.getText().toString();
				// 判断是否登录
				if (AskbarApplication.getInstance().isLogin()) {
					if (messageshaishai.length() < 2) {
						Toast.makeText(mcontext, "回复的内容不能少于两个字符",
								Toast.LENGTH_SHORT).show();
					} else {
						// The tag must hold two comma-separated ids, e.g. "12,34" gives
						// strs[0]="12" and strs[1]="34"; both go into the request in that order.
						String[] strs = ((String) edit.getTag()).split(",");
						edit.setText("");
						ReplyshaishaiRequest request = new ReplyshaishaiRequest(
								AskbarApplication.getInstance().getUid(),
								AskbarApplication.getInstance().getUserName(),
								strs[0], strs[1], messageshaishai);
						Sender sender = new Sender();
						sender.send(request,
								new RequestListener<ReplyShaishaiEntity>() {

									@Override
									public void onReceived(
											final BaseResultEntity<ReplyShaishaiEntity> result,
											IRequest<?> message) {
										MyPost.post(new Runnable() {
											@Override
											public void run() {
												hiddenInput(2);
												reply_layout
														.setVisibility(View.GONE);
												pop.dismiss();
												// Only the first returned reply is used; it is
												// appended to every post whose aid equals its sid,
												// then the list is redrawn.
												ReplyShaishaiEntity reply = result
														.getRespResult().get(0);
												for (int i = 0; i < askList
														.size(); i++) {
													if (askList.get(i).getAid()
															.equals(reply
																	.getSid())) {
														askList.get(i)
																.getReplylist()
																.add(reply);
													}
												}
												adapter.notifyDataSetChanged();
											}
										});
									}

									@Override
									public void onError(final Exception e,
											IRequest<?> message) {
										MyPost.post(new Runnable() {
											@Override
											public void run() {
												ErrorInfo errinfo = new ErrorInfo(
														mcontext,
														e.getMessage(),
														1);
												errinfo.editerrorinfo();
												edit.setText(messageshaishai);
											}
										});
									}
								});
					}
				} else {
					Intent i = new Intent(mcontext, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		// Picture upload is hidden on this screen, leaving text and emoticons only.
		view.findViewById(R.id.uploadimg).setVisibility(View.GONE);
		// 表情选择
		emoticonsCover = (LinearLayout) view
				.findViewById(R.id.footer_for_emoticons);
		popUpView = mcontext.getLayoutInflater().inflate(
				R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView
				.findViewById(R.id.layout_circle_images);
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		// Seeds keyboardHeight from a resource so the emoticon popup has a size before any
		// keyboard has been measured.
		changeKeyboardHeight((int) popUpheight);
		// 事先准备好所有表情的ID以及表情名称
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		// 表情按钮的点击事件
		edit = (EditText) popview.findViewById(R.id.MessageText);
		choose = (ImageView) popview.findViewById(R.id.emotion_happy);
		// Touching the field closes the emoticon popup so the soft keyboard can take its place;
		// returning false keeps normal focus and cursor handling.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hiddenInput(0);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Toggles the emoticon popup, resized to the last measured keyboard height on each show.
		// popupWindow is created later, in enablePopUpView, but before any click can reach this
		// listener.
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					pager.setCurrentItem(0);
					popupWindow.setHeight(keyboardHeight);
					// 如果是键盘弹出状态
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(View.GONE);
					} else {
						emoticonsCover.setVisibility(View.VISIBLE);
					}
					popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {
					popupWindow.dismiss();
				}
			}
		});
		enablePopUpView();
		checkKeyboardHeight(home_page);
		mcontext.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return view;
	}

	@Override
	public void onDestroy() {
		mcontext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The badge is hidden only when all five counters equal "0"; any other value, including null,
	 * shows it. INVISIBLE keeps its layout space.
	 */
	private void setnews() {
		// 如果一切数据都为零
		if (("0".equals(AskbarApplication.getInstance().getBacktoanswer())
				&& "0".equals(AskbarApplication.getInstance()
						.getReplyquestion())
				&& "0".equals(AskbarApplication.getInstance()
						.getSystemnotificationcount())
				&& "0".equals(AskbarApplication.getInstance()
						.getShaishaicount()) && "0".equals(AskbarApplication
					.getInstance().getHuodongcount()))) {
			view.findViewById(R.id.home_newmessage).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.home_newmessage).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Adding or deleting a post triggers a refresh, and "hasnewmessage" updates the badge. The
	 * "hasnewshaishai" broadcast that loadDatas sends on this action matches neither branch, so a
	 * refresh does not retrigger itself.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("addshaishai".equals(intent.getExtras().getString(
					"data"))
					|| "deleteshaishai".equals(intent.getExtras().getString(
							"data"))) {
				loadDatas(false);
			}
			if ("hasnewmessage".equals(intent.getExtras().getString(
					"data"))) {
				setnews();
			}

		}
	};

	/**
	 * 获取表情包的图片
	 */
	private int getImage(String path) {
		// A name that matches nothing falls back to index 0, so an unknown name gives the first
		// image rather than an error.
		int j = 0;
		for (int i = 0; i < expressionImageNames.length; i++) {
			if (expressionImageNames[i].equals(path)) {
				j = i;
				break;
			}
		}
		return expressionImages[j];
	}

	/**
	 * 改变表情符号弹出高度
	 * 
	 * @param height
	 */
	private void changeKeyboardHeight(int height) {
		// Heights of 100 or less are ignored, the same threshold checkKeyboardHeight uses to tell
		// the keyboard is open.
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Keyboard height from the previous layout pass, used to notice the keyboard closing.
	 */
	int previousHeightDiffrence = 0;

	/**
	 * 检测键盘高度
	 * 
	 * @param parentLayout
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView()
								.getHeight();
						// The part of the root view hidden below the visible frame, taken as the
						// keyboard height. E.g. root 1920, bottom 1100 gives 820, so the keyboard
						// counts as open and the popup height becomes 820.
						int heightDifference = screenHeight - (r.bottom);
						// A drop of more than 50 means the keyboard is closing, e.g. from 820 to
						// 0, so the emoticon popup is dismissed with it.
						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();
						}
						previousHeightDiffrence = heightDifference;
						if (heightDifference > 100) {
							isKeyBoardVisible = true;
							changeKeyboardHeight(heightDifference);
						} else {
							isKeyBoardVisible = false;
						}
					}
				});
	}

	/**
	 * 表情点击监听
	 */

	@Override
	public void keyClickedIndex(final String index) {
		// The full key string is looked up in expressionImageNames to find the bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getImage(index));
		ImageSpan imageSpan = new ImageSpan(mcontext, bitmap);
		// Drops the first and last characters and covers all the rest with the image, e.g. a
		// 6-character key gives 4 characters of text with a span from 0 to 4.
		SpannableString spannableString = new SpannableString(index.substring(1,
				index.length() - 1));
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);
	}

	/**
	 * 表情事件
	 */
	private void enablePopUpView() {
		// The three dots mark pages 0 to 2, with page 0 highlighted at first; any other page index
		// leaves them unchanged.
		pager.setCurrentItem(0);
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(mcontext,
				this, mImageCircleView);
		pager.setAdapter(adapter);
		// 小圆点
		img_images1 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images3);
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					img_images1.setBackgroundResource(R.drawable.news_diang);
					img_images2.setBackgroundResource(R.drawable.news_diang1);
					img_images3.setBackgroundResource(R.drawable.news_diang1);
					break;
				case 1:
					img_images1.setBackgroundResource(R.drawable.news_diang1);
					img_images2.setBackgroundResource(R.drawable.news_diang);
					img_images3.setBackgroundResource(R.drawable.news_diang1);
					break;
				case 2:
					img_images1.setBackgroundResource(R.drawable.news_diang1);
					img_images2.setBackgroundResource(R.drawable.news_diang1);
					img_images3.setBackgroundResource(R.drawable.news_diang);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// Created with the height known at this moment; the choose button resets the height before
		// each show.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		// 删除键的点击事件
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a delete key event to the field, so the backspace button removes one
				// character or emoticon as the keyboard would.
				KeyEvent event = new KeyEvent(0, 0, 0,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD
								| KeyEvent.FLAG_KEEP_TOUCH_MODE);
				edit.dispatchKeyEvent(event);
			}
		});
		// 监听popupWindow的关闭事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hides the footer space when the popup closes, whether from backspace-free
				// dismissal, the keyboard closing or the toggle.
				emoticonsCover.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hiddenInput(int lb) {
		// 0 closes only the emoticon popup, 1 only the keyboard, 2 both; any other value does
		// nothing.
		if (lb == 0) {
			popupWindow.dismiss();
		}
		if (lb == 1) {
			InputMethodManager imm = (InputMethodManager) mcontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
		}
		if (lb == 2) {
			popupWindow.dismiss();
			InputMethodManager imm = (InputMethodManager) mcontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	private void loadDatas(final boolean isShowMore) {

		// Load-more advances the page and a refresh resets it to 1. The range steps by pageSize;
		// for example, page 3 requests start 20, end 30.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		int start = (pageIndex - 1) * pageSize;
		int end = pageIndex * pageSize;
		// The range and uid are sent as a JSON string with every value quoted, e.g. page 2 sends
		// startpage "10" and endpage "20".
		GetshaishailistRequest request = new GetshaishailistRequest(
				"{\"startpage\":\"" + start + "\",\"endpage\":\"" + end
						+ "\",\"uid\":\""
						+ AskbarApplication.getInstance().getUid() + "\"}");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<AskEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// A refresh clears the old posts before adding the new ones; load-more
						// keeps them and appends.
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// A page shorter than pageSize means the end was reached, so the user
							// is told there is no more data.
							if (list.size() < pageSize) {
								Toast.makeText(
										mcontext,
										mcontext.getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							// The page number is stepped back only when the whole list is empty,
							// so the next pull asks for that page again.
							if (askList.size() <= 0) {
								pageIndex = pageIndex - 1;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// A refresh counts as seeing new posts: the flag is reset and other
							// listeners are told through the broadcast.
							AskbarApplication.getInstance().setIsnewshaishai(
									"0");
							final Intent intent = new Intent(
									"jason.broadcast.action");
							intent.putExtra("data",
									"hasnewshaishai");
							mcontext.sendBroadcast(intent);
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								no_datas_layout.setVisibility(View.GONE);
								listview_layout.setVisibility(View.VISIBLE);
							}
							// A new adapter is built on every refresh over the same askList and
							// the reply popup parts, replacing the one on the list.
							adapter = new AskshaishailistfTopicAdapter(
									askList, mcontext, reply_layout, edit,
									pop, popview);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// Both pull directions are enabled after each successful load.
						listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(mcontext,
								e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty layout, which retries on tap. A failed
						// load-more steps the page back, e.g. from 3 to 2, so the next pull
						// requests page 3 again.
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
