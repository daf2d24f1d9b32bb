/*
 * Lets a logged-in user compose a live post or a review ("shouping") made of text, inline photos
 * and emoticons, and publish it. Photos returned to onActivityResult are inserted as tagged
 * placeholders whose tags are kept in picarray, in step with the bitmaps in the shared static
 * Bimp.bmp list. On publish, a background thread uploads each bitmap, swaps each placeholder for
 * an img tag and calls postweilun, which sends a PostweilunRequest and handles the reply through
 * Runnables given to MyPost.post. An emoticon popup is sized from the keyboard height that a
 * global layout listener measures. delimg resets the shared Bimp state after success and on
 * destroy.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostweilunRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.FileUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements EmoticonsGridAdapter.KeyClickListener so that the emoticon pager, which receives this
 * activity as its listener, reports taps through keyClickedIndex.
 */
public class PostZhiboActivity extends Activity implements EmoticonsGridAdapter.KeyClickListener{
	 private ImageView choose;
	 private Button title_action;
	 private EditText content,title;
		private ViewPager pager;
	 private ProgressDialog dialog;
	 private LinearLayout emoticonsCover,reply_layout,home_page;
	   private PopupWindow popupWindow;
	   private   View popUpView;
	   /**
	    * Height in pixels for the emoticon popup and its cover. It starts from a dimension
	    * resource and is then replaced by each measured keyboard height above 100.
	    */
	   private int keyboardHeight;
	   /**
	    * Set by the global layout listener. When the picker opens, this decides whether
	    * emoticonsCover must reserve the keyboard's space.
	    */
	   private boolean isKeyBoardVisible;
	   private int[] expressionImages;
	   private String[] expressionImageNames;
	   private TextView rb1, rb2;
	   /**
	    * Fields holding the most recently picked photo. uploadBitmap is decoded with a larger
	    * limit and goes into Bimp.bmp; displayBitmap is decoded with a smaller limit and is only
	    * drawn inline.
	    */
	   private Bitmap uploadBitmap, displayBitmap;
	   private ViewGroup mImageCircleView;
	   private ImageView img_images1, img_images2, img_images3;
	// 添加图片
		View.OnClickListener showAddPicListener = new View.OnClickListener() {
			public void onClick(View v) {
				PhotoLayout_one pl = new PhotoLayout_one(PostZhiboActivity.this);
				pl.show();
			}
		};
		  /**
		   * Placeholder tags such as "[WENBAIMg0]", in insertion order. Entry i must stay paired
		   * with Bimp.bmp entry i, so the two lists are always added to and removed from together.
		   */
		  private List<String> picarray = new ArrayList<String>();
	   /**
	    * Starts false, so the live type is sent unless rb2 or rb22 is tapped.
	    */
	   private boolean isshouping = false;
	   
