/*
 * Lets a signed-in user write a question on three swipeable pages (title, body text and tags) and
 * post it. A RadioGroup and a ViewPager follow each other: checking a button moves the pager, and
 * selecting a page clicks the matching button. Blank pages at both ends bounce back to the nearest
 * real page. Pictures from the camera or gallery go into the body as placeholder text drawn by an
 * ImageSpan, while their bitmaps sit in the shared static list Bimp.bmp, index-aligned with
 * picarray. On submit, a background thread uploads each bitmap and swaps its placeholder for an
 * img tag, then postask sends the request, and both outcomes reset the shared Bimp state through
 * delimg.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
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
 * Screen for composing a question; it is its own RadioGroup listener, so onCheckedChanged below
 * drives the pager.
 */
public class PostAskoldActivity extends Activity implements OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private TextView tv_action_pic; 	// 标题栏扩展按钮
	private TextView tv_action_jd;
	private ViewPager mViewPager;

	private TextView tv_action;
	private EditText content;
	private EditText title;
	private EditText tags;
	private ArrayList<View> mViews;

	private View titlePage;
	private View contentPage;
	private View tagsPage;

	private ProgressDialog dialog;

	private Bitmap uploadBitmap;
	private Bitmap displayBitmap;

	/**
	 * Shared by the title-bar picture button and the picture icon on the body page; each click
	 * builds a fresh PhotoLayout_one bound to this activity and shows it.
	 */
	OnClickListener showAddPicListener = new OnClickListener() {
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(PostAskoldActivity.this);
			pl.show();
		}
	};

	/**
	 * Placeholder strings for inserted pictures, appended together with Bimp.bmp in
	 * onActivityResult, so entry i here names the bitmap at Bimp.bmp index i.
	 */
	private List<String> picarray = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this stays
		// ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_addask);
		// Bimp is static and shared, so this records which screen currently owns the picture
		// state.
		Bimp.getclass = PostAskoldActivity.class;

		// Views are found first so iniListener can attach to them; iniVariable then builds the
		// pages and the adapter.
		iniController();
		iniListener();
		iniVariable();

		// The group listener is already registered, so this check also runs onCheckedChanged for
		// btn1.
		mRadioButton1.setChecked(true);
		tv_action_pic.setVisibility(View.INVISIBLE);
		tv_action_jd.setVisibility(View.INVISIBLE);

		mViewPager.setCurrentItem(1); // 也可以设置默认显示第几页
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		tv_action_pic = (TextView) findViewById(R.id.tv_action_pic);
		tv_action_pic.setOnClickListener(showAddPicListener);
		tv_action_jd = (TextView) findViewById(R.id.tv_action_jd);
		tv_action = (TextView) findViewById(R.id.tv_action);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		Button open_menu = (Button) findViewById(R.id.open_menu);
		open_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void iniVariable() {
		// The three editors share the id post_content, so each is looked up inside its own
		// inflated page, not through the activity.
		titlePage = getLayoutInflater().inflate(R.layout.item_post_addask1, null);
		contentPage = getLayoutInflater().inflate(R.layout.item_post_addask2, null);
		tagsPage = getLayoutInflater().inflate(R.layout.item_post_addask3, null);

		title = (EditText) titlePage.findViewById(R.id.post_content);
		content = (EditText) contentPage.findViewById(R.id.post_content);
		tags = (EditText) tagsPage.findViewById(R.id.post_content);

		ImageView ask_addpic = (ImageView) contentPage.findViewById(R.id.ask_addpic);
		ask_addpic.setOnClickListener(showAddPicListener);

		mViews = new ArrayList<View>();
		// Blank pages at index 0 and 4 pad the real pages, so title, body and tags sit at 1, 2 and
		// 3.
		mViews.add(getLayoutInflater().inflate(R.layout.item_post_addask0, null));
		mViews.add(titlePage);
		mViews.add(contentPage);
		mViews.add(tagsPage);
		mViews.add(getLayoutInflater().inflate(R.layout.item_post_addask0, null));

		mViewPager.setAdapter(new MyPagerAdapter());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn1) {
			mViewPager.setCurrentItem(1); // 正常是0，此处增加空baner，所以变为1
			tv_action_pic.setVisibility(View.INVISIBLE);
			tv_action_jd.setVisibility(View.INVISIBLE);
		} else if (checkedId == R.id.btn2) {
			// Unlike the other two buttons, btn2 leaves the visibility of the title-bar buttons as
			// it is.
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn3) {
			mViewPager.setCurrentItem(3); // 正常是2，此处增加空baner，所以变为3
			tv_action_pic.setVisibility(View.INVISIBLE);
			tv_action_jd.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Serves the five prebuilt views in mViews; the view itself is the page key, which is why
	 * isViewFromObject can compare by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Removal only detaches the view; it stays in mViews, so text typed on a page survives
		 * being swiped away and back.
		 */
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		tv_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String postContent = content.getText().toString();
				final String postTitle = title.getText().toString();

				// Only the title is checked: empty is rejected, then a length of 1 (below 2), then
				// anything over 150 characters; the body may be empty.
				if (ValidateUtil.isNull(postTitle)) {
					Toast.makeText(PostAskoldActivity.this, R.string.please_input_askcontent, Toast.LENGTH_LONG).show();
				} else if (postTitle.length() < 2) {
					Toast.makeText(PostAskoldActivity.this, R.string.please_input_min_askcontent, Toast.LENGTH_LONG).show();
				} else if (postTitle.length() > 150) {
					Toast.makeText(PostAskoldActivity.this, R.string.please_input_max_askcontent, Toast.LENGTH_LONG).show();
				} else {
					final String postTags = tags.getText().toString();

					// A signed-out user is sent to the login screen and the form stays filled, so
					// posting can be retried on return.
					if (!AskbarApplication.getInstance().isLogin()) {
						Intent i = new Intent(PostAskoldActivity.this, LoginActivity.class);
						startActivity(i);
						Toast.makeText(PostAskoldActivity.this, getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
					} else {
						dialog = new ProgressDialog(PostAskoldActivity.this);
						dialog.setMessage(getString(R.string.postingask));
						dialog.show();

						// drop images whose placeholder was removed from the text
						// Runs on the UI thread before the upload thread starts, so the thread
						// sees already-pruned lists. i-- re-checks the index that the removal
						// shifted down. For example, with placeholders 0, 1 and 2, deleting 1 from
						// the text leaves the lists at two entries still paired.
						for (int i = 0; i < picarray.size(); i++) {
							if (postContent.indexOf(picarray.get(i)) < 0) {
								Bimp.bmp.remove(i);
								picarray.remove(i);
								i--;
							}
						}
						
						// The thread gets its own copy of the pruned bitmap list, so a later
						// change to Bimp.bmp does not alter what gets uploaded.
						final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
						new Thread() {
							@Override
							public void run() {
								// upload each image and replace its placeholder with an img tag
								String sbContent = postContent;
								for (int i = 0; i < bmps.size(); i++) {
									// An empty result skips the replacement, so that picture's
									// placeholder text stays in the posted body.
									String uploadresult = FileUtils.uploadFile(bmps.get(i), "http://askserver.example/source/editor/upload.php");
									if (!StringUtils.isEmpty(uploadresult)) {
										// Absolute results have their localhost prefix swapped for
										// the server's address; relative ones such as /a/b.jpg get
										// the server's base address put in front.
										if (uploadresult.startsWith("http")) {
											uploadresult = uploadresult.replace("http://localhost", "http://askserver.example");
										} else {
											uploadresult = "http://askserver.example" + uploadresult;
										}
										// The tag is written with backslash-escaped quotes, and
										// every slash in the address becomes a backslash and slash
										// pair, so the body carries the image link already
										// escaped.
										sbContent = sbContent.replace(picarray.get(i), "<img src=\\\"" + uploadresult.replaceAll("<br />", "").replaceAll("/", "\\/") + "\\\" />");
									}
								}

								// The pictures list is sent empty because the images travel inside
								// the body as img tags.
								postask("\"pics\":[]", sbContent, postTitle, postTags);
							}
						}.start();
					}
				}
			}

		});
	}

	/**
	 * Called on the upload thread, not the UI thread; both callbacks hand their UI work to
	 * MyPost.post.
	 */
	protected void postask(String pics, String postContent, String posttitle, String posttags) {

		PostaskRequest request = new PostaskRequest(
				AskbarApplication.getInstance().getUid(), 
				AskbarApplication.getInstance().getUserName(),
				pics,
				// The request has one text field: the question's title goes first, then its text.
				posttitle + "\n" + postContent,
				posttags,
				StringUtils.EMPTY, 
				StringUtils.EMPTY);
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> response, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PostAskoldActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();

						// Success clears the shared bitmaps and the placeholders, then closes the
						// screen with RESULT_OK.
						delimg();
						picarray.clear();
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("postflag", "1");
						setResult(RESULT_OK);
						finish();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The exception text is passed to ErrorInfo with this activity as its
						// context.
						ErrorInfo errinfo = new ErrorInfo(PostAskoldActivity.this, e.getMessage());
						errinfo.editerrorinfo();

						// delimg empties Bimp.bmp, so the placeholders are also stripped below;
						// otherwise the text would name pictures that no longer exist, and new
						// pictures would start numbering from 0 again.
						delimg();
						// remove the picture placeholders from the text
						for (String p : picarray) {
							int at = content.getText().toString().indexOf(p);
							if (at >= 0) {
								content.getText().delete(at, at + p.length());
							}
						}
						picarray.clear();
						dialog.dismiss();
					}
				});
			}
		});
	}

	private class MyPagerOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Landing on a blank end page bounces to the nearest real page, so only 1, 2 and 3
			// ever stay selected.
			if (position == 0) {
				mViewPager.setCurrentItem(1);
			} else if (position == 1) {
				// performClick checks the matching radio button, which moves the pager through
				// onCheckedChanged; selecting the page it is already on does nothing more.
				mRadioButton1.performClick();
			} else if (position == 2) {
				mRadioButton2.performClick();
			} else if (position == 3) {
				mRadioButton3.performClick();
			} else if (position == 4) {
				mViewPager.setCurrentItem(3); // 此处不为2
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the camera, which always reads the fixed file camera.jpg.
		// Request 11 is the gallery.
		if (requestCode == 10 && resultCode == RESULT_OK) {// 拍摄照片后
			File tempFile = new File("/sdcard/wenbar/image", "camera.jpg");
			// The larger decode is kept for upload; the smaller one becomes the inline picture in
			// the body.
			uploadBitmap = BitmapUtil.decodeFile(tempFile.getAbsolutePath(), 800 * 600);		// 执行耗时
			displayBitmap = BitmapUtil.decodeFile(tempFile.getAbsolutePath(), 160 * 100);
			
			// Numbered by how many bitmaps are already held: with two present this is
			// "[OUPOnIMg2]", which matches the index the new bitmap gets at Bimp.bmp.add below.
			String index = "[OUPOnIMg" + Bimp.bmp.size() + "]";

			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(index.substring(0, index.length()));
			picarray.add(index);
			// The span covers the whole placeholder, so it shows as a picture while
			// getText().toString() still holds the text that submit prunes and replaces.
			spannableString.setSpan(imageSpan, 0, index.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			content.append(spannableString);

			Bimp.bmp.add(uploadBitmap);
		} else if (requestCode == 11 && resultCode == RESULT_OK) { // 从相册中获取图片
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The gallery returns a content Uri, so the file path is read from its MediaStore DATA
			// column.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);

			File tempFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(tempFile.getAbsolutePath(), 800 * 600);		// 执行耗时
			displayBitmap = BitmapUtil.decodeFile(tempFile.getAbsolutePath(), 160 * 100);

			String index = "[OUPOnIMg" + Bimp.bmp.size() + "]";

			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(index.substring(0, index.length()));
			picarray.add(index);
			spannableString.setSpan(imageSpan, 0, index.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			content.append(spannableString);

			Bimp.bmp.add(uploadBitmap);
		}
	}

	/**
	 * Resets the shared static picture state (the Bimp lists and flags) and has the testpic
	 * FileUtils delete its directory, so the next screen using Bimp starts empty.
	 */
	private void delimg() {
		String name = null;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
			list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + name + ".JPEG");
		}
		com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;

	}

	/**
	 * Clears the shared picture state when the screen closes without a post finishing, e.g. after
	 * Back or the menu button.
	 */
	protected void onDestroy() {
		delimg();
		super.onDestroy();
	}
}
