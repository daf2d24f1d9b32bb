/*
 * Collects an email address, sends it as a password-recovery request through Sender, and closes
 * the screen once the server reports success. The send button validates the field, shows a
 * progress dialog held in a field, and then calls findpassword. That dialog must exist before the
 * request goes out, because whichever request callback fires later is the one that dismisses it.
 */
package com.ixtavel.wenbar.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.request.FindPasswordRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.DeleteEditText;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

public class ForgetPassActivity extends Activity{

	private DeleteEditText user_email;

	/**
	 * Created anew on every send click, so the field only ever holds the dialog for the latest
	 * request.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forgetpass);
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		
		user_email =(DeleteEditText)findViewById(R.id.user_email);
		user_email.setListener(new DeleteEditText.RightButtonListener() {
			public void onClick() {
				user_email.setText("");
			}
		});
		
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
                final String mEmail = user_email.getText().toString();
                
				// An empty field only shows a toast: no dialog is created and no request is sent.
				if(ValidateUtil.isNull(mEmail)){
					Toast.makeText(ForgetPassActivity.this, "请输入注册的邮箱", Toast.LENGTH_LONG).show();
				}else{
					dialog=new ProgressDialog(ForgetPassActivity.this);
					dialog.setMessage("正在发送密码找回请求");
					dialog.show();
					findpassword(mEmail);
				}
				
			}
		});
		
	}
	
	private void findpassword(String useremail){
		FindPasswordRequest request = new FindPasswordRequest(useremail);
		Sender sender = new Sender();
		// Both callbacks pass their toast and dialog work to MyPost.post as a Runnable instead of
		// doing it directly in the listener.
		sender.send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPassActivity.this, "发送成功，请查看邮件", Toast.LENGTH_LONG).show();
						dialog.dismiss();
						ForgetPassActivity.this.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						finish();
					}
				});
			}

			@Override
			public void onError(final Exception exception, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// On failure the exception message goes to ErrorInfo for display and the
						// dialog closes, but the screen stays open so the user can try again.
						ErrorInfo errinfo = new ErrorInfo(ForgetPassActivity.this, exception.getMessage(), 1);
						errinfo.editerrorinfo();
						dialog.dismiss();
					}
				});
			}

		});
	}
	
	
}
