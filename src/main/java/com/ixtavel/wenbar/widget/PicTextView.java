package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtavel.wenbar.util.URLImageGetter;

/**
 * A TextView that shows HTML text, with its tags and its pictures (loaded through URLImageGetter).
 */
public class PicTextView extends TextView {

	public PicTextView(Context context) {
		super(context);
	}

	public PicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the given HTML: its tags are formatted and its <img> pictures loaded. */
	public void setText(String html) {
		setText(Html.fromHtml(html, new URLImageGetter(getContext(), this), null));
	}
}
