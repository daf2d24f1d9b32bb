/*
 * Shows one event's detail as a paged pull-to-refresh list, with a reply footer, an emoticon popup
 * and a share action. onCreate reads the "hid" and "nid" extras, wires the views, then calls
 * loadDatas(false). loadDatas sends GetHuodongDetailRequest and either replaces topicList with a
 * new adapter or appends a further page. The send button posts a ReplyhuodongRequest and merges
 * the returned reply into topicList. A global-layout listener measures the soft keyboard so the
 * emoticon PopupWindow can take its height and stand in for it.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.youtui_template.YtTemplate;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskHuodongDetailAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.entity.UserSerializEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetHuodongDetailRequest;
import com.ixtavel.wenbar.request.ReplyhuodongRequest;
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

/**
 * Acts as the KeyClickListener for the emoticon pager, so taps in the grid reach keyClickedIndex
 * and insert into the reply box.
 */
public class AskHuodongDetailActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener{
	private PullToRefreshListView listview_layout;
	private AskHuodongDetailAdapter adapter;
	private ListView data_list;
	private NoDatasLayout no_datas_layout;
	private TextView title_text;
	private View loadingView;
	private PopupWindow popupWindow;
	private LinearLayout reply_layout;
	private ListView talkView;
	private Button messageButton;
	private LinearLayout home_page;
	private ImageView choose;
	private EditText edit;
	// emoticons PopUp Window
		private View popUpView;
		private ViewPager pager;
		private String[] expressionImageNames;
		private int[] expressionImages;
		private LinearLayout emoticonsCover;

		// Expressions related bottom circle images
		private ImageView img_images1, img_images2, img_images3;
		private ViewGroup mImageCircleView;
		private int pageIndex = 1;
		private int pageSize = 10;
		/**
		 * Shared with the adapter: a fresh load puts the response list here and hands it to a new
		 * adapter. Later pages and replies are added to that same object before
		 * notifyDataSetChanged.
		 */
		List<AskEntity> topicList = new ArrayList<AskEntity>();
		/**
		 * Event identifiers from the launching intent, sent with every page request and used in
		 * the share link.
		 */
		private String hid,nid;
	
