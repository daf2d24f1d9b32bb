/*
 * Turns the "imgurls" extra into a list of absolute picture addresses. When "lb" is 0, filepaths
 * first reduces the JSON array to a comma list. The list is then cleaned of brackets, quotes and
 * escapes, split on commas, and each piece gets the media host. A ViewPager shows one ImageView
 * per address, loaded by Universal Image Loader, and opens at "extra_image". Tapping a picture
 * finishes the screen.
 */
package com.ixtavel.wenbar.util.quickviewpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ixtavel.wenbar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 配图查看：左右翻看"imgurls"中的图片（逗号分隔或JSON数组；"lb"为0时是问题的配图对象数组），从第"extra_image"张开始，点图片关闭
 */
public class ImageDetailActivity extends Activity {

	private List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		String imgurls = getIntent().getStringExtra("imgurls");
		// "lb" defaults to 1, so only an explicit 0 takes the JSON path.
		if (imgurls != null && getIntent().getIntExtra("lb", 1) == 0) {
			imgurls = filepaths(imgurls);
		}
		if (imgurls != null) {
			String[] pics = imgurls.replace("[", "").replace("]", "").replace("\\r\\n", "")
					.replace("<br />", "").replace("\\", "").replaceAll("\"", "").split(",");
			for (String pic : pics) {
				pic = pic.trim();
				// Empty pieces are skipped, for instance after the trailing comma filepaths always
				// adds.
				if (pic.length() == 0) {
					continue;
				}
				if (pic.startsWith("http")) {
					urls.add(pic.replace("http://localhost", "http://media.example"));
				} else {
					urls.add("http://media.example/" + pic);
				}
			}
		}

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("extra_image", 0));
	}

	/** lb 0 (a question's pictures): a JSON array of {pid, filepath, thumbpath}; their filepaths. */
	private static String filepaths(String json) {
		StringBuilder out = new StringBuilder();
		try {
			JSONArray pics = new JSONArray(json);
			for (int i = 0; i < pics.length(); i++) {
				// optString gives "" when an object has no filepath, which becomes an empty piece
				// and is skipped later.
				out.append(pics.getJSONObject(i).optString("filepath")).append(',');
			}
		} catch (JSONException e) {
			// Text that is not a JSON array is returned unchanged and then handled as a comma
			// list.
			return json;
		}
		return out.toString();
	}

	/**
	 * Serves urls as pages; the list is filled completely in onCreate before the adapter is set.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImageDetailActivity.this);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The ImageLoader singleton must already be configured when this screen opens, or
			// displayImage fails.
			ImageLoader.getInstance().displayImage(urls.get(position), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
