package com.norsario.xueban;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared test glue: the stub server, media info for MediaPlayer, and waiting on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startServer() {
		stub.StubServer.start();
	}

	public static void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Saves a registration as RegisterActivity does; the licence server itself refuses every code. */
	public static void register(Context context) {
		context.getSharedPreferences(context.getPackageName(), 0).edit()
				.putString("register_info", "test-code").commit();
	}

	/** Runs the main looper for ms of real time, advancing its clock 10 ms a pass. */
	public static void settle(long ms) {
		waitFor(() -> false, ms);
	}

	/** Runs the main looper, advancing its clock 10 ms a pass, until cond holds or ms of real time have passed. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
