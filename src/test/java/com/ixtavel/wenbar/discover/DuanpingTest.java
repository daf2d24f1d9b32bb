/*
 * Tests short reviews end to end against the server: reviews are listed in Home's tab 2, commented
 * on, opened from the message centre, deleted by their author and posted with a picture drawn on.
 * Setup reviews are posted directly with PostduanpingRequest under a second user, and rows are
 * found by their message text with ShaishaiTest.row. Every user name gets a System.nanoTime
 * suffix, so registrations and messages on the server, which starts only once per JVM, never
 * collide between tests. The picture test replaces the media store with album()'s own provider,
 * draws a stroke on the picked picture in ImageTuyaActivity, and checks the size tags that the
 * posted review carries.
 */
package com.ixtavel.wenbar.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskduanpingOneActivity;
import com.ixtavel.wenbar.client.home.HomeActivity;
import com.ixtavel.wenbar.client.home.PostDuanpingActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.PostduanpingRequest;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.widget.ImageTuyaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Short reviews: the third tab lists and comments them; one opens from the message centre; posting one with a drawn-on picture. */
@RunWith(RobolectricTestRunner.class)
public class DuanpingTest {

	@Test
	public void reviewsAreListedCommentedAndOpenedFromTheMessageCentre() throws Exception {
		// a is the user who reads and comments, b is the author whose review is listed.
		String a = "dpa" + System.nanoTime(), b = "dpb" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		// The third argument, an empty "pics" list, posts the review without pictures.
		StandIn.send(new PostduanpingRequest(other.getUid(), b, "\"pics\":[]", "好电影" + b));
		// Saves a's profile as the login screen does, before Home is built, so the tab loads as a.
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn(a, "pw"));
		HomeActivity home = StandIn.home();