	private String share_content;
	private String share_title = "分享自股票问吧";
	/**
	 * Built while hid is still unset; loadDatas rebuilds it after a first page arrives, when hid
	 * holds the intent extra.
	 */
	private String share_url = "http://stockqa.example/event_view/"+hid+"/";
	private String share_imgurl = "http://stockqa.example/template/default/image/Icon_180.png";
	private ArrayList<UserEntity> listsels = new ArrayList<UserEntity>();
	//待上传的图片
	private Bitmap uploadBitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askhuodong_detail);
		loadingView = findViewById(R.id.loading_view);
		
		hid = getIntent().getStringExtra("hid");
		nid = getIntent().getStringExtra("nid");
		
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The receiver listens for this action so a login elsewhere can trigger a reload;
		// onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, intentFilter);
		
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("活动详情");
				
		findViewById(R.id.title_action).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//友推分享
				new YoutuiShare(share_title,share_content,share_url,share_imgurl,AskHuodongDetailActivity.this).youtuishare(true);
			}
		});
		findViewById(R.id.title_action1).setVisibility(View.GONE);
		
		// Sets up the share template for this activity; onDestroy releases it with
		// YtTemplate.release.
		YtTemplate.init(this);//友推初始化

		// Bind events
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		// Pull-down reloads from page one; pull-up asks for the next page and appends it.
		listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(true);
			}
		});

		// The same ListView as data_list. Touching the list dismisses the emoticon popup, hides
		// the keyboard and collapses the reply footer.
		talkView = listview_layout.getRefreshableView();
		talkView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				reply_layout.setVisibility(View.GONE);
				// Returning false lets the list still receive the touch, so scrolling keeps
				// working.
				return false;
			}
		});
		// -----------------------------------------Footer(Send MessageButton)
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		// Hidden at start; the footer only appears once something else makes it visible.
		reply_layout.setVisibility(View.GONE);
		home_page = (LinearLayout) findViewById(R.id.home_layout);
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				final String messagehuodong = edit.getText().toString();
				
				// Replies need a logged-in user; otherwise the login screen opens and nothing is
				// sent.
				if(AskbarApplication.getInstance().isLogin()){
					// Text of zero or one character is rejected with a toast before any request is
					// built.
					if (messagehuodong.length() < 2) {
						Toast.makeText(AskHuodongDetailActivity.this, "回复的内容不能少于两个字符",
								Toast.LENGTH_SHORT).show();
					} else {
						final String uid = AskbarApplication.getInstance().getUid();
						final String username = AskbarApplication.getInstance().getUserName();
						// The edit's tag must be a comma-separated pair. Its first two parts go to
						// the request after uid and username, so a tag without a comma would fail
						// at str[1].
						String[] str=((String)edit.getTag()).split(",");
						
						//恢复初始状态
						edit.setText("");
						

						// The box was cleared before sending; if the request fails, onError puts
						// messagehuodong back so the text is not lost.
						ReplyhuodongRequest request = new ReplyhuodongRequest(
								uid,
								username,
								str[0],
								str[1],
								messagehuodong
						);

						new Sender().send(request, new RequestListener<ReplyShaishaiEntity>() {
							public void onReceived(final BaseResultEntity<ReplyShaishaiEntity> result, IRequest<?> message) {

								// Views are touched only inside the Runnable passed to
								// MyPost.post, both here and in onError.
								MyPost.post(new Runnable() {
									public void run() {
										hiddenInput(2); 
										reply_layout.setVisibility(View.GONE);
										// Only the first returned entry is used. It is added to
										// every topic whose aid equals its sid, and that topic's
										// reply count goes up by one.
										ReplyShaishaiEntity reply = result.getRespResult().get(0);
										for (int i = 0; i < topicList.size(); i++) {
											if(topicList.get(i).getAid().equals(reply.getSid())){
												topicList.get(i).getReplylist().add(reply);
												// Passes the count through strnull before parsing
												// and writes it back as a string, e.g. "3" becomes
												// "4".
												int replynum = Integer.parseInt(AskbarApplication.getInstance().strnull(topicList.get(i).getReplynum()));
												topicList.get(i).setReplynum((replynum+1)+"");
											}
										}
										// Refreshes the list, then selects the last row so the new
										// reply is in view.
										adapter.notifyDataSetChanged();
										// 回复评论成功之后刷新直接页面刷新到底部
										talkView.setSelection(talkView.getCount() - 1);
									}
								});
		
							}

							public void onError(final Exception e, IRequest<?> message) {
								//恢复回复内容
								MyPost.post(new Runnable() {
									public void run() {
										// Shows the error text; the third argument picks a
										// different constructor than the one used in loadDatas.
										ErrorInfo errinfo = new ErrorInfo(AskHuodongDetailActivity.this,e.getMessage(),1);
										errinfo.editerrorinfo();
										edit.setText(messagehuodong);
									}
								});
							}
						});
					}
				}else{
					//未登录
					Intent i = new Intent(AskHuodongDetailActivity.this, LoginActivity.class);
					startActivity(i);
				}
				
				
			}
		});
		// Image upload is turned off for event replies; only text and emoticons can be sent.
		findViewById(R.id.uploadimg).setVisibility(View.GONE);
		// load bottom layout
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
		// Starts from a dimension resource as a default keyboard height until a real height is
		// measured. emoticonsCover must already be found, since changeKeyboardHeight resizes it.
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		// Runs before enablePopUpView, so the PopupWindow is created with this height; a value of
		// 100 or less leaves keyboardHeight at 0.
		changeKeyboardHeight((int) popUpheight);

		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;

		edit = (EditText) findViewById(R.id.MessageText);
		choose = (ImageView) findViewById(R.id.emotion_happy);
		edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String ss = edit.getText().toString();
					// With no space, lastIndexOf returns -1 and substring(0) keeps the whole text.
					int index = ss.lastIndexOf(" ");// 获取最后一个空格后面的文本
					ss = ss.substring(index + 1);
					ss.indexOf("@");
				}
				return false;
			}
		});

		// Add Text Change Listener to EditText
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					String last =s.subSequence(start, s.length()).toString();
					if ("@".equals(last)) {
						int post = topicList.get(0).getNiurenlist().size();
					}
				}
	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN only the emoticon popup is dismissed; returning false lets the
				// EditText take focus and raise the keyboard.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hiddenInput(0);
					break;
				}
				return false;
			}
		});
		choose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The smiley button toggles the popup: it shows it when hidden and dismisses it
				// when showing.
				if (!popupWindow.isShowing()) {
					pager.setCurrentItem(0);
					// Uses the latest measured keyboard height so the popup covers the same area
					// as the keyboard.
					popupWindow.setHeight(keyboardHeight);
					// When the keyboard is down, emoticonsCover is shown at keyboard height to
					// make room below the footer; with the keyboard up, the keyboard already holds
					// that space.
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);
					} else {
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}
					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0, 0);
				} else {
					popupWindow.dismiss();
				}
			}
		});
		enablePopUpView();
		checkKeyboardHeight(home_page);
		// Keeps the keyboard hidden on entry, so the screen opens on the list.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// First load, with pageIndex reset to 1.
		loadDatas(false);
	}

	// change keyboard height
	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, so a closed keyboard never shrinks the stored
		// height or the cover.
		if (height > 100) {
			keyboardHeight = height;
			LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	// match the expressions
	// get the imagename by tag,and then get image R.drawable
	private int getImage(String path) {
		// Linear search by name. A name not in expressionImageNames falls back to index 0, the
		// first image, rather than failing.
		int j = 0;
		for (int i = 0; i < expressionImageNames.length; i++) {
			if (expressionImageNames[i].equals(path)) {
				j = i;
				break;
			}
		}
		int temp = expressionImages[j];
		return temp;
	}

	// check the screen show the keyboard or not
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				// Keyboard height is the root view height minus the bottom of the visible frame.
				// For example 1920 − 1100 = 820 counts as an open keyboard; 0 means closed.
				int heightDifference = screenHeight - r.bottom;

				// A drop of more than 50 px since the last layout means the keyboard just closed,
				// e.g. 820 then 0, so the popup is dismissed with it.
				if (previousHeightDiffrence - heightDifference > 50) {
					popupWindow.dismiss();

				}
				previousHeightDiffrence = heightDifference;
				// Above 100 px the keyboard is taken as visible and its height is kept for the
				// popup; smaller gaps, such as a status area, are treated as no keyboard.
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
	 * Set only by the global-layout listener; the smiley button reads it to decide whether the
	 * cover is needed.
	 */
	private boolean isKeyBoardVisible;
	private int keyboardHeight;
	/**
	 * Height difference from the previous layout pass, kept so the listener can notice a sudden
	 * drop.
	 */
	int previousHeightDiffrence = 0;

	private void enablePopUpView() {
		// Builds the pager and popup once. Its page dots assume three pages, since onPageSelected
		// handles only positions 0, 1 and 2.
		pager.setCurrentItem(0);

		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(AskHuodongDetailActivity.this, AskHuodongDetailActivity.this,
				mImageCircleView);

		pager.setAdapter(adapter);

		// Find the circle images
		img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			// position:0 1 2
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
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Not focusable, so the EditText keeps focus and input while the popup shows; its height
		// comes from keyboardHeight as it stands at this point.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, keyboardHeight, false);
		// Dynamic binding del event
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic key-down of DEL sent to the EditText deletes as the keyboard's
				// backspace would, including one image-span character.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
				edit.dispatchKeyEvent(event);
			}
		});

		// When the popup closes, the space reserved by emoticonsCover collapses too.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});
	}

	// insert the clicked emoticon into the input box as an image span
	public void keyClickedIndex(final String index) {
		// index is the emoticon's name as listed in expressionImageNames; getImage maps it to the
		// drawable to render.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Drops the first and last characters of the name. A 5-character name gives 3 characters
		// of text, and the span covers positions 0 to 3, so the image replaces all of it.
		String tempText = index.substring(1, index.length() - 1);
		SpannableString spannableString = new SpannableString(tempText);
		spannableString.setSpan(imageSpan, 0, index.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);
	}

	/**
	 * 隐藏输入法和表情
	 */
	private void hiddenInput(int lb) {
		// Mode 0 dismisses the emoticon popup, 1 hides the keyboard, and 2 does both; other values
		// do nothing.
		if (lb == 0) {
			popupWindow.dismiss();
		}
		if (lb == 1) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		if (lb == 2) {
			popupWindow.dismiss();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() must be non-null here; any broadcast with this action is expected to
			// carry a "data" string.
			String data = intent.getExtras().getString("data");
			// Only the "logining" value reloads page one, e.g. to refresh state after a login.
			if("logining".equals(data)){
				//登录刷新页面
				loadDatas(false);
			}
		}	
	};
	
	@Override
	protected void onDestroy() {
		YtTemplate.release(this);// 友推释放
		// Pairs with the registration made through AskbarApplication in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}



	private void loadDatas(final boolean isShowMore) {

		// Load-more moves one page ahead; a fresh load restarts at page 1.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}

		// Sends a start offset and end bound from the page number: page 1 asks for 0 to 10, page 2
		// for 10 to 20, with pageSize 10.
		GetHuodongDetailRequest request = new GetHuodongDetailRequest((pageIndex - 1) * pageSize, pageIndex * pageSize,hid,nid);

		new Sender().send(request, new RequestListener<AskEntity>() {
			public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {

						// Load-more appends to topicList and relies on the adapter built by an
						// earlier fresh load.
						if (isShowMore) {
							List<AskEntity> list = result.getRespResult();
							// An empty page moves pageIndex back, so the next pull-up asks for the
							// same range again.
							for (AskEntity entity : list) {
                            topicList.add(entity);
                         }
							// 判断当无任何数据的时候不再增加当前请求的页数
							if (list.size() <= 0)
								pageIndex--;
							adapter.notifyDataSetChanged();
							listview_layout.onRefreshComplete();
							/** 根据数据加载数量来判断是否在底部，还是在头部刷新 **/
							if (list.size() < pageSize) {
								// A short page, e.g. 7 of 10, means the end was reached: pull-up
								// is turned off and a "no more data" toast is shown.
								listview_layout.setMode(Mode.PULL_FROM_START);
								Toast.makeText(AskHuodongDetailActivity.this, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
							} else {
								listview_layout.setMode(Mode.BOTH);
							}
						} else {

							if (topicList != null) {
								topicList.clear();
							}
							// A fresh load replaces the list reference after clearing the old one,
							// then builds a new adapter over it.
							topicList = result.getRespResult();
							// The share fields come from the first entry, so a fresh load needs at
							// least one entry in the response.
							share_imgurl = topicList.get(0).getPic();
						    share_title = topicList.get(0).getAsk();
						    share_content = topicList.get(0).getMessage();
						    share_url = "http://stockqa.example/event_view/"+hid+"/";
							
							no_datas_layout.setVisibility(View.GONE);
							listview_layout.setVisibility(View.VISIBLE);
							// The adapter receives the reply footer and the EditText, so rows can
							// open the footer and set the edit's tag that the send button later
							// splits.
							adapter = new AskHuodongDetailAdapter(topicList, AskHuodongDetailActivity.this, reply_layout, edit,
									new Handler());
							data_list.setFooterDividersEnabled(true);
							data_list.setAdapter(adapter);
							listview_layout.onRefreshComplete();
							// After a fresh load only pull-down refresh is enabled.
							listview_layout.setMode(Mode.PULL_FROM_START);

						}
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(AskHuodongDetailActivity.this,e.getMessage());
						errinfo.editerrorinfo();
						// A failed load-more keeps the pages already shown; only a failed fresh
						// load swaps in the empty-state view, which reloads on tap.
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		final List<UserSerializEntity> selList ;
		// Request code 17 with RESULT_OK carries a serialized list of chosen users under
		// "selusers".
		if(requestCode==17&&resultCode==Activity.RESULT_OK){
			selList = (List<UserSerializEntity>) data.getSerializableExtra("selusers");
			UserSerializEntity u;
			for (int i = 0; i < selList.size(); i++) {
				u = selList.get(i);
				// Every name after the first gets an "@" prefix and each name ends in a space, so
				// users a and b append "a @b ".
				if(i>0){
					edit.append("@"+u.getUsername()+" ");
				}else{
					edit.append(u.getUsername()+" ");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
