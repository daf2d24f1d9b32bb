/*
 * Runs the settings screen: it shows the stored avatar, logs the user out, checks for and
 * downloads an app update, opens the feedback and about screens, measures and clears cached
 * folders, toggles push, and crops and uploads a new avatar. The update check reads the installed
 * version into versionName, sends it with Sender, and does UI work from the reply inside
 * MyPost.post. The avatar path runs from onActivityResult through the crop intent (request 13)
 * into uploadBitmap, and then uploadpic on a worker thread. Logout and a finished upload each
 * broadcast on the same action so other screens can react.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.VersionEntity;
import com.ixtavel.wenbar.request.CheckUpdateRequest;
import com.ixtavel.wenbar.util.DataCleanManager;
import com.ixtavel.wenbar.util.DownLoadApk;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.widget.CircleImageView;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
import com.ixtavel.wenbar.widget.compoundbuttonview.view.SlideSwitchView;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置Activity
 */
public class SettingActivity extends Activity {

	/**
	 * Also serves as the anchor view when the update popup is shown.
	 */
	private TextView btn_logout;

	/**
	 * Shows either the avatar loaded from a URL or a freshly cropped bitmap.
	 */
	private CircleImageView pic_upload;
	/**
	 * Built by uploadpic as a quoted key/value fragment, for example "pic":"" when the upload
	 * returns nothing.
	 */
	private String pic;
	/**
	 * Filled by the check-version click just before update() reads it.
	 */
	private String versionName;// 版本名称
	/**
	 * Memory and disk caching are both off, so each display fetches the image again.
	 */
	private DisplayImageOptions options;
	/**
	 * Opens the PhotoLayout_one picker for a new avatar.
	 */
	View.OnClickListener showAddPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(SettingActivity.this);
			pl.show();

		}
	};
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader
			.getInstance();
	/**
	 * Set from the crop result before uploadpic runs, and read on its worker thread; if it is null
	 * the upload is skipped but the broadcast is still sent.
	 */
	private Bitmap uploadBitmap;
	/**
	 * Crop output target; it is the same file that request 10 reads as the camera shot, so
	 * cropping overwrites that file.
	 */
	Uri imageUri = Uri.fromFile(new File("/sdcard/wenbar/image",
			"camera.jpg"));// 裁剪图片存储地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_setting_detail);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default)
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				.showImageOnFail(R.drawable.loading_pic_default_03)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		pic_upload = ((CircleImageView) findViewById(R.id.friend_image));
		// A null or empty avatar shows the fallback drawable; a value starting with "http" is used
		// as an absolute URL after its host is rewritten; any other value is treated as a relative
		// path and prefixed with the server base.
		if (AskbarApplication.getInstance().getUserAvater() != null
				&& !"".equals(AskbarApplication.getInstance().getUserAvater())) {
			if (AskbarApplication.getInstance().getUserAvater()
					.startsWith("http")) {
				imageLoader.displayImage(
						AskbarApplication.getInstance().getUserAvater()
								.replace("http://localhost", "http://app-server.example"),
						pic_upload, options);
			} else {
				imageLoader.displayImage(
						"http://app-server.example/"
								+ AskbarApplication.getInstance()
										.getUserAvater()
										.replace("http://localhost",
												"http://app-server.example"),
						pic_upload, options);
			}
		} else {
			pic_upload.setImageResource(R.drawable.loading_pic_default_03);
		}
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("设置");
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingActivity.this.finish();
					}
				});
		btn_logout = ((TextView) findViewById(R.id.bt_logout));
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored login before broadcasting "nologin", so listeners see the
				// logged-out state.
				AskbarApplication.getInstance().clearUserInfo();
				Intent intent = new Intent("jason.broadcast.action");
				intent.putExtra("data", "nologin");
				sendBroadcast(intent);
				SettingActivity.this.finish();

			}
		});
		findViewById(R.id.userimg_upload).setOnClickListener(
				showAddPicListener);
		final LinearLayout tv_checkversion = (LinearLayout) findViewById(R.id.ask_setting_updateapk);
		tv_checkversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PackageManager packageManager = getPackageManager();

				// getPackageName()是你当前类的包名，0代表是获取版本信息
				versionName = "1.0";
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					versionName = packInfo.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				update();

			}
		});
		final LinearLayout tv_feedback = (LinearLayout) findViewById(R.id.ask_setting_feedback);
		tv_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(i);

			}
		});
		final LinearLayout tv_appabout = (LinearLayout) findViewById(R.id.ask_setting_aboutapp);
		tv_appabout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						AppaboutActivity.class);
				startActivity(i);

			}
		});
		// The cache size is measured once on open, and one popup is built here and reused for
		// every clear-cache tap.
		try {
			setcache_size();
			final View view = View.inflate(SettingActivity.this,
					R.layout.activity_post_deletecache, null);
			final PopupWindow pop = new PopupWindow(view,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, false);
			final LinearLayout tv_deltecache = (LinearLayout) findViewById(R.id.ask_setting_clearcache);
			tv_deltecache.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Background, outside-touch and focus are set after showing; update() applies
					// them to the visible popup.
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
					pop.setBackgroundDrawable(new ColorDrawable(0));
					pop.setOutsideTouchable(false);// 点击弹窗外部不关闭弹窗
					pop.setFocusable(true);
					pop.update();
					pop.setContentView(view);
				}
			});
			view.findViewById(R.id.post_btqd).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The folders are cleared first and the size recomputed after, so the
							// label shows what is left.
							DataCleanManager.cleanApplicationData(
									SettingActivity.this, "/mnt/sdcard/youtui");
							DataCleanManager
									.cleanCustomCache("/mnt/sdcard/wenbar");
							DataCleanManager
									.cleanCustomCache("/mnt/sdcard/wenbar/image");
							setcache_size();
							pop.dismiss();
						}
					});
			view.findViewById(R.id.post_btqx).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		SlideSwitchView mSlideSwitchView = (SlideSwitchView) findViewById(R.id.mSlideSwitchView);
		// "1" means push is off; any other stored value, including null, shows the switch as on.
		// The listener writes "0" or "1" back.
		if ("1".equals(AskbarApplication.getInstance().getIszhibopush())) {
			mSlideSwitchView.setChecked(false);
		} else {
			mSlideSwitchView.setChecked(true);
		}
		mSlideSwitchView
				.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
					@Override
					public void onSwitchChange(SlideSwitchView switchView,
							boolean isChecked) {
						if (isChecked) {// 启动推送
							AskbarApplication.getInstance().setIszhibopush("0");
						} else {// 关闭推送
							AskbarApplication.getInstance().setIszhibopush("1");
						}

					}
				});

	}

	/*
	 * 统计缓存大小
	 */
	private void setcache_size() {
		// Adds the byte sizes of both folders and formats the total; any exception leaves the
		// label as it was.
		try {
			long ll_wenbar = DataCleanManager.getFolderSize(new File(
					"/mnt/sdcard/wenbar"));
			long ll_youtui = DataCleanManager.getFolderSize(new File(
					"/mnt/sdcard/youtui"));
			String cache_size = DataCleanManager.getFormatSize(ll_wenbar
					+ ll_youtui);
			TextView tv_cachesize = (TextView) findViewById(R.id.tv_cachesize);
			tv_cachesize.setText(cache_size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	private void update() {

		// String concatenation turns a null versionName into the text "null" rather than throwing.
		CheckUpdateRequest request = new CheckUpdateRequest(versionName + "");

		new Sender().send(request, new RequestListener<VersionEntity>() {

			@Override
			public void onReceived(BaseResultEntity<VersionEntity> result,
					IRequest<?> message) {

				final BaseResultEntity<VersionEntity> finalResult = result;
				// The reply handling touches views and shows toasts, so it is handed to
				// MyPost.post instead of running inline.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						final VersionEntity entity = finalResult.getRespSingResult();
						// A null entity gives the "no update found, contact support" toast; an
						// entity that does not need an update gives the "already latest" toast;
						// only a needed update builds the popup.
						if (!ValidateUtil.isNull(entity)) {
							if (Boolean.valueOf(entity.getIsneedupdate())) {

								final View view = View
										.inflate(
												SettingActivity.this,
												R.layout.activity_post_appupdate,
												null);
								TextView btn_updateversion = (TextView) view
										.findViewById(R.id.btn_updateversion);
								btn_updateversion.setText("Android问吧客户端"
										+ entity.getVersion());
								TextView post_updatemess = (TextView) view
										.findViewById(R.id.post_updatemess);
								post_updatemess.setText(entity
										.getUpdatemessage());
								final PopupWindow pop = new PopupWindow(view,
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT,
										false);
								// btn_logout is used only as the anchor whose window hosts the
								// centered popup.
								pop.showAtLocation(btn_logout, Gravity.CENTER,
										0, 0);
								pop.setBackgroundDrawable(new ColorDrawable(0));
								pop.setOutsideTouchable(false);// 点击弹窗外部不关闭弹窗
								pop.setFocusable(true);
								pop.update();
								pop.setContentView(view);
								view.findViewById(R.id.btn_update_now)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v1) {
														// Passes the release text as the download label and
														// the update URL as the source.
														updateMsg(
																getString(R.string.check_update_new)
																		+ " "
																		+ entity.getVersion()
																		+ entity.getUpdatemessage(),
																entity.getUpdateurl());
														pop.dismiss();

													}
												});
								view.findViewById(R.id.btn_update_later)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														pop.dismiss();
													}
												});

							} else {
								Toast.makeText(SettingActivity.this,
										"当前已经是最新版本了，无需更新", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(SettingActivity.this,
									"暂未检测到更新程序，请联系客服", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// The exception message is shown through ErrorInfo on the same posted path
						// as a normal reply.
						ErrorInfo errinfo = new ErrorInfo(SettingActivity.this,
								e.getMessage(), 1);
						errinfo.editerrorinfo();
					}
				});

			}

		});

	}

	private void updateMsg(String updatemsg, String url) {
		// Element 0 is the source URL and element 1 is the destination file in the app-specific
		// external files folder; DownLoadApk receives both through execute.
		String[] downLoadPath = {
				url,
				getExternalFilesDir(null) + "/wenbar.apk", }; // the app's own folder, not shared storage
		DownLoadApk asynTask = new DownLoadApk(SettingActivity.this, updatemsg);
		asynTask.execute(downLoadPath);
		// The callback is attached after execute has started, and its cancel hook does nothing.
		asynTask.setDownloadCallBack(new DownLoadApk.DownloadCallBack() {

			@Override
			public void cancle() {

			}

		});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1, 600x600 JPEG written to imageUri instead of returned
		// inline, with the result arriving as request 13.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 将整个图片写入到目标当中去
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出格式
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 13);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Only acts when the intent has extras; if there is no "data" bitmap, photo is null and
		// the worker thread skips the upload.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadBitmap = photo;
			pic_upload.setImageBitmap(photo);
			pic_upload.setVisibility(View.VISIBLE);
			uploadpic();
		}
	}

	/**
	 * Returns null when the file cannot be opened, and BitmapFactory also returns null for data it
	 * cannot decode, so callers may get a null bitmap.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 crops the camera file, 11 crops the picked content URI, and 13 decodes the crop
		// output; 10 and 11 need RESULT_OK, and 13 checks it inside.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			File temp = new File("/sdcard/wenbar/image", "camera.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			startPhotoZoom(data.getData());
		} else if (requestCode == 13) {
			if (resultCode == Activity.RESULT_OK && imageUri != null) {
				Bitmap bitmap = decodeUriAsBitmap(imageUri); // 解码获取得到的bitmap
				uploadBitmap = bitmap;
				pic_upload.setImageBitmap(bitmap);
				pic_upload.setVisibility(View.VISIBLE);
				uploadpic();
			}
		}
	}

	private void uploadpic() {
		// A logged-out user is sent to LoginActivity with a toast, and nothing is uploaded.
		if (AskbarApplication.getInstance().isLogin()) {
			// The upload is blocking network I/O, so it runs on its own thread rather than the UI
			// thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (uploadBitmap != null) {
						pic = "\"pic\":";
						String uploadresult = FileUtils.uploadFile_head(
								uploadBitmap,
								"http://app-server.example/source/editor/upload_head.php?uid="
										+ AskbarApplication.getInstance()
												.getUid()).trim();
						// Normalizes the reply: one starting with "http" gets its host rewritten;
						// one with a single stray leading character before "http" loses that
						// character; anything else, such as "/a.jpg", is prefixed with the server
						// base.
						if (!StringUtils.isEmpty(uploadresult)) {
							if (uploadresult.startsWith("http")) {
								uploadresult = uploadresult.replace(
										"http://localhost", "http://app-server.example");
							} else if (uploadresult.substring(1).startsWith(
									"http")) {
								uploadresult = uploadresult.substring(1);
							} else {
								uploadresult = "http://app-server.example"
										+ uploadresult;
							}

							// "<br />" markers are removed before the URL goes into pic and into
							// the stored avatar.
							pic = pic
									+ "\""
									+ uploadresult.replaceAll("<br />", "")
											.replaceAll("/", "\\/") + "\"";
							// 更新用户信息中的头像
							AskbarApplication
									.getInstance()
									.setUserAvater(
											uploadresult.replaceAll("<br />",
													"").replaceAll("/", "\\/"));
						} else {
							pic = "\"pic\":\"\"";
						}
					}
					// Both image caches are cleared so the new avatar is fetched again instead of
					// a stale copy being shown; the "userinfo" broadcast then tells listeners to
					// refresh.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					Intent intent = new Intent("jason.broadcast.action");
					intent.putExtra("data", "userinfo");
					sendBroadcast(intent);
					new Intent().putExtra("postflag", "1");
					setResult(Activity.RESULT_OK);
				}
			};
			thread.start();
		} else {
			Intent i = new Intent(SettingActivity.this, LoginActivity.class);
			startActivity(i);
			Toast.makeText(SettingActivity.this,
					getString(R.string.please_login_first), Toast.LENGTH_LONG)
					.show();
		}
	}
}
