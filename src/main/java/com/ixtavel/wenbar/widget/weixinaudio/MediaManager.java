/*
 * Keeps one lazily created MediaPlayer for the whole app; release frees it so the next playSound
 * builds a new one.
 */
package com.ixtavel.wenbar.widget.weixinaudio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * Plays one recording at a time through a single shared MediaPlayer.
 */
public class MediaManager {

	private static MediaPlayer sPlayer;

	/** Plays the file from its start, stopping whatever was playing; calls listener at its end. */
	public static void playSound(String filePath, OnCompletionListener listener) {
		if (sPlayer == null) {
			sPlayer = new MediaPlayer();
		} else {
			// Reset returns the player to idle, the only state in which a new source can be set.
			sPlayer.reset();
		}
		try {
			sPlayer.setOnCompletionListener(listener);
			sPlayer.setDataSource(filePath);
			sPlayer.prepare();
			sPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the player is reset so the next call starts from idle.
			sPlayer.reset();
		}
	}

	public static void pause() {
		if (sPlayer != null && sPlayer.isPlaying()) {
			sPlayer.pause();
		}
	}

	public static void release() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}
