/*
 * Shows one detail thread as a pull-to-refresh list and lets a logged-in user post short replies
 * with emoticons. The three ids from the launching intent go into a JSON request body in
 * loadDatas. A full load replaces askList and builds a new adapter, while an append load adds to
 * the existing list. A reply goes out through ReplyshaishaiRequest, and the returned reply is
 * added to the matching entry's reply list. The emoticon popup is sized from the soft-keyboard
 * height, which a global-layout listener measures. popupWindow is created in enablePopUpView, and
 * every hide, show and dismiss path depends on it.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskshaishaioneTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetshaishaioneRequest;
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

/**
 * Implements EmoticonsGridAdapter.KeyClickListener so the emoticon pager can hand picked emoticons
 * back through keyClickedIndex.
 */
public class AskshaishaiOneActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener{
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private TextView title_text;
	private String uid,sid,nid;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private AskshaishaioneTopicAdapter adapter;
	private ListView talkView;
	private EditText edit;
	private LinearLayout reply_layout;
	private Button messageButton;
	private ImageView choose;
	private LinearLayout emoticonsCover;
	private Bitmap uploadBitmap;
	/**
	 * A message with what 66 finishes this activity. The handler is passed to the list adapter, so
	 * anything holding it can close the screen that way.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 66:
				finish();
				break;

			default:
				break;
			}
		}
	};
	private PopupWindow popupWindow;
	/**
	 * Holds the last keyboard height above 100 px. It sizes both the popup and the emoticon cover.
	 */
	private int keyboardHeight;
	/**
	 * Written only by the global-layout listener. The emoticon button reads it to decide whether
	 * the cover must reserve space.
	 */
	private boolean isKeyBoardVisible;
	private String[] expressionImageNames;
	private int[] expressionImages;
	private LinearLayout home_page;
	private ViewPager pager;
	private View popUpView;
	private ViewGroup mImageCircleView;
	private ImageView img_images1;
	private ImageView img_images2;
	private ImageView img_images3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_shaishaionepeople);
		// Missing extras become the literal text null when concatenated into the request JSON in
		// loadDatas.
		uid=getIntent().getStringExtra("uid");
		sid=getIntent().getStringExtra("sid");
		nid=getIntent().getStringExtra("nid");
		loadingView = findViewById(R.id.loading_view);
		listview_layout=(PullToRefreshListView)this.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout=(NoDatasLayout)this.findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDatas(false);
				
			}
		});
		// Pull-down reloads and replaces the list, and pull-up appends the response to it.
		listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadDatas(false);
					
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadDatas(true);
					
				}
		});
		title_text=(TextView)this.findViewById(R.id.title_text);
		title_text.setText("详情");
		this.findViewById(R.id.title_action).setVisibility(View.GONE);
		this.findViewById(R.id.title_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AskshaishaiOneActivity.this.finish();
			}});
		loadDatas(false);
		talkView=listview_layout.getRefreshableView();
		// Any touch on the list closes the popup, keyboard and reply bar. It returns false so the
		// list still receives the touch for scrolling and clicks.
		talkView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				reply_layout.setVisibility(View.GONE);
				return false;
			}
		});
		reply_layout=(LinearLayout)this.findViewById(R.id.reply_layout);
		reply_layout.setVisibility(View.GONE);
		home_page=(LinearLayout)this.findViewById(R.id.home_page);
		messageButton=(Button)this.findViewById(R.id.MessageButton);
		// Users who are not logged in are sent to LoginActivity. Messages shorter than two
		// characters are rejected with a toast before any request is built.
		messageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String messageshaishai=edit.getText().toString();
				if(AskbarApplication.getInstance().isLogin()){
				if(messageshaishai.length()<2){
					Toast.makeText(AskshaishaiOneActivity.this,  "回复的内容不能少于两个字符", Toast.LENGTH_SHORT).show();}else{
						// The edit's tag must be a String holding at least two comma-separated
						// parts. They are sent as the two target ids of the reply.
						String[] strs=((String)edit.getTag()).split(",");
				// The field is cleared at once, and onError puts the typed text back so the reply
				// is not lost.
				edit.setText("");
			      ReplyshaishaiRequest	request=new ReplyshaishaiRequest(AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUserName(),strs[0],strs[1],messageshaishai);
			      new Sender().send(request, new RequestListener<ReplyShaishaiEntity>() {

			          @Override
			          public void onReceived(final BaseResultEntity<ReplyShaishaiEntity> result, IRequest<?> message) {
			            MyPost.post(new Runnable() {

			              @Override
			              public void run() {
			             hiddenInput(2);
			  			reply_layout.setVisibility(View.GONE);
			  			// Only the first returned entity is used. It is appended to every
			  			// AskEntity whose aid equals the reply's sid, and the adapter then
			  			// redraws.
			  			ReplyShaishaiEntity reply=result.getRespResult().get(0);
			           	for(int i=0;i<askList.size();i++){
			             		if(askList.get(i).getAid().equals(reply.getSid())){
			             			askList.get(i).getReplylist().add(reply);
			             		}
			             	}
			           	adapter.notifyDataSetChanged();
			              }
			            });
			          }

			          @Override
			          public void onError(final Exception e, IRequest<?> message) {
			            MyPost.post(new Runnable() {

			              @Override
			              public void run() {
			                ErrorInfo errinfo = new ErrorInfo(AskshaishaiOneActivity.this, e.getMessage(),
			                    1);
			                errinfo.editerrorinfo();
			                edit.setText(messageshaishai);
			              }
			            });
			          }
			        });
				}}else{
					Intent i = new Intent(AskshaishaiOneActivity.this,LoginActivity.class);
					AskshaishaiOneActivity.this.startActivity(i);
				}
			}

		});
		this.findViewById(R.id.uploadimg).setVisibility(View.GONE);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup,null);
		  pager = (ViewPager) popUpView
                  .findViewById(R.id.emoticons_pager);
		  mImageCircleView=(ViewGroup) popUpView
                  .findViewById(R.id.layout_circle_images);
		  // Seeds the height from a dimension resource until a real keyboard is measured.
		  // changeKeyboardHeight ignores values of 100 px or less.
		  float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
		  changeKeyboardHeight((int) popUpheight);
		  expressionImages = Expressions.expressionImgs;
		  expressionImageNames = Expressions.expressionImgNames;
		  edit=(EditText)this.findViewById(R.id.MessageText);
		  choose=(ImageView)this.findViewById(R.id.emotion_happy);
		  // On ACTION_DOWN in the text field the emoticon popup is dismissed so only the keyboard
		  // shows. Returning false keeps normal focus and cursor handling.
		  edit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						hiddenInput(0);
						break;
					}
					return false;
				}
		});
		  choose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the popup at the last measured keyboard height. With the keyboard up,
				// the popup overlays it and the cover stays hidden. With the keyboard down, the
				// cover, which is as tall as keyboardHeight, is shown so the reply bar moves up by
				// the height the popup occupies.
				if(!popupWindow.isShowing()){
					pager.setCurrentItem(0);
					popupWindow.setHeight(keyboardHeight);
					if(isKeyBoardVisible){
						emoticonsCover.setVisibility(View.GONE);
					}else{
						emoticonsCover.setVisibility(View.VISIBLE);
					}
					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0, 0);
				}else{
					popupWindow.dismiss();
				}
			}
		});
		  // Must run before checkKeyboardHeight and before any hiddenInput call, because it
		  // creates popupWindow, which they dismiss.
		  enablePopUpView();
		checkKeyboardHeight(home_page);
		// Keeps the keyboard closed when the screen opens. The reply bar is also hidden until
		// something shows it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	/**
	 * The 100 px threshold ignores small layout shifts. A measured 780 px sets keyboardHeight to
	 * 780 and makes the cover 780 px tall.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}
	@SuppressWarnings("deprecation")
	private int getImage(String path) {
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
	 * The previous layout's gap below the visible frame. A sharp drop from it signals that the
	 * keyboard closed.
	 */
	int previousHeightDiffrence = 0;

	// Tracks soft keyboard visibility from the change in visible window height
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						
							Rect r = new Rect();
							parentLayout.getWindowVisibleDisplayFrame(r);

							int screenHeight = parentLayout.getRootView().getHeight();
							// The gap is the root height minus the visible bottom. A root of 1920
							// with a visible bottom of 1140 gives 780, which marks the keyboard
							// visible and records 780 as its height. If the next layout gives 0,
							// the drop of 780 is over 50, so the popup is dismissed together with
							// the keyboard.
							int heightDifference = screenHeight - r.bottom;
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
	 * The activity is passed twice, as context and as the key-click listener, and the pager
	 * adapter also receives the indicator container.
	 */
	private void enablePopUpView() {
		pager.setCurrentItem(0);
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(
				AskshaishaiOneActivity.this, AskshaishaiOneActivity.this,mImageCircleView);
		pager.setAdapter(adapter);
		img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);
		// Three indicator dots. The selected page gets news_diang and the others get news_diang1.
		// Page indexes above 2 leave the dots unchanged.
		pager.setOnPageChangeListener(new OnPageChangeListener() {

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
                 }
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		// The last argument makes the popup non-focusable, so the EditText keeps focus and
		// keyboard input while emoticons are shown.
		popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);

		backSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatches a synthetic key event straight to the text field, so the popup's back
				// control edits the text as a hardware key would.
				KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6);
				edit.dispatchKeyEvent(event);
			}
		});
		// The cover is hidden whenever the popup closes, so the layout gives back the space it
		// reserved.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(View.GONE);
			}
		});
	}
	@SuppressWarnings("deprecation")
	@Override
	public void keyClickedIndex(final String index) {
		// The bitmap comes from getImage, so an unknown name still renders the first emoticon.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Drops the first and last characters of the key. A 4-character key leaves 2 characters,
		// and the span covers 0 to 2, which is the whole inserted text, so it displays as the
		// image.
		String str = index.substring(1, index.length() - 1);
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString);
	}
	/**
	 * Mode 0 closes only the popup, 1 only the keyboard, and 2 both. Any other value does nothing.
	 */
	private void hiddenInput(int lb) {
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
	private void loadDatas(final boolean isShowMore){
		// The body is built by string concatenation, with no paging value, so pull-down and
		// pull-up send the same request.
		GetshaishaioneRequest	request=new GetshaishaioneRequest("{\"nid\":\""+nid+"\",\"sid\":\""+sid+"\",\"uid\":\""+uid+"\"}");

		new Sender().send(request, new RequestListener<AskEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						List<AskEntity> list=result.getRespResult();
						// A full load clears askList first, and an append keeps the existing rows
						// and adds the new ones after them.
						if (askList != null && isShowMore==false) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if(isShowMore){
							if(askList.isEmpty()){
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							}else{
							adapter.notifyDataSetChanged(); }
						}else{
							// A full load resets the unread count to "0" and broadcasts
							// jason.broadcast.action with data hasnewmessage.
							AskbarApplication.getInstance().setWeilununreads("0");
							Intent intent = new Intent("jason.broadcast.action");  
                            intent.putExtra("data", "hasnewmessage");  
                            sendBroadcast(intent);  
							if(askList.isEmpty()){
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							}else{
								no_datas_layout.setVisibility(View.GONE);
								listview_layout.setVisibility(View.VISIBLE);
							}
							// The adapter field is assigned only here. The append branch and the
							// reply callback both rely on a full load having completed first.
							adapter = new AskshaishaioneTopicAdapter(askList, AskshaishaiOneActivity.this,reply_layout,edit, handler);
							data_list.setAdapter(adapter); }
						listview_layout.onRefreshComplete();
						// After any successful load only pull-down stays enabled, so
						// onPullUpToRefresh cannot fire again on this screen.
						listview_layout.setMode(Mode.PULL_FROM_START);
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(AskshaishaiOneActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// A failed full load shows the empty view, and tapping it retries. A
						// failed append keeps the current list visible.
						if(isShowMore!=true){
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
