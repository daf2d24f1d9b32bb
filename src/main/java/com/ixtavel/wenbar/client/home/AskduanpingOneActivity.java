/*
 * An Android screen that shows one short review and its replies, loaded by sending the uid, sid
 * and nid intent extras as JSON through GetduanpingoneRequest. The results fill askList, which a
 * pull-to-refresh list shows through AskduanpingoneTopicAdapter, or a placeholder shows when
 * nothing comes back. A logged-in user can reply from a bottom bar. The reply goes out as a
 * ReplyduanpingRequest, and the returned reply is appended to the matching entry in askList. An
 * emoticon PopupWindow, sized to the soft keyboard height measured on each layout pass, inserts
 * image spans into the reply box. Both network callbacks run their view updates through
 * MyPost.post.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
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
import com.ixtavel.wenbar.client.home.adapter.AskduanpingoneTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetduanpingoneRequest;
import com.ixtavel.wenbar.request.ReplyduanpingRequest;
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

public class AskduanpingOneActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener {

	private NoDatasLayout no_datas_layout;
	/**
	 * The same list instance is handed to the adapter, so in-place edits to it followed by
	 * notifyDataSetChanged are enough to redraw.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private AskduanpingoneTopicAdapter adapter;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private View loadingView;

	/**
	 * 标题相关控件
	 */
	private TextView title_text;
	/**
	 * These are read once from the launching intent. A missing extra is null, and string
	 * concatenation then writes the text null into the request JSON.
	 */
	private String uid, sid, nid;

	// ListView
	private ListView talkView;
	// 回复框
	private LinearLayout reply_layout;
	// 主界面布局
	private LinearLayout home_page;
	private EditText edit;
	private Button messageButton;
	private Bitmap uploadBitmap;// 上传的图片
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Message 66 closes this screen. The handler is passed to the adapter, so list rows
			// can trigger it.
			case 66:
				AskduanpingOneActivity.this.finish();
				break;

			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature request must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ask_shaishaionepeople);

		uid = this.getIntent().getStringExtra("uid");
		sid = this.getIntent().getStringExtra("sid");
		nid = this.getIntent().getStringExtra("nid");

		loadingView = findViewById(R.id.loading_view);

		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();

		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);

		no_datas_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		// Pull-down reloads from scratch and pull-up appends. After each successful load the mode
		// is set to pull-from-start, so only pull-down stays available.
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadDatas(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				loadDatas(true);
			}

		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("短评详情");

		findViewById(R.id.title_action).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AskduanpingOneActivity.this.finish();
					}
				});
		// The request is asynchronous, and the adapter is only created when the response arrives,
		// so adapter stays null until then.
		loadDatas(false);
		talkView = (ListView) listview_layout.getRefreshableView();

		// Touching the list hides the emoticon popup, the keyboard and the reply bar. Returning
		// false lets the list still scroll and handle clicks.
		talkView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) AskduanpingOneActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				reply_layout.setVisibility(View.GONE);
				return false;
			}
		});

		// 输入框相关初始化
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		reply_layout.setVisibility(View.GONE);
		home_page = (LinearLayout) findViewById(R.id.home_page);
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Final so the error callback can put the text back into the box.
				final String messageshaishai = edit.getText().toString();

				if (AskbarApplication.getInstance().isLogin()) {

					// Length counts every char, so "a" is rejected and "ab" is sent.
					if (messageshaishai.length() < 2) {
						Toast.makeText(AskduanpingOneActivity.this,
								"回复的内容不能少于两个字符", Toast.LENGTH_SHORT).show();
					} else {
						// The box's tag must be a String with at least two comma-separated parts.
						// For example, "12,34" gives strs[0] "12" and strs[1] "34", and these are
						// passed to the request.
						String[] strs = ((String) edit.getTag()).split(",");
						// The box is cleared before sending; on failure it is refilled with the
						// captured text.
						edit.setText("");
						ReplyduanpingRequest request = new ReplyduanpingRequest(
								AskbarApplication.getInstance().getUid(),
								AskbarApplication.getInstance().getUserName(),
								strs[0], strs[1], messageshaishai);
						new Sender().send(request,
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
												// Only the first returned reply is used. It is added
												// to every entry whose aid equals the reply's sid.
												ReplyShaishaiEntity reply = result
														.getRespResult()
														.get(0);

												for (int i = 0; i < askList
														.size(); i++) {
													if (askList.get(i)
															.getAid()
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
														AskduanpingOneActivity.this,
														e.getMessage(), 1);
												errinfo.editerrorinfo();
												edit.setText(messageshaishai);
											}
										});

									}
								});
					}
				} else {
					// When not logged in, the text stays in the box and the login screen opens.
					Intent i = new Intent(AskduanpingOneActivity.this,
							LoginActivity.class);
					AskduanpingOneActivity.this.startActivity(i);
				}
			}
		});

		findViewById(R.id.uploadimg).setVisibility(View.GONE);

		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater()
				.inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);

		mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);

		// The initial popup height comes from a dimension resource. emoticonsCover must already be
		// assigned here, because changeKeyboardHeight resizes it.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);

		// Parallel arrays: the name at index i belongs to the image at index i, which getImage
		// relies on.
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		edit = (EditText) findViewById(R.id.MessageText);
		choose = (ImageView) findViewById(R.id.emotion_happy);
		// A press on the box dismisses the emoticon popup so the keyboard can take its place.
		// Returning false keeps normal focus and cursor handling.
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
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the popup. Its height is the latest measured keyboard height. With the
				// keyboard down, the cover of the same height is shown to reserve the space the
				// popup occupies below the reply bar; with the keyboard up, the keyboard already
				// holds that space.
				if (!popupWindow.isShowing()) {

					pager.setCurrentItem(0);

					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);

					} else {
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}

					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0,
							0);

				} else {
					popupWindow.dismiss();

				}
			}
		});
		// Must run after pager, popUpView and mImageCircleView are set and keyboardHeight has its
		// first value. popupWindow is null until this call, and hiddenInput and the click handler
		// above depend on it.
		enablePopUpView();
		checkKeyboardHeight(home_page);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
	}

	// lb为0关闭表情框,1隐藏软键盘,2两者都隐藏
	private void hiddenInput(int lb) {
		// Any value other than 0, 1 or 2 does nothing.
		if (lb == 0) {
			// 关闭表情框
			popupWindow.dismiss();
		}

		if (lb == 1) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) AskduanpingOneActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		if (lb == 2) {
			// 两种都隐藏
			popupWindow.dismiss();
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) AskduanpingOneActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	private LinearLayout emoticonsCover;
	private PopupWindow popupWindow;
	private ViewGroup mImageCircleView;
	private ImageView img_images1, img_images2, img_images3;// 下面小圆点
	private ViewPager pager;
	private int keyboardHeight;
	private boolean isKeyBoardVisible;
	private View popUpView;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private ImageView choose;

	private void changeKeyboardHeight(int height) {

		// Heights of 100 px or less are ignored, and the previous height is kept. For example, 80
		// is dropped, while 600 is stored and the cover becomes full width by 600.
		if (height > 100) {
			keyboardHeight = height;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	// 根据表情名称获取相应的图片id
	private int getImage(String path) {
		// j starts at 0, so a name not found falls back to the first image rather than failing.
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
	 * On every layout pass, the root height minus the visible frame's bottom gives the height
	 * covered at the bottom of the screen, taken as the keyboard.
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
						int heightDifference = screenHeight - r.bottom;

						// A drop of more than 50 since the last pass means the keyboard closed, so
						// the popup is dismissed too. For example, going from 600 to 0 dismisses
						// it.
						if (previousHeightDiffrence - heightDifference > 50) {
							popupWindow.dismiss();
						}

						previousHeightDiffrence = heightDifference;
						// Above 100 the keyboard counts as visible and its height becomes the
						// popup height; otherwise it counts as hidden.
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
	 * Height difference from the previous layout pass, starting at 0.
	 */
	int previousHeightDiffrence = 0;

	private void enablePopUpView() {

		pager.setCurrentItem(0);

		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, this,
				mImageCircleView);
		pager.setAdapter(adapter);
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
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// One dot per page: the selected page's dot gets news_diang and the other two get
			// news_diang1. Pages past index 2 leave the dots unchanged.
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
		});

		// Created non-focusable, so the EditText keeps input focus while the popup is open.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT,
				keyboardHeight, false);

		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);

		backSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a single key-down of the delete key to the box, which removes the char
				// before the cursor as the keyboard's delete would.
				KeyEvent event = new KeyEvent(0, 0, 0,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
				edit.dispatchKeyEvent(event);
			}
		});

		// to avoid layout being shifted
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Hiding the cover when the popup closes gives its reserved height back to
						// the layout.
						emoticonsCover.setVisibility(LinearLayout.GONE);
					}
				});

	}

	@Override
	public void keyClickedIndex(final String index) {
		// index is an emoticon name with one delimiter char at each end. The delimiters are
		// stripped, and the image span covers all remaining chars. For example, a 4-char name
		// leaves 2 chars with a span from 0 to 2.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(index.substring(
				1, index.length() - 1));
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);

	}

	/**
	 * @param isShowMore 是否为加载更多
	 */
	private void loadDatas(final boolean isShowMore) {

		// Refresh and load-more send the same body; only the handling of the result differs.
		final GetduanpingoneRequest request = new GetduanpingoneRequest(
				"{\"nid\":\"" + nid + "\",\"sid\":\"" + sid + "\",\"uid\":\""
						+ uid + "\"}");
		new Sender().send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(
					final BaseResultEntity<AskEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AskEntity> list = result.getRespResult();
						// A refresh clears the old entries first; load-more keeps them and
						// appends.
						if (askList != null && !isShowMore) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						// Load-more reuses the existing adapter. A refresh builds a new adapter
						// each time, with the current reply bar, box and handler.
						if (isShowMore) {
							if (askList.isEmpty()) {

								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {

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

							adapter = new AskduanpingoneTopicAdapter(askList,
									AskduanpingOneActivity.this, reply_layout,
									edit,handler);
							data_list.setAdapter(adapter);
						}
						// Ends the pull animation and hides the first-load spinner on both paths.
						listview_layout.onRefreshComplete();
						listview_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								AskduanpingOneActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the placeholder, which retries when tapped. A
						// failed load-more keeps the current list on screen.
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
