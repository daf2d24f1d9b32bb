/*
 * Handles sign-in with a username and password, or with a QQ, Weibo or WeChat account. Password
 * login validates the fields and sends a LoginRequest. On success it saves the returned user
 * through AskbarApplication, hands it back to the caller as the "userinfo" extra with RESULT_OK,
 * broadcasts a login notice and finishes. Third-party buttons start an AuthLogin flow that reports
 * to the shared authListener; that listener stores openid and nickname in fields and calls
 * checkotherlogin, which sends a CheckOtherLoginRequest and finishes the same way. All flows reuse
 * the single dialog field, so each step dismisses whichever dialog was assigned last.
 */
package com.ixtavel.wenbar.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.youtui_template.YtTemplate;
import cn.pelrito.ytcore.login.AuthListener;
import cn.pelrito.ytcore.login.AuthLogin;
import cn.pelrito.ytcore.login.AuthUserInfo;
import cn.pelrito.ytcore.util.YtToast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.CheckOtherLoginRequest;
import com.ixtavel.wenbar.request.LoginRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.SysApplication;
import com.ixtavel.wenbar.widget.DeleteEditText;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.io.Serializable;

public class LoginActivity extends Activity{

	private Button btn_login;
	
	private DeleteEditText user_name;
	
	private DeleteEditText user_pass;

    private ProgressDialog dialog;
	
	private TextView tv_register;
	
	/**
	 * A pair of toggle images, of which exactly one is visible at a time; clicking the visible one
	 * switches password display and swaps the pair.
	 */
	private ImageView mimami,mimaming;
	
	/**
	 * Filled by authListener from the authorized platform and read by checkotherlogin; it stays
	 * null until an authorization succeeds.
	 */
	private String nickname=null;
	
	private String openid=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this line has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		LinearLayout title_bar=(LinearLayout)findViewById(R.id.title_bar);
		title_bar.setVisibility(View.VISIBLE);
		
		// Initialised here and released in onDestroy, which ties YtTemplate's lifetime to this
		// activity.
		YtTemplate.init(this);
		
		mimaming=(ImageView) findViewById(R.id.mimaming);
		mimami=(ImageView) findViewById(R.id.mimami);
		
		// The screen starts in the hidden-password state, so only mimami is shown.
		mimami.setVisibility(View.VISIBLE);
		mimaming.setVisibility(View.GONE);
		
		btn_login =(Button)findViewById(R.id.btn_login);
		
		user_name =(DeleteEditText)findViewById(R.id.user_name);
		
		tv_register =(TextView) findViewById(R.id.tv_register);
		
		tv_register.setText(
		        Html.fromHtml("还没有帐号?<font color=#0078b6>立即注册</font>"));
		
		user_pass =(DeleteEditText)findViewById(R.id.user_pass);
		
		user_name.setListener(new DeleteEditText.RightButtonListener() {
			@Override
			public void onClick() {
				user_name.setText("");
			}
		});
		
