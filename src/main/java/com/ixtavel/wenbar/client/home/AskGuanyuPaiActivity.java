/*
 * Shows a static screen from the activity_guanyupaih_ask layout, titled "关于排行榜", whose only action
 * is a back button that finishes the activity.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

public class AskGuanyuPaiActivity extends Activity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyupaih_ask);
		TextView titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText("关于排行榜");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
