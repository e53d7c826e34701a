package com.norsario.xueban.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import com.norsario.xueban.TestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The voice tests' device: a child speaking to the recognizer, the players and the speech engine. */
public abstract class VoiceTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	/** Players seen playing: a clip's player is released once it has finished. */
	private final Set<ShadowMediaPlayer> played = Collections.synchronizedSet(new HashSet<ShadowMediaPlayer>());

	@Before
	public void setUpDevice() {
		TestSupport.startServer();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200, 0);
			info.scheduleEventAtOffset(1, (mp, s) -> played.add(s));
			return info;
		});
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
	}

	/** The child says text; waits until the recognizer has been started to listen. */
	protected void say(String text) {
		assertTrue(TestSupport.waitFor(() -> listening() != null, 5000));
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
	}

	/** The intent of the latest startListening; a new one means listening started again. */
	protected Intent listening() {
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
	}

	/** Says text, waits for cond, then for listening to start again. */
	protected void sayThenListen(String text, java.util.function.BooleanSupplier cond) {
		Intent before = listening();
		say(text);
		assertTrue(text, TestSupport.waitFor(cond, 5000));
		assertTrue(text, TestSupport.waitFor(() -> listening() != before, 5000));
	}

	protected boolean raw(int... ids) {
		synchronized (players) {
			for (ShadowMediaPlayer p : players)
				for (int id : ids)
					if (p.getSourceResId() == id && started(p))
						return true;
		}
		return false;
	}

	/** The URL an online player was last given, or "" */
	protected String online() {
		synchronized (players) {
			for (ShadowMediaPlayer p : players)
				if (p.getSourceResId() <= 0 && p.getDataSource() != null)
					return ReflectionHelpers.getField(p.getDataSource(), "dataSource");
		}
		return "";
	}

	protected boolean playing(String url) {
		synchronized (players) {
			for (ShadowMediaPlayer p : players)
				if (DataSource.toDataSource(url).equals(p.getDataSource()) && started(p))
					return true;
		}
		return false;
	}

	private boolean started(ShadowMediaPlayer p) {
		return p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
				|| played.contains(p);
	}

	protected ShadowTextToSpeech tts() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}
}