		findViewById(R.id.forget_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(LoginActivity.this,ForgetPassActivity.class);
				startActivity(i);
			}
		});
		
		user_pass.setListener(new DeleteEditText.RightButtonListener() {
			@Override
			public void onClick() {
				user_pass.setText("");
			}
		});
		
		mimami.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the field to plain-text display, then shows mimaming so the next click
				// can hide the password again.
				user_pass.isShowPassword(true);
				mimaming.setVisibility(View.VISIBLE);
				mimami.setVisibility(View.GONE);
			}
		});
		
		mimaming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				user_pass.isShowPassword(false);
				mimami.setVisibility(View.VISIBLE);
				mimaming.setVisibility(View.GONE);
			}
		});
		
	    btn_login.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		String name = user_name.getText().toString();
	    		String pass = user_pass.getText().toString();
	    		// Checks run in order: empty name, then name length, then empty password; the
	    		// first failure shows its toast and stops. The length bounds are inclusive, so "a"
	    		// (1 character) is rejected, "ab" (2) passes and a 21-character name is rejected.
	    		// The password has no length check.
	    		if(ValidateUtil.isNull(name)){
	    			Toast.makeText(LoginActivity.this,R.string.input_user_name_or_phone_error, Toast.LENGTH_LONG).show();
	    		}else if(name.length()<2||name.length()>20){
	    			Toast.makeText(LoginActivity.this,R.string.input_user_name_minlength_error, Toast.LENGTH_LONG).show();
	    		}else{
		    		if(ValidateUtil.isNull(pass)){
		    			Toast.makeText(LoginActivity.this,R.string.input_user_pass_error, Toast.LENGTH_LONG).show();
		    		}else{
		    			login(name, pass);
		    		}
	    		}
	        }
	    });
		
	    findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		// Adds this activity to the SysApplication singleton.
		SysApplication.getInstance().addActivity(this);	
		
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);  
				// Finishing after starting registration removes the login screen from the back
				// stack, so backing out of registration does not return here.
				finish();
			}
		});
		
		findViewById(R.id.img_login_qq).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onQQClickLogin();
			}
		});
		
		findViewById(R.id.login_weibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike QQ and WeChat, Weibo authorization starts without a progress dialog, so
				// the dialog field keeps whatever instance it last held.
				AuthLogin sinaAuth = new AuthLogin();
				sinaAuth.sinaAuth(LoginActivity.this, authListener);
			}
		});
		
		findViewById(R.id.login_weichat).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onweichatClickLogin();
			}
		});
		
	}
	
	private void login(String name,String password){
		dialog=new ProgressDialog(LoginActivity.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.show();
		LoginRequest request = new LoginRequest(name,password,AskbarApplication.getInstance().getClientid(),"1");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<UserEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<UserEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this,R.string.user_login_success, Toast.LENGTH_LONG).show();
						Intent i=new Intent();
						// The same user object is both returned to the caller in the intent and
						// persisted through saveUserInfo.
						i.putExtra("userinfo", (Serializable) result.getRespSingResult());
						AskbarApplication.getInstance().saveUserInfo(result.getRespSingResult());
						// setResult must run before finish so that a caller that started this
						// screen for a result receives RESULT_OK and the user.
						setResult(RESULT_OK, i);
						// Notifies any receiver registered for this action, with "logining" in the
						// "data" extra, that a login happened.
						Intent intent = new Intent("jason.broadcast.action");
                        intent.putExtra("data", "logining");
                        sendBroadcast(intent);
                        finish();
						dialog.dismiss();
						LoginActivity.this.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
			}

			@Override
			public void onError(final Exception exception, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(LoginActivity.this, exception.getMessage(), 1);
						errinfo.editerrorinfo();
						dialog.dismiss();
					}
				});
			}

		});
	}

	/**
	 * A Back key-down finishes the screen directly and reports the event as consumed; every other
	 * key falls through to default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Shared by all three third-party flows. It is created as a field initialiser, so it exists
	 * before any login button can be clicked.
	 */
	AuthListener authListener = new AuthListener() {
		@Override
		public void onAuthSucess(AuthUserInfo userInfo) {
			// Each supported platform supplies its own id and display name. Both are copied into
			// the fields before checkotherlogin reads them.
			if (userInfo.isQqPlatform()) {
				openid = userInfo.getQqOpenid();
				nickname = userInfo.getQqNickName();
				checkotherlogin();
			} else if (userInfo.isSinaPlatform()) {
				openid = userInfo.getSinaUid();
				nickname = userInfo.getSinaScreenname();
				checkotherlogin();
			} else if (userInfo.isTencentWbPlatform()) {
				// Tencent Weibo login is not handled
			} else if (userInfo.isWechatPlatform()) {
				openid = userInfo.getWechatOpenId();
				nickname = userInfo.getWechatNickName();
				checkotherlogin();
			}
		}

		@Override
		public void onAuthFail() {
			// The null check covers authorization results that arrive before any dialog has been
			// created in this activity.
			if (dialog != null) {
				dialog.dismiss();
			}
			YtToast.showS(LoginActivity.this, "登录授权失败");
		}

		@Override
		public void onAuthCancel() {
			if (dialog != null) {
				dialog.dismiss();
			}
			YtToast.showS(LoginActivity.this, "登录授权取消");
		}
	};
	
	protected void onDestroy() {
		// Releases what YtTemplate.init set up in onCreate, before the activity itself is torn
		// down.
		YtTemplate.release(LoginActivity.this);
		super.onDestroy();
	}
	
	private void onQQClickLogin(){
		dialog=new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在启动QQ第三方登录接口，请稍等");
		dialog.show();
		// The dialog is only a launch notice. A background thread sleeps 3000 ms and then
		// dismisses it, whether or not authorization has finished, while qqAuth starts right after
		// the thread.
		Thread t=new Thread(new Runnable() {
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
		qqLogin.qqAuth(LoginActivity.this, authListener);
	}
	
	private void onweichatClickLogin(){
		dialog=new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在启动微信第三方登录接口，请稍等");
		dialog.show();
		// Same timed 3000 ms launch notice as the QQ flow, here followed by WeChat authorization.
		Thread t=new Thread(new Runnable() {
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
		AuthLogin wechatLogin =new AuthLogin();
		wechatLogin.wechatAuth(LoginActivity.this, authListener);
	}
	
	private void checkotherlogin(){
		// With a null or empty openid no request is sent, and only the current dialog is
		// dismissed.
		if(ValidateUtil.isNull(openid)){
			dialog.dismiss();
		}else{
			// Replaces the dialog field with a loading dialog, which the callbacks below dismiss.
			dialog=new ProgressDialog(LoginActivity.this);
			dialog.setMessage(getString(R.string.loadinguser));
			dialog.show();
			CheckOtherLoginRequest request = new CheckOtherLoginRequest(openid,AskbarApplication.getInstance().getClientid(),"1",nickname);
			Sender sender = new Sender();
			sender.send(request, new RequestListener<UserEntity>() {
				@Override
				public void onReceived(final BaseResultEntity<UserEntity> result,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							Intent i=new Intent();
							
							// Unlike password login, this path shows no success toast before
							// returning the user and finishing.
							Intent intent = new Intent("jason.broadcast.action");
			                intent.putExtra("data", "logining");
			                sendBroadcast(intent);
			                
							i.putExtra("userinfo", (Serializable) result.getRespSingResult());
							AskbarApplication.getInstance().saveUserInfo(result.getRespSingResult());
							setResult(RESULT_OK, i);
							dialog.dismiss();
							LoginActivity.this.finish();
							LoginActivity.this.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					});
				}

				@Override
				public void onError(final Exception exception, IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							ErrorInfo errinfo = new ErrorInfo(LoginActivity.this, exception.getMessage(), 1);
							errinfo.editerrorinfo();
							dialog.dismiss();
							// Unlike password login, a failure here also finishes the activity
							// instead of leaving it open for another attempt.
							finish();
						}
					});
				}

			});
		}
	}
	
}
