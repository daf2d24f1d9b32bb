/*
 * Runs a one-to-one chat screen with the user whose id arrives in the "uid" extra. History is
 * fetched page by page into `list`, which backs `ChattingAdapter` and is kept oldest-first.
 * Messages the user sends, and messages pushed through `PushOupunReceiver`, are appended to the
 * same list by `addview`. Sending uploads an optional picture and posts the message on a
 * background thread; every UI update is posted back through `MyPost.post`. An emoticon popup is
 * sized to the keyboard height measured by a global-layout listener. `onCreate` calls `init`,
 * `loadDatas` and `initEvent` in that order, and the activity stays registered for pushes from
 * `init` until `onDestroy`.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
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
import com.ixtavel.wenbar.client.home.adapter.ChattingAdapter;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.entity.MessageEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetMessageRequest;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.request.SendMessageRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.PushOupunReceiver;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives pushed chat messages through `onNewMessage`, and emoticon taps from the pager's grids
 * through `keyClickedIndex`.
 */
public class ChatActivity extends Activity implements PushOupunReceiver.onNewMessageListener,
		EmoticonsGridAdapter.KeyClickListener {
	private Button messageButton;
	private EditText messageText;
	private ListView talkView;
	private ChattingAdapter adapter;
	/**
	 * Static, so each new instance of this activity overwrites it in `onCreate`; `onNewMessage`
	 * and `loadDatas` compare against it.
	 */
	public static String fuid;
	private String fusername;
	private ImageView img_images1, img_images2, img_images3;
	private ViewPager pager;
	private ViewGroup mImageCircleView;
	/**
	 * Written only by the global-layout listener in `checkKeyboardHeight`; read when the emoticon
	 * popup opens.
	 */
	private boolean isKeyBoardVisible;
	/**
	 * Holds the last height above 100 px reported to `changeKeyboardHeight`; it starts as the
	 * `keyboard_height` dimension.
	 */
	private int keyboardHeight;
	private LinearLayout emoticonsCover;
	private View popUpView;
	private PopupWindow popupWindow;
	private EditText edit;
	private ImageView choose;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private LinearLayout reply_layout;
	private ImageView pic_upload;
	private Button pic_delbt;
	/**
	 * Opens the picture chooser and clears the typed text, so the picture result is usually sent
	 * without text.
	 */
	View.OnClickListener showAddPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			PhotoLayout_one pl = new PhotoLayout_one(ChatActivity.this);
			pl.show();
			messageText.setText("");
		}
	};
	private String favatar;
	private Bitmap uploadBitmap;
	/**
	 * Holds a JSON fragment of the form `"pics":[...]`. It first holds a local file URI for
	 * immediate display, then the uploaded path, and is reset to an empty array after each send.
	 */
	private String pic;
	private PullToRefreshListView listview_layout;
	private View loadingView;
	/**
	 * Shared by the adapter, `addview`, `setnewflag`, `addimgpath` and `loadDatas`; it is only
	 * modified on the UI thread.
	 */
	private List<ChatMessage> list = new ArrayList<ChatMessage>();
	private LinearLayout home_page;
	/**
	 * One-based page number; the request offset is `(pageIndex - 1) * pageSize`, so page 3 asks
	 * from offset 20.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Last measured gap between the screen bottom and the visible frame; a drop of more than 50 px
	 * between layouts counts as the keyboard closing.
	 */
	int previousHeightDiffrence = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmain);
		// Must be read before `init`, because `init` and `loadDatas` use `fuid`.
		fuid = getIntent().getStringExtra("uid");
		fusername = getIntent().getStringExtra("username");
		// Without a username the user info is fetched. The callback later overwrites the title set
		// in `init`, and `favatar` stays unset until the reply arrives.
		if (fusername == null || "".equals(fusername)) {
			GetUserInfoRequest request = new GetUserInfoRequest(fuid, fuid, 0);
			new Sender().send(request, new RequestListener<UserEntity>() {
				@Override
				public void onReceived(BaseResultEntity<UserEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {

						@Override
						public void run() {
							// Reads only the first entry of the reply, so the reply must hold at
							// least one user.
							List<UserEntity> list = result.getRespResult();
							fusername = list.get(0).getUsername();
							favatar = list.get(0).getAvater();
							TextView title_text = (TextView) findViewById(R.id.title_text);
							title_text.setText("与" + fusername + "对话");
						}
					});

				}

				public void onError(final Exception e, IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							ErrorInfo errinfo = new ErrorInfo(ChatActivity.this,e.getMessage());
							errinfo.editerrorinfo();
						}
					});
				}
			});
		} else {
			favatar = getIntent().getStringExtra("avatar");
		}
		// `init` must run before `loadDatas`, because the load callback uses `adapter`,
		// `talkView`, `listview_layout` and `loadingView`.
		init();
		loadDatas(false);
		initEvent();
	}

	private void init() {
		listview_layout = (PullToRefreshListView) this
				.findViewById(R.id.list);
		// The pull-to-refresh wrapper owns the real `ListView`; adapters and selection are set on
		// this inner view.
		talkView = listview_layout.getRefreshableView();
		adapter = new ChattingAdapter(ChatActivity.this, list);
		talkView.setAdapter(adapter);
		// Returning false lets the list still scroll after the popup and keyboard are closed.
		talkView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				return false;
			}
		});
		home_page = (LinearLayout) findViewById(R.id.chat_home);
		loadingView = findViewById(R.id.loading_view);
		// Pulling down fetches the next older page (`isShowMore` true, so `pageIndex` grows);
		// pulling up reloads page 1 from scratch.
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(true);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(false);
			}

		});
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageText = (EditText) findViewById(R.id.MessageText);
		findViewById(R.id.uploadimg).setOnClickListener(showAddPicListener);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("与" + fusername + "对话");
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		pic_upload = (ImageView) findViewById(R.id.pic_upload);
		pic_delbt = (Button) findViewById(R.id.pic_delbt);
		// Clearing `uploadBitmap` means the send thread uploads nothing, and an empty send is
		// rejected unless text is typed.
		pic_delbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadBitmap = null;
				pic_upload.setImageResource(R.drawable.loading_pic_default);
			}
		});
		// 启动推送SDK
		Log.d("ChatActivity", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());

		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView
				.findViewById(R.id.layout_circle_images);

		// Seeds the popup and cover height before any keyboard has been measured.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		edit = (EditText) findViewById(R.id.MessageText);
		choose = (ImageView) findViewById(R.id.emotion_happy);
		// Caps the input at 120 characters. The `setText` inside calls this watcher again, but
		// with length 120, which is not above 120, so it does not loop.
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					if(s.length() > 120){
						CharSequence sequence = s.subSequence(0, 120);
						edit.setText(sequence);
						edit.setSelection(sequence.length());
						Toast.makeText(ChatActivity.this, "内容已经超过120个字", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// On touch-down the emoticon popup is dismissed so the keyboard can take its place;
		// returning false keeps normal focus and cursor handling.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hiddenInput(0);
					break;

				default:
					break;
				}
				return false;
			}
		});
		// Toggles the popup at the bottom of `reply_layout`. The cover reserves the popup's height
		// in the layout only when the keyboard is not already taking that space.
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					pager.setCurrentItem(0);
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);
					} else {
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}
					popupWindow.showAtLocation(reply_layout,
							Gravity.BOTTOM, 0, 0);
				} else {
					popupWindow.dismiss();
				}
			}
		});
		// The popup must exist before the layout listener runs, because that listener may call
		// `popupWindow.dismiss()`.
		enablePopUpView();
		checkKeyboardHeight(home_page);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Paired with the removal in `onDestroy`; until then pushed messages reach `onNewMessage`.
		PushOupunReceiver.msgListeners.add(this);
	}

	private void initEvent() {
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block double sends. Each branch of `sendmessage` re-enables it: on
				// rejection, on no network, and in both the success and error callbacks.
				messageButton.setEnabled(false);
				sendmessage();
			}
		});

	}

	private void sendmessage() {
		// Reset so the success callback only attaches a path produced by this send's upload.
		pistmp = "";
		if (isNetworkConnected()) {
			final String msgText = getText();
			// A message needs either text or a pending picture; otherwise the picture views are
			// hidden and nothing is sent.
			if ((msgText == null || "".equals(msgText)) && uploadBitmap == null) {
				Toast.makeText(this, "信息不能为空!", Toast.LENGTH_SHORT).show();
				pic_upload.setVisibility(View.GONE);
				pic_delbt.setVisibility(View.GONE);
				uploadBitmap = null;
				messageButton.setEnabled(true);

			} else {
				pic_upload.setVisibility(View.GONE);
				pic_delbt.setVisibility(View.GONE);
				// With no picture chosen the fragment becomes an empty array; after
				// `onActivityResult` it already holds the local file URI, which `addview` displays
				// right away.
				if (ValidateUtil.isNull(pic)) {
					pic = "\"pics\":[]";
				}
				// Shows the message at once with `newflag` "1"; `setnewflag` clears the flag once
				// the server accepts it.
				addview(msgText, 1, pic, "1", uploadBitmap);
				messageText.setText("");
				// Network work runs off the UI thread. `pic` and `pistmp` are written here and
				// later read in callbacks posted to the UI thread.
				new Thread(){
					public void run(){
						// upload pics
						pic = "\"pics\":[";
						if (uploadBitmap != null) {
							String uploadresult = FileUtils.uploadFile(uploadBitmap, "http://chat-server.example/source/editor/upload.php");
							if(!StringUtils.isEmpty(uploadresult)){
								// An absolute URL has its local host replaced by the server host;
								// a relative path gets the server host prefixed.
								if(uploadresult.startsWith("http")){
									uploadresult = uploadresult.replace("http://localhost", "http://chat-server.example");
								}else{
									uploadresult = "http://chat-server.example"+uploadresult;
								}
								pistmp = uploadresult.replaceAll("/", "\\/").replace("<br />", "");
								// Closes the fragment as a one-element array holding the uploaded
								// path.
								pic = pic +"\""+ pistmp+"\"]";
							}else{
								// On a failed upload the text is still sent, with an empty picture
								// array, and a toast reports the failure.
								pic = pic +"]";
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ChatActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							pic = pic +"]";
						}
						// send text=====================
						SendMessageRequest request = new SendMessageRequest(fuid,fusername,msgText,pic);
						new Sender().send(request,new RequestListener<BaseResultEntity<?>>() {
									@Override
									public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,IRequest<?> message) {
										MyPost.post(new Runnable() {
													@Override
													public void run() {
														// Attaches the uploaded path to the last list entry,
														// which is the one `addview` just added as long as
														// nothing was appended since, and adds it to the
														// combined picture list.
														if(!ValidateUtil.isNull(pistmp)){
															list.get(list.size()-1).setPics(pistmp);
															addimgpath(0, pistmp);
														}
														// Marks the pending entries as sent, redraws and
														// scrolls to the bottom.
														setnewflag();
														pic_upload.setVisibility(View.GONE);
														pic_delbt.setVisibility(View.GONE);
														uploadBitmap = null;
														pic = "\"pics\":[]";
														messageButton.setEnabled(true);
													}
												});
									}
	
									@Override
									public void onError(Exception e, IRequest<?> message) {
										MyPost.post(new Runnable() {
											@Override
											public void run() {
												// The error path clears the pending picture just as
												// the success path does, so the next send starts
												// clean.
												ErrorInfo errinfo = new ErrorInfo(ChatActivity.this,e.getMessage(),1);
												errinfo.editerrorinfo();
												uploadBitmap = null;
												pic = "\"pics\":[]";
												messageButton.setEnabled(true);
											}
										});
									}
						});
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "对不起，当前网络不可用!", Toast.LENGTH_SHORT).show();
			messageButton.setEnabled(true);
		}
	}

	// ---set awhile message readed----
	private void setnewflag() {
		// Flips every pending entry's flag from "1" to "0"; entries with other values are left
		// untouched.
		for (int i = 0; i < list.size(); i++) {
			ChatMessage entity = list.get(i);
			if ("1".equals(entity.getNewflag())) {
				entity.setNewflag("0");
				list.set(i, entity);
			}
		}
		adapter.notifyDataSetChanged();
		talkView.setSelection(talkView.getCount() - 1);
	}

	// ---add to talkview------
	private void addview(String msg, int lb, String pics, String newflag,
			Bitmap picbitmap) {
		// Strips the `"pics":` key, brackets and `<br />`; for example `"pics":[]` becomes an
		// empty string.
		String pic = pics.replaceAll("\\\"pics\\\":", ""); // lb=1 user to pics
		pic = pic.replace("[", "").replace("]", "").replace("<br />", "");

		// Turns each `[em_` code into an `img` tag whose gif name is the code's suffix; note that
		// every `]` in the text becomes the tag's closing part.
		String content = msg.replace("[em_", "<img src=\"http://chat-server.example/source/arclist/").replace(
				"]", ".gif\"/>");

		// The branches below depend on whether `strnull` gives "0" for the text part or the
		// picture part.
		String messs = AskbarApplication.getInstance().strnull(content);
		String mpic = AskbarApplication.getInstance().strnull(pic);

		// `lb` 1 builds entries sent by the current user with `chatting_item_to`; any other value
		// builds incoming entries with `chatting_item_from` and the partner's name and avatar.
		if (lb == 1) {
			// No picture part gives one text entry. No text part gives one entry per picture. Both
			// present gives a text entry followed by one entry per picture, so text plus pictures
			// "a,b" adds three entries.
			if ("0".equals(messs) || "0".equals(mpic)) {
				if ("0".equals(mpic)) {
					ChatMessage entity = new ChatMessage(null,
							content, R.layout.chatting_item_to,
							AskbarApplication.getInstance().getUserAvater(),
							AskbarApplication.getInstance().getUserName(),
							AskbarApplication.getInstance().getUid(), fuid,
							"", newflag, picbitmap);
					list.add(entity);
				} else {
					// Removes the remaining quotes and backslashes, then splits on commas into
					// single picture paths.
					String[] mpics = mpic.replace("[", "").replace("]", "")
							.replace("<br />", "").replace("\\", "")
							.replaceAll("\"", "").split(",");
					for (int j = 0; j < mpics.length; j++) {
						ChatMessage entity = new ChatMessage(null,
								"", R.layout.chatting_item_to,
								AskbarApplication.getInstance().getUserAvater(),
								AskbarApplication.getInstance().getUserName(),
								AskbarApplication.getInstance().getUid(), fuid,
								mpics[j], newflag, picbitmap);
						list.add(entity);
					}
				}
			} else {
				ChatMessage entity = new ChatMessage(null, content,
						R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
						AskbarApplication.getInstance().getUserName(), AskbarApplication
								.getInstance().getUid(), fuid, "", newflag,
						picbitmap);
				list.add(entity);
				String[] mpics = mpic.replace("[", "").replace("]", "")
						.replace("<br />", "").replace("\\", "")
						.replaceAll("\"", "").split(",");
				for (int j = 0; j < mpics.length; j++) {
					ChatMessage picmessage = new ChatMessage(null, "",
							R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
							AskbarApplication.getInstance().getUserName(),
							AskbarApplication.getInstance().getUid(), fuid,
							mpics[j], newflag, picbitmap);
					list.add(picmessage);
				}
			}
		} else { // friend to user
			if ("0".equals(messs) || "0".equals(mpic)) {
				if ("0".equals(mpic)) {
					ChatMessage entity = new ChatMessage(null, content,
							R.layout.chatting_item_from, favatar,
							fusername, fuid, AskbarApplication.getInstance()
									.getUid(), "", newflag, picbitmap);
					list.add(entity);
				} else {
					String[] mpics = mpic.replace("[", "").replace("]", "")
							.replace("<br />", "").replace("\\", "")
							.replaceAll("\"", "").split(",");
					for (int j = 0; j < mpics.length; j++) {
						ChatMessage entity = new ChatMessage(null, "",
								R.layout.chatting_item_from, favatar,
								fusername, fuid, AskbarApplication
										.getInstance().getUid(),
								mpics[j], newflag, picbitmap);
						list.add(entity);
					}
				}
			} else {
				ChatMessage entity = new ChatMessage(null, content,
						R.layout.chatting_item_from, favatar,
						fusername, fuid, AskbarApplication.getInstance()
								.getUid(), "", newflag, picbitmap);
				list.add(entity);
				String[] mpics = mpic.replace("[", "").replace("]", "")
						.replace("<br />", "").replace("\\", "")
						.replaceAll("\"", "").split(",");
				for (int j = 0; j < mpics.length; j++) {
					ChatMessage picmessage = new ChatMessage(null, "",
							R.layout.chatting_item_from, favatar,
							fusername, fuid, AskbarApplication.getInstance()
									.getUid(), mpics[j], newflag, picbitmap);
					list.add(picmessage);
				}
			}
		}
		// Each call redraws the list and jumps to the newest entry.
		adapter.notifyDataSetChanged();
		talkView.setSelection(talkView.getCount() - 1);
	}

	// code about the keyboard and expression images

	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, so a closed keyboard never shrinks the popup or
		// cover to nothing.
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Linear search by name; an unknown name falls back to the image at index 0.
	 */
	private int getImage(String path) {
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

	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The gap between the root view's height and the visible frame's bottom is
						// taken as the keyboard height; for example a root of 1920 px and a bottom
						// of 1100 px gives 820 px, so the keyboard counts as visible.
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - (r.bottom);

						// The gap shrinking by more than 50 px means the keyboard went away, so
						// the emoticon popup is closed with it.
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

	private void enablePopUpView() {

		pager.setCurrentItem(0);
		// Passes this activity as the key listener, so grid taps arrive in `keyClickedIndex`.
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, this, mImageCircleView);
		pager.setAdapter(adapter);
		// 圆点显示
		img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);
		// 监听
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights one of three dots for pages 0 to 2; any other position leaves the
				// dots unchanged.
				switch (position) {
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

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		
		// Not focusable, so the input keeps focus and the keyboard while the popup is showing.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Action 0 is a key-down `KEYCODE_DEL`; dispatching it to the input deletes the
				// character or image span before the cursor.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.KEYCODE_ENDCALL);

				edit.dispatchKeyEvent(event);

			}
		});

		// Hides the space-reserving cover whenever the popup closes, however it was closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(LinearLayout.GONE);

			}
		});
	}

	@Override
	public void keyClickedIndex(final String index) {
		// Decodes the emoticon drawable found by name through `getImage`.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Drops the first and last characters of `index`; a 6-character index gives 4 characters
		// of text, and the image span covers all of them.
		String tempText = index.substring(1, index.length() - 1);
		SpannableString spannableString = new SpannableString(tempText);
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);
	}

	// code about the keyboard

	private void hiddenInput(int lb) {
		// Mode 0 closes only the popup, 1 only the keyboard, 2 both; any other value does nothing.
		if (lb == 0) {
			popupWindow.dismiss();
		}
		if (lb == 1) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		if (lb == 2) {
			popupWindow.dismiss();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	private String pistmp;
	private String imgpaths = "";

	/**
	 * Mode 1 rebuilds the comma-joined paths of every entry, so pictures "a", "b" and "c" give
	 * "a,b,c". Any other mode appends one path. The result is stored on the first entry's
	 * `picall`.
	 */
	private void addimgpath(int lb, String imgpath) {
		if (lb == 1) {
			imgpaths = "";
			if (list.size() > 0) {
				imgpaths = imgpaths + list.get(0).getPics();
				if (ValidateUtil.isNull(imgpaths)) {
					imgpaths = "";
				}
				for (int i = 1; i < list.size(); i++) {
					ChatMessage chat = list.get(i);
					if (!ValidateUtil.isNull(imgpaths)
							&& !ValidateUtil.isNull(chat.getPics())) {
						imgpaths = imgpaths + "," + chat.getPics();
					} else {
						imgpaths = imgpaths + chat.getPics();
					}
				}
			}
		} else {
			if (!ValidateUtil.isNull(imgpaths) && !ValidateUtil.isNull(imgpath)) {
				imgpaths = imgpaths+"," + imgpath;
			}else {
				imgpaths = imgpaths + imgpath;
			}
		}
		if(list.size()>0){
			list.get(0).setPicall(imgpaths);
		}
	}

	private void loadDatas(final boolean isShowMore) {
		// Page 1 replaces the list, and each later page adds older messages.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		GetMessageRequest request = new GetMessageRequest(fuid,
				(pageIndex - 1) * pageSize);
		new Sender().send(request, new RequestListener<MessageEntity>() {
			@Override
			public void onReceived(BaseResultEntity<MessageEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<MessageEntity> listres = result.getRespResult();
						// A fresh load clears the list. A further page first reverses it to
						// newest-first so the new page can be appended, and the reverse below
						// restores oldest-first, provided each page arrives newest-first.
						if (list != null && !isShowMore) {
							list.clear();
						}else{
							Collections.reverse(list);
						}
						for (MessageEntity topicDetailEntity : listres) {
							ChatMessage cm = null;
							// A message addressed to the chat partner uses the outgoing layout;
							// all others use the incoming layout.
							if (fuid.equals(topicDetailEntity.getFuid())) {
								cm = new ChatMessage(topicDetailEntity
										.getDateline(), topicDetailEntity
										.getMessage(), R.layout.chatting_item_to,
										topicDetailEntity.getAvater(),
										topicDetailEntity.getUsername(),
										topicDetailEntity.getUid(),
										topicDetailEntity.getFuid(),
										topicDetailEntity.getPic(),
										"0",null);
							} else {
								cm = new ChatMessage(topicDetailEntity
										.getDateline(), topicDetailEntity
										.getMessage(), R.layout.chatting_item_from,
										topicDetailEntity.getAvater(),
										topicDetailEntity.getUsername(),
										topicDetailEntity.getUid(),
										topicDetailEntity.getFuid(),
										topicDetailEntity.getPic(),
										"0",null);
							}
							list.add(cm);
						}
						Collections.reverse(list);
						// Rebuilds the combined picture paths after the list has changed.
						addimgpath(1,"");
						if (isShowMore) {
							if (list.size() < pageSize) {
								Toast.makeText(ChatActivity.this,
										getString(R.string.no_more_datas),
										Toast.LENGTH_SHORT).show();
							}
							if (list.size() <= 0) {
								pageIndex--;
							}
							// A further page only notifies the adapter, so the scroll position is
							// kept.
							adapter.notifyDataSetChanged();
						} else {
							// A fresh load broadcasts that messages changed, then sets a new
							// adapter and jumps to the newest entry.
							Intent intent = new Intent("jason.broadcast.action");
							intent.putExtra("data", "hasnewmessage");
							sendBroadcast(intent);// 每一次更新都发送此广播,
							adapter = new ChattingAdapter(ChatActivity.this,list);
							talkView.setAdapter(adapter);
							talkView.setSelection(talkView.getCount() - 1);
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);

					}
				});

			}

			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// Undoes the page increment so the next pull retries the same page.
						if (isShowMore) {
							pageIndex--;
						}
						// The spinner and loading view are cleared on failure as on success, so
						// the list does not stay stuck refreshing.
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});

	}

	private String getText() {
		return messageText.getText().toString();
	}

	/**
	 * Returns false when there is no active network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops pushed messages reaching a destroyed activity.
		PushOupunReceiver.msgListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNewMessage(ChatMessage message) {
		// Only handles messages from the current partner addressed to the logged-in user.
		if (AskbarApplication.getInstance().getUid().equals(message.getFuid())
				&& fuid.equals(message.getUid())) {
			// Without a partner name, a full reload replaces the list instead of appending an
			// entry that would lack the name and avatar.
			if (fusername == null || "".equals(fusername)) {
				//需要重新加载数据
				loadDatas(false);
			} else {
				addview(message.getText(), 0, message.getPics(),"0", null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 reads the camera's fixed output file. A photo with a recorded rotation is
		// turned upright before it is sent.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			// Stores the local file URI so the sent entry can show the picture before the upload
			// finishes.
			pic = "\"pics\":[\"" + bitmapFile.toURI() + "\"]";
			int degree = BitmapUtil.readPicDegree(bitmapFile.getAbsolutePath());
			if (degree > 0) {
				uploadBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 384000);
				uploadBitmap = BitmapUtil.rotateBitmap(degree, uploadBitmap);
			} else {
				uploadBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 384000);
			}
			// Sends at once with whatever text is in the input.
			sendmessage();
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

			// Request 11 resolves the gallery URI to a file path through the `MediaStore` DATA
			// column of the first row.
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			File bitmapFile = new File(picturePath);
			pic = "\"pics\":[\"" + bitmapFile.toURI() + "\"]";
			uploadBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 384000);
			sendmessage();
		}
	}
}
