/*
 * About screen: sets the title, makes the back button finish the activity, and fills a version
 * line from the app name, a label and the package's versionName, followed by the about text.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

/**
 * 关于：应用版本和介绍
 */
public class AppaboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is set, which is why it precedes super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_appabout);
		((TextView) findViewById(R.id.title_text)).setText("关于");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This value is shown as the version if the package lookup throws.
		String versionName = "1.0";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name)
				+ " " + getString(R.string.current_version) + " V" + versionName);
		((TextView) findViewById(R.id.tv_appabout)).setText(R.string.appabout);
	}
}
