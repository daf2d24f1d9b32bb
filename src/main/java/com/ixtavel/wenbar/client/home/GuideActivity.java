/*
 * Shows the first-run pages in a ViewPager over four inflated views kept in one list. A matching
 * row of ImageView dots shows which page is selected, following onPageSelected. Only the last
 * page's start button leaves: it records that the guide was seen and replaces this activity with
 * HomeActivity.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtavel.wenbar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four pages with a dot for each. The start button on the last page stores
 * "isFirstIn" = false in "first_pref", which LoadingActivity reads, and opens HomeActivity.
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private ViewPager viewpager;
	private List<View> views = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		// Array order is page order, and the last layout must hold iv_start_weibo.
		int pages[] = { R.layout.what_new_one, R.layout.what_new_two,
				R.layout.what_new_three, R.layout.what_new_four };
		for (int i = 0; i < pages.length; i++) {
			views.add(View.inflate(this, pages[i], null));
		}
		views.get(views.size() - 1).findViewById(R.id.iv_start_weibo)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goHome();
					}
				});

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[views.size()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			// One dot per page, each padded 8 px on every side, so four pages give four dots.
			dots[i].setPadding(8, 8, 8, 8);
			ll.addView(dots[i]);
		}
		// Marks page 0 before the pager exists, since no page event reports the first page.
		setCurDot(0);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same inflated view is added and returned each time, so isViewFromObject can
				// compare by identity.
				container.addView(views.get(position), 0);
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; the list keeps it for when the page is instantiated
				// again.
				container.removeView(views.get(position));
			}
		});
		viewpager.setOnPageChangeListener(this);
	}

	private void setCurDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.guide_dotsel
					: R.drawable.guide_dot);
		}
	}

	/**
	 * 引导完成，下次启动直接进入首页
	 */
	private void goHome() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before HomeActivity starts.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack.
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
