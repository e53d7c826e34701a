/*
 * Process-wide singleton around one lazily created MediaPlayer, shared by the reading screens.
 * play resets and reuses the player, do_pause and do_continue toggle through the paused flag, and
 * finish releases the player and drops the listener, after which the next play creates a new one.
 * Completion events go to whichever listener registered last.
 */
package com.norsario.scanner.utils;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * The one MediaPlayer of the textbook screens and the idiom screen.
 */
public class Player implements OnCompletionListener {

	/**
	 * The one instance; newInstance returns it, creating it only on the first call.
	 */
	private static Player player;
	private MediaPlayer mediaPlayer;
	private OnCompletionListener listener;
	private boolean paused;

	public static synchronized Player newInstance() {
		if (player == null) {
			player = new Player();
		}
		return player;
	}

	/**
	 * 播放url，prepare会阻塞，所以在子线程中调用
	 */
	public synchronized void play(String url) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
		// reset lets the same MediaPlayer take a new data source after playing, pausing or an
		// error.
		mediaPlayer.reset();
		paused = false;
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void do_pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	public synchronized void do_continue() {
		// paused keeps this from starting a player that do_pause did not pause, such as one play
		// has just reset.
		if (mediaPlayer != null && paused) {
			mediaPlayer.start();
			paused = false;
		}
	}

	public synchronized void finish() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		listener = null;
	}

	/**
	 * Not synchronized; replaces any earlier listener, so only one screen hears completions.
	 */
	public void registerListener(OnCompletionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion(mp);
		}
	}
}
