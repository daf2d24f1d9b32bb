/*
 * Registration screen that accepts a name, email and password, or signs the user in through QQ,
 * Sina Weibo or WeChat authorization. Typed input is validated by registerInviate() and sent by
 * register() as a RegisterRequest. A successful third-party authorization fills the openid and
 * nickname fields, which checkotherlogin() then sends as a CheckOtherLoginRequest. On success,
 * both paths switch to the main thread, send a broadcast, save the returned user in the
 * application, set RESULT_OK with a "userinfo" extra and finish. The dialog field is shared by all
 * flows, and each callback dismisses whatever dialog the field holds when it runs.
 */
package com.ixtavel.wenbar.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.ytcore.login.AuthListener;
import cn.pelrito.ytcore.login.AuthLogin;
import cn.pelrito.ytcore.login.AuthUserInfo;
import cn.pelrito.ytcore.util.YtToast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.CheckOtherLoginRequest;
import com.ixtavel.wenbar.request.RegisterRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.SysApplication;
import com.ixtavel.wenbar.widget.AutoCompleteEmail;
import com.ixtavel.wenbar.widget.DeleteEditText;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户注册界面
 * 
 */
public class RegisterActivity extends Activity {
	private DeleteEditText user_name;
	private DeleteEditText user_pass;
	private AutoCompleteEmail user_email;
	private Button btn_register;
	/**
	 * Each flow that shows progress assigns a new dialog here, and callbacks dismiss whatever
	 * instance is current when they run.
	 */
	private ProgressDialog dialog;
	/**
	 * Built once in onCreate and reused for every registration error that register() shows.
	 */
	private PopupWindow pop;
	private TextView post_errinfo;
	private View view;

	// 第三方授权登录的回调处理，获得AuthListener接口实例
	AuthListener authListener = new AuthListener() {

		// Copies the platform's user id and display name into openid and nickname before calling
		// checkotherlogin(), which reads those fields. A Tencent Weibo result, or any platform not
		// matched here, changes nothing and sends no request.
		@Override
		public void onAuthSucess(final AuthUserInfo userInfo) {
			YtToast.showS(RegisterActivity.this, "onAuthSucess");
			// 判断是否QQ授权登陆
			if (userInfo.isQqPlatform()) {
				openid = userInfo.getQqOpenid();
				nickname = userInfo.getQqNickName();
				checkotherlogin();
			} else if (userInfo.isSinaPlatform()) {
				openid = userInfo.getSinaUid();
				nickname = userInfo.getSinaScreenname();
				checkotherlogin();
			} else if (userInfo.isTencentWbPlatform()) {
				// 腾讯微博授权不做处理
			} else if (userInfo.isWechatPlatform()) {
				openid = userInfo.getWechatOpenId();
				nickname = userInfo.getWechatNickName();
				checkotherlogin();
			}

		}

		@Override
		public void onAuthFail() {
			// The dialog is still null here if the Sina button, which creates no dialog, is the
			// only flow used so far.
			if (dialog != null) {
				dialog.dismiss();
			}
			YtToast.showS(RegisterActivity.this, "登录授权失败");
		}

		@Override
		public void onAuthCancel() {
			if (dialog != null) {
				dialog.dismiss();
			}
			YtToast.showS(RegisterActivity.this, "登录授权取消");
		}
	};
	/**
	 * Written by onAuthSucess just before checkotherlogin() runs, and null until a matched
	 * platform authorizes.
	 */
	private String nickname = null;

	private String openid = null;

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android refuses window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		SysApplication.getInstance().addActivity(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.register);
		btn_register = (Button) findViewById(R.id.btn_register);
		user_name = (DeleteEditText) findViewById(R.id.user_name);
		user_name.setListener(new DeleteEditText.RightButtonListener() {
			@Override
			public void onClick() {
				user_name.setText("");
			}
		});

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		user_email = (AutoCompleteEmail) findViewById(R.id.user_email);

