/*
 * Lets the user tick pictures from the device's media store and appends them to the shared Bimp
 * lists for the posting page. The quota is fixed on creation as the application's picture limit
 * minus the paths already in Bimp.drr, and already-chosen paths are left out of the grid. Images
 * load once the read permission is held, either at once or after the grant; the confirm button
 * decodes each ticked picture, adds it and returns to the page recorded in Bimp.getclass.
 */
package com.ixtavel.wenbar.util.testpic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图：列出MediaStore中的图片，选中的加入Bimp，最多选到AskbarApplication的selectpicsmax张
 */
public class TestPicActivity extends Activity {

	private List<ImageItem> images = new ArrayList<ImageItem>();
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	private ImageGridAdapter adapter;
	private Button bt;
	/**
	 * May be zero or negative when Bimp already holds the limit; then every new tick is refused.
	 * Example: a limit of 9 with 3 chosen gives 6.
	 */
	private int canSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		canSelect = AskbarApplication.getInstance().getSelectpicsmax() - Bimp.drr.size();
		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// Unticking always works; a new tick needs room, so with canSelect 6 the seventh
				// tick shows the limit message and nothing changes.
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (selected.size() < canSelect) {
					item.isSelected = true;
					selected.add(item);
				} else {
					Toast.makeText(TestPicActivity.this, getString(R.string.max_pic,
							AskbarApplication.getInstance().getSelectpicsmax()), Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSelected();
			}
		});
		showCount();

		// API 33 and up reads images through READ_MEDIA_IMAGES, older versions through the storage
		// permission; below API 23 permissions are granted at install, so loading starts at once.
		String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the request is refused or cancelled (empty results), nothing loads and the grid stays
		// empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/** 读出相册中的图片，新的在前 */
	private void loadImages() {
		// Clearing first keeps a repeated load from listing pictures twice.
		images.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// 已选过的图片不再列出
				if (item.imagePath != null && !Bimp.drr.contains(item.imagePath)) {
					images.add(item);
				}
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		// Clamped at zero so a negative quota is never shown.
		bt.setText(getString(R.string.sel_pic, selected.size(), Math.max(canSelect, 0)));
	}

	/** 把选中的图片加入Bimp，回到发帖页面 */
	private void addSelected() {
		for (ImageItem item : selected) {
			Bitmap bitmap = BitmapUtil.decodeFile(item.imagePath, 480000);
			// A picture that cannot be decoded is skipped without touching Bimp, so bmp and drr
			// keep the same length and order.
			if (bitmap == null) {
				continue;
			}
			// The degree read for the file is applied to the bitmap before it is stored.
			int degree = BitmapUtil.readPicDegree(item.imagePath);
			Bimp.drr.add(item.imagePath);
			Bimp.bmp.add(BitmapUtil.rotateBitmap(degree, bitmap));
			Bimp.max++;
			Bimp.act_bool = false;
		}
		if (Bimp.getclass != null) {
			Intent intent = new Intent(this, Bimp.getclass);
			// These flags bring back the existing posting page instead of stacking a new one,
			// closing anything above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TestPicActivity.this).inflate(
						R.layout.item_image_grid, parent, false);
			}
			ImageItem item = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// The path is turned into a file URI for the image loader; the tick overlay is set on
			// every call because recycled cells keep their last state.
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, image);
			convertView.findViewById(R.id.isselected).setVisibility(
					item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
