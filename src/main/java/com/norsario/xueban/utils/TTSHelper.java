/*
 * Wraps one TextToSpeech engine. The constructor starts it asynchronously, onInit switches it to
 * Chinese only when startup succeeds, and destroy shuts it down.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * 中文语音合成
 */
public class TTSHelper implements TextToSpeech.OnInitListener {
	private TextToSpeech mTts;

	public TTSHelper(Context context) {
		mTts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.CHINESE);
		}
	}

	public int speak(String text, UtteranceProgressListener listener) {
		mTts.setOnUtteranceProgressListener(listener);
		// QUEUE_FLUSH drops any utterance still queued, so each speak call interrupts the previous
		// one.
		return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "xueban");
	}

	public void stop() {
		mTts.stop();
	}

	public void destroy() {
		mTts.shutdown();
	}
}
