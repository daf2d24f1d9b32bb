/*
 * Sample screen that sets its layout, then sends a login for a fixed test account through Sender
 * and logs whatever result arrives.
 */
package com.easy.cn.ws;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UserLoginRequest request = new UserLoginRequest("test", "111111");
		Sender sender = new Sender();
		// Sender runs this listener on its own worker thread. onReceived fires only for status 0.
		// Every other outcome goes to onError, which does nothing here.
		sender.send(request, new RequestListener<UserEntity>() {

			@Override
			public void onReceived(BaseResultEntity<UserEntity> result,
					IRequest<?> message) {
				Log.d("test", "result: " + result);
			}

			@Override
			public void onError(Exception errorCode, IRequest<?> message) {

			}
		});

	}
}
