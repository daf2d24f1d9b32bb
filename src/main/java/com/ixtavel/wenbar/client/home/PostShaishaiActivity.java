/*
 * Lets a logged-in user compose a post from text, emoticons and picked photos, then publishes it.
 * Picked photos live in the shared static Bimp lists: onActivityResult appends to them, the grid
 * adapter shows them, and delimg clears them when the screen opens and when it closes. Publishing
 * copies the bitmaps, uploads each one on a background thread, builds a "pics" fragment from the
 * returned paths and hands it to postaskanswer, which sends the request and finishes on success.
 * An emoticon PopupWindow is sized to the soft keyboard's height, which a global layout listener
 * on the root layout keeps measuring.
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
import android.graphics.Color;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostshaishaiRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter.KeyClickListener;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.util.testpic.GridAdapter;
import com.ixtavel.wenbar.util.testpic.PhotoActivity;
import com.ixtavel.wenbar.widget.MyGridView;
import com.ixtavel.wenbar.widget.PhotoLayout;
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
 * Implements KeyClickListener so the EmoticonsPagerAdapter built in enablePopUpView can call
 * keyClickedIndex when an emoticon is tapped.
 */
public class PostShaishaiActivity extends Activity implements KeyClickListener {

	/**
	 * Grid of picked photos; its GridAdapter reads the shared Bimp state, so it must be notified
	 * whenever Bimp.bmp changes.
	 */
	private MyGridView noScrollgridview;
	private GridAdapter Gridadapter;
	private EditText post_content;
	private Button title_action;
	/**
	 * Created anew on each publish and dismissed from both the success and the error callback of
	 * postaskanswer.
	 */
	private ProgressDialog dialog;
	/* 上传图片与显示图片 */
	private Bitmap uploadBitmap; // 用来上传图片
	private Bitmap displayBitmap;

