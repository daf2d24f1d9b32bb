/*
 * Starts each activity that no other screen launches, building it directly from its own intent,
 * and checks its one behaviour: a demo login, fixed title and HTML text, a user picker that
 * returns its choice, voice recording and playback, and drawing on a picture. Tests that depend on
 * timing advance the main looper by fixed durations. The test that fills Bimp's static lists
 * clears them in finally, so later tests start empty.
 */
package com.ixtavel.wenbar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskGuanyuPaiActivity;
import com.ixtavel.wenbar.client.home.ReplyUserlistActivity;
import com.ixtavel.wenbar.client.home.TestActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.entity.UserSerializEntity;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.widget.ImageTuyaActivity;
import com.ixtavel.wenbar.widget.weixinaudio.MainActivity;
import com.ixtavel.wenbar.widget.weixinaudio.view.AudioRecorderButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The screens that nothing in the app opens, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

	@Test
	public void theRequestDemoLogsInOverHttps() throws Exception {
		// The demo screen logs in with this fixed account, so the account is registered first;
		// success shows as a log entry under the tag "test".
		StandIn.signIn("test", "111111");
		Robolectric.buildActivity(com.easy.cn.ws.MainActivity.class).setup();
		StandIn.waitUntil(() -> !ShadowLog.getLogsForTag("test").isEmpty());
	}

	@Test
	public void aboutTheRankingShowsItsTitleAndGoesBack() {
		Activity screen = Robolectric.buildActivity(AskGuanyuPaiActivity.class).setup().get();
		assertEquals("关于排行榜", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		screen.findViewById(R.id.title_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theTestScreenShowsItsHtmlText() {
		Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The screen's content is a bare TextView, read as the first child of the content frame.
		TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("测试自定义标签：\n\n测试自定义标签", text.getText().toString().trim());
	}

	@Test
	public void replyUsersArePickedAndReturned() {
		ArrayList<UserEntity> users = new ArrayList<UserEntity>();
		for (String name : new String[] { "甲", "乙" }) {
			UserEntity u = new UserEntity();
			u.setUid(name.equals("甲") ? "7" : "8");
			u.setUsername(name);
			users.add(u);
		}
		// The users travel as the single element of the parcelable "list" extra: one list nested
		// inside another.
		ArrayList wrapped = new ArrayList();
		wrapped.add(users);
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("list", wrapped);
		Activity screen = Robolectric.buildActivity(ReplyUserlistActivity.class, new Intent().putExtras(extras)).setup().get();
		ListView list = StandIn.list(screen);
		// Lets posted work run so the rows are laid out before getChildAt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Shifted past any header views; the second user, 乙, is the one picked.
		View second = list.getChildAt(list.getHeaderViewsCount() + 1);
		assertEquals("乙", ((TextView) second.findViewById(R.id.topic_title_ask)).getText().toString());
		second.performClick();
		screen.findViewById(R.id.title_action).performClick();

		// The result intent holds only the clicked user, as a UserSerializEntity list under
		// "selusers".
		List<UserSerializEntity> picked = (List<UserSerializEntity>) shadowOf(screen).getResultIntent().getSerializableExtra("selusers");
		assertEquals(1, picked.size());
		assertEquals("乙", picked.get(0).getUsername());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aVoiceNoteIsRecordedAndPlayedBack() {
		// Every media source reports a 500 ms duration, so playback ends within the one second
		// idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		AudioRecorderButton button = (AudioRecorderButton) screen.findViewById(R.id.id_audiorecoder_button);
		// A long click starts recording, and two seconds of looper time pass before release, shown
		// as 2".
		button.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		ListView list = (ListView) screen.findViewById(R.id.id_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("2\"", ((TextView) row.findViewById(R.id.id_recoder_time)).getText().toString());
		// Playing sets the row's background to play_anim; once playback ends it goes back to adj.
		list.performItemClick(row, 0, 0);
		View anim = row.findViewById(R.id.id_recoder_anim);
		assertEquals(R.drawable.play_anim, shadowOf(anim.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.adj, shadowOf(anim.getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureIsDoodledOnAndSaved() throws Exception {
		// A 40×30 white PNG in the cache folder is the picture to edit, handed over through
		// Bimp.drr.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tuya.png");
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bimp.drr.clear();
		Bimp.drr.add(file.getPath());
		try {
			Activity screen = Robolectric.buildActivity(ImageTuyaActivity.class).setup().get();
			((Spinner) screen.findViewById(R.id.Spinnercolor)).setSelection(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

			ImageView image = (ImageView) screen.findViewById(R.id.imageView);
			// This bitmap is edited in place, so later strokes show up in it without reloading the
			// drawable.
			Bitmap edited = ((BitmapDrawable) image.getDrawable()).getBitmap();
			assertEquals(40, edited.getWidth());
			// One stroke along row 15 from x 0 to 39: pixel (30,15) lies on it, while (30,2) stays
			// white.
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 15, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 15, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 39, 15, 0));
			assertEquals(Color.BLUE, edited.getPixel(30, 15));
			assertEquals(Color.WHITE, edited.getPixel(30, 2));

			// Saving stores the same edited bitmap as Bimp.bmp's first entry and closes the
			// screen.
			screen.findViewById(R.id.save).performClick();
			assertEquals("图片编辑保存成功", ShadowToast.getTextOfLatestToast());
			assertEquals(edited, Bimp.bmp.get(0));
			assertTrue(screen.isFinishing());
		} finally {
			// Bimp's lists are static, so they are cleared for the tests that follow.
			Bimp.drr.clear();
			Bimp.bmp.clear();
		}
	}
}
