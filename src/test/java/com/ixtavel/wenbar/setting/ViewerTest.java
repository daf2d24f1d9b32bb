/*
 * Checks how a forum post's HTML is split into rows of text and pictures, and that tapping a
 * picture opens the pager on it. Both tests make posts through ShareTest.forumPost. The first
 * uploads a green bitmap so that showsThePicture can tell the loaded picture from a placeholder by
 * its colour.
 */
package com.ixtavel.wenbar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** HTML text with its pictures (ImgTxtdisplay) and the picture pager it opens (ImageDetailActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	@Test
	public void aPostsPictureLoadsFromTheStandInAndOpensInThePager() throws Exception {
		// The stub server is started here because the upload runs before forumPost signs anyone
		// in.
		StandIn.start();
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(40, 160, 40));
		// The upload answer is trimmed before it goes into the img tag and is compared later.
		String url = FileUtils.uploadFile(picture, "http://askbar.example/source/editor/upload.php").trim();
		Activity page = ShareTest.forumPost("看图说话", "午盘走势<img src=\"" + url + "\" />见图");

		ListView list = StandIn.list(page);
		LinearLayout rows = (LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.img_txt_list);
		// Text, picture, text: three rows.
		assertEquals(3, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.txt)).getText().toString().startsWith("午盘走势"));
		assertEquals("见图", ((TextView) rows.getChildAt(2).findViewById(R.id.txt)).getText().toString());
		ImageView image = (ImageView) rows.getChildAt(1).findViewById(R.id.img);
		StandIn.waitUntil(() -> showsThePicture(image));

		Intent open = StandIn.click(image);
		// The pager's intent carries the picture address as imgurls.
		assertEquals(url, open.getStringExtra("imgurls"));
		Activity pager = StandIn.show(open);
		assertEquals(ImageDetailActivity.class, pager.getClass());
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(1, pages.getAdapter().getCount());
		ImageView shown = (ImageView) pages.getChildAt(0);
		StandIn.waitUntil(() -> showsThePicture(shown));
		// A tap on the shown picture closes the pager.
		shown.performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void aPictureTagClosedWithAPlainBracketIsItsOwnRow() throws Exception {
		// This img tag ends with a plain > instead of />, and must still become its own picture
		// row.
		Activity page = ShareTest.forumPost("看图", "午盘<img src=\"http://askbar.example/data/attachment/longfilename123.jpg\">见图");
		ListView list = StandIn.list(page);
		LinearLayout rows = (LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.img_txt_list);
		assertEquals(3, rows.getChildCount());
		assertEquals("午盘", ((TextView) rows.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.img).getVisibility());
		assertEquals("见图", ((TextView) rows.getChildAt(2).findViewById(R.id.txt)).getText().toString());
	}

	/** The view shows the uploaded green picture (scaled), not a placeholder. */
	private static boolean showsThePicture(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		// One pixel near the corner is checked with loose limits, so a scaled version of the
		// rgb(40,160,40) fill still passes while other colours fail.
		int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
		return Color.green(pixel) > 128 && Color.red(pixel) < 96 && Color.blue(pixel) < 96;
	}
}
