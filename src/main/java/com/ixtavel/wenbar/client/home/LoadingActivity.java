/*
 * Shows a splash screen: an animated GIF plays for 3.3 seconds, then a static logo appears and, if
 * the device is online, the server is asked whether a newer version exists. An available update is
 * offered in a full-screen popup whose buttons start an APK download, close the app, or continue;
 * an offline, empty or failed check continues straight away. gotoMainTab is the common exit path:
 * it makes sure a launcher shortcut exists, then opens HomeActivity or GuideActivity depending on
 * the saved first-run flag and isNeedIntent. The static helpers locate the launcher's favorites
 * content provider so the shortcut check can query it by title.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.VersionEntity;
import com.ixtavel.wenbar.request.CheckUpdateRequest;
import com.ixtavel.wenbar.util.BadgeUtil;
import com.ixtavel.wenbar.util.DownLoadApk;
import com.ixtavel.wenbar.util.DownLoadApk.DownloadCallBack;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.NetWorkUtils;
import com.ixtavel.wenbar.util.URLImageGetter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.List;

public class LoadingActivity extends Activity {

	/**
	 * Preferences file holding the "isFirstIn" flag; this activity only reads it.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	// 是否需要意图
	private boolean isNeedIntent = false;

	/**
	 * Full content URI of the launcher favorites provider, filled on the first isShortCutExist
	 * call and then reused by every instance for the life of the process.
	 */
	private static String AUTHORITY = null;

	/**
	 * Root view, used both as the popup anchor and as the target of the animation in gotoMainTab.
	 */
	private View view;

	private RelativeLayout logo_png;
	private ImageView logo_img;
	boolean isFirstIn = false;
	Handler mHandler = new Handler();

	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PackageManager packageManager = getPackageManager();
		// Fallback kept if the package lookup throws; this string is sent to the server as the
		// current version.
		versionName = "1.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		view = View.inflate(this, R.layout.activity_loading, null);
		setContentView(view);

		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// A missing key counts as a first launch.
		isFirstIn = preferences.getBoolean("isFirstIn", true);

		logo_img = (ImageView) findViewById(R.id.logo_img);
		logo_png = (RelativeLayout) findViewById(R.id.logo_png);
		// 一开始先显示gif动画
		logo_png.setVisibility(View.GONE);
		logo_img.setVisibility(View.VISIBLE);
		Glide.with(this)
				.load(R.drawable.loadinggifnew)
				.asGif()
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(logo_img);

		// Delay before the logo swap and update check; the callback is removed in onDestroy so it
		// cannot touch views of a destroyed activity.
		mHandler.postDelayed(runnable, 3300);

	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Swaps the GIF for the static logo container; the image view is hidden before the
			// background is loaded into it.
			logo_png.setVisibility(View.VISIBLE);
			logo_img.setVisibility(View.GONE);
			Glide.with(LoadingActivity.this).load(R.drawable.loadingview_bg)
					.into(logo_img);

			// Without a connection the update check is skipped entirely.
			if (NetWorkUtils.isConnectedByState(LoadingActivity.this)) {
				update();
			} else {
				gotoMainTab();
			}

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		if (isNeedIntent) {
			gotoMainTab();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 检测更新
	 */
	private void update() {
		// The popup is built before the request so the callbacks can fill and show it; the pop
		// field is later read by the button handlers.
		final View viewpop = View.inflate(LoadingActivity.this,
				R.layout.activity_post_updateappcache, null);
		pop = new PopupWindow(viewpop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		final TextView appupdate_title = (TextView) viewpop
				.findViewById(R.id.appupdate_title);
		final TextView appupdate_content = (TextView) viewpop
				.findViewById(R.id.appupdate_content);
		CheckUpdateRequest request = new CheckUpdateRequest(new StringBuilder(
				String.valueOf(versionName)).toString()); // 当前版本号
		// Both callbacks pass their work to MyPost.post before touching any view.
		new Sender().send(request, new RequestListener<VersionEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<VersionEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// 判断一下是否有更新包
						final VersionEntity entity = (VersionEntity) result
								.getRespSingResult();
						// A null entity means no update is available, so startup continues.
						if (!ValidateUtil.isNull(entity)) {
							// 填充弹窗两端信息
							appupdate_title.setText("\u80a1\u7968\u95ee\u5427\u65b0\u7248\u672c"
									+ entity.getVersion());
							URLImageGetter imageGetter = new URLImageGetter(
									LoadingActivity.this, appupdate_content);

							// The update message is HTML; URLImageGetter fetches any embedded
							// images into the content view.
							appupdate_content.setText(Html.fromHtml(entity
									.getUpdatemessage(), imageGetter, null));

							viewpop.findViewById(R.id.post_btqd)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													pop.dismiss();
													// Confirm dismisses the popup and starts the
													// download; line breaks are flattened, e.g.
													// "a<br>b<br/>c" becomes "a b c".
													updateMsg(
															getString(R.string.check_update_new)
																	+ " V"
																	+ entity.getVersion()
																	+ ","
																	+ entity.getUpdatemessage()
																			.replace(
																					"<br>",
																					" ")
																			.replace(
																					"<br/>",
																					" "),
															entity.getUpdateurl());
												}
											});

							viewpop.findViewById(R.id.post_btqx)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// When the flag reads as true the update is
													// mandatory, so declining closes the activity
													// instead of continuing to the home screen.
													if (Boolean.valueOf(entity
															.getIsneedupdate())) {
														finish();
													} else {
														pop.dismiss();
														gotoMainTab();
													}
												}
											});

							// Properties are set after showing, so update() is called to apply
							// them to the already visible popup.
							pop.showAtLocation(view, Gravity.CENTER, 0, 0); // 居中显示
							pop.setBackgroundDrawable(new ColorDrawable(0));
							pop.setOutsideTouchable(false);
							pop.setFocusable(true);
							pop.update();
							pop.setContentView(viewpop);
						} else {
							gotoMainTab();
						}
					}
				});
			}
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The error is passed to ErrorInfo, then startup continues as if no update
						// existed.
						ErrorInfo errinfo = new ErrorInfo(LoadingActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						gotoMainTab();
					}
				});
			}
		});
	}

	private PopupWindow pop;

	/**
	 * 手动下载
	 * 
	 * @param updatemsg
	 */
	@SuppressWarnings("deprecation")
	private void updateMsg(String updatemsg, String updateurl) {
		// Set before the download begins so that leaving the activity, or finishing normally,
		// routes through gotoMainTab to GuideActivity.
		isNeedIntent = true;
		DownLoadApk asynTask = null;
		String url;
		String savePath;
		url = updateurl;
		// The app's own folder, where other apps can't replace the package before it installs.
		savePath = getExternalFilesDir(null) + "/wenba.apk";
		// DownLoadApk receives its source URL and target path as the two execute parameters, in
		// that order.
		String[] downLoadPath = new String[] { url, savePath };
		asynTask = new DownLoadApk(LoadingActivity.this, updatemsg);
		asynTask.execute(downLoadPath);
		// Cancelling the download falls back to the normal startup path.
		asynTask.setDownloadCallBack(new DownloadCallBack() {

			@Override
			public void cancle() {
				gotoMainTab();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void gotoMainTab() {
		// Zero-duration fade from 0.3 to 1.0 alpha; navigation runs from its end callback.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(0);
		view.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				try {
					Thread.currentThread();
					// Waits 1400 ms on the thread delivering the animation callback before
					// navigating; an interruption is ignored.
					Thread.sleep(1400);
				} catch (Exception e) {
				}

				// On HTC devices the badge count is reset to 0 and no shortcut check is made.
				if (Build.MANUFACTURER.toLowerCase().contains("htc")) {
					BadgeUtil.setBadgeCount(getApplicationContext(), 0);
				} else {
					boolean isAdd = isShortCutExist(LoadingActivity.this,
							getString(R.string.app_name));
					if (!isAdd) {
						creatShortCut();
					}
				}

				// Only when neither flag is set is HomeActivity opened; for example isFirstIn true
				// or a started download leads to GuideActivity.
				if (!isFirstIn && !isNeedIntent) {
					Intent intent = new Intent(getApplication(),
							HomeActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplication(),
							GuideActivity.class);
					startActivity(intent);
				}
				// Finishing removes the splash from the back stack; the slide transition must
				// follow startActivity and finish.
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

	}

	/**
	 * 判断快捷方式是否存在
	 * 
	 * @return
	 */
	public boolean isAddShortCut() {
		// Chooses the authority by API level: 19 and up uses launcher.settings, 8 to 18
		// launcher2.settings, below 8 launcher.settings, since 19 is caught by the first branch.
		// Returns true when at least one favorites row has the app name as title.
		boolean isInstallShortcut = false;
		ContentResolver cr = getContentResolver();

		String AUTHORITY;
		int API_LEVEL = Build.VERSION.SDK_INT;

		AUTHORITY = "com.android.launcher2.settings";

		if (API_LEVEL >= 19) {
			AUTHORITY = "com.android.launcher.settings";
		} else if (API_LEVEL >= 8 && API_LEVEL <= 19) {
			AUTHORITY = "com.android.launcher2.settings";
		} else if (API_LEVEL < 8) {
			AUTHORITY = "com.android.launcher.settings";
		}

		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { getString(R.string.app_name) }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	/**
	 * 创建快捷方式
	 */
	public void creatShortCut() {
		// 定义intent点击桌面图标后要触发的action
		Intent intent = new Intent();
		// Launch intent the shortcut fires, pointing back at this activity.
		intent.setClass(this, getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// Asks the launcher not to add a second copy of the same shortcut.
		shortcutintent.putExtra("duplicate", false);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		sendBroadcast(shortcutintent);
	}

	/**
	 * Returns false for a null context, an empty name, an authority that cannot be resolved, or a
	 * query that throws; otherwise true when any favorites row has the given title.
	 */
	public static boolean isShortCutExist(Context ctx, String name) {
		boolean isInstallShortcut = false;
		if ((null != ctx) && !TextUtils.isEmpty(name)) {

			if (TextUtils.isEmpty(AUTHORITY)) {
				AUTHORITY = LoadingActivity.getAuthorityFromPermission(ctx);
			}
			ContentResolver cr = ctx.getContentResolver();
			if (!TextUtils.isEmpty(AUTHORITY)) {

				try {
					Uri CONTENT_URI = Uri.parse(AUTHORITY);
					Cursor c = cr.query(CONTENT_URI, new String[] { "title",
							"iconResource" }, "title=?", new String[] { name },
							null);

					if (c != null && c.getCount() > 0) {
						isInstallShortcut = true;
					}

					if (null != c && !c.isClosed()) {
						c.close();
					}
				} catch (Exception e) {
					Log.e("isShortCutExist", e.getMessage());
				}
			}
		}

		return isInstallShortcut;
	}

	/**
	 * 获取系统当前launcher的包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentLauncherPackageName(Context context) {
		// 通过Intent获取屏幕Launcher
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final ResolveInfo res = context.getPackageManager().resolveActivity(
				intent, 0);
		if (res != null && res.activityInfo != null) {
			// A result from the "android" package means no default home app is set, so an empty
			// string is returned.
			return res.activityInfo.packageName.equals("android") ? ""
					: res.activityInfo.packageName;
		} else {
			return "";
		}

	}

	/**
	 * 定义默认的launcher权限
	 * 
	 * @param context
	 * @return
	 */
	public static String getAuthorityFromPermissionDefault(Context context) {
		// Derives the permission from the authority: "com.android.launcher.settings" is cut at its
		// last dot to "com.android.launcher", giving
		// "com.android.launcher.permission.READ_SETTINGS".
		String AUTHORITY = "com.android.launcher.settings";

		String spera = "";
		int index = AUTHORITY.lastIndexOf(".");
		if (index != -1) {
			spera = AUTHORITY.substring(0, index);
		}
		AUTHORITY = spera + ".permission.READ_SETTINGS";
		return getThirdAuthorityFromPermission(context, AUTHORITY);

	}

	/**
	 * 通过权限，查询第三方的launcher layout
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */
	public static String getThirdAuthorityFromPermission(Context context,
			String permission) {
		if (TextUtils.isEmpty(permission)) {
			return "";
		}
		try {
			List<PackageInfo> packInfos = context.getPackageManager()
					.getInstalledPackages(PackageManager.GET_PROVIDERS);

			if (null == packInfos) {
				return "";
			}

			// Scans every installed package's providers; the first whose read or write permission
			// equals the given one and whose authority contains ".launcher.settings" wins.
			for (PackageInfo info : packInfos) {
				ProviderInfo providers[] = info.providers;
				if (null != providers) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)
								|| permission.equals(provider.writePermission)) {
							if (!TextUtils.isEmpty(provider.authority)
									&& provider.authority
											.contains(".launcher.settings")) {
								return provider.authority;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when nothing matches or the package scan throws.
		return "";
	}

	/**
	 * 获取系统 launcher layout
	 */
	public static String getAuthorityFromPermission(Context context) {
		// Tries three sources in order: the default launcher permission, the current launcher's
		// own permission, then a fixed authority by API level.
		String AUTHORITY = LoadingActivity
				.getAuthorityFromPermissionDefault(context);

		// 默认的读权限未找到
		if (AUTHORITY == null || AUTHORITY.trim().equals("")) {
			String strLaunch = LoadingActivity
					.getCurrentLauncherPackageName(context);
			// 针对第三方系统Launcher.permission.READ_SETTINGS
			strLaunch += ".permission.READ_SETTINGS";
			AUTHORITY = LoadingActivity.getThirdAuthorityFromPermission(
					context, strLaunch);
		}

		if (TextUtils.isEmpty(AUTHORITY)) {
			int API_LEVEL = Build.VERSION.SDK_INT;
			// Fallback by API level: below 8 launcher.settings, 8 to 18 launcher2.settings, 19 and
			// up launcher3.settings.
			if (API_LEVEL < 8) {
				AUTHORITY = "com.android.launcher.settings";
			} else if (API_LEVEL < 19) {
				AUTHORITY = "com.android.launcher2.settings";
			} else {
				AUTHORITY = "com.android.launcher3.settings";
			}
		}
		AUTHORITY = "content://" + AUTHORITY + "/favorites?notify=true";

		return AUTHORITY;
	}
}
