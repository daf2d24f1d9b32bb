package com.ixtavel.wenbar.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;

/** A picture posted by FileUtils.uploadFile is stored by the server stand-in and served back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FileUtilsUploadTest {

	@Test
	public void uploadedPictureIsServedAtTheAnsweredAddress() throws Exception {
		StandInServer.startForTests();
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));

		String address = FileUtils.uploadFile(picture, "http://askbar.example/source/editor/upload.php").trim();
		assertTrue(address, address.startsWith("http://askbar.example/"));

		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = in.read(buffer)) != -1;) {
			served.write(buffer, 0, len);
		}
		in.close();

		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, sent);
		assertArrayEquals(sent.toByteArray(), served.toByteArray());
		Bitmap back = BitmapFactory.decodeByteArray(served.toByteArray(), 0, served.size());
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
	}
}
