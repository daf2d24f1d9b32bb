/*
 * Html.fromHtml calls getDrawable once for each img tag and gets a drawable back at once.
 * Emoticons are resolved from local resources. Any other picture starts a thread that downloads
 * and decodes it, then posts to a main-looper Handler. That Handler puts the bitmap into the
 * URLDrawable that was already returned and sets the TextView's text again. The context, textView
 * and lb fields are shared by every picture of that text.
 */
package com.ixtavel.wenbar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image getter for Html.fromHtml into one TextView. An emoticon picture (".../source/arclist/N.gif")
 * shows the app's own emoticon N at emoticon size; any other picture starts as an empty
 * URLDrawable, is downloaded on its own thread and then shown at its own size, the TextView's
 * text being set again so the line is measured anew (at a fixed 120x120 when built with
 * fixedSize true, as for gift pictures). Relative addresses and "http://localhost" ones point at
 * the media host.
 */
public class URLImageGetter implements Html.ImageGetter {

	private static final String HOST = "http://media.example";
	private static final Pattern EMOTICON = Pattern.compile(
			"source/arclist/([0-9]{1,3})\\.gif", Pattern.CASE_INSENSITIVE);

	private Context context;
	private TextView textView;
	/**
	 * 2 when built with fixedSize true, otherwise 1; handed to URLDrawable.setDrawable for each
	 * downloaded picture.
	 */
	private int lb;
	private Handler handler = new Handler(Looper.getMainLooper());

	public URLImageGetter(Context context, TextView textView) {
		this(context, textView, false);
	}

	public URLImageGetter(Context context, TextView textView, boolean fixedSize) {
		this.context = context;
		this.textView = textView;
		this.lb = fixedSize ? 2 : 1;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Removes backslash-quote pairs that come with escaped HTML, so \"a.png\" becomes a.png.
		String imgpath = source.replaceAll("\\\\\"", "").trim();
		Matcher matcher = EMOTICON.matcher(imgpath);
		if (matcher.find()) {
			int number = Integer.parseInt(matcher.group(1));
			// Numbers outside 1 to the emoticon count, such as 0, fall through and are downloaded
			// like any other picture.
			if (number >= 1 && number <= Expressions.expressionImgs.length) {
				Drawable emoticon = context.getResources().getDrawable(
						Expressions.expressionImgs[number - 1]);
				return new URLDrawable(emoticon, context, context instanceof Activity ? 0 : 1);
			}
		}
		if (imgpath.startsWith("http")) {
			imgpath = imgpath.replace("http://localhost", HOST);
		} else {
			imgpath = HOST + (imgpath.startsWith("/") ? "" : "/") + imgpath;
		}
		// A transparent placeholder is returned at once so fromHtml never waits for the network.
		final URLDrawable urlDrawable = new URLDrawable(new ColorDrawable(Color.TRANSPARENT), context, 3);
		final String address = imgpath;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(address).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// A stream that does not decode leaves the placeholder in place.
					if (bitmap == null) {
						return;
					}
					// The drawable and the TextView are changed only on the main looper, because
					// views must not be touched from the download thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							urlDrawable.setDrawable(new BitmapDrawable(context.getResources(), bitmap), lb);
							// Setting the same text again makes the TextView measure and draw the
							// line anew now that the drawable has a size.
							textView.setText(textView.getText());
						}
					});
				} catch (Exception e) {
					Log.e("URLImageGetter", "cannot load " + address, e);
				}
			}
		}.start();
		return urlDrawable;
	}
}
