/*
 * Lets the user type product feedback and send it from the title-bar action. The click handler
 * checks the input first, then postfeedback sends a FeedbackRequest with an empty title. The
 * result is reported through a toast on success or through ErrorInfo on failure.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.request.FeedbackRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

public class FeedbackActivity extends Activity{

	private EditText content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must precede setContentView, because window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_feedback);
		
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		( (TextView) findViewById(R.id.title_text)).setText("吐槽产品");
		
		content = (EditText) findViewById(R.id.post_content);
		
		findViewById(R.id.title_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String postContent = content.getText().toString();
				String posttitle = "";
			
				// Whatever ValidateUtil.isNull flags is rejected first, then anything under two
				// characters, so "a" is refused and "ok" is sent.
				if(ValidateUtil.isNull(postContent)){
					
					Toast.makeText(FeedbackActivity.this, R.string.please_input_content, Toast.LENGTH_LONG).show();
				}else if (postContent.length()<2){
					Toast.makeText(FeedbackActivity.this, R.string.please_input_min_content, Toast.LENGTH_LONG).show();
				}else {
					postfeedback(postContent, posttitle);
				}
			}
		});
	}
	
	/**
	 * Both callbacks change the screen only inside MyPost.post runnables.
	 */
	protected void postfeedback(String postContent,String posttitle) {
		
		FeedbackRequest request = new FeedbackRequest(postContent,posttitle);

		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(
					final BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {
						Toast.makeText(FeedbackActivity.this, R.string.postfeedback_success, 5).show();
						// The text is cleared only on success, so after an error the user can send
						// again without retyping.
						content.setText("");
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {
						
						// The exception message goes to ErrorInfo, and the typed text is kept.
						ErrorInfo errinfo = new ErrorInfo(FeedbackActivity.this,e.getMessage());
						errinfo.editerrorinfo();
						
					}
				});
			}
		});
	}
	
}