	/**
	 * 表情的window
	 */
	private PopupWindow popupWindow;
	private LinearLayout reply_layout;
	private RelativeLayout home_page;
	private LinearLayout emoticonsCover;
	private View popUpView;
	private ImageView choose;
	private ViewPager pager;
	private ViewGroup mImageCircleView;
	private ImageView img_images1;
	private ImageView img_images2;
	private ImageView img_images3;
	/**
	 * Last measured soft keyboard height in pixels, used as the emoticon popup height;
	 * changeKeyboardHeight only accepts values above 100.
	 */
	private int keyboardHeight;
	/**
	 * Set by the layout listener in checkKeyboardHeight; the emoticon button reads it to decide
	 * whether emoticonsCover should reserve space.
	 */
	private boolean isKeyBoardVisible;
	/**
	 * 表情的持有
	 */
	private int[] expressionImages;
	/**
	 * Parallel to expressionImages by index: getImage finds a name here and returns the drawable
	 * at the same position.
	 */
	private String[] expressionImageNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_shaishai);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/* 注册广播接收器 */
		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// Listens on the same action that postaskanswer broadcasts on success; onDestroy
		// unregisters this receiver.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);

		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PostShaishaiActivity.this.finish();
			}
		});
		// Only a logged-in user gets the photo grid and publish button; otherwise LoginActivity is
		// started, but the emoticon setup after this block still runs.
		if (AskbarApplication.getInstance().isLogin()) {
			noScrollgridview = (MyGridView) findViewById(R.id.recommandgridview);
			noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			Bimp.getclass = PostShaishaiActivity.class;
			Gridadapter = new GridAdapter(this);
			Gridadapter.update();
			noScrollgridview.setAdapter(Gridadapter);
			noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Position Bimp.bmp.size() is one past the last picked bitmap and opens the
					// PhotoLayout picker; lower positions preview that photo. With two photos,
					// positions 0 and 1 preview and position 2 picks.
					if (position == Bimp.bmp.size()) {
						PhotoLayout pl = new PhotoLayout(PostShaishaiActivity.this,
							6);
						pl.show();
					} else {
						Intent intent = new Intent(PostShaishaiActivity.this,
								PhotoActivity.class);
						intent.putExtra("ID", position);
						intent.putExtra("LB", 0);
						startActivity(intent);
					}
				}
			});
			post_content = (EditText) findViewById(R.id.post_content);
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText(R.string.ask_postshaishai_title);
			title_action = (Button) findViewById(R.id.title_action);
			title_action.setText(R.string.postchat);

			title_action.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String shaishaistr = post_content.getText()
							.toString();

					// Publishing goes ahead unless there are no photos and the text is also empty,
					// so text alone or photos alone are enough.
					if (!(Bimp.bmp.size() == 0 && ValidateUtil
							.isNull(shaishaistr))) {
						dialog = new ProgressDialog(PostShaishaiActivity.this);
						dialog.setMessage(
								getString(R.string.postingshaishai));
						dialog.show();

						// Snapshot of the shared list, so the upload loop is unaffected if
						// Bimp.bmp is cleared or changed while it runs.
						final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
						new Thread() {
							public void run() {
								// The fragment is built by hand: with no photos it ends as
								// "pics":[""], with two uploads as "pics":["u1","u2"].
								String pic = "\"pics\":[";
								if (bmps.size() == 0) {
									pic += "\"\"]";
								} else {
									for (int i = 0; i < bmps.size(); i++) {
										// Uploads run one after another on this background thread,
										// and the text returned for each one becomes that photo's
										// entry.
										String uploadresult = FileUtils
												.uploadFile(bmps.get(i),
														"http://shaishai.example/source/editor/upload.php");

										// An empty upload result is left as is, so that photo
										// appears as an empty string in the array.
										if (!StringUtils
												.isEmpty(uploadresult)) {
											if (uploadresult
													.startsWith("http")) {
												uploadresult = uploadresult
														.replace(
																"http://localhost",
																"http://shaishai.example")
														.replaceAll("<br />", "")
														.replaceAll("/", "\\/");
											} else {
												uploadresult = "http://shaishai.example"
														+ uploadresult
														.replaceAll("<br />", "")
														.replaceAll("/", "\\/");
											}
										}
										// The last entry closes the array; every earlier entry is
										// followed by a comma.
										if (i == (bmps.size() - 1)) {
											pic += "\"" + uploadresult + "\"]";
										} else {
											pic += "\"" + uploadresult + "\",";
										}
									}
								}

								// Still on the background thread; the UI work happens inside the
								// request callbacks.
								postaskanswer(pic, shaishaistr);
							}
						}.start();
					} else {
						Toast.makeText(PostShaishaiActivity.this, "请选择图片或写写想法",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			// delimg(1) empties any photo selection left in the shared Bimp state, so the grid
			// starts empty.
			Init();
			delimg(1);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			Toast.makeText(this,
					getString(R.string.please_login_first), Toast.LENGTH_LONG)
					.show();
		}

		// Looked up again because the logged-out branch never assigns it, and the touch and
		// backspace handlers below need it.
		post_content = (EditText) findViewById(R.id.post_content);
		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		reply_layout.setVisibility((View.GONE));
		home_page = (RelativeLayout) findViewById(R.id.home_layout);
		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		mImageCircleView = (ViewGroup) popUpView
				.findViewById(R.id.layout_circle_images);

		// Starting height from a dimension resource, used until the layout listener measures a
		// real keyboard.
		float popUpheight = getResources().getDimension(
				R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		choose = (ImageView) findViewById(R.id.emotion_happy);

		// Touching the text field closes the emoticon popup and shows reply_layout. Returning
		// false lets the EditText still handle the touch, so it keeps its normal cursor and
		// keyboard behaviour.
		post_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hiddenInput(0);
					reply_layout.setVisibility(View.VISIBLE);
					break;
				}
				return false;
			}
		});
		// Toggles the emoticon popup at the current keyboard height. The cover is shown only when
		// the soft keyboard is hidden, so something of the keyboard's height sits under the popup;
		// dismissing the popup hides it again.
		choose.setOnClickListener(new OnClickListener() {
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

					popupWindow.showAtLocation(reply_layout, Gravity.BOTTOM, 0,
							0);
				} else {
					popupWindow.dismiss();
				}
			}
		});
		// Must run before checkKeyboardHeight and before any click, because both of them use
		// popupWindow, which this call creates.
		enablePopUpView();
		checkKeyboardHeight(home_page);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Differences of 100 px or less are ignored. For example, 40 is dropped, while 720 becomes
	 * keyboardHeight and also the cover's height.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Linear search by name; a name that is not found leaves j at 0, so the first emoticon image
	 * is returned.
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
	 * On each layout pass, the root height minus the visible frame's bottom gives the space taken
	 * by the keyboard. For example, 1920 − 1200 = 720, so the keyboard is treated as visible and
	 * the height becomes 720. A drop of more than 50 since the last pass, as the keyboard closes,
	 * dismisses the popup.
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
	 * Pages are tracked with three dot images, and the selected page's dot gets news_diang.
	 * Positions other than 0–2 leave the dots unchanged.
	 */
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

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The final false makes the popup non-focusable, so the EditText keeps focus while
		// emoticons are shown.
		popupWindow = new PopupWindow(popUpView,
				LayoutParams.MATCH_PARENT, keyboardHeight, false);
		TextView backSpace = (TextView) popUpView.findViewById(R.id.back);
		backSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a DEL key-down to the EditText, so the popup's back button deletes the
				// same way the keyboard's backspace does.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, 6);
				post_content.dispatchKeyEvent(event);
			}
		});

		// Hiding the cover when the popup closes frees the space that was reserved for it.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				emoticonsCover.setVisibility(LinearLayout.GONE);
			}
		});

	}

	/**
	 * 单击一个表情的处理方式
	 */
	@Override
	public void keyClickedIndex(final String index) {
		// The tapped name loses its first and last characters before it is inserted, and the image
		// span covers the remaining length − 2 characters. For example, "[ab]" inserts "ab" with
		// the image over characters 0 to 2.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getImage(index));
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		SpannableString spannableString = new SpannableString(
				index.substring(1, index.length() - 1));
		spannableString.setSpan(imageSpan, 0, index.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		post_content.append(spannableString);
	}

	/**
	 * 0 closes the emoticon popup, 1 hides the soft keyboard, and 2 does both; any other value
	 * does nothing.
	 */
	private void hiddenInput(int lb) {
		if (lb == 0) { // 表情键盘消失
			popupWindow.dismiss();
		}
		if (lb == 1) { // 系统键盘消失
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
		}
		if (lb == 2) { // 全部键盘消失
			popupWindow.dismiss();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(post_content.getWindowToken(), 0);
		}
	}

	public void Init() {
		Bimp.getclass = PostShaishaiActivity.class;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared photo selection so the next screen using Bimp starts empty.
		delimg(1);
		unregisterReceiver(broadcastReceiver); // 取消广播监听
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the grid when returning from the picker or preview, which may have changed
		// Bimp.bmp.
		if (Bimp.bmp.size() > 0) {
			Gridadapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 发布晒晒
	 */
	private void postaskanswer(String pics, String postContent) {
		// The request carries the current user's uid and name, the hand-built pics fragment and
		// the text. Both callbacks wrap their UI work in MyPost.post.
		PostshaishaiRequest request = new PostshaishaiRequest(
				AskbarApplication.getInstance().getUid(), AskbarApplication
				.getInstance().getUserName(), pics, postContent);
		new Sender().send(request,
				new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(
							BaseResultEntity<BaseResultEntity<?>> result,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							public void run() {
								Toast.makeText(PostShaishaiActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
								dialog.dismiss();
								reply_layout.setVisibility(View.GONE);
								// Announces the new post on the shared action; this activity's own
								// receiver ignores it because it only reacts to "delbimpimg".
								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "addshaishai");
								sendBroadcast(intent);
								finish();
							}
						});
					}

					@Override
					public void onError(Exception e, IRequest<?> message) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// On failure the error message is shown through ErrorInfo and the
								// dialog closes, but the screen stays open with its text and
								// photos.
								ErrorInfo errinfo = new ErrorInfo(
										PostShaishaiActivity.this,
										e.getMessage(), 1);
								errinfo.editerrorinfo();
								dialog.dismiss();
							}
						});
					}
				});
	}




	/* 动作接收器 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "delbimpimg" payload refreshes the grid; other payloads on this action are
			// ignored.
			if ("delbimpimg".equals(intent.getExtras().getString("data"))) {
				Gridadapter.notifyDataSetChanged();
			}

		}

	};

	/**
	 * Opens the photo picker like the grid's last cell does, and also hides reply_layout.
	 */
	View.OnClickListener showAddPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PhotoLayout pl = new PhotoLayout(PostShaishaiActivity.this, 6);
			pl.show();
			reply_layout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 reads the camera shot from a fixed file and corrects its rotation. Code 11
		// resolves a gallery Uri to a file path. Code 19 clears the selection and closes. In both
		// image cases the path goes to Bimp.drr and the decoded bitmap goes to Bimp.bmp, so the
		// two lists grow together.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// 拍照
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			Bimp.drr.add(bitmapFile.getAbsolutePath());

			int degree = BitmapUtil.readPicDegree(bitmapFile.getAbsolutePath());
			if (degree > 0) {
				uploadBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 480000);
				uploadBitmap = BitmapUtil.rotateBitmap(degree, uploadBitmap);
				displayBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 16000);
				displayBitmap = BitmapUtil.rotateBitmap(degree, displayBitmap);
			} else {
				uploadBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 480000);
				displayBitmap = BitmapUtil.decodeFile(
						bitmapFile.getAbsolutePath(), 16000);
			}
			Bimp.bmp.add(uploadBitmap);

			Gridadapter.notifyDataSetChanged();
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// 从相册取图片
			Uri selectedImage = data.getData();
			// Asks MediaStore for the DATA column of the picked Uri to get the image's file path.
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			Bimp.drr.add(picturePath);

			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					480000);
			displayBitmap = BitmapUtil.decodeFile(
					bitmapFile.getAbsolutePath(), 16000);
			Bimp.bmp.add(uploadBitmap);

			Gridadapter.notifyDataSetChanged();
		} else if (requestCode == 19 && resultCode == RESULT_OK) {
			delimg(1);
			this.finish();
		}
	}

	// 删除照片
	private void delimg(int lb) {
		// For lb 1, each stored path's base name becomes SDPATH + name + ".JPEG", so
		// "/x/IMG_1.jpg" gives "IMG_1.JPEG", and then the testpic directory is deleted. Whatever
		// lb is, both Bimp lists are cleared and max and act_bool are reset.
		if (lb == 1) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String name = Bimp.drr.get(i).substring(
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

	/**
	 * Keyboard height difference from the previous layout pass, starting at 0; checkKeyboardHeight
	 * compares against it to detect the keyboard closing.
	 */
	int previousHeightDiffrence = 0;







}
