/*
 * Renders an HTML string, with its pictures fetched into this view by URLImageGetter.
 */
package com.ixtavel.wenbar.widget;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.ixtavel.wenbar.util.URLImageGetter;

/**
 * A TextView that shows HTML text, with its tags and its pictures (loaded through URLImageGetter).
 */
public class PicTextView extends TextView {

	public PicTextView(Context context) {
		super(context);
	}

	/** Shows the given HTML: its tags are formatted and its <img> pictures loaded. */
	public void setText(String html) {
		// A String argument picks this overload over setText(CharSequence), so plain strings are
		// always parsed as HTML.
		setText(Html.fromHtml(html, new URLImageGetter(getContext(), this), null));
	}
}