		View tab = StandIn.tab(home, 2);
		ListView list = StandIn.list(tab);
		// The tab loads on another thread; waits until b's row has been drawn.
		StandIn.waitUntil(() -> ShaishaiTest.row(list, "好电影" + b) != null);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.title_action).getVisibility());
		assertEquals(b, author(list, "好电影" + b));
		// topic_viewnum on a row opens the comment popup that the following lines fill and send.
		ShaishaiTest.row(list, "好电影" + b).findViewById(R.id.topic_viewnum).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.MessageText)).setText("同意");
		pop.findViewById(R.id.MessageButton).performClick();
		// replies() is −1 while the row is missing, so the wait ends only once exactly one comment
		// shows under the row.
		StandIn.waitUntil(() -> replies(list, "好电影" + b) == 1);

		// Switches to the author so that the message centre lists the notice about a's comment.
		AskbarApplication.getInstance().saveUserInfo(other);
		FragmentActivity centre = (FragmentActivity) StandIn.open(tab, R.id.home_message_content);
		// Page 1 of the centre's pager is found by the tag FragmentPagerAdapter gives it:
		// "android:switcher:" + pager id + ":" + index.
		Fragment news = centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		ListView notices = StandIn.list(news.getView());
		// Waits for at least one child beyond the header views, which means one notice row has
		// been drawn.
		StandIn.waitUntil(() -> notices.getAdapter() != null && notices.getChildCount() > notices.getHeaderViewsCount());
		// Clicks the first notice row after the headers and shows the screen it starts.
		Activity one = StandIn.show(StandIn.click(notices.getChildAt(notices.getHeaderViewsCount())));
		assertTrue(one instanceof AskduanpingOneActivity);
		ListView review = StandIn.list(one);
		// The single review screen must show the same comment and author as the list did.
		StandIn.waitUntil(() -> replies(review, "好电影" + b) == 1);
		assertEquals(b, author(review, "好电影" + b));
	}

	private static String author(ListView list, String message) {
		return ((TextView) ShaishaiTest.row(list, message).findViewById(R.id.topic_user_name)).getText().toString();
	}

	@Test
	public void theAuthorDeletesTheirOwnReviewFromTheList() throws Exception {
		String a = "dpd" + System.nanoTime(), b = "dpe" + System.nanoTime();
		UserEntity other = StandIn.signIn(b, "pw");
		// A review by someone else serves as the control row that must not offer deletion.
		StandIn.send(new PostduanpingRequest(other.getUid(), b, "\"pics\":[]", "别人的" + b));
		UserEntity me = StandIn.signIn(a, "pw");
		AskbarApplication.getInstance().saveUserInfo(me);
		StandIn.send(new PostduanpingRequest(me.getUid(), a, "\"pics\":[]", "我的" + a));

		ListView list = StandIn.list(StandIn.tab(StandIn.home(), 2));
		StandIn.waitUntil(() -> ShaishaiTest.row(list, "我的" + a) != null && ShaishaiTest.row(list, "别人的" + b) != null);
		// The delete view is hidden on another user's row and shown only on the row that the
		// signed-in user wrote.
		assertEquals(View.GONE, ShaishaiTest.row(list, "别人的" + b).findViewById(R.id.topic_user_delete).getVisibility());
		View delete = ShaishaiTest.row(list, "我的" + a).findViewById(R.id.topic_user_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The own row disappears after the server answers, while the other review stays in the
		// list.
		StandIn.waitUntil(() -> ShaishaiTest.row(list, "我的" + a) == null);
		assertTrue(ShaishaiTest.row(list, "别人的" + b) != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aReviewWithAPictureDrawnOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("dpp" + System.nanoTime(), "pw"));
		// The fake album must be in place before the post screen reads the media store.
		Uri picked = album(app);
		View tab = StandIn.tab(StandIn.home(), 2);
		ListView list = StandIn.list(tab);
		StandIn.waitUntil(() -> tab.findViewById(R.id.title_action).getVisibility() == View.VISIBLE);
		Intent open = StandIn.click(tab.findViewById(R.id.title_action));
		ActivityController<PostDuanpingActivity> post = Robolectric.buildActivity(PostDuanpingActivity.class, open).setup();
		GridView grid = (GridView) post.get().findViewById(R.id.recommandgridview);
		// Clicking position 0 of the grid opens the dialog for choosing a picture source.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = StandIn.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_photoButton));
		// The gallery choice must start an ACTION_PICK intent; it is answered with the album's
		// Uri.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		// Receiving the picked picture makes the post screen start the drawing screen for a
		// result.
		Intent edit = shadowOf(post.get()).getNextStartedActivityForResult().intent;
		ActivityController<ImageTuyaActivity> tuya = Robolectric.buildActivity(ImageTuyaActivity.class, edit).setup();
		View image = tuya.get().findViewById(R.id.imageView);
		// DOWN at (5, 20) and UP at (50, 20) draw a horizontal stroke along y 20.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 20, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 20, 0));
		tuya.get().findViewById(R.id.save).performClick();
		assertTrue(tuya.get().isFinishing());
		// (30, 20) lies in the stroke's x range 5–50 at y 20, so red there shows the drawn picture
		// was saved to Bimp.bmp.
		assertEquals(Color.RED, Bimp.bmp.get(0).getPixel(30, 20));
		// Pausing and resuming makes the post screen rebuild the grid, which then has 2 cells.
		post.pause().resume();
		assertEquals(2, grid.getAdapter().getCount());

		((EditText) post.get().findViewById(R.id.post_content)).setText("涨了");
		// title_action on the post screen sends the review; the screen finishes once the server
		// answers.
		post.get().findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(() -> post.get().isFinishing());
		post.destroy();
		StandIn.waitUntil(() -> ShaishaiTest.row(list, "涨了") != null);
		AskEntity shown = null;
		// Scans every adapter item for the message; if it matches more than once, the last match
		// is kept.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("涨了".equals(((AskEntity) list.getAdapter().getItem(i)).getMessage())) {
				shown = (AskEntity) list.getAdapter().getItem(i);
			}
		}
		// The first tag's description "60" and displayorder "40" equal the album picture's 60 by
		// 40 size.
		assertEquals("60", shown.getTaglist().get(0).getDescription());
		assertEquals("40", shown.getTaglist().get(0).getDisplayorder());
		assertEquals(View.VISIBLE, ShaishaiTest.row(list, "涨了").findViewById(R.id.topic_imgcontentt).getVisibility());
	}

	private static int replies(ListView list, String message) {
		View row = ShaishaiTest.row(list, message);
		return row == null ? -1 : ((ViewGroup) row.findViewById(R.id.shaishai_replycontent)).getChildCount();
	}

	/** Puts one white picture in the phone's album (the media store) that the gallery hands back; saving to the album works. */
	static Uri album(Application app) throws Exception {
		File photo = new File(app.getExternalFilesDir(null), "chart.png");
		Bitmap white = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			white.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The Uri that insert answers for a saved picture; a byte stream is registered for it
		// below, so saving to the album writes into memory.
		Uri saved = Uri.parse("content://media/external/images/media/2");
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			// Answers every query, whatever the Uri, with one row whose DATA column is the PNG's
			// path.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { "1", photo.getAbsolutePath() });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return saved; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		shadowOf(app.getContentResolver()).registerOutputStream(saved, new ByteArrayOutputStream());
		// Grants the media read permission so the app's check passes before it reads the picture.
		shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		return Uri.parse("content://media/external/images/media/1");
	}
}
