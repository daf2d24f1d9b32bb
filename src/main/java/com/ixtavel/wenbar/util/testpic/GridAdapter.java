/*
 * Feeds the posting page's picture grid straight from the shared Bimp.bmp list, so update() must
 * be called after that list changes; one extra cell at the end shows the add-picture icon.
 */
package com.ixtavel.wenbar.util.testpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtavel.wenbar.R;

/**
 * 发帖页面的图片格子：Bimp.bmp中的每张图一格，最后一格是添加图片
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 按Bimp中的图片重画格子 */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The +1 is the add cell, so an empty list still shows one cell.
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Both branches set the image because a recycled view still shows its previous picture.
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return convertView;
	}
}
