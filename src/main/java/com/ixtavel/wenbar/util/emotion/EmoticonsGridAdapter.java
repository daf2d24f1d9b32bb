/*
 * Maps its positions 0 to count-1 onto the global indexes first to first+count-1. It shows the
 * image from Expressions.expressionImgs at that index and reports the name at the same index of
 * Expressions.expressionImgNames. The two arrays must stay aligned index for index.
 */
package com.ixtavel.wenbar.util.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.Expressions;

/**
 * One page of the emoticon keyboard: shows the emoticons from index first (count of them) of
 * Expressions.expressionImgs and reports a tapped one by its text name, e.g. "[[em_3]]".
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	public interface KeyClickListener {
		void keyClickedIndex(String index);
	}

	private Context context;
	private int first;
	private int count;
	private KeyClickListener listener;

	public EmoticonsGridAdapter(Context context, int first, int count,
			KeyClickListener listener) {
		this.context = context;
		this.first = first;
		this.count = count;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The item is the emoticon's text name, not its image resource.
		return Expressions.expressionImgNames[first + position];
	}

	@Override
	public long getItemId(int position) {
		// The global index is used as the id, so ids are unique across all pages.
		return first + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast of a recycled view assumes the root of emoticons_item is an ImageView.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = (ImageView) LayoutInflater.from(context).inflate(
					R.layout.emoticons_item, parent, false);
		}
		final int index = first + position;
		image.setImageResource(Expressions.expressionImgs[index]);
		// The click listener is set on every bind, because a recycled view would otherwise report
		// the index it showed before.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must not be null, or a tap throws.
				listener.keyClickedIndex(Expressions.expressionImgNames[index]);
			}
		});
		return image;
	}
}
