/*
 * Drives the screen for asking a studio owner: the empty-text and too-short checks, two album
 * photos of which the preview deletes one, and a camera photo whose EXIF rotation must be applied.
 * After sending, the owner's asked-me list and the question detail must show the text and two
 * pictures. Picked bitmaps are read from the static Bimp.bmp, and the gallery is counted only
 * after a pause and resume of the ask screen. A second test builds three post screens with no user
 * saved and expects each to start LoginActivity.
 */
package com.ixtavel.wenbar.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.ExifInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.PostAskActivity;
import com.ixtavel.wenbar.client.home.PostDuanpingActivity;
import com.ixtavel.wenbar.client.home.PostShaishaiActivity;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskDetailEntity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetAskDetailRequest;
import com.ixtavel.wenbar.request.GetAskmeRequest;
import com.ixtavel.wenbar.request.GetWorkRoomlistRequest;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.util.testpic.PhotoActivity;
import com.ixtavel.wenbar.util.testpic.TestPicActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A question to the studio's owner: the text checks, two album pictures of which one is dropped, a camera photo
 * turned upright, then sent;
 * the post screens send a signed-out user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void askTheOwnerWithAPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String owner = "ast" + System.nanoTime();
		UserEntity teacher = StandIn.studioOwner(owner);
		AskbarApplication.getInstance().saveUserInfo(StandIn.signIn("asr" + System.nanoTime(), "pw"));
		// The first studio in the list is taken as the owner's, and its aid is passed on as the
		// studio id wid.
		String wid = StandIn.<AskEntity>send(new GetWorkRoomlistRequest("{\"startpage\":\"0\",\"uid\":\"\"}"))
				.result.getRespResult().get(0).getAid();
		Intent open = new Intent(app, PostAskActivity.class).putExtra("wid", wid).putExtra("uid", teacher.getUid())
				.putExtra("username", owner);
		ActivityController<PostAskActivity> controller = Robolectric.buildActivity(PostAskActivity.class, open).setup();
		PostAskActivity ask = controller.get();
		EditText content = (EditText) ask.findViewById(R.id.post_content);
		// Empty text gives please_input_content; the one-character text below gives
		// please_input_min_content.
		ask.findViewById(R.id.title_action).performClick();
		assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		content.setText("股");
		ask.findViewById(R.id.title_action).performClick();
		assertEquals(app.getString(R.string.please_input_min_content), ShadowToast.getTextOfLatestToast());

		// Two photos are added, so the album grid has positions 0 and 1 to pick.
		StandIn.photo("k0.jpg");
		StandIn.photo("k1.jpg");
		// Without this grant the album would not open on newer platform levels.
		shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		ask.findViewById(R.id.tv_action_pic).performClick();
		// The dialog's photo button chooses the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_photoButton).performClick();
		TestPicActivity album = Robolectric.buildActivity(TestPicActivity.class, shadowOf(ask).getNextStartedActivity())
				.setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// Confirming must lead back to PostAskActivity, but the existing screen is kept and only
		// paused and resumed.
		album.findViewById(R.id.bt).performClick();
		assertEquals(PostAskActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		// The gallery is counted only after the resume, so the selection made in the album is
		// shown.
		controller.pause().resume();
		LinearLayout gallery = (LinearLayout) ask.findViewById(R.id.id_gallery);
		assertEquals(2, gallery.getChildCount());

		// The child with id 1 in the second gallery item opens that picture in PhotoActivity.
		gallery.getChildAt(1).findViewById(1).performClick();
		PhotoActivity preview = Robolectric.buildActivity(PhotoActivity.class, shadowOf(ask).getNextStartedActivity())
				.setup().get();
		// Deleting and then confirming leaves one album picture, as the count after the next
		// resume shows.
		preview.findViewById(R.id.photo_bt_del).performClick();
		preview.findViewById(R.id.photo_bt_enter).performClick();
		controller.pause().resume();
		assertEquals(1, gallery.getChildCount());
		// ROTATE_90 marks the photo as taken sideways.
		StandIn.takePhoto(ask, ask.findViewById(R.id.tv_action_pic), ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(2, gallery.getChildCount());
		// Index 1 is the camera photo, after the one album picture left at index 0.
		assertEquals(20, Bimp.bmp.get(1).getWidth()); // turned upright, as the phone was held

		content.setText("老师怎么看后市");
		ask.findViewById(R.id.title_action).performClick();
		StandIn.waitUntil(ask::isFinishing);

		List<AskEntity> forMe = StandIn.<AskEntity>send(new GetAskmeRequest("{\"startpage\":\"0\",\"endpage\":\"10\",\"uid\":\""
				+ teacher.getUid() + "\"}")).result.getRespResult();
		// A fresh owner, so exactly one question is addressed to them.
		assertEquals(1, forMe.size());
		assertEquals("老师怎么看后市", forMe.get(0).getMessage());
		AskDetailEntity detail = StandIn.<AskDetailEntity>send(new GetAskDetailRequest(0, 10, forMe.get(0).getAid(), ""))
				.result.getRespResult().get(0);
		assertEquals(2, detail.getPislist().size());
		// The thumbnail paths point under the host's attachment folder, so the pictures were
		// uploaded, not kept as local paths.
		assertTrue(detail.getPislist().get(0).getThumbpath().startsWith("http://askhost.example/data/attachment/"));
	}

	@Test
	public void thePostScreensSendASignedOutUserToLogIn() throws Exception {
		StandIn.start();
		for (Class<? extends Activity> type : Arrays.asList(PostAskActivity.class, PostDuanpingActivity.class,
				PostShaishaiActivity.class)) {
			Activity post = Robolectric.buildActivity(type).setup().get();
			// The screen's simple name is the message, so a failure shows which of the three
			// screens did not redirect.
			assertEquals(type.getSimpleName(), LoginActivity.class.getName(),
					shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
