/*
 * Shows the conversation between the asker and the answerer of one answer as a chat list, and lets
 * either of them post text, emoticons or a picture into it. onCreate reads the ids from the
 * Intent, then init wires the views and the emoticon popup, and loadDatas fills the shared list of
 * ChatMessage rows from GetAnswerDetailRequest. Sending goes through sendmessage: addview shows
 * the new rows at once, and a worker thread uploads any picture and posts PostaskanswerRequest. On
 * success setnewflag clears the rows' pending flag. The pic, uploadBitmap and pistmp fields carry
 * one send's state between the UI thread, the worker thread and the callbacks posted back through
 * MyPost.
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
import com.ixtavel.wenbar.client.home.adapter.AskAnswerAdapter;
import com.ixtavel.wenbar.entity.ChatMessage;
import com.ixtavel.wenbar.entity.MessageEntity;
import com.ixtavel.wenbar.entity.ReplyAskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetAnswerDetailRequest;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.request.PostaskanswerRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AskanswerDetailActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener {

	private ListView talkView;
	private EditText edit;
	private LinearLayout home_page;
	private LinearLayout reply_layout;
	/**
	 * Picture waiting to be sent, set in onActivityResult and cleared after each send attempt
	 * finishes; a non-null value also lets sendmessage accept an empty text.
	 */
	private Bitmap uploadBitmap = null;
	
	private PullToRefreshListView listview_layout;
	private Button messageButton;
	private EditText messageText;
	
	private PopupWindow popupWindow;
	private ImageView choose;
	private LinearLayout emoticonsCover;
	private View popUpView;
	private ViewPager pager;
	
	/**
	 * Height in pixels given to the emoticon popup and to the emoticonsCover spacer; it starts
	 * from the keyboard_height dimension and is replaced by the measured soft keyboard height once
	 * that exceeds 100.
	 */
	private int keyboardHeight;
	private boolean isKeyBoardVisible;
	private View loadingView;
	private List<ChatMessage> list = new ArrayList<ChatMessage>(); // 获取聊天记录

	private ImageView img_images1, img_images2, img_images3;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private ViewGroup mImageCircleView;
	
	/**
	 * Name and avatar shown on rows from the other party; they start as the asker's name and no
	 * avatar, and are filled in when GetUserInfoRequest answers.
	 */
	private String fusername, favatar;
	/**
	 * pageIndex is reset to 1 on a normal load and raised on an append load; pageSize is only
	 * compared with the row count to decide when to say there is no more data.
	 */
	private int pageIndex = 1, pageSize = 10;

	List<ReplyAskEntity> topicList = new ArrayList<ReplyAskEntity>();
	private AskAnswerAdapter adapter;

	private String pid, nid, asktitle, aid, answeruid, askuid,answeruname, askuname;
	/**
	 * The pictures fragment of the request body, in the form "pics":[...]; onActivityResult fills
	 * it with a local file URI so addview can show the picture, and the send thread rebuilds it
	 * with the uploaded address.
	 */
	private String pic;
	/**
	 * Address of the picture uploaded by the current send, empty when nothing was uploaded; the
	 * success callback copies it onto the last row.
	 */
	private String pistmp;

	View.OnClickListener showAddPicListener = new View.OnClickListener() {
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(AskanswerDetailActivity.this);
			pl.show();
			// The text box is cleared when the picker opens, so a picture chosen from it is sent
			// by sendmessage as a picture-only message.
			messageText.setText("");
		}
	};
	/**
	 * Keyboard height measured at the last layout pass; a drop of more than 50 pixels from this
	 * value is taken as the keyboard closing.
	 */
	int previousHeightDiffrence = 0;
	/**
	 * Comma-joined addresses of every picture in the thread, rebuilt by addimgpath and stored on
	 * the first row through setPicall.
	 */
	private String imgpaths = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, because the window cannot
		// change its features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answerdiscuss);
		loadingView = findViewById(R.id.loading_view);

		pid = getIntent().getStringExtra("pid");
		nid= getIntent().getStringExtra("nid");
		aid = getIntent().getStringExtra("aid");
		asktitle = getIntent().getStringExtra("title");
		answeruid = getIntent().getStringExtra("answeruid");
		askuid = getIntent().getStringExtra("askuid");
		
		answeruname= getIntent().getStringExtra("answeruname");
		askuname= getIntent().getStringExtra("askuname");
		
		LinearLayout reply_layout=(LinearLayout) findViewById(R.id.reply_layout);

			// Until the user info request returns, the other party is taken to be the asker, and
			// fuid stays the asker's uid in every case.
			fusername=askuname;
			fuid=askuid;
	
			//获取提问者的头像及名字
					GetUserInfoRequest request = new GetUserInfoRequest(fuid, fuid, 0);
		        	new Sender().send(request, new  RequestListener<UserEntity>(){

						@Override
						public void onReceived(BaseResultEntity<UserEntity> result, IRequest<?> message) {
							// The result is copied into a final local so the Runnable can read it;
							// only the first UserEntity of the list is used.
							final BaseResultEntity<UserEntity> fresult=result;
							// 获取结果
							MyPost.post(new Runnable(){
								@Override
								public void run() {
									List<UserEntity> list=fresult.getRespResult();
									fusername=list.get(0).getUsername();
									favatar=list.get(0).getAvater();
								}
							});
						}
						
						@Override
						public void onError(Exception e, IRequest<?> message) {
							// 获取用户头像及用户名失败
							final Exception fe=e;
							MyPost.post(new Runnable(){
								@Override
								public void run() {
									ErrorInfo errinfo = new ErrorInfo(AskanswerDetailActivity.this, fe.getMessage());
									errinfo.editerrorinfo();
								}
							});
						}
		        		
		        	});
			
		TextView title_text = (TextView) findViewById(R.id.title_text);
		
		// The reply bar is shown only to a logged-in asker or answerer of this thread; everyone
		// else sees the thread read-only, with the answerer's name in the title.
		if(AskbarApplication.getInstance().isLogin()&&AskbarApplication.getInstance().getUid().equals(askuid)){
				title_text.setText("我的提问");
				reply_layout.setVisibility(View.VISIBLE);
			} else{
					title_text.setText(answeruname+"的回答");
						if(AskbarApplication.getInstance().isLogin()&&AskbarApplication.getInstance().getUid().equals(answeruid)){
							title_text.setText("我的回答");
							reply_layout.setVisibility(View.VISIBLE);
						}else{
							reply_layout.setVisibility(View.GONE);
						}
			 }
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// init must run before loadDatas and initEvent because it finds talkView, messageButton
		// and the popup that their callbacks use.
		init();
		loadDatas(false);
		initEvent();
	}

	private void init() {

		listview_layout = (PullToRefreshListView) findViewById(R.id.list);
		talkView = listview_layout.getRefreshableView();
		// Touching the list closes both the emoticon popup and the keyboard; returning false lets
		// the list still scroll.
		talkView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 hiddenInput(2);
				 final InputMethodManager imm = (InputMethodManager)
                 getSystemService(Context.INPUT_METHOD_SERVICE); 
                 imm.hideSoftInputFromWindow(edit.getWindowToken(),0); 
				return false;
			}});
		
		home_page = (LinearLayout) findViewById(R.id.chat_home);
		loadingView = findViewById(R.id.loading_view);
		
		// A pull-down always reloads from the first page and replaces the list.
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(false);
			}
		});

		messageButton = (Button) findViewById(R.id.MessageButton);
		messageText = (EditText) findViewById(R.id.MessageText);
		// 监听上传图片
		findViewById(R.id.uploadimg).setOnClickListener(showAddPicListener);

		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		// 表情图片
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
		float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);

		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;

		edit = (EditText) findViewById(R.id.MessageText);
		choose = (ImageView) findViewById(R.id.emotion_happy);

		/*
		 * 点击文本框时关闭表情面板
		 */
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On a finger press only the emoticon popup is closed; returning false lets the
				// EditText take focus and bring up the keyboard.
				switch (event.getAction()) {
				// 手指按下
				case MotionEvent.ACTION_DOWN:
					hiddenInput(0);

					break;

				}
				return false;
			}
		});

		/*
		 * 判断表情布局 是否显示
		 */

		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// If popup is not showing => emoticon keyboard is not visible
				if (!popupWindow.isShowing()) {

					// If keyboard is visible, simply show the emoticon popup
					pager.setCurrentItem(0);
					// The popup always opens at the last known keyboard height, so it exactly
					// covers the keyboard's area.
					popupWindow.setHeight(keyboardHeight);

					// With the keyboard up, the popup sits over it and no spacer is needed; with
					// the keyboard down, the spacer of the same height pushes the input bar up so
					// the popup does not hide it.
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);
					} else {
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}

					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0, 0);

				}

				// Else, close popup
				else {
					popupWindow.dismiss();
				}
			}
		});

		enablePopUpView();

		checkKeyboardHeight(home_page);

		// The keyboard stays hidden when the screen opens, until the user taps the text box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initEvent() {
		// 监听发送按钮，执行发送操作
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button stays disabled until the send finishes, which keeps a second tap from
				// posting the same message twice; each outcome of sendmessage enables it again.
				messageButton.setEnabled(false);
				sendmessage();
			}
		});
	}

	private void sendmessage() {

		// 获取文本框输入的信息 即用户传入的值
		pistmp = "";
		if (isNetworkConnected()) {
			final String msgText = getText();
			if ((msgText == null || "".equals(msgText)) && uploadBitmap == null) {
				Toast.makeText(this, "信息不能为空!", Toast.LENGTH_SHORT).show();
				messageButton.setEnabled(true);
				uploadBitmap = null;
			} else {
			
				// With no picture chosen, an empty pictures array is used so addview adds a text
				// row only.
				if(ValidateUtil.isNull(pic)){
					pic = "\"pics\":[]";
				}
				
				
				// 显示添加记录
				addview(msgText, 1, pic,  "1", uploadBitmap);

				messageText.setText("");

				new Thread(){
					@Override
					public void run() {
						// The worker thread rebuilds pic from scratch, so the local file URI used
						// for display is never sent; the upload and the network request must not
						// run on the UI thread.
						pic = "\"pics\":[";
						if (uploadBitmap != null) {
							String uploadUrl = "http://wenbar.example/source/editor/upload.php";
							String uploadresult = FileUtils.uploadFile(uploadBitmap, uploadUrl);
							if (!StringUtils.isEmpty(uploadresult)) {
								// An address that already starts with http has its local host
								// swapped for the public site, and a relative path gets the site
								// prefixed, so either form ends up as a full address.
								if(uploadresult.startsWith("http")){
									uploadresult = uploadresult.replace("http://localhost", "http://wenbar.example");
								}else{
									uploadresult = "http://wenbar.example" + uploadresult;
								}
								pistmp = uploadresult.replaceAll("/", "\\/").replace("<br />", "");
								// For example an upload result "/img/a.jpg" becomes the full
								// address, and pic becomes "pics":["<address>"], so the array
								// closes in every branch before the request is built.
								pic = pic + "\"" + pistmp + "\"]";
							} else {
								// A failed upload still posts the message, with an empty pictures
								// array, after telling the user on the UI thread.
								pic = pic + "]";
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AskanswerDetailActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							pic = pic + "]";
						}

						PostaskanswerRequest request = new PostaskanswerRequest(AskbarApplication.getInstance().getUid(), AskbarApplication.getInstance().getUserName(), pic,
								msgText, aid, pid);
						new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
							@Override
							public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										if(!ValidateUtil.isNull(pistmp)){
											// The uploaded address replaces the local picture on
											// the last row, which is the picture row that addview
											// added for this send.
											list.get(list.size() - 1).setPics(pistmp);
										addimgpath(0,pistmp);}
										
										Intent intent = new Intent("jason.broadcast.action");// 动作，动作随便起，但是不要写这么简单，前面最好加上包名
										intent.putExtra("data", "hasanswernews");// 要传递的数据
										sendBroadcast(intent);// 一定要有这句，就是发送出去
										
										// Only after the server accepts the post are the pending
										// rows marked done, and the shared send state is reset for
										// the next message.
										setnewflag();
										uploadBitmap = null;
										pic="\"pics\":[]";
										messageButton.setEnabled(true);

									}
								});
							}

							@Override
							public void onError(final Exception e, IRequest<?> message) {
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										// The send state is reset here too, so a failed post does
										// not leave an old picture attached to the next message.
										ErrorInfo errinfo = new ErrorInfo(AskanswerDetailActivity.this, e.getMessage(), 1);
										errinfo.editerrorinfo();
										uploadBitmap = null;
										pic="\"pics\":[]";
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

	/**
	 * Walks every row and turns each pending flag "1" into "0", then redraws and scrolls to the
	 * last row.
	 */
	private void setnewflag() {
		ChatMessage entity;
		for(int i=0;i<list.size();i++)
		{
			entity=list.get(i);
			if("1".equals(entity.getNewflag()))
			{
				entity.setNewflag("0");
				list.set(i, entity);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		talkView.setSelection(talkView.getCount() - 1);
	}

	/**
	 * Adds one or more rows for a message: lb 1 builds the user's own rows with the
	 * chatting_item_to layout and the user's name and avatar, any other value builds rows from the
	 * other party with chatting_item_from. Every call in this file passes 1.
	 */
	private void addview(String msg, int lb, String pics, String newflag, Bitmap picbitmap) {
		// Reduces the pictures fragment to a bare comma-separated list of paths, for example
		// "pics":["a","b"] becomes "a","b", whose quotes are removed later when it is split.
		String pic=pics.replaceAll("\\\"pics\\\":", "").replace("[", "")
				.replace("]", "").replace("<br />", "");
		// Turns each emoticon code into an image tag; for example "hi[em_3]" becomes hi followed
		// by an img tag for 3.gif under the emoticon folder. Every "]" in the text is replaced,
		// not only those closing an emoticon code.
		String content = msg.replace("[em_", "<img src=\"http://wenbar.example/source/arclist/").replace("]", ".gif\"/>");
		
		String messs= AskbarApplication.getInstance().strnull(content);
		String mpic= AskbarApplication.getInstance().strnull(pic);
		
		if (lb == 1) {
			// A message with both text and pictures gets a text row followed by one picture row
			// per path; only text gives one text row; otherwise only picture rows are added.
			if(!"0".equals(messs)&&!"0".equals(mpic)){
				ChatMessage entity = new ChatMessage(null, content, R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
						AskbarApplication.getInstance().getUserName(), AskbarApplication.getInstance().getUid(), fuid, "", newflag, picbitmap);
				list.add(entity);
				String[] mpics = mpic.replace("[", "")
						.replace("]", "").replace("<br />", "").replace("\\", "").replaceAll("\"", "").split(",");
				for (int j = 0; j < mpics.length; j++) {
					ChatMessage picmessage = new ChatMessage(null, "", R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
							AskbarApplication.getInstance().getUserName(), AskbarApplication.getInstance().getUid(), fuid, mpics[j], newflag, picbitmap);
					list.add(picmessage);
				}
			}else if("0".equals(mpic)){
				ChatMessage entity = new ChatMessage(null, content, R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
						AskbarApplication.getInstance().getUserName(), AskbarApplication.getInstance().getUid(), fuid, "", newflag, picbitmap);
				list.add(entity);
			}else{
				 String[] mpics = mpic.replace("[", "")
						.replace("]", "").replace("<br />", "").replace("\\", "").replaceAll("\"", "").split(",");
					for (int j = 0; j < mpics.length; j++) {
						ChatMessage entity = new ChatMessage(null, "", R.layout.chatting_item_to, AskbarApplication.getInstance().getUserAvater(),
								AskbarApplication.getInstance().getUserName(), AskbarApplication.getInstance().getUid(), fuid, mpics[j], newflag, picbitmap);
						list.add(entity);
					}
			}
		} else {
			if("0".equals(messs)&&"0".equals(mpic)){
				ChatMessage entity = new ChatMessage(null, content, R.layout.chatting_item_from, favatar, fusername,
						fuid, AskbarApplication.getInstance().getUid(), "", newflag, picbitmap);
				list.add(entity);
				 String[] mpics = mpic.replace("[", "")
						.replace("]", "").replace("<br />", "").replace("\\", "").replaceAll("\"", "").split(",");
				for (int j = 0; j < mpics.length; j++) {
					ChatMessage picmessage = new ChatMessage(null, "", R.layout.chatting_item_from, favatar, fusername,
							fuid, AskbarApplication.getInstance().getUid(), mpics[j], newflag, picbitmap);
					list.add(picmessage);
				}
			}else if("0".equals(mpic)){
				ChatMessage entity = new ChatMessage(null, content, R.layout.chatting_item_from, favatar, fusername,
						fuid, AskbarApplication.getInstance().getUid(), "", newflag, picbitmap);
				list.add(entity);
			}else{
				 String[] mpics = mpic.replace("[", "")
							.replace("]", "").replace("<br />", "").replace("\\", "").replaceAll("\"", "").split(",");
				for (int j = 0; j < mpics.length; j++) {
					ChatMessage entity = new ChatMessage(null, "", R.layout.chatting_item_from, favatar, fusername,
							fuid, AskbarApplication.getInstance().getUid(), mpics[j], newflag, picbitmap);
					list.add(entity);
				}
			}
		}
		// The adapter does not exist until the first load finishes, so rows added earlier are
		// picked up when it is created.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		talkView.setSelection(talkView.getCount() - 1);
	}

	/**
	 * Change current keyboard height to new height. Heights of 100 or less
	 * are ignored.
	 * 
	 * @param height
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Get image resId from its name
	 */
	private int getImage(String filename) {

		// j stays 0 when no name matches, so an unknown name falls back to the first emoticon
		// image.
		int j = 0;
		String name;
		for (int i = 0; i < expressionImageNames.length; i++) {
			name = expressionImageNames[i];
			if (name.equals(filename)) {
				j = i;
				break;
			}
		}
		int temp = expressionImages[j];

		return temp;
	}

	/**
	 * Checking keyboard height and keyboard visibility
	 * 
	 * @param parentLayout
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Check keyboard height each little moment
				Rect r = new Rect();
				// The visible frame shrinks when the soft keyboard opens, so the gap between the
				// root view's height and the frame's bottom gives the keyboard height.
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();
				// For example a root height of 1920 and a frame bottom of 1100 give 820, which is
				// above 100, so the keyboard counts as visible and the popup height becomes 820.
				int heightDifference = screenHeight - (r.bottom);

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
	 * Set up the emoticon pager, its page indicators and the popup window.
	 */
	private void enablePopUpView() {

		pager.setCurrentItem(0);

		// The pager adapter gets this activity as its key listener, so a tapped emoticon comes
		// back through keyClickedIndex.
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(AskanswerDetailActivity.this, this, mImageCircleView);
		pager.setAdapter(adapter);
		img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);

		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// The three dots under the pager mark the selected page; a page index above 2
				// leaves the dots unchanged.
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

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The popup is not focusable, so the EditText keeps focus and the keyboard can stay open
		// while emoticons are picked.
		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.FILL_PARENT, keyboardHeight, false);

		// 删除最后一个字符
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A key-down DEL event sent to the text box deletes the character before the
				// cursor, the same as the keyboard's delete key.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				edit.dispatchKeyEvent(event);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup in any way also removes the spacer, so the input bar drops
				// back to the bottom.
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});
	}

	/*
	 * A helper function to select the desire emoticon and display it into the
	 * edittext
	 */
	@Override
	public void keyClickedIndex(final String index) {

		// The emoticon name loses its first and last characters and the image span covers all of
		// what remains; for example a five-character name "[abc]" becomes "abc" with the span over
		// characters 0 to 3.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(index.substring(1, index.length() - 1));

		spannableString.setSpan(imageSpan, 0, index.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);
	}

	/*
	 * 0-->关闭表情面板 1-->隐藏软键盘 2-->两者都关闭
	 */
	private void hiddenInput(int lb) {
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

	/**
	 * 对话图片处理
	 * @param i      1-汇总已经加载的图片 
	 * @param imgpath 新的图片路径
	 */
	private void addimgpath(int i,String imgpath) {
		if(i==1)
		{
			// Mode 1 rebuilds the aggregate from every row; any other mode appends one path. A
			// comma is inserted only when both sides are non-empty, so "a" then "b" gives "a,b".
			imgpaths="";
			if (list.size() > 0) {
				imgpaths=imgpaths+list.get(0).getPics();
				if(ValidateUtil.isNull(imgpaths)){
					imgpaths="";
				} 
				
				for (int j = 1; j < list.size(); j++) {
					ChatMessage message = list.get(j);
					if(!ValidateUtil.isNull(imgpaths)&&!ValidateUtil.isNull(message.getPics())){
						imgpaths=imgpaths+","+message.getPics();
					}else{
						imgpaths=imgpaths+message.getPics();
					}
				}
			}
		}else{
			if(!ValidateUtil.isNull(imgpaths)&&!ValidateUtil.isNull(imgpath)){
				imgpaths=imgpaths+","+imgpath;
			}else{
				imgpaths=imgpaths+imgpath;
			}
		}
		
		// The aggregate is stored on the first row, when there is one.
		if (list.size() > 0) {
			list.get(0).setPicall(imgpaths);
		}
		
	}

	/**
	 * isShowMore true appends a further page, false reloads from the first page; every call in
	 * this file passes false.
	 */
	private void loadDatas(boolean isShowMore) {
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		// A missing pid is sent as "0".
		if (ValidateUtil.isNull(pid)) {
			pid = "0";
		}
		GetAnswerDetailRequest request = new GetAnswerDetailRequest(aid, nid, pid, AskbarApplication.getInstance().getUid());
		new Sender().send(request, new RequestListener<MessageEntity>() {
			@Override
			public void onReceived(BaseResultEntity<MessageEntity> result, IRequest<?> message) {
				final List<MessageEntity> listres = result.getRespResult();
				final boolean ispush = isShowMore;
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// A normal load empties the list before refilling it; an append load
						// reverses the current rows instead and adds the new ones after them.
						if (list != null && !ispush) {
							list.clear();
						} else {
							Collections.reverse(list);
						}
						ChatMessage cm = null;

						for (MessageEntity topicDetailEntity : listres) {
							// Rows of the question are addressed to the answerer and reply rows to
							// the asker; the logged-in user's own rows use the right-hand layout,
							// others use the left-hand one.
							if("ask".equals(topicDetailEntity.getSubject())){//提问
								if (topicDetailEntity.getUid().equals(AskbarApplication.getInstance().getUid())) { // 自己发的
									cm = new ChatMessage(topicDetailEntity.getDateline(), topicDetailEntity.getMessage(), R.layout.chatting_item_to,
											topicDetailEntity.getAvater(), topicDetailEntity.getUsername(), topicDetailEntity.getUid(), answeruid, topicDetailEntity.getPic(), "0", null, topicDetailEntity.getSubject());
								} else { // 回复人发的
									cm = new ChatMessage(topicDetailEntity.getDateline(), topicDetailEntity.getMessage(), R.layout.chatting_item_from, topicDetailEntity.getAvater(),
											topicDetailEntity.getUsername(), topicDetailEntity.getUid(), answeruid, topicDetailEntity.getPic(), "0", null, topicDetailEntity.getSubject());
								}
							}else{//回复
								if (topicDetailEntity.getUid().equals(AskbarApplication.getInstance().getUid())) { // 自己发的
									cm = new ChatMessage(topicDetailEntity.getDateline(),topicDetailEntity.getMessage(), R.layout.chatting_item_to, topicDetailEntity.getAvater(),
											topicDetailEntity.getUsername(), topicDetailEntity.getUid(), askuid, topicDetailEntity.getPic(), "0", null, topicDetailEntity.getSubject());
								} else { // 回复人发的
									cm = new ChatMessage(topicDetailEntity.getDateline(), topicDetailEntity.getMessage(), R.layout.chatting_item_from, topicDetailEntity.getAvater(),
											topicDetailEntity.getUsername(), topicDetailEntity.getUid(), askuid, topicDetailEntity.getPic(), "0", null, topicDetailEntity.getSubject());
								}
							}
							
							list.add(cm);
						}
						
						// The picture aggregate is rebuilt after each load, since the rows were
						// replaced.
						addimgpath(1,"");

						if (isShowMore) {
							// 是否可以继续加载更多
							if (list.size() < pageSize) {
								Toast.makeText(AskanswerDetailActivity.this, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
							}
							// An empty result rolls pageIndex back, so the next append asks for
							// the same page again.
							if (list.size() <= 0) {
								pageIndex -= 1;
							}

							adapter.notifyDataSetChanged();
						} else {
							Intent intent = new Intent("jason.broadcast.action");// 动作，动作随便起，但是不要写这么简单，前面最好加上包名
							intent.putExtra("data", "hasnewmessage");// 要传递的数据
							sendBroadcast(intent);// 一定要有这句，就是发送出去
							
							// The adapter is created only on a non-append load. addview and
							// setnewflag notify it once it exists.
							adapter = new AskAnswerAdapter(AskanswerDetailActivity.this, list);
							talkView.setAdapter(adapter);
						}
						// Both success and failure stop the refresh animation and hide the loading
						// view, so the screen never stays stuck loading.
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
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

	public boolean isNetworkConnected() {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// With no active network, getActiveNetworkInfo returns null and the method answers
			// false.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Static, so its value is shared by every instance of this screen; onCreate sets it to the
	 * asker's uid and addview uses it as the other party.
	 */
	public static String fuid;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 10 reads the camera picture from its fixed file, code 11 looks up the file
		// path of the chosen gallery image; both then send it at once.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			File bitmap = new File("/sdcard/wenbar/image", "camera." + "jpg");
			pic = "\"pics\":[\"" + bitmap.toURI() + "\"]";
			// The picture is decoded down to at most 480000 bytes before it is kept for upload.
			uploadBitmap = BitmapUtil.decodeFile(bitmap.getAbsolutePath(), 480000);// 参数字节最大值
			sendmessage();
		}

		else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// Only the first row of the cursor is read, since the query targets a single chosen
			// image.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			File bitmap = new File(picturePath);
			pic = "\"pics\":[\"" + bitmap.toURI() + "\"]";
			uploadBitmap = BitmapUtil.decodeFile(bitmap.getAbsolutePath(), 480000);// 参数字节最大值
			sendmessage();
		}
	}

}
