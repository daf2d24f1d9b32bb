/*
 * Shows a server-backed, pull-to-refresh list of short reviews and lets a logged-in user reply to
 * one through a full-screen input popup that has an emoticon panel. loadDatas sends a paged
 * request and, on the UI thread via MyPost, fills the shared askList, then either builds a new
 * adapter (first page) or notifies the existing one (later pages). A broadcast receiver, the
 * empty-state view and the pull gestures all funnel into loadDatas. The reply button sends the
 * text with two ids taken from the edit field's tag and appends the returned reply into the
 * matching list entry. The emoticon panel's height follows the keyboard height tracked by
 * changeKeyboardHeight, and hiddenInput closes the panel and/or the keyboard.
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
import com.ixtavel.wenbar.client.home.adapter.AskduanpinglistTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetduanpinglistRequest;
import com.ixtavel.wenbar.request.ReplyduanpingRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.widget.IMMListenerRelativeLayout;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements KeyClickListener so that taps in the emoticon grid arrive at keyClickedIndex, which
 * inserts an image span into the reply field.
 */
public class AskduanpingListFragment extends Fragment implements EmoticonsGridAdapter.KeyClickListener{
	/**
	 * One-based page counter: reset to 1 on refresh, incremented on load-more, and stepped back
	 * when a load-more fails or leaves the list empty.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private AskduanpinglistTopicAdapter adapter;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private ListView data_list;
	private PullToRefreshListView listview_layout;
	/**
	 * The one list shared by loadDatas, the reply handler and the adapter; it is cleared and
	 * filled in place, so notifyDataSetChanged is enough to show changes.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private ImageView title_action;
	private TextView title_text;
	private Activity mcontext;
	private View view;
	private LinearLayout reply_layout;
	/**
	 * pop is the full-screen reply-input popup; popupWindow below is the separate emoticon panel
	 * shown at the bottom of the screen.
	 */
	private PopupWindow pop;
	private PopupWindow popupWindow;
	private View popview;
	private ListView talkView;
	private EditText edit;
	private ImageView choose,img_images1,img_images2,img_images3;
	/**
	 * Set by the home_page keyboard listener and by checkKeyboardHeight; the emoticon toggle reads
	 * it to decide whether emoticonsCover should take up space.
	 */
	private boolean isKeyBoardVisible;
	private Bitmap uploadBitmap;
	private IMMListenerRelativeLayout home_page;
	private String expressionImageNames[];
	private int expressionImages[];
	private View popUpView;
	private LinearLayout emoticonsCover;
	private ViewPager pager;
	private ViewGroup mImageCircleView;
	/**
	 * Last accepted keyboard height in pixels; only values above 100 are stored.
	 */
	private int keyboardHeight;
	private Button messageButton;
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "data" extra: the four listed values reload the first page, and
			// "hasnewmessage" only refreshes the unread badge.
			if("addduanping".equals(intent.getExtras().getString("data"))||"deleteduanping".equals(intent.getExtras().getString("data"))||"hasnewduanping1".equals(intent.getExtras().getString("data"))||"logining".equals(intent.getExtras().getString("data"))){
				loadDatas(false);
			}
			if("hasnewmessage".equals(intent.getExtras().getString("data"))){
				setnews();
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		// The activity is kept before anything else because onCreateView uses it for inflation,
		// intents, system services and receiver registration.
		mcontext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.activity_ask_duanping, container,
				false);
		loadingView = view.findViewById(R.id.loading_view);
		listview_layout = (PullToRefreshListView) view.findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		no_datas_layout = (NoDatasLayout) view.findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadDatas(false);
			}
			
		});
		IntentFilter filter = new IntentFilter( "jason.broadcast.action" );
		AskbarApplication.getInstance().registerappreceiver(mcontext, broadcastReceiver, filter);
		// Pulling down reloads from page 1; pulling up requests the next page and appends it.
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
		title_text = (TextView)view.findViewById(R.id.title_text);
		title_text.setText("短评");
		title_action = (ImageView)view.findViewById(R.id.title_action);
		title_action.setImageResource(R.drawable.duanping_edit);
		// Stays hidden until a loaded page's first item has approvalnum "1".
		title_action.setVisibility(View.INVISIBLE);
		title_action.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(AskbarApplication.getInstance().isLogin()){
				Intent i = new Intent(mcontext, PostDuanpingActivity.class);
				startActivity(i);
				}else{
					Intent i=new Intent(mcontext, LoginActivity.class);
					startActivity(i);
					Toast.makeText(mcontext, getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
				}
			}
			
		});

		view.findViewById(R.id.home_message_content).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(AskbarApplication.getInstance().isLogin()){
				Intent i=new Intent(mcontext, AskMessageActivity.class);
				mcontext.startActivity(i);
				}else{
					Intent i=new Intent(mcontext, LoginActivity.class);
					startActivity(i);
				}
			}
			
		});
		
		// The first page request is sent here, before the reply popup views below are built; its
		// result handler passes reply_layout, edit, pop and popview to the adapter.
		loadDatas(false);
		popview = View.inflate(mcontext, R.layout.activity_askshaishaishuru_action, null);
		pop = new PopupWindow(popview, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, false);

		// A transparent background is set together with outside-touch and focus so the popup can
		// close when the user taps outside it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		// 设置允许在外点击消失
		pop.setOutsideTouchable(true);
		// 使其聚集
		pop.setFocusable(true);
		popview.findViewById(R.id.dimisstv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				hiddenInput(2);
			}
		});
		reply_layout = (LinearLayout) popview.findViewById(R.id.reply_layout);
		// This is the same ListView as data_list; touching it closes the emoticon panel and
		// keyboard and hides the reply row, and returning false lets scrolling carry on.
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
		home_page = (IMMListenerRelativeLayout)popview.findViewById(R.id.home_page);
		// The layout reports keyboard show and hide; a shown keyboard's height is fed to
		// changeKeyboardHeight so the emoticon panel can match it.
		home_page.setListener(new IMMListenerRelativeLayout.InputWindowListener() {

			@Override
			public void hidden() {
				isKeyBoardVisible = false;
			}

			@Override
			public void show(int keyboardheight) {
				isKeyBoardVisible = true;
				changeKeyboardHeight(keyboardheight);
			}
		});
		messageButton = (Button) popview.findViewById(R.id.MessageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured before the field is cleared so that onError can put it
				// back.
				final String messageshaishai = edit.getText().toString();
				if(AskbarApplication.getInstance().isLogin()){
					if (messageshaishai.length() < 2) {
						Toast.makeText(mcontext, "回复的内容不能少于两个字符", Toast.LENGTH_SHORT).show();
					} else {
						// The tag must be a string with at least two comma-separated parts; for a
						// tag "12,34", "12" and "34" become the request's two ids.
						String[] strs = ((String) edit.getTag()).split(",");
						edit.setText("");
						ReplyduanpingRequest request=new ReplyduanpingRequest(AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUserName(),strs[0],strs[1],messageshaishai);
						new Sender().send(request, new RequestListener<ReplyShaishaiEntity>() {

							@Override
							public void onReceived(final BaseResultEntity<ReplyShaishaiEntity> result,
									IRequest<?> message) {
								MyPost.post(new Runnable(){
									public void run() {
										hiddenInput(2);
										reply_layout.setVisibility(View.GONE);
										pop.dismiss();

										// Only the first returned entity is used, and it is added
										// to every entry whose aid equals its sid.
										ReplyShaishaiEntity reply = result
												.getRespResult().get(0);
										for (int i = 0; i < askList.size(); i++) {
											if (askList.get(i).getAid()
													.equals(reply.getSid())) {
												askList.get(i).getReplylist()
														.add(reply);
											}
										}
										adapter.notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onError(final Exception e, IRequest<?> message) {
								MyPost.post(new Runnable(){

									public void run() {
										ErrorInfo errinfo=new ErrorInfo(mcontext, e.getMessage(), 1);
										errinfo.editerrorinfo();
										edit.setText(messageshaishai);
									}});
							}
						});
					}	
				}else{
					Intent i=new Intent(mcontext, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		// The upload-image control in the main layout is hidden for this screen.
		view.findViewById(R.id.uploadimg).setVisibility(View.GONE);
		
		emoticonsCover = (LinearLayout) popview.findViewById(R.id.footer_for_emoticons);
		popUpView = mcontext.getLayoutInflater().inflate(
				R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
		// The dimension resource gives a starting panel height; it is only applied if it is over
		// 100 pixels.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		
		edit = ((EditText) popview.findViewById(R.id.MessageText));
		choose = (ImageView) popview.findViewById(R.id.emotion_happy);
		// On touch-down the emoticon panel is dismissed so the keyboard can take its place;
		// returning false lets the field still take focus.
		edit.setOnTouchListener(new View.OnTouchListener() {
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
		// Toggles the emoticon panel at the last known keyboard height; emoticonsCover is shown
		// only while the keyboard is hidden, so the input layout keeps a gap of that height under
		// the panel.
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
						popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					} else {
						popupWindow.dismiss();
					}
			}
		});
		// This creates popupWindow, which the choose button, the edit field and hiddenInput all
		// use, so it must run before any of them fires.
		enablePopUpView();
		mcontext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver so broadcasts stop reaching this fragment after it is
		// destroyed.
		mcontext.unregisterReceiver(broadcastReceiver); 
		super.onDestroy();
	}
	
	private void setnews(){
		// The badge is hidden only when all four counters equal "0"; any other value, including
		// null, shows it.
		if("0".equals(AskbarApplication.getInstance().getReplynew()) && "0".equals(AskbarApplication.getInstance().getHuodongcount()) && "0".equals(AskbarApplication.getInstance().getSystemnotificationcount()) && "0".equals(AskbarApplication.getInstance().getShaishaicount())){
			view.findViewById(R.id.home_newmessage).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.home_newmessage).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Heights of 100 or less, such as 0 while the keyboard is closed, are ignored so that the
	 * previous height is kept.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Linear search of the names; a name that matches nothing falls back to the image at index 0.
	 */
	private int getImage(String path) {
		int j=0;
		for(int i=0;i<expressionImageNames.length;i++){
			if(expressionImageNames[i].equals(path)){
				j=i;
				break;
			};
		}
		return expressionImages[j];
	}

	/**
	 * The keyboard gap measured at the previous global layout, used to notice the keyboard
	 * closing.
	 */
	int previousHeightDiffrence = 0;

	/**
	 * The gap is the root view height minus the visible frame's bottom: with root 1920 and bottom
	 * 1200 it is 720, so the keyboard counts as visible and its height becomes 720; if the next
	 * layout gives 0, the drop of 720 is over 50, so the panel is dismissed.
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
	 * Builds the emoticon pager and its three page-indicator dots, creates popupWindow, wires the
	 * delete key, and hides emoticonsCover whenever the panel closes.
	 */
	private void enablePopUpView() {
		pager.setCurrentItem(0);
		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(
				mcontext, this, mImageCircleView);
		pager.setAdapter(adapter);
		img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

    		@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    		}

    		@Override
    		public void onPageSelected(int position) {
    			// Only positions 0 to 2 move the highlighted dot; any other position leaves the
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
    		public void onPageScrollStateChanged(int state) {

    		}
    	});
    	    	
		// Created with the keyboardHeight known at this point; the choose button resets the height
		// each time the panel opens.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT,
				keyboardHeight, false);
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);

		backSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A key-down event for the delete key is sent to the edit field, which removes the
				// character or span before the cursor.
				KeyEvent event = new KeyEvent(0, 0, 0,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
				edit.dispatchKeyEvent(event);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});
	}
	@Override
	public void keyClickedIndex(final String index) {
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), getImage(index));
		ImageSpan imageSpan = new ImageSpan(mcontext, bitmap);
		SpannableString spannableString = new SpannableString(index.substring(1,index.length()-1));
		spannableString.setSpan(imageSpan, 0, index.length()-2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.append(spannableString); 
	}
	/**
	 * Mode 0 closes only the emoticon panel, 1 only hides the keyboard, 2 does both, and any other
	 * value does nothing.
	 */
	private void hiddenInput(int lb) {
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
		// Refresh always restarts at page 1, while load-more advances one page.
		if (isShowMore)
			pageIndex++;
		else
			pageIndex = 1;
		// The range is computed in steps of pageSize. For example, pageIndex 3
		// requests startpage 20 and endpage 30.
		GetduanpinglistRequest request=new GetduanpinglistRequest("{\"startpage\":\""+(pageIndex-1)*pageSize+"\",\"endpage\":\""+pageIndex*pageSize+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\"}");

		   // Both callbacks post their work through MyPost before touching views or askList.
		   new Sender().send(request, new RequestListener<AskEntity>() {

				@Override
				public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
					MyPost.post(new Runnable(){

						@Override
						public void run() {
							List<AskEntity> list = result.getRespResult();
							// A refresh replaces the list contents, while load-more appends the
							// new page after the existing items.
							if (askList != null && !isShowMore){
								askList.clear();
							}
							for (AskEntity topicEntity : list) {
								askList.add(topicEntity);
							}
							// Only the first item of the returned page decides whether the edit
							// button is shown, and an empty page hides it.
							if(list.size()>0){
								if("1".equals(list.get(0).getApprovalnum())){
									title_action.setVisibility(View.VISIBLE);
								}else{
									title_action.setVisibility(View.INVISIBLE);
								}
								
							}else{
								title_action.setVisibility(View.INVISIBLE);
							}
							// A short page means the server has no more items: with pageSize 10, a
							// page of 4 shows the no-more toast.
							if (isShowMore) {
								if (list.size() < pageSize) {
		                            Toast.makeText(mcontext, mcontext.getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
								}
								if (askList.size() <= 0)
									pageIndex = pageIndex - 1;
								if (askList.isEmpty()) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									adapter.notifyDataSetChanged();
								} 
							} else {
								if (askList.isEmpty() ) {
									no_datas_layout.setVisibility(View.VISIBLE);
									listview_layout.setVisibility(View.GONE);
								} else {
									no_datas_layout.setVisibility(View.GONE);
									listview_layout.setVisibility(View.VISIBLE);
								}
								// Every refresh installs a new adapter over askList; load-more
								// only notifies, so it relies on an adapter left by an earlier
								// refresh.
								adapter = new AskduanpinglistTopicAdapter(askList, mcontext, reply_layout, edit, pop,popview);
								data_list.setAdapter(adapter);
							}
							listview_layout.onRefreshComplete();
							// Both pull directions are enabled once a response has arrived.
							listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
							loadingView.setVisibility(View.GONE);
						}});
				}

				@Override
				public void onError(final Exception e, IRequest<?> message) {
					// On failure, a refresh shows the empty-state view, while a load-more undoes
					// its page increment so the next pull-up asks for the same page again.
					MyPost.post(new Runnable(){
						public void run() {
							ErrorInfo errinfo=new ErrorInfo(mcontext, e.getMessage());
							errinfo.editerrorinfo();
							if (!isShowMore){
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							} else {
								pageIndex = pageIndex - 1;
							}
							listview_layout.onRefreshComplete();
							loadingView.setVisibility(View.GONE);
					}});
				}});

	};
}
