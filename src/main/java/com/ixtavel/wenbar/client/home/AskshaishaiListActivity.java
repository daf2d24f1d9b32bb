/*
 * Shows a paged, pull-to-refresh list of shaishai posts loaded from the server, and lets a
 * logged-in user reply to a post with text and emoticons. onCreate wires the views, registers a
 * broadcast receiver and starts the first load. loadDatas turns pageIndex and pageSize into a
 * range, sends a GetshaishailistRequest, then on the posted callback either replaces or extends
 * askList and rebinds or notifies the adapter. A reply takes its target ids from the EditText's
 * tag, sends a ReplyshaishaiRequest and appends the returned reply to the matching post. The
 * emoticon panel is a PopupWindow sized to the keyboard height, which a global layout listener
 * keeps measuring.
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
import com.ixtavel.wenbar.client.home.adapter.AskshaishailistTopicAdapter;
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

public class AskshaishaiListActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener{
	/**
	 * One-based number of the last page requested. A show-more load advances it and a refresh
	 * resets it to 1. It is stepped back when a show-more load fails or leaves the list empty.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * The same list instance is passed to every adapter built in loadDatas. Clearing and filling
	 * it in place, then calling notifyDataSetChanged, is enough to update the rows.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private AskshaishailistTopicAdapter adapter;
	private Context mcontext = this;
	private Bitmap uploadBitmap;
	private TextView title_text;
	private ListView data_list;
	private LinearLayout reply_layout;
	private PullToRefreshListView listview_layout;
	private ListView talkView;
	private EditText edit;
	private LinearLayout home_page,emoticonsCover;
	private Button messageButton;
	private ImageView choose;
	private int[] expressionImages;
	private String[] expressionImageNames;
	private boolean isKeyBoardVisible;
	/**
	 * Starts from R.dimen.keyboard_height and is later replaced by the measured keyboard height.
	 * The popup and emoticonsCover both use it, so the panel takes the keyboard's place.
	 */
	private int keyboardHeight;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private PopupWindow popupWindow;
	private View popUpView;
	private ViewPager pager;
	private ViewGroup mImageCircleView;
	private ImageView img_images1,img_images2,img_images3;
	
	
	/**
	 * 晒晒新增或删除后刷新列表
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only the values "addshaishai" and "deleteshaishai" reload from page 1. Other values
        	// on the same action are ignored, including the "hasnewmessage" that loadDatas
        	// broadcasts itself, so a refresh never triggers another refresh.
        	if("addshaishai".equals(intent.getExtras().getString("data"))||"deleteshaishai".equals(intent.getExtras().getString("data"))){
        		loadDatas(false);
        	}
        }
    };
	
	/**
     * 注销广播接收者
     */
    @Override
    public void onDestroy() {
    	unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
	
	 
    
    /**
     *自动调整键盘高度
     */
    private void changeKeyboardHeight(int height) {
        // The 100 px threshold filters out small gaps such as system bars. For example, a height
        // of 650 is adopted, while 48 is ignored and the old height is kept.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }
	/**
	 * Linear search for the resource id whose name equals the given string. If no name matches, j
	 * stays 0 and the first expression image is returned.
	 */
	private int getImage(String path){
		int j=0; 
		for(int i=0;i<expressionImageNames.length;i++){
			if(expressionImageNames[i].equals(path)){	
				j = i;
				break;
			}
		}
		return expressionImages[j];
	}
	
	
	 /**
     * 检测键盘的高度
     */
	 int previousHeightDiffrence = 0;
    private void checkKeyboardHeight(final View parentLayout){
    	  parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
    		        new ViewTreeObserver.OnGlobalLayoutListener(){
    		            @Override
    		            public void onGlobalLayout() {
    		                Rect r = new Rect();
    		                parentLayout.getWindowVisibleDisplayFrame(r);
    		                int screenHeight = parentLayout.getRootView().getHeight();
    		                // The gap is the root view height minus the visible frame bottom. For
    		                // example, 1920 - 1200 = 720 means the keyboard is up. A later 0 is a
    		                // drop of 720, which is more than 50, so the emoticon popup is
    		                // dismissed together with the keyboard.
    		                int heightDifference = screenHeight - r.bottom;
    		                if(previousHeightDiffrence-heightDifference>50){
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
     * 初始化表情面板内容
     */
    private void enablePopUpView(){
        // Must run after onCreate has inflated popUpView and set pager, mImageCircleView and
        // keyboardHeight. The popup is created with the height known at that moment, and the
        // choose button resets it before each show.
        pager.setCurrentItem(0);
        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, this,mImageCircleView);
        pager.setAdapter(adapter);
        img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
        img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
        img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
        
        img_images1.setBackgroundResource(R.drawable.news_diang);
        img_images2.setBackgroundResource(R.drawable.news_diang1);
        img_images3.setBackgroundResource(R.drawable.news_diang1);

        // 页面监听事件
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                    @Override
                    public void onPageSelected(int arg0) {
                    	
                        // Moves the highlighted dot to match the selected page. Only pages 0 to 2
                        // have dots, so any other page leaves the dots as they are.
                        switch (arg0) {//判断是从那个item进入的
                        case 0:// 下面是设置图标的多与少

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
            });
        // Passing false as the focusable flag keeps focus in the EditText, so the keyboard and
        // text input keep working while the panel is shown.
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight,false);
        TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
        backSpace.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // Sends a synthetic delete key press to the EditText, so the panel's back
                        // button behaves like the keyboard's delete key at the cursor.
                        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
                        edit.dispatchKeyEvent(event);
                    }

            });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    // emoticonsCover reserves keyboard-height space at the bottom while the panel
                    // is open without a keyboard. Hiding it on dismiss gives that space back to
                    // the list.
                    emoticonsCover.setVisibility(LinearLayout.GONE);
                }
            });

    }
    @Override
    public void keyClickedIndex(final String index) {

        // The name is shown without its first and last characters, and the image span covers all
        // of the remaining text. For example, a 7-character name leaves 5 characters, with the
        // span set from 0 to 5. The emoticon's name stays in the text behind its image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getImage(index));   
        ImageSpan imageSpan = new ImageSpan(mcontext, bitmap);   
        SpannableString spannableString = new SpannableString(index.substring(1 , index.length()-1));   
        spannableString.setSpan(imageSpan, 0, index.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        edit.append(spannableString); 
    }
	/**
	 * 隐藏输入法和表情盒子
	 */
	 private void hiddenInput(int lb){
		 //0表示输入法被点击或者软键盘被输出时，隐藏掉表情盒子
		 if(lb==0){
			popupWindow.dismiss();
		 }
		//1表示只隐藏掉键盘，表情盒子状态不改变
		 if(lb==1){
			 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	         imm.hideSoftInputFromWindow(edit.getWindowToken(),0); 
		 }
		//2统一隐藏掉
		 if(lb==2){
			 popupWindow.dismiss();
			 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		     imm.hideSoftInputFromWindow(edit.getWindowToken(),0); 
		 }
	 }
	/**
	 * 加载晒晒列表
	 */
	private void loadDatas(final boolean isShowMore) {
		// true is a pull-up for the next page, appended to the list. false is a refresh that
		// restarts from page 1 and replaces the list.
		if(isShowMore){
			pageIndex = pageIndex+1;
		}else{
			pageIndex =1;
		}
		// The range is computed with pageSize per page; page 3 asks
		// for "20" to "30".
		GetshaishailistRequest request =  new GetshaishailistRequest("{\"startpage\":\""+(pageIndex-1)*pageSize+"\",\"endpage\":\""+pageIndex*pageSize+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\"}");
		new Sender().send(request, new RequestListener<AskEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<AskEntity> result,final IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// Assumes the response result is a list of AskEntity. Iterating it would
						// throw if it were null.
						List<AskEntity> list = (List<AskEntity>) result.getRespResult();
						// Clearing in place, instead of making a new list, keeps the instance the
						// current adapter already holds.
						if(askList!=null&&!isShowMore){
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if(isShowMore){
							// A page with fewer than pageSize items means the end was reached.
							// Those items are still appended, and the toast is shown as well.
							if(list.size()<pageSize){//不足一页时提示没有更多数据
								Toast.makeText(mcontext, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
							}
							if(askList.size()>0){
								
							}else{
								// pageIndex is stepped back only when the whole list is empty, not
								// merely when this page was short.
								pageIndex--;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							// After a refresh, the new-post flag is reset and "hasnewmessage" is
							// broadcast on the shared action so other screens can update. This
							// activity's own receiver ignores that value.
							AskbarApplication.getInstance().setIsnewshaishai("0");
							Intent intent = new Intent("jason.broadcast.action");
                            intent.putExtra("data", "hasnewmessage");
                            sendBroadcast(intent);
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							}else{
								no_datas_layout.setVisibility(View.GONE);
								listview_layout.setVisibility(View.VISIBLE);
							}
							// A new adapter is built on every refresh. It is given reply_layout
							// and edit so each row can open the reply bar for its post.
							adapter = new AskshaishailistTopicAdapter(askList,
									mcontext,reply_layout,edit);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// Turns pull-down and pull-up back on after each successful load.
						listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			public void onError(final Exception e,final IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(mcontext,e.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty view, and tapping it retries. A failed
						// show-more only rolls back the page counter and keeps the rows already
						// shown.
						if(!isShowMore){
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						}else{
							pageIndex--;
						}
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_shaishainew);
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
		//注册广播接收者
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
        // The receiver listens on the same action that loadDatas broadcasts on. onReceive filters
        // by the "data" extra.
        AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
		listview_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas(false);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadDatas(true);
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("晒晒");
		ImageView title_action = (ImageView) findViewById(R.id.title_action);
		title_action.setImageResource(R.drawable.ask_shaishai_post);
		title_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AskbarApplication.getInstance().isLogin()){//用户登录后，才能发布帖子
					Intent i = new Intent(mcontext, PostShaishaiActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(AskshaishaiListActivity.this, LoginActivity.class);
					startActivity(i);
					Toast.makeText(AskshaishaiListActivity.this,getString(R.string.please_login_first),Toast.LENGTH_LONG).show();
				}
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first load runs before the reply and emoticon views below are looked up. Its results
		// only arrive through the posted callback.
		loadDatas(false);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		talkView = listview_layout.getRefreshableView();
		// Touching the list closes the emoticon panel, the keyboard and the reply bar. It returns
		// false so scrolling and pull-to-refresh still receive the event.
		talkView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				reply_layout.setVisibility(View.GONE);
				return false;
			}
		});
		reply_layout.setVisibility(View.GONE);
		home_page = (LinearLayout) findViewById(R.id.home_page);
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String messageshaishai = edit.getText().toString();
				if(AskbarApplication.getInstance().isLogin()){//用户登录后，才能发布帖子
					// Replies shorter than two characters are rejected without any request being
					// sent.
					if(messageshaishai.length()<2){
						Toast.makeText(mcontext, "回复的内容不能少于两个字符", Toast.LENGTH_SHORT).show();
					}else{
						// The EditText's tag must hold at least two comma-separated values. The
						// first two are passed to the request after the user id and user name.
						final String[] strs = ((String) edit.getTag()).split(",");
						// The text is cleared before sending and put back in onError if the
						// request fails.
						edit.setText("");
						ReplyshaishaiRequest request = new ReplyshaishaiRequest(AskbarApplication.getInstance().getUid(),
								AskbarApplication.getInstance().getUserName(),strs[0],strs[1],messageshaishai);
								new Sender().send(request,
										new RequestListener<ReplyShaishaiEntity>() {
											@Override
											public void onReceived(final BaseResultEntity<ReplyShaishaiEntity> result,final IRequest<?> message) {
												MyPost.post(new Runnable() {
													@Override
													public void run() {
														hiddenInput(2);
														reply_layout.setVisibility(View.GONE);
														// Only the first returned reply is used. It is
														// appended to every post whose aid equals the
														// reply's sid, and then the list is redrawn.
														ReplyShaishaiEntity reply = result.getRespResult().get(0);
														for(int i=0; i<askList.size(); i++){
															if(askList.get(i).getAid().equals(reply.getSid())){
																askList.get(i).getReplylist().add(reply);
															}
														}
														adapter.notifyDataSetChanged();
													}
												});
											}

											public void onError(final Exception e, final IRequest<?> message) {
												MyPost.post(new Runnable() {
													@Override
													public void run() {
														ErrorInfo errinfo = new ErrorInfo(mcontext,e.getMessage(),Toast.LENGTH_LONG);
														errinfo.editerrorinfo();
														edit.setText(messageshaishai);
													}
												});
											}
								});
					}
				}else{//用户未登录
					// Users who are not logged in are sent to login. Unlike the title action, no
					// toast is shown here.
					Intent i = new Intent(mcontext, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		// Image upload is hidden here, so this screen only offers text and emoticon replies.
		findViewById(R.id.uploadimg).setVisibility(View.GONE);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
	    //表情盒子
        popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup,null);
        pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
        mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
        //获取默认键盘的高度
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);  
        // Uses the dimension resource until onGlobalLayout measures the real keyboard. The cast
        // truncates any fractional pixel value.
        changeKeyboardHeight((int)popUpheight);
        expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		edit = (EditText) findViewById(R.id.MessageText);
		choose = (ImageView) findViewById(R.id.emotion_happy);
		//输入法被点击后，隐藏掉表情盒子
		edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch-down on the input closes the emoticon panel so the keyboard can take
					// its place. Returning false lets the EditText still take focus and open the
					// keyboard.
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
				// Toggles the panel. While the keyboard is visible, the cover stays hidden because
				// the keyboard already takes that space. Without the keyboard, the cover reserves
				// keyboardHeight under the list so the panel does not cover it.
				if(!popupWindow.isShowing()){
					pager.setCurrentItem(0);
					popupWindow.setHeight(keyboardHeight);
	                if(isKeyBoardVisible){
	                    emoticonsCover.setVisibility(LinearLayout.GONE);
	                }else
	                {
	                    emoticonsCover.setVisibility(LinearLayout.VISIBLE);
	                }
	                popupWindow.showAtLocation(listview_layout, Gravity.BOTTOM, 0, 0);
				}else{
					popupWindow.dismiss();
				}
			}
		});
		// Runs after popUpView, pager and keyboardHeight are set, because enablePopUpView builds
		// the popup from them.
		enablePopUpView();
        //监听键盘高度
        checkKeyboardHeight(home_page);
        //进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	}
}
