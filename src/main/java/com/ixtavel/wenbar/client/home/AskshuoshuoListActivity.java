/*
 * Shows a paged, pull-to-refresh list of short posts for the current room and lets a logged-in
 * user post a new one of 2 to 40 characters, with emoticons picked from a paged popup. loadDatas
 * drives the list: it sets pageIndex, sends a list request and, on the main thread via MyPost,
 * either replaces or extends askList before switching between the list and the empty-state view. A
 * global layout listener measures the soft keyboard so the emoticon popup and its footer cover can
 * match its height. Posting, refreshing and login are tied together through one broadcast action,
 * which this screen both sends and listens for.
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
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.ixtavel.wenbar.client.home.adapter.AskshuoshuolistTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserSerializEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetshuoshuolistRequest;
import com.ixtavel.wenbar.request.PostshuoshuoRequest;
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

public class AskshuoshuoListActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener {

	/**
	 * One-based page number; request offsets are derived from it, and it is rolled back when a
	 * "load more" fails or returns nothing.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private PullToRefreshListView listview_layout;
	private ListView data_list;
	private NoDatasLayout no_datas_layout;
	private View loadingView;
	private TextView title_text;
	/**
	 * Shared backing list for the adapter; loadDatas clears or extends it and a successful post
	 * inserts at index 0, always on the main thread.
	 */
	private List<AskEntity> askList = new ArrayList<AskEntity>();
	private AskshuoshuolistTopicAdapter adapter;
	
	private ListView talkView;
	private EditText edit;
	private Context mcontext=this;
	private PopupWindow popupWindow;
	private LinearLayout emoticonsCover;  	
	private View popUpView;  	
	private ViewPager pager;  	
	private ViewGroup mImageCircleView;  	
	private boolean isKeyBoardVisible;  	
	/**
	 * Last measured keyboard height in pixels, used both for the popup height and for the footer
	 * cover so the two stay equal.
	 */
	private int keyboardHeight; 
	private int[] expressionImages;  	
	private String[] expressionImageNames; 
	private ImageView img_images1, img_images2, img_images3;
	private Button messageButton;
	private ImageView choose; 
	private LinearLayout reply_layout;
	private LinearLayout home_page;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(0x1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_shuoshuo);
		loadingView = findViewById(R.id.loading_view);
		// 取得有网络的列表
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		// 取得无网络时的自定义界面
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadDatas(false);
			}
		});
		// Same action string that is broadcast after a successful post; the receiver below only
		// reacts to "addshuoshuo" and "logining", so this screen's own "hasnewroomnews" broadcast
		// does not trigger a reload here.
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);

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

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("说说");

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		talkView=listview_layout.getRefreshableView();
		// Touching the list closes both the emoticon popup and the keyboard; returning false lets
		// the list still scroll and handle clicks.
		talkView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenInput(2);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); 
				return false;
			}
		});
		reply_layout=(LinearLayout)findViewById(R.id.reply_layout);
		reply_layout.setVisibility(View.VISIBLE);
		// The first load runs with isShowMore false, so it resets pageIndex to 1 and builds the
		// adapter.
		loadDatas(false);
		
		home_page=(LinearLayout)findViewById(R.id.home_page);
		messageButton = (Button) findViewById(R.id.MessageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String saymessage=edit.getText().toString();
				if(AskbarApplication.getInstance().isLogin())
				{
					// Length is checked in chars, so each emoticon counts as the length of its
					// inserted tag text, not as one character.
					if(saymessage.length() <2)
						Toast.makeText(mcontext, "内容不能少于两个字啊", Toast.LENGTH_SHORT).show();
					else
						if(saymessage.length() >40)
							Toast.makeText(mcontext, "内容超过四十个字喽", Toast.LENGTH_SHORT).show();
						else
						{
							// The field is cleared before sending; onError puts the saved text
							// back so a failed post loses nothing.
							edit.setText("");
				            PostshuoshuoRequest request=new PostshuoshuoRequest(
									AskbarApplication.getInstance().getUid(),
									AskbarApplication.getInstance().getUserName(),
									AskbarApplication.getInstance().getRoomid(),
									saymessage);
				            new Sender().send(request, new RequestListener<AskEntity>(){
								@Override
								public void onReceived(	final BaseResultEntity<AskEntity> result,IRequest<?> message) {
									MyPost.post(new Runnable() {
										@Override
										public void run() {
											hiddenInput(2);		
				            				// Only the first returned entry is used and it goes to
				            				// the top of the list, matching the newest-first order
				            				// of a refresh, without reloading the page.
				            				AskEntity reply=result.getRespResult().get(0);
											askList.add(0, reply);
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											
											Intent intent = new Intent("jason.broadcast.action");
											intent.putExtra("data", "hasnewroomnews");
									        sendBroadcast(intent);
									        
										}
									});
								}

								@Override
								public void onError(final Exception e,IRequest<?> message) {
									MyPost.post(new Runnable() {
										@Override
										public void run() {
											ErrorInfo errinfo=new ErrorInfo(mcontext,e.getMessage(),1);
											errinfo.editerrorinfo();
											edit.setText(saymessage);
										}
									});
								}
				            });
						}
				}else{
					Intent i = new Intent(mcontext, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		//去掉添加图片或语音的入口
		findViewById(R.id.uploadimg).setVisibility(View.GONE);
		
		// emoticonsCover must be looked up before changeKeyboardHeight, which sets its layout
		// params.
		emoticonsCover =(LinearLayout)findViewById(R.id.footer_for_emoticons);  	
        popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
        pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);     	
        mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);  	
                      	
        // Starts from a dimension resource as the keyboard height until a real keyboard is
        // measured by checkKeyboardHeight.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);  	
        changeKeyboardHeight( (int)popUpheight);  	
          	   	
        expressionImages=Expressions.expressionImgs;  	
        expressionImageNames=Expressions.expressionImgNames;   	
        edit=(EditText)findViewById(R.id.MessageText);
        choose=(ImageView)findViewById(R.id.emotion_happy);
        edit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Input is cut to its first 40 characters and the cursor moved to the end; setText
				// re-enters this watcher, but the new length is 40 so it stops there.
				if((s.length()>0) && (s.length()>40))
				{
					CharSequence newCharS = s.subSequence(0,40);
					edit.setText(newCharS);
					edit.setSelection(newCharS.length());
					Toast.makeText(mcontext, "内容已经超过四十个字", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			switch (event.getAction()) {                                                                  
    			    case MotionEvent.ACTION_DOWN:       
    			    	// Tapping the field only closes the emoticon popup so the soft keyboard
    			    	// can take its place; false lets the EditText keep handling the touch.
    			    	hiddenInput(0);
    			        break;  
    				default:
    					break;
    			}
				return false;
			}
		});
        edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				return false;
			}
		});
        choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup; popupWindow exists only after enablePopUpView runs at the end
				// of onCreate, which must happen before any click.
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}else{
					pager.setCurrentItem(0);
					popupWindow.setHeight(keyboardHeight);
	                // With the keyboard up the popup sits where the keyboard is; with it hidden,
	                // the cover of the same height is shown so the layout makes room for the
	                // popup.
	                if(isKeyBoardVisible){  	
	                	emoticonsCover.setVisibility(LinearLayout.GONE);  	
					}else{  
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);  	
					}                         	
					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0, 0); 	
				}
			}
		});
        enablePopUpView();
        checkKeyboardHeight(home_page);    
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("addshuoshuo".equals(intent.getExtras().getString("data"))
					||"logining".equals(intent.getExtras().getString("data"))) {
				loadDatas(false);
			}
		}
	};
	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/**
	 * Heights of 100 pixels or less are ignored, which keeps the previous value when the
	 * measurement reflects no keyboard.
	 */
	private void changeKeyboardHeight(int height){  	
        if (height > 100) {  
            keyboardHeight = height;         
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);  	
    	}  
    }
	/**
	 * Looks up the drawable for an emoticon name by position in the parallel arrays; an unknown
	 * name falls back to index 0, the first image.
	 */
	private int getImage(String path) {  	
        int j=0;  	
        for ( int i = 0; i < expressionImageNames.length ; i++) {  	
            if (expressionImageNames[i].equals(path)){  	
                j = i;  	
                break;  	
            }  	
        }     	
        return expressionImages[j];  	
	}   
	/**
	 * Keyboard height difference from the previous layout pass, used to detect the keyboard
	 * closing.
	 */
	int previousHeightDiffrence = 0;  	
	// 根据可见区域高度判断软键盘是否弹出
	private void checkKeyboardHeight( final View parentLayout) {  
		parentLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView().getHeight();
						// Space hidden below the visible frame; e.g. root height 1920 and visible
						// bottom 1100 give 820, which is over 100, so the keyboard counts as
						// visible and keyboardHeight becomes 820.
						int heightDifference = screenHeight - (r.bottom);
						// A drop of more than 50 pixels since the last pass, e.g. from 820 to 0,
						// means the keyboard closed, so the popup is dismissed with it.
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
    private void enablePopUpView(){   			     
        pager.setCurrentItem(0);
        // The activity is passed both as context and as the KeyClickListener, so emoticon taps
        // arrive in keyClickedIndex.
        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this,this,mImageCircleView);   
        pager.setAdapter(adapter);  
        img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);  		
		img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);  		
    	img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);  		
    	img_images1.setBackgroundResource(R.drawable.news_diang);  		
    	img_images2.setBackgroundResource(R.drawable.news_diang1);  		
    	img_images3.setBackgroundResource(R.drawable.news_diang1);  		
    	// Highlights the dot for the selected page and dims the other two; only pages 0 to 2 have
    	// dots, and any other position leaves them unchanged.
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
        // Created non-focusable, so the EditText keeps focus and the cursor while emoticons are
        // tapped.
        popupWindow=new PopupWindow(popUpView,LinearLayout.LayoutParams.MATCH_PARENT,keyboardHeight,false);
         
  		final  TextView backSpace=(TextView)popUpView.findViewById(R.id.back);  		
  		backSpace.setOnClickListener(new View.OnClickListener() {  		  			
			@Override  
			public void onClick(View v) {  
				// 向输入框发送删除键事件
				KeyEvent event=new  KeyEvent(0,0,0,KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				// Sending a real delete key event makes the field delete as the keyboard would,
				// including removing an emoticon span with its text.
				edit.dispatchKeyEvent(event);  
			}  
		});        
                       	           	
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {		  			
			@Override  			
			public void onDismiss() {  			
				// Hides the cover whenever the popup closes, however it was closed, so no empty
				// gap is left above the reply row.
				emoticonsCover.setVisibility(LinearLayout.GONE);  			
			}  		
		});  		
    }
	
	// 在输入框中插入表情图片
    @Override
    public void keyClickedIndex(final String index) {  
      
        // The name is expected to be wrapped in one delimiter character on each side; e.g. a
        // 4-char name "[ab]" yields text "ab", with the image span over indexes 0 to 2, the whole
        // trimmed text.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),  
                getImage(index)); 
        ImageSpan imageSpan = new ImageSpan(mcontext, bitmap);
        SpannableString spannableString = new SpannableString(index.substring(1, index.length() - 1));
        spannableString.setSpan(imageSpan, 0, index.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.append(spannableString);  
    }
	// 隠藏键盘
	private void hiddenInput(int lb) {
		// lb selects the action: 0 closes the popup, 1 hides the keyboard, 2 does both; any other
		// value does nothing.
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

	/**
	 * 【描述】 下载
	 * 
	 * @param isShowMore
	 */
	private void loadDatas(final boolean isShowMore) {
		// The reply row appears only for logged-in users, re-checked on every load so a login
		// broadcast updates it.
		if(AskbarApplication.getInstance().isLogin())
		{
			reply_layout.setVisibility(View.VISIBLE);
		}else{
			reply_layout.setVisibility(View.GONE);
		}
		// pageIndex moves before the request so the offset matches the page being asked for.
		if (isShowMore) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		// The offset is (pageIndex - 1) * pageSize; e.g. page 3 with size 10 asks from item 20.
		GetshuoshuolistRequest request = new GetshuoshuolistRequest(
				"{\"startpage\":\""+(pageIndex-1)*pageSize+"\",\"wid\":\""+AskbarApplication.getInstance().getRoomid()
				+"\",\"uid\":\""+AskbarApplication.getInstance().getUid()+"\"}");
		new Sender().send(request, new RequestListener<AskEntity>() {
			@Override
			public void onReceived(BaseResultEntity<AskEntity> result, IRequest<?> message) {
				final BaseResultEntity<AskEntity> tempresult = result;
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AskEntity> list = tempresult.getRespResult();
						// A refresh replaces the whole list; a load-more appends to it.
						if ((askList != null) && (isShowMore == false)) {
							askList.clear();
						}
						for (AskEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if (isShowMore) {
							// Fewer than pageSize items on a load-more means the server had no
							// more pages, so the user is told.
							if (list.size() < pageSize) {
								Toast.makeText(mcontext, getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();	
							}
							if(askList.size() >0)
							{
								
							}else{
								// A load-more that leaves the list empty undoes the page step so
								// the next pull asks for the same page again.
								pageIndex--;
							}
							if (askList.isEmpty()) {
								no_datas_layout.setVisibility(View.VISIBLE);
								listview_layout.setVisibility(View.GONE);
							}else{
								// The existing adapter is reused on load-more; it is created by
								// the first refresh, which always runs first in onCreate.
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
							// A refresh builds a new adapter over the same askList instance, which
							// the post callback then updates in place.
							adapter = new AskshuoshuolistTopicAdapter(askList,mcontext,edit);
							data_list.setAdapter(adapter);
						}
						listview_layout.onRefreshComplete();
						// Pull-up loading is enabled only after a successful load, so "load more"
						// is possible once a first page is shown.
						listview_layout.setMode(PullToRefreshBase.Mode.BOTH);
						loadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				final Exception et = e;
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo=new ErrorInfo(mcontext,et.getMessage());
						errinfo.editerrorinfo();
						// A failed refresh shows the empty view (which reloads on click); a failed
						// load-more only rolls back pageIndex and keeps the list.
						if (isShowMore == false) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Appends chosen user names to the field; the first has no "@" and the rest do, so users A
		// and B give "A @B ".
		if(requestCode==17)
		{
			if(resultCode==RESULT_OK)
			{
				@SuppressWarnings("unchecked")
				List<UserSerializEntity> selList=(List<UserSerializEntity>)data.getSerializableExtra("selusers");
				for(int i=0;i<selList.size();i++)
				{
					UserSerializEntity u=selList.get(i);
					if(i>0)
					{
						edit.append("@"+u.getUsername()+" ");
					}else{
						edit.append(u.getUsername()+" ");
					}
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
