/*
 * Completes registration for a third-party account. It shows the openid and nickname from the
 * starting intent, lets the user edit the name and enter an email, and sends them as an
 * OtherLoginRequest. On success it saves the returned user through AskbarApplication, broadcasts
 * the same login notice as LoginActivity and finishes. On error it shows the message through
 * ErrorInfo and stays open. The openid is read back from its TextView at submit time, so that view
 * carries the value from onCreate to register.
 */
package com.ixtavel.wenbar.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.OtherLoginRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.DeleteEditText;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherRegisterActivity extends Activity{

	private Button btn_register;
	
	private DeleteEditText user_name;
	
	private DeleteEditText user_email;

	/**
	 * Displays the openid from the "openid" extra; registerInviate reads this view's text rather
	 * than the extra again.
	 */
	private TextView openid;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register_other);
		
		openid=(TextView)findViewById(R.id.openid);
		openid.setText(getIntent().getStringExtra("openid"));
		
		btn_register=(Button)findViewById(R.id.btn_register);
		
		user_name =(DeleteEditText)findViewById(R.id.user_name);
		// Prefilled from the "nickname" extra so the user can keep or change the third-party
		// display name.
		user_name.setText(getIntent().getStringExtra("nickname"));
		user_name.setListener(new DeleteEditText.RightButtonListener() {
			public void onClick() {
				user_name.setText("");
			}
		});
		
		user_email =(DeleteEditText)findViewById(R.id.user_email);
		user_email.setListener(new DeleteEditText.RightButtonListener() {
			public void onClick() {
				user_email.setText("");
			}
		});
		
		 btn_register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				   registerInviate();
			    }
			});
		
	}
	
	private void registerInviate(){
		String email=user_email.getText().toString();
		String name = user_name.getText().toString();
		// Checks run in order: empty email, empty name, then name length outside 2..20 inclusive.
		// The email is only tested for emptiness, not format. For example, name "x" (length 1) is
		// rejected even when an email is given.
		if(ValidateUtil.isNull(email)){
			Toast.makeText(OtherRegisterActivity.this, R.string.user_register_email, Toast.LENGTH_LONG).show();
		}else if(ValidateUtil.isNull(name)){
			Toast.makeText(OtherRegisterActivity.this,R.string.input_user_name_or_phone_error, Toast.LENGTH_LONG).show();
		}else if(name.length()<2||name.length()>20){
			Toast.makeText(OtherRegisterActivity.this,R.string.input_user_name_minlength_error, Toast.LENGTH_LONG).show();
		}else{
			Log.e("otherregisterlog", name+"-==-"+openid.getText().toString()+"-==-"+email);
			register(name,openid.getText().toString(),email);
		}
	}
	
	private void register(String name,String openid,String email){
		// Created anew for each submit; both request callbacks dismiss this instance.
		dialog=new ProgressDialog(OtherRegisterActivity.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.show();
		// Sends the openid with the chosen name and email, plus the application's client id and
		// the literal "1".
		OtherLoginRequest request = new OtherLoginRequest(openid,name,email,AskbarApplication.getInstance().getClientid(),"1");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<UserEntity>() {
			@Override
			public void onReceived(final BaseResultEntity<UserEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// Success feedback and the same broadcast action and "logining" data that
						// LoginActivity sends after a login.
						Toast.makeText(OtherRegisterActivity.this,R.string.user_register_success, Toast.LENGTH_LONG).show();
						Intent intent = new Intent("jason.broadcast.action");
        	            intent.putExtra("data", "logining");
        	            sendBroadcast(intent);
						
						OtherRegisterActivity.this.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						Intent i=new Intent();
						i.putExtra("userinfo", (Serializable) result.getRespSingResult());
						// Persists the returned user so the rest of the application sees the new
						// account as logged in.
						AskbarApplication.getInstance().saveUserInfo(result.getRespSingResult());
						List<AsklabelEntity> tags =result.getRespSingResult().getAsktags();
						ArrayList<String> tagstring =new ArrayList<String>();
						for(int j=0;j<tags.size();j++){
							tagstring.add(tags.get(j).getTagname());
						}

						OtherRegisterActivity.this.finish();
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onError(final Exception exception, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The error message goes to ErrorInfo, the dialog closes, and the form
						// stays open for correction.
						ErrorInfo errinfo = new ErrorInfo(OtherRegisterActivity.this, exception.getMessage(), 1);
						errinfo.editerrorinfo();
						dialog.dismiss();
					}
				});
			}

		});
	}
	
	
	/**
	 * Opens HomeActivity without finishing this screen, so this screen stays on the back stack.
	 */
	public void gotoMainTab() {
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
	}
	
}
