/*
 * Shows the "message" extra from the starting intent as HTML, with URLImageGetter loading any
 * embedded images into the same TextView, and closes the screen when the text is tapped.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.URLImageGetter;

public class ChatMessageActivity extends Activity {

	private TextView chat_message;

	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and setContentView, as Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chatmessage);

		message = getIntent().getStringExtra("message");

		chat_message = (TextView) findViewById(R.id.chat_message);

		URLImageGetter imageGetter = new URLImageGetter(ChatMessageActivity.this, chat_message);

		chat_message.setText(Html.fromHtml(message, imageGetter, null));
		
		chat_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
}
