/*
 * Fragment form of the feedback screen that inflates the same layout and checks the typed text
 * when the title-bar action is tapped. It then sends that text with an empty title through
 * FeedbackRequest. The host activity saved in onAttach is the context for every toast and for
 * ErrorInfo, so the fragment must be attached before a tap or a reply arrives.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackFragment extends Fragment{
	
	private View view;

	private Button btn_post;
	private Button open_menu;
	private Activity mactivity;
	private EditText content;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.item_feedback, container, false);
		
		content = (EditText) view.findViewById(R.id.post_content);
		// The title-bar action view serves as the send button.
		btn_post = (Button) view.findViewById(R.id.title_action);
		
		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String postContent = content.getText().toString();
				String posttitle = "";
			
				// Rejects what ValidateUtil.isNull flags, then anything shorter than two
				// characters, so "a" is refused and "ok" is sent.
				if(ValidateUtil.isNull(postContent)){
					
					Toast.makeText(mactivity, R.string.please_input_content, Toast.LENGTH_LONG).show();
				}else if (postContent.length()<2){
					Toast.makeText(mactivity, R.string.please_input_min_content, Toast.LENGTH_LONG).show();
				}else {
					postfeedback(postContent, posttitle);
				}
			}
		});
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		
		// Saved for the toasts and ErrorInfo in the click and request callbacks.
		mactivity = activity;
		
		super.onAttach(activity);
	}
	
	protected void postfeedback(String postContent,String posttitle) {
		
		FeedbackRequest request = new FeedbackRequest(postContent,posttitle);

		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,IRequest<?> message) {

				MyPost.post(new Runnable() {
					public void run() {
						Toast.makeText(mactivity, R.string.postfeedback_success, 5).show();
						// Clearing happens only after a successful reply, so on error the draft
						// stays for another try.
						content.setText("");
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {

				MyPost.post(new Runnable() {

					@Override
					public void run() {
						ErrorInfo errinfo;
						// The failure message goes to ErrorInfo, with the host activity as its
						// context.
						errinfo =new ErrorInfo(mactivity,e.getMessage());
						errinfo.editerrorinfo();
					}
				});
			}
		});
	}
}
