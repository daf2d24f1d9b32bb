/*
 * Lists recordings as bubbles whose width scales with duration between 15% and 70% of the screen
 * width, with the rounded seconds shown beside each.
 */
package com.ixtavel.wenbar.widget.weixinaudio;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

import java.util.List;

/**
 * Shows each recording as a bubble whose width grows with its length, with the seconds beside it.
 */
public class RecoderAdapter extends ArrayAdapter<MainActivity.Recoder> {

	private static final float FULL_SECONDS = 60f;

	private final int mMinWidth;
	private final int mMaxWidth;

	public RecoderAdapter(Context context, List<MainActivity.Recoder> datas) {
		// Resource 0 is never used for inflating, since getView inflates item_recorder itself.
		super(context, 0, datas);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mMinWidth = (int) (metrics.widthPixels * 0.15f);
		mMaxWidth = (int) (metrics.widthPixels * 0.7f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recorder, parent, false);
		}
		MainActivity.Recoder recoder = getItem(position);
		((TextView) convertView.findViewById(R.id.id_recoder_time))
				.setText(Math.round(recoder.getTime()) + "\"");
		View length = convertView.findViewById(R.id.id_recorder_length);
		ViewGroup.LayoutParams lp = length.getLayoutParams();
		// Width grows linearly up to 60 seconds and stays at the maximum after: on a 1080px screen
		// it runs from 162 to 756px, so 30 seconds gives 459px.
		lp.width = (int) (mMinWidth + (mMaxWidth - mMinWidth) * Math.min(1f, recoder.getTime() / FULL_SECONDS));
		length.setLayoutParams(lp);
		return convertView;
	}
}
