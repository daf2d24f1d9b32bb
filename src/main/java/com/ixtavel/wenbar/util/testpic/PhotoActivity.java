/*
 * Previews the chosen pictures one per page, reading and deleting straight in the shared Bimp
 * lists. A deletion removes the same index from bmp and drr, broadcasts so the posting page can
 * redraw its grid, and closes the preview once nothing is left. Both other buttons only close it,
 * since each deletion has already taken effect.
 */
package com.ixtavel.wenbar.util.testpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ixtavel.wenbar.R;

/**
 * 预览已选图片（Bimp.bmp），从第"ID"张开始，可以删除当前这张
 */
public class PhotoActivity extends Activity {

	private ViewPager pager;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PhotoPagerAdapter();
		pager.setAdapter(adapter);
		// ID is the page to open on; without it the first picture shows.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
	}

	/** 从Bimp中删掉当前这张图，并通知发帖页面刷新 */
	private void deleteCurrent() {
		int index = pager.getCurrentItem();
		// The bounds checks keep an out-of-range page index from throwing; drr is only trimmed
		// when it holds that index too, keeping the two lists in step.
		if (index < Bimp.bmp.size()) {
			Bimp.bmp.remove(index);
			if (index < Bimp.drr.size()) {
				Bimp.drr.remove(index);
			}
		}
		Intent intent = new Intent("jason.broadcast.action");
		intent.putExtra("data", "delbimpimg");
		sendBroadcast(intent);
		// An empty pager has no page to show, so the activity closes instead of redrawing.
		if (Bimp.bmp.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(Bimp.bmp.get(position));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建全部页面
			return POSITION_NONE;
		}
	}
}