		user_pass = (DeleteEditText) findViewById(R.id.user_pass);
		user_pass.setListener(new DeleteEditText.RightButtonListener() {
			@Override
			public void onClick() {
				user_pass.setText("");
			}

		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerInviate();
			}
		});
		findViewById(R.id.img_login_qq).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onQQClickLogin();
					}
				});
		findViewById(R.id.login_weibo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sina authorization starts directly without a progress dialog, unlike the
						// QQ and WeChat buttons.
						AuthLogin sinaAuth = new AuthLogin();
						sinaAuth.sinaAuth(RegisterActivity.this, authListener);
					}
				});
		findViewById(R.id.login_weichat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onweichatClickLogin();
					}
				});
		// 构造pop
		view = View.inflate(this, R.layout.activity_post_registererr, null);
		// Created non-focusable; the error path in register() sets focus and background only after
		// showing it.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		post_errinfo = (TextView) view.findViewById(R.id.post_errinfo);
		view.findViewById(R.id.post_userpassbt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});

	}

	/**
	 * Shows a progress dialog and starts a thread that dismisses it after 3000 ms whatever the
	 * authorization outcome. It then hands the shared authListener to QQ authorization.
	 */
	private void onQQClickLogin() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在启动QQ第三方登录接口，请稍等");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

		AuthLogin qqLogin = new AuthLogin();
		qqLogin.qqAuth(this, authListener);

	}

	/**
	 * Same sequence as onQQClickLogin, but it starts WeChat authorization.
	 */
	private void onweichatClickLogin() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在启动微信第三方登录接口，请稍等");
		dialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

		AuthLogin weichatLogin = new AuthLogin();
		weichatLogin.wechatAuth(this, authListener);

	}

	/**
	 * When ValidateUtil.isNull reports openid as empty, it only closes any open dialog. Otherwise
	 * it sends the id, the application's client id, the fixed value "1" and the nickname. Both the
	 * success and error outcomes end by finishing this activity.
	 */
	private void checkotherlogin() {
		if (ValidateUtil.isNull(openid)) {
			if (dialog != null) {
				dialog.dismiss();
			}

		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loadinguser));
			dialog.show();
			CheckOtherLoginRequest request = new CheckOtherLoginRequest(openid,
					AskbarApplication.getInstance().getClientid(), "1",
					nickname);
			new Sender().send(request,
					new RequestListener<UserEntity>() {

						@Override
						public void onReceived(
								BaseResultEntity<UserEntity> result,
								IRequest<?> message) {
							// 回调在子线程，切回主线程处理

							MyPost.post(new Runnable() {
								// The listener's callback runs off the main thread, so all view
								// work and finish() happen inside this posted Runnable.
								public void run() {
									Intent i = new Intent();
									/* 发送广播登录成功 */

									Intent intent = new Intent(
											"jason.broadcast.action");
									intent.putExtra("data", "logining");
									sendBroadcast(intent);
									
									// The caller reads the returned user from the "userinfo" extra
									// of the RESULT_OK intent.
									i.putExtra("userinfo", result
											.getRespSingResult());
									AskbarApplication.getInstance()
											.saveUserInfo(
													result.getRespSingResult());
									RegisterActivity.this.setResult(
											Activity.RESULT_OK, i);
									// The dialog is dismissed before finish() so it does not
									// outlive the window.
									dialog.dismiss();
									finish();
									RegisterActivity.this
											.getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
							});

						}

						@Override
						public void onError(final Exception e,
								IRequest<?> message) {
							// Unlike register(), an error here does not show the popup: ErrorInfo
							// reports it and the activity closes.
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									// 返回错误,跳出登录层
									ErrorInfo errinfo = new ErrorInfo(
											RegisterActivity.this,
											e.getMessage(), 1);
									errinfo.editerrorinfo();
									dialog.dismiss();
									RegisterActivity.this.finish();
								}
							});
						}
					});
		}
	}

	/**
	 * 校验注册输入后提交注册
	 */
	private void registerInviate() {
		String email = user_email.getText().toString();
		String name = user_name.getText().toString();
		String pass = user_pass.getText().toString();
		// Checks run in this order and stop at the first failure, each showing one toast: empty
		// name, then name length, then empty email, then empty password.
		if (ValidateUtil.isNull(name)) {
			Toast.makeText(this, R.string.input_user_name_or_phone_error,
					Toast.LENGTH_LONG).show();
		} else if (name.length() < 2 || name.length() > 10) {
			// Length must be 2 to 10 characters inclusive, so "A" and an 11-character name are
			// rejected while "Ab" passes.
			Toast.makeText(this, R.string.input_user_name_minlength_error,
					Toast.LENGTH_LONG).show();
		} else {
			if (ValidateUtil.isNull(email)) {
				Toast.makeText(this, R.string.user_register_email,
						Toast.LENGTH_LONG).show();
			} else if (ValidateUtil.isNull(pass)) {
				Toast.makeText(this, R.string.input_user_pass_error,
						Toast.LENGTH_LONG).show();
			} else {
				// Province and city are always sent as empty strings from this screen.
				String province = "";
				String city = "";
				register(name, pass, email, province, city);
			}
		}
	}


	/**
	 * 注册
	 * 
	 * @param userName
	 * @param pass
	 * @param email
	 * @param province
	 * @param city
	 */
	private void register(String userName, String pass, String email,
						  String province, String city) {
		// Shows a loading dialog, then sends RegisterRequest with the client id and the fixed
		// value "1". The callbacks dismiss this dialog on both success and error.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.show();
		RegisterRequest request = new RegisterRequest(userName, pass, email,
				province, city, AskbarApplication.getInstance().getClientid(),
				"1");
		new Sender().send(request,
				new RequestListener<UserEntity>() {

					@Override
					public void onReceived(
							BaseResultEntity<UserEntity> result,
							IRequest<?> message) {
						// 回调在子线程，切回主线程处理

						MyPost.post(new Runnable() {
							public void run() {
							
								// Runs on the main thread through MyPost, so toasts and window
								// calls are allowed here.
								Toast.makeText(RegisterActivity.this,
										R.string.user_register_success,
										Toast.LENGTH_LONG).show();
								/* 发送广播登录成功 */

								Intent intent = new Intent(
										"jason.broadcast.action");
								intent.putExtra("data", "logining");
								sendBroadcast(intent);
								RegisterActivity.this
										.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								Intent i = new Intent();
								i.putExtra("userinfo", result.getRespSingResult());
								// Saving to the application happens before setResult, so the
								// stored user is in place when the caller resumes.
								AskbarApplication.getInstance().saveUserInfo(
										result.getRespSingResult());
								RegisterActivity.this.setResult(
										Activity.RESULT_OK, i);
								List<AsklabelEntity> tags = result
										.getRespSingResult().getAsktags();
								ArrayList<String> tagstring = new ArrayList<String>();
								for (int j = 0; j < tags.size(); j++) {
									tagstring.add(tags.get(j).getTagname());
								}

								// Here finish() is called before dismiss(); the dialog is still
								// closed in the same Runnable.
								finish();
								dialog.dismiss();

							}
						});

					}

					@Override
					public void onError(final Exception e,
							IRequest<?> message) {
						MyPost.post(new Runnable() {
							@Override
							public void run() {
								// 返回错误
								ErrorInfo errinfo = new ErrorInfo(
										RegisterActivity.this, e.getMessage(),
										1);
								// ErrorInfo handles the full message, while the popup below shows
								// only a trimmed version.
								errinfo.editerrorinfo();
								dialog.dismiss();
								// Keeps the text after the last "]", so "[E1]Name taken" shows
								// "Name taken". If there is no "]", lastIndexOf gives -1, the
								// start becomes 0 and the whole message is shown.
								post_errinfo.setText(e.getMessage().substring(
										e.getMessage().lastIndexOf("]") + 1));
								// user_email is used only to supply the window token; the popup is
								// centered in that window.
								pop.showAtLocation(user_email, Gravity.CENTER,
										0, 0);
								pop.setBackgroundDrawable(new ColorDrawable(0));

								pop.setOutsideTouchable(false);
								pop.setFocusable(true); // 设置允许获取焦点

								// update() applies the background, touch and focus settings
								// changed after showAtLocation to the popup that is already
								// showing.
								pop.update();
								pop.setContentView(view);
							}
						});
					}
				});
	}
 

	/**
	 * A Back key press finishes the activity and consumes the event, so no result is set and the
	 * activity's default Back handling never runs. All other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
