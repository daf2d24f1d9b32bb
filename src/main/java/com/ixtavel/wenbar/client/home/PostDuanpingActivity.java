/*
 * Screen for writing a short review with optional pictures and inline emoticons, then posting it.
 * When the user is logged in, onCreate wires a picture grid to the static lists in Bimp, which
 * other screens also change. It also wires a send button that uploads each picture on a background
 * thread, builds a "pics" JSON fragment from the returned paths and hands it to postaskanswer;
 * otherwise it opens LoginActivity. Both branches then build an emoticon popup, sized by a
 * global-layout listener that measures the soft keyboard. Picture changes arrive through
 * onActivityResult and the broadcast receiver, and delimg resets the shared Bimp state when the
 * screen is created and destroyed.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostduanpingRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.util.testpic.GridAdapter;
import com.ixtavel.wenbar.util.testpic.PhotoActivity;
import com.ixtavel.wenbar.widget.ImageTuyaActivity;
import com.ixtavel.wenbar.widget.MyGridView;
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
 * 投稿短评
 */
public class PostDuanpingActivity extends Activity implements
		EmoticonsGridAdapter.KeyClickListener {
	// 表情布局
	private RelativeLayout home_page;
	/**
	 * Grid of chosen pictures; the click handler treats the cell at index Bimp.bmp.size(), one
	 * past the last picture, as the add-picture cell.
	 */
	private MyGridView noScrollgridview;
	/**
	 * Emoticon panel, created in enablePopUpView; the touch, click and layout listeners all call
	 * it, so it must exist before any of them fire.
	 */
	private PopupWindow popupWindow;
	private ViewPager pager;
	private View popUpView;
	/**
	 * Footer that reserves keyboardHeight pixels at the bottom of the layout while the emoticon
	 * panel is open without a soft keyboard; it collapses when the panel is dismissed.
	 */
	private LinearLayout emoticonsCover;
	/**
	 * Set by the layout listener when the visible frame is more than 100 px shorter than the root
	 * view.
	 */
	private boolean isKeyBoardVisible;

	private String[] expressionImageNames;
	private int[] expressionImages;

	// 键盘高度
	private int keyboardHeight;

	private ImageView choose;

	private EditText post_content;
	private Button title_action;
	private LinearLayout reply_layout;

	private ProgressDialog dialog;
	private Bitmap uploadBitmap;
	private Bitmap displayBitmap;
	
	//图片适配器
	private GridAdapter Gridadapter;

	// 圆点图片处理
	private ImageView img_images1;
	private ImageView img_images2;
	private ImageView img_images3;
	private ViewGroup mImageCircleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_shaishai);
		// Keeps the soft keyboard closed on entry; the same mode is applied again at the end of
		// onCreate.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//广播
		IntentFilter filter = new IntentFilter();  
        // Same action that postaskanswer broadcasts on success; the receiver below reacts only to
        // the "delbimpimg" payload.
        filter.addAction("jason.broadcast.action");  
       
        AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);
		// 返回键监听
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Without a login, only the login screen and a toast are started; the emoticon and reply
		// views below are still set up in both cases.
		if (AskbarApplication.getInstance().isLogin()) {
			noScrollgridview = (MyGridView) findViewById(R.id.recommandgridview);
			noScrollgridview.setSelector(new ColorDrawable(0)); 
			Bimp.getclass = PostDuanpingActivity.class;
			Gridadapter = new GridAdapter(this);
			Gridadapter.update();
			noScrollgridview.setAdapter(Gridadapter);
			noScrollgridview
					.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// Position equal to the picture count is the trailing add cell, which
							// opens the picture-source chooser; any other cell opens PhotoActivity
							// on that picture's index.
							if (position == Bimp.bmp.size()) {
								PhotoLayout_one pl = new PhotoLayout_one(
										PostDuanpingActivity.this);
								pl.show();
							} else {
								Intent intent = new Intent(
										PostDuanpingActivity.this,
										PhotoActivity.class);
								intent.putExtra("ID", position);
								intent.putExtra("LB", 0);
								startActivity(intent);
							}
						}
					});

			post_content = (EditText) findViewById(R.id.post_content);
			post_content
					.setHint("财经新闻一句评...");
			((TextView) findViewById(R.id.title_text))
					.setText(R.string.ask_postduanping_title);
			title_action = (Button) findViewById(R.id.title_action);
			title_action.setText(R.string.postchat);

			title_action.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String shaishaistr = post_content.getText()
							.toString();
					// Posting needs at least one picture or non-blank text; with neither, only a
					// toast is shown.
					if (Bimp.bmp.size() == 0 && ValidateUtil.isNull(shaishaistr)) {
						Toast.makeText(PostDuanpingActivity.this,
								"请选择图片或写写短评", Toast.LENGTH_SHORT).show();
					} else {
						dialog = new ProgressDialog(PostDuanpingActivity.this);
						dialog.setMessage(getString(R.string.postingduanping));
						dialog.show();
						// Snapshot of the shared list, so the upload thread walks a fixed set even
						// if Bimp.bmp changes meanwhile.
						final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
						new Thread() {
							public void run() {
								// Builds a JSON fragment by hand: with no pictures it is
								// "pics":[""]; with two uploads returning u1 and u2 it is
								// "pics":["u1","u2"].
								String pic = "\"pics\":[";
								if (bmps.size() == 0) {
									pic += "\"\"]";
								} else {
									for (int i = 0; i < bmps.size(); i++) {
										// Uploads run one after another on this thread, so total
										// time grows with the picture count; an empty result is
										// kept and written as an empty string entry.
										String uploadresult = FileUtils
												.uploadFile(
														bmps.get(i),
														"http://upload-host.example/source/editor/upload.php");
										if (!StringUtils.isEmpty(uploadresult)) {
											// Results starting with "http" get their local host
											// prefix swapped for the upload host; other results
											// are treated as a path and prefixed with that host.
											// Both have "<br />" markers removed.
											if (uploadresult.startsWith("http")) {
												uploadresult = uploadresult
														.replace(
																"http://localhost",
																"http://upload-host.example")
														.replaceAll("<br />", "")
														.replaceAll("/", "\\/");
											} else {
												uploadresult = "http://upload-host.example"
														+ uploadresult
																.replaceAll(
																		"<br />",
																		"")
																.replaceAll(
																		"/",
																		"\\/");
											}
										}

										// The last entry closes the array and earlier ones end
										// with a comma, so the fragment stays well-formed for any
										// count of one or more.
										if (i == bmps.size() - 1) {
											pic += "\"" + uploadresult + "\"]";
										} else {
											pic += "\"" + uploadresult + "\",";
										}
									}
								}
								// Called on the background thread; the UI work in postaskanswer's
								// callbacks goes through MyPost.post.
								postaskanswer(pic, shaishaistr);
							};
						}.start();
					}
				}
			});
			// delimg(1) runs after the adapter is built and empties the shared picture lists, so
			// leftovers from an earlier composition are cleared.
			Init();
			delimg(1);
		} else {
			Intent i = new Intent(PostDuanpingActivity.this,
					LoginActivity.class);
			startActivity(i);
			Toast.makeText(PostDuanpingActivity.this,
					getString(R.string.please_login_first), Toast.LENGTH_LONG)
					.show();

		}
		// Hidden until the text field is touched.
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		reply_layout.setVisibility(View.GONE);
		home_page = (RelativeLayout) findViewById(R.id.home_layout);
		// 表情布局
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView
				.findViewById(R.id.layout_circle_images);
		// Starting panel height comes from a dimension resource and is replaced once a real
		// keyboard height is measured.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;

		choose = (ImageView) findViewById(R.id.emotion_happy);
		// Looked up again here so the field is set even when the login branch was skipped.
		post_content = (EditText) findViewById(R.id.post_content);

		post_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch closes the emoticon panel and shows the reply bar; returning false
					// lets the EditText still take focus and place the cursor.
					hiddenInput(0);
					reply_layout.setVisibility(View.VISIBLE);
					break;
				}
				return false;
			}
		});

		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the panel: it opens on page 0 at the last known keyboard height, and the
				// cover is shown only when no soft keyboard already occupies that space.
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
		// Creates popupWindow; checkKeyboardHeight comes after it because its listener may dismiss
		// the popup.
		enablePopUpView();
		checkKeyboardHeight(home_page);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Last measured gap between root height and visible-frame bottom, kept so a sudden drop can be
	 * detected as the keyboard closing.
	 */
	int previousHeightDiffrence = 0;

	/**
	 * Change height of emoticons keyboard according to height of actual
	 * keyboard
	 * 
	 * @param height
	 *            minimum height by which we can make sure actual keyboard is
	 *            open or not
	 */
	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, leaving the previous height and layout unchanged.
		if (height > 100) {
			keyboardHeight = height;
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Linear search of the emoticon names; a name that is not found falls back to the image at
	 * index 0.
	 */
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
	 * Checking keyboard height and keyboard visibility
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView()
								.getHeight();
						// For example, a root of 1920 with a visible bottom of 1100 gives 820, so
						// the keyboard counts as visible and the panel becomes 820 tall. A later
						// drop from 820 to 0 exceeds 50 and dismisses the panel.
						int heightDifference = screenHeight - (r.bottom);
						if ((previousHeightDiffrence - heightDifference) > 50) {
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
	 * Defining all components of emoticons keyboard
	 */
	private void enablePopUpView() {
		pager.setCurrentItem(0);

		EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(
				PostDuanpingActivity.this, PostDuanpingActivity.this,
				mImageCircleView);

		pager.setAdapter(adapter);

		img_images1 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images1);
		img_images2 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images2);
		img_images3 = (ImageView) mImageCircleView
				.findViewById(R.id.img_images3);
		// Three page dots with the first one highlighted; onPageSelected moves the highlight for
		// pages 0 to 2, and other pages leave the dots unchanged.
		img_images1.setBackgroundResource(R.drawable.news_diang);
		img_images2.setBackgroundResource(R.drawable.news_diang1);
		img_images3.setBackgroundResource(R.drawable.news_diang1);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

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
		// Not focusable, so the EditText keeps input focus while the panel is open; the height is
		// set again before each show.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Action 0 is ACTION_DOWN with KEYCODE_DEL, so the field deletes one character
				// before the cursor as a hardware backspace would.
				KeyEvent event = new KeyEvent(0, 0, 0,
						KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.KEYCODE_ENDCALL);
				post_content.dispatchKeyEvent(event);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Collapses the reserved footer whenever the panel closes, including dismissals
				// from the layout listener and the touch handler.
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});
	}

	@Override
	public void keyClickedIndex(final String index) {
		// The name must have one wrapper character on each side. A five-letter name wrapped to
		// seven characters yields five characters of text, and the span from 0 to length-2 (5)
		// covers all of it with the emoticon image. Names shorter than two characters make
		// substring throw.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		String text = index.substring(1, index.length() - 1);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		post_content.append(spannableString);
	}

	/**
	 * 隐藏表情和键盘
	 */
	private void hiddenInput(int lb) {
		// Mode 0 closes only the panel, mode 1 only the keyboard and reply bar, and mode 2 both;
		// other values do nothing.
		if (lb == 0) {
			// 如果是表情被点开了则关闭
			popupWindow.dismiss();
		}
		if (lb == 1) {
			// 如果是键盘弹起来了，则关闭
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
			reply_layout.setVisibility(View.GONE);
		}
		if (lb == 2) {
			// 如果是表情被点开了则关闭
			popupWindow.dismiss();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
			reply_layout.setVisibility(View.GONE);
		}
	}

	public void Init() {
		// Stores this activity's class in shared Bimp state, as onCreate also does.
		Bimp.getclass = PostDuanpingActivity.class;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared pictures and their directory so the next composition starts empty,
		// then drops the broadcast registration.
		delimg(1);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	@Override 
	 protected void onResume() { 
	  // Refreshes the grid on return from other picture screens, for example after PhotoActivity;
	  // the refresh is skipped when there are no pictures.
	  if(Bimp.bmp.size()>0){ 
		  Gridadapter.notifyDataSetChanged(); 
	  } 
	  super.onResume(); 
	 }
	
	private void postaskanswer(String pics,String postContent){
		// The request carries the current uid and user name, the hand-built pics fragment and the
		// text.
		PostduanpingRequest request = new PostduanpingRequest(AskbarApplication
				.getInstance().getUid(), AskbarApplication.getInstance()
				.getUserName(), pics, postContent);
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> arg1) {
				// The result content is not examined here: any received result shows success and
				// closes the dialog. It then broadcasts "addduanping" on the shared action and
				// closes the screen.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						
						Toast.makeText(PostDuanpingActivity.this,
								R.string.post_success, Toast.LENGTH_LONG).show();
						dialog.dismiss();
						reply_layout.setVisibility(View.GONE);
						Intent intent = new Intent("jason.broadcast.action");  
				        intent.putExtra("data", "addduanping");  
				        sendBroadcast(intent); 
						finish(); 
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> arg1) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// On error the message is shown through ErrorInfo and only the dialog
						// closes, so the text and pictures stay for another attempt.
						ErrorInfo errinfo = new ErrorInfo(
								PostDuanpingActivity.this, e.getMessage(),
								Toast.LENGTH_LONG);
						errinfo.editerrorinfo();
						dialog.dismiss();
					}
				});
			}
		});

	}

	// 选择图片处理
	OnClickListener showAddPicListener = new OnClickListener() {
		// Opens the picture-source chooser and hides the reply bar.
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(PostDuanpingActivity.this);
			pl.show();
			reply_layout.setVisibility(View.GONE);

		}
	};
	
	//选择照片广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "data" extra, so the intent must carry extras; only "delbimpimg" refreshes
			// the grid.
			String action=intent.getExtras().getString("data");
			if("delbimpimg".equals(action)){
				Gridadapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 10 (camera) and 11 (gallery) both lead to the editor
		// with code 26, which refreshes the grid on return. Code 19 clears the pictures and
		// closes.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// 拍照
			File bitmapFile = new File("/sdcard/wenbar/image",
					"camera.jpg");
			// Bimp.drr is reset to hold only the camera file's path before the editor opens.
			Bimp.drr.clear();
			Bimp.drr.add(bitmapFile.getAbsolutePath());
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					800 * 600);
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					160 * 100);
			Intent i = new Intent(PostDuanpingActivity.this,
					ImageTuyaActivity.class);
			startActivityForResult(i, 26);

		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// 获取相册图片
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Looks up the file path of the returned gallery Uri through the MediaStore DATA
			// column of its first row.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			Bimp.drr.clear();
			Bimp.drr.add(picturePath);

			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					800 * 600);
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					160 * 100);
			Intent i = new Intent(PostDuanpingActivity.this,
					ImageTuyaActivity.class);
			startActivityForResult(i, 26);
		} else if (requestCode == 19 && resultCode == RESULT_OK) {
			// Clears all chosen pictures and closes the screen.
			delimg(1);
			finish();
		}
		else if (requestCode == 26 && resultCode == RESULT_OK) {
			// Shows what the editor returned and hides the reply bar.
			Gridadapter.notifyDataSetChanged();
			reply_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * Every call clears bmp and drr, sets max to 0 and act_bool to true whatever lb is. Mode 1
	 * also deletes the picture directory.
	 */
	private void delimg(int lb) {
		if (lb == 1) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// File stem between the last slash and the last dot, e.g. "/x/pic.jpg" becomes
				// SDPATH + "pic.JPEG". A path with no dot after its last slash makes substring
				// throw.
				String name = Bimp.drr.get(i)
						.substring(
								Bimp.drr.get(i).lastIndexOf("/") + 1,
								Bimp.drr.get(i).lastIndexOf("."));
				list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + name + ".JPEG");
			}
			com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		}
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
	}

}