	   public void onCreate(Bundle savedInstanceState) {
	        // The no-title feature has to be requested before setContentView adds content, so this
	        // call must stay above it.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.activity_post_zhibopost);
		        content = (EditText) findViewById(R.id.post_content);
		        title =  (EditText) findViewById(R.id.post_title);
			    getWindow().setSoftInputMode(
		                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                finish();
		            }
		        });
			    // The title field is hidden, so the user cannot edit it and publish sends whatever
			    // text the field already holds.
			    findViewById(R.id.post_title).setVisibility(View.GONE);
		        findViewById(R.id.post_titlejg).setVisibility(View.GONE);
		        // Only logged-in users get the picture, type and publish listeners. Otherwise the
		        // login screen opens, but this activity stays open and the emoticon setup below
		        // still runs.
		        if (AskbarApplication.getInstance().isLogin()) {
		        	findViewById(R.id.tv_action_pic).setOnClickListener(
				                showAddPicListener);
		        	   Bimp.getclass = PostZhiboActivity.class; 
		        	   final TextView title_text = (TextView)findViewById(R.id.title_text);
		                title_text.setText("发布直播");
				                title_action = (Button) findViewById(R.id.title_action);
				                title_action.setText("发布");
				                // rb1 starts selected, matching the false default of isshouping.
				                rb1 = (TextView) findViewById(R.id.rb1);
				                rb2 = (TextView) findViewById(R.id.rb2);
				                rb1.setBackgroundResource(R.drawable.paysel_img_on);
				                rb2.setBackgroundResource(R.drawable.paysel_img);
				                rb1.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                        title_text.setText("发布直播");
				                        rb2.setBackgroundResource(R.drawable.paysel_img);
				                        rb1.setBackgroundResource(R.drawable.paysel_img_on);
				                        // isshouping is false for a live post and true for a review.
				                        // It picks the dialog text and the request type.
				                        isshouping = false;
				                    }
				                });
				                // rb11 and rb22 repeat the rb1 and rb2 handlers, giving each
				                // choice a second touch target.
				                findViewById(R.id.rb11).setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                        title_text.setText("发布直播");
				                        rb2.setBackgroundResource(R.drawable.paysel_img);
				                        rb1.setBackgroundResource(R.drawable.paysel_img_on);
				                        isshouping = false;
				                    }
				                });
				                rb2.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                        title_text.setText("发布收评");
				                        rb2.setBackgroundResource(R.drawable.paysel_img_on);
				                        rb1.setBackgroundResource(R.drawable.paysel_img);
				                        isshouping = true;
				                    }
				                });
				                findViewById(R.id.rb22).setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                        title_text.setText("发布收评");
				                        rb2.setBackgroundResource(R.drawable.paysel_img_on);
				                        rb1.setBackgroundResource(R.drawable.paysel_img);
				                        isshouping = true;
				                    }
				                });
				                title_action.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
					                   final String postContent = content.getText().toString();
				                        // Two checks run in order. An empty value (per
				                        // ValidateUtil.isNull) gets one message; a single
				                        // character such as "a" passes the first check and fails
				                        // the length-2 minimum.
				                        if (ValidateUtil.isNull(postContent)) {
				                            Toast.makeText(PostZhiboActivity.this, R.string.please_input_content, Toast.LENGTH_LONG).show();
				                        } else if (postContent.length() < 2) {
				                            Toast.makeText(PostZhiboActivity.this, R.string.please_input_min_content, Toast.LENGTH_LONG).show();
				                        } else {
				                        	final String postTitle = title.getText().toString();
				                        	
				                              // Drops photos whose tag the user deleted from the
				                              // text. Example: picarray is
				                              // ["[WENBAIMg0]","[WENBAIMg1]"] and only the second
				                              // tag remains. At i=0 both lists lose entry 0 and i
				                              // drops to -1; the loop then moves i to 0 and finds
				                              // "[WENBAIMg1]" present, so it is kept.
				                              for (int i = 0; i < picarray.size(); i++) {
				                            	  if (postContent.indexOf(picarray.get(i)) < 0) {
				                            		 Bimp.bmp.remove(i);
					                                 picarray.remove(i);
					                                 i--;
				                            	  }
				                              }
				                        	// The dialog is created here and dismissed in both
				                        	// postweilun callbacks.
				                        	dialog = new ProgressDialog(PostZhiboActivity.this);
				                        	String messagestr = getString(R.string.postingzhibo);
				                        	if(isshouping){
				                        		messagestr = "正在发布收评...";
				                        	}
				                            dialog.setMessage(messagestr);
				                            dialog.show();
				                        	  // Copying the list gives the thread a fixed
				                        	  // snapshot, so a later Bimp.bmp.clear() in delimg
				                        	  // does not change what is being uploaded.
				                        	  final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
				                        	  // Uploading and sending run off the main thread,
				                        	  // since Android does not allow network calls on it.
				                        	  new Thread() {
					      	                    @Override
					      	                    public void run() {
					      	                        // Newlines become <br/> before the tags are
					      	                        // replaced, so the sent body is HTML-like text.
					      	                        String sb = postContent.replaceAll("\\n", "<br/>");
					      	                        //上传图片
					      	                        for (int i = 0; i < bmps.size(); i++) {
					      	                            String uploadresult = FileUtils.uploadFile(bmps.get(i),
					      	                                    "http://upload-host.example/source/editor/upload.php");
					      	                            if (!StringUtils.isEmpty(uploadresult)) {
					      	                              // An absolute result has its localhost prefix
					      	                              // switched to the upload host; a relative path such
					      	                              // as "/upload/a.jpg" gets the upload host prepended.
					      	                              if (uploadresult.startsWith("http")){
					      	                                    uploadresult  = uploadresult.replace("http://localhost","http://upload-host.example");
					      	                            	  } else {
					      	                            		uploadresult = "http://upload-host.example" + uploadresult;
					      	                            	  }
					      	                                // This relies on bmps (the copy of Bimp.bmp) and picarray still sharing
					      	                                // indices. Each placeholder tag becomes an img tag
					      	                                // whose src is wrapped in backslash-escaped quotes.
					      	                                // If an upload returns an empty result, its
					      	                                // placeholder stays in the text as typed.
					      	                                sb = sb.replace(picarray.get(i), "<img src=\\\""
					      	                                        + uploadresult.replaceAll("<br />", "").replaceAll("/", "\\/") + "\\\" />");
					      	                            }
					      	                        }
					      	                      // Runs on the background thread with the rewritten
					      	                      // body. postweilun's own callbacks hand their UI
					      	                      // work to MyPost.post.
					      	                      postweilun(postTitle, sb);
					      	                    }
					      	             }.start();
				                        }
				                    }
				                });
		        } else {
		                // A guest is sent to LoginActivity with a toast. Nothing here finishes
		                // this activity.
		                Intent i = new Intent(PostZhiboActivity.this, LoginActivity.class);
		                startActivity(i);
		                Toast.makeText(PostZhiboActivity.this, getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
		            }
		        // Emoticon setup below runs whether or not the user is logged in.
		        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
	            home_page = (LinearLayout) findViewById(R.id.home_layout);
			     emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
			     popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
			     pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
			     mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
			     // The starting popup height comes from a dimension resource. changePopUpHeight
			     // ignores values of 100 or less, so a smaller dimension leaves keyboardHeight at
			     // 0 until a keyboard is measured.
			     float popUpheight = getResources().getDimension(
			    		 R.dimen.keyboard_height);
			     changePopUpHeight((int) popUpheight);
			     expressionImages = Expressions.expressionImgs;
			     expressionImageNames =  Expressions.expressionImgNames;
			     choose = (ImageView) findViewById(R.id.emotion_happy);
			     // A touch on the text box closes the emoticon popup. Returning false lets the
			     // EditText still take the touch and raise the keyboard.
			     content.setOnTouchListener(new View.OnTouchListener() {

			            public boolean onTouch(View v, MotionEvent event) {
			                switch (event.getAction()) {
			                    case MotionEvent.ACTION_DOWN:
			                        hiddenInput(0);
			                    break;
			                }
			                return false;
			            }
			        });
			     //隐藏或显示表情键盘
			        choose.setOnClickListener(new View.OnClickListener() {

			            public void onClick(View v) {
			                // Toggles the picker. Before showing it, the popup height is refreshed
			                // from the latest measurement. The cover, which is as tall as the
			                // keyboard, is shown only when no keyboard is taking that space.
			                if (!popupWindow.isShowing()) {
			                    pager.setCurrentItem(0);
			                    popupWindow.setHeight(keyboardHeight);
			                    if (isKeyBoardVisible) {
			                        emoticonsCover.setVisibility(View.GONE);
			                    } else {
			                        emoticonsCover.setVisibility(View.VISIBLE);
			                    }
			                    popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0, 0);
			                } else {
			                    popupWindow.dismiss();
			                }
			            }
			        });
			        // enablePopUpView creates popupWindow, and the layout listener added next
			        // calls popupWindow.dismiss, so this order must be kept.
			        enablePopUpView();
			        checkKeyboardHeight(home_page);
			        getWindow().setSoftInputMode(
			                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
}
	/**
	 * Applies only heights above 100, to filter out small gaps. Example: 80 is ignored, while 700
	 * sets keyboardHeight to 700 and gives the cover a height of 700.
	 */
	private void changePopUpHeight(int h) {
        LinearLayout.LayoutParams params;
        if (h > 100) {
            keyboardHeight = h;
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }
	//根据图片名称返回图片id
    private int getImage(String path) {
        int temp = 0;
        //遍历查找图片名称相匹配的图片id
        for (int i = 0; i < expressionImageNames.length; i++)
            if (expressionImageNames[i].equals(path)) {
                temp = i;
                break;
            }
        //返回
        return expressionImages[temp];
    }
    //键盘出现与消失的逻辑
    int previousHeightDiffrence = 0;
    /**
     * heightDifference is the root view height minus the bottom of the visible frame. Example:
     * 1920 - 1200 = 720 marks the keyboard as visible and sizes the popup to 720. If it then falls
     * to 0, the drop of more than 50 closes the popup. The comparison must come before
     * previousHeightDiffrence is updated.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                parentLayout.getWindowVisibleDisplayFrame(r);
                                int screenHeight = parentLayout.getRootView()
                                        .getHeight();
                                int heightDifference = screenHeight
                                        - (r.bottom);
                                if (previousHeightDiffrence - heightDifference > 50) {
                                    popupWindow.dismiss();
                                }
                                previousHeightDiffrence = heightDifference;
                                if (heightDifference > 100) {
                                    isKeyBoardVisible = true;
                                    changePopUpHeight(heightDifference);

                                } else
                                    isKeyBoardVisible = false;

                            }
                        });

    }
    /**
     * Connects the pager to an adapter that gets this activity as its key listener and the circle
     * container. It then marks the first of three page dots, builds the popup, and wires the
     * delete key and dismiss handling.
     */
    private void enablePopUpView() {
        pager.setCurrentItem(0);
        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(
                PostZhiboActivity.this, PostZhiboActivity.this,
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

	            @Override
	            public void onPageSelected(int i) {
	                // Moves the highlighted dot to the selected page. Pages beyond 2 leave the
	                // dots unchanged.
	                switch (i) {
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
	        });
	        // Made non-focusable, so focus stays in the EditText and emoticon taps and typing keep
	        // going to it.
	        popupWindow = new PopupWindow(popUpView,
	                LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight,
	                false);
	        TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
	        //删除键：向输入框发送退格事件
	        backSpace.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // A synthetic DEL key-down (action 0) dispatched to content, which deletes the
	                // character before the cursor just as the keyboard's backspace would.
	                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL,
	                        0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
	               content.dispatchKeyEvent(event);

	            }
	        });
	        //关闭表情键盘的监听器
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

	            @Override
	            public void onDismiss() {
	                // Hides the cover whenever the popup closes for any reason, so the layout gets
	                // the reserved space back.
	                emoticonsCover.setVisibility(View.GONE);

	            }
	        });
	    }
    //接口回调，点击表情后的回调，传递过来的是表情名字
    @Override
    public void keyClickedIndex(String index) {
        // The name is expected to be wrapped in one character on each side. Example: "[smile]"
        // becomes the text "smile", and the span covers 0..5 (7 - 2), so the whole name is drawn
        // as the emoticon bitmap.
        Bitmap b = BitmapFactory.decodeResource(getResources(), getImage(index));
        ImageSpan imageSpan = new ImageSpan(PostZhiboActivity.this, b);

        SpannableString spannableString = new SpannableString(index.substring(1,index.length()-1));
        spannableString.setSpan(imageSpan, 0, index.length()-2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(spannableString);
    }
	 /*隐藏表情键盘或隐藏键盘*/
    private void hiddenInput(int lb) {
        if (lb == 0) {
            popupWindow.dismiss();
        }
        if (lb == 1) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        }
        if (lb == 2) {
            popupWindow.dismiss();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        }

    }
    @Override
    protected void onDestroy() {
    	// Resets the shared Bimp lists so the next compose session does not inherit photos from
    	// this one, even if the post was never sent.
    	delimg(1);
        super.onDestroy();
    }
    private void postweilun(String posttitle, String postContent) {
    	// An empty type posts a live item; "shouping" posts a review, chosen by isshouping.
    	String type = "";
    	if(isshouping){
    		type = "shouping";
    	}
        // The request carries the uid and user name of the logged-in user from AskbarApplication
        // along with the title, body and type.
        PostweilunRequest request = new PostweilunRequest(AskbarApplication.getInstance().getUid(), AskbarApplication.getInstance()
                .getUserName(), posttitle,postContent,type);
        Sender sender = new Sender();
        sender.send(request, new RequestListener<BaseResultEntity<?>>() {

            @Override
            public void onReceived(BaseResultEntity<BaseResultEntity<?>> result, IRequest<?> message) {

                // The result object is not inspected here; any received reply leads to the success
                // steps.
                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(PostZhiboActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
                        // Success cleanup: clears the shared photo state and the placeholders,
                        // closes the dialog, and sends a broadcast with action
                        // "jason.broadcast.action" and data "addzhibo" for any registered
                        // receiver. It then resets the expert count and finishes.
                        delimg(1);
                        picarray.clear();
                        dialog.dismiss();
                        Intent intent = new Intent("jason.broadcast.action");
                        intent.putExtra("data", "addzhibo");
                        sendBroadcast(intent);
                        AskbarApplication.getInstance().setExpertcount(0);
                        finish();
                    }
                });
            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {

                MyPost.post(new Runnable() {

                    @Override
                    public void run() {
                    	// On failure, the exception message is passed to ErrorInfo and the dialog
                    	// is closed. The text, picarray and Bimp lists are kept, and the activity
                    	// stays open so the user can publish again.
                    	ErrorInfo errinfo = new ErrorInfo(PostZhiboActivity.this, e.getMessage(), 1);
                            errinfo.editerrorinfo();
                           dialog.dismiss();
                    }
                });
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // The cursor position is read first so the new photo is inserted at the caret, not at the
    	 // end.
    	 int contentindex = content.getSelectionStart();
    	// Code 10 reads the fixed camera file camera.jpg in /sdcard/wenbar/image. Code 11 resolves
    	// a gallery URI to a file path; any other result is ignored.
    	if (requestCode == 10 && resultCode == RESULT_OK) {

			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			Bimp.drr.add(bitmapFile.getAbsolutePath());
			uploadBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 480000);
			displayBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 16000);
			// The tag number is the size of Bimp.bmp before this photo is added. With two photos
			// held the tag is "[WENBAIMg2]", and the bitmap added below lands at that same
			// position.
			String index = "[WENBAIMg" + Bimp.bmp.size() + "]";
			ImageSpan imageSpan = new ImageSpan(PostZhiboActivity.this, displayBitmap);
	        SpannableString spannableString = new SpannableString(index.substring(0,index.length()));
	        picarray.add(index);
	        spannableString.setSpan(imageSpan, 0, index.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The span covers the whole tag, so a thumbnail shows, while the underlying text still
	        // holds the tag string that publish searches for and replaces.
	        content.getText().insert(contentindex,spannableString);
			Bimp.bmp.add(uploadBitmap);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// Asks MediaStore for the DATA column and reads the first row as the file path, which
			// is then handled like the camera case.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			Bimp.drr.add(picturePath);
			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 480000);
			displayBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 16000);
			String index = "[WENBAIMg" + Bimp.bmp.size() + "]";
			ImageSpan imageSpan = new ImageSpan(PostZhiboActivity.this, displayBitmap);
	        SpannableString spannableString = new SpannableString(index.substring(0,index.length()));
	        picarray.add(index);
	        spannableString.setSpan(imageSpan, 0, index.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        content.getText().insert(contentindex,spannableString);
			Bimp.bmp.add(uploadBitmap);
		}
   }

    /**
     * With lb 1 it first calls testpic.FileUtils.deleteDir. For any lb it then empties Bimp.bmp
     * and Bimp.drr and resets Bimp.max and Bimp.act_bool, so the shared photo state starts fresh.
     */
    private void delimg(int lb) {
		if (lb == 1) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String filename = Bimp.drr.get(i).substring(
						Bimp.drr.get(i).lastIndexOf("/") + 1,
						Bimp.drr.get(i).lastIndexOf("."));
				list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + filename + ".JPEG");
			}
			com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();

		}
		Bimp.bmp.clear();
		Bimp.drr.clear();// 删除之后清空记录的值
		Bimp.max = 0;
		Bimp.act_bool = true;
	}


}
