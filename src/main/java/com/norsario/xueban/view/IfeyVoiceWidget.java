/*
 * A button that runs platform speech recognition in zh-CN when tapped, or on a media-button
 * key-down broadcast once registerKeyEventReceiver has run, and passes the top result to a
 * MessageListener. initIfey must run before start, stop or destroy, because it creates the
 * recognizer and stores the listener they use. start and stop also report the listening state to
 * the listener. Of the recognition callbacks, only onResults acts. destroy unregisters the key
 * receiver, if there is one, and releases the recognizer.
 */
package com.norsario.xueban.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 语音按钮：点击或按下熊的按键开始识别，识别结果交给 MessageListener
 */
public class IfeyVoiceWidget extends Button implements View.OnClickListener,
		RecognitionListener {
	private SpeechRecognizer mRecognizer;
	private MessageListener mListener;
	/**
	 * Phrases sent as biasing strings to steer recognition; when null, none are sent.
	 */
	private String[] mKeywords;
	private BroadcastReceiver mKeyReceiver;

	public IfeyVoiceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void initIfey(MessageListener listener, String[] keywords) {
		mListener = listener;
		mKeywords = keywords;
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
		mRecognizer.setRecognitionListener(this);
	}

	public void start() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		if (mKeywords != null) {
			intent.putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS,
					new ArrayList<String>(Arrays.asList(mKeywords)));
		}
		mRecognizer.startListening(intent);
		// The state is reported as true as soon as listening is requested; only stop reports
		// false.
		mListener.onStateChanged(true);
	}

	public void stop() {
		mRecognizer.cancel();
		mListener.onStateChanged(false);
	}

	/**
	 * 熊的按键（媒体键）开始识别
	 */
	public void registerKeyEventReceiver() {
		mKeyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Only key-down acts, so one press, which also sends key-up, starts one
				// recognition.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					start();
				}
			}
		};
		getContext().registerReceiver(mKeyReceiver,
				new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
	}

	public void destroy() {
		// DetailActivity may call this twice
		if (mKeyReceiver != null) {
			getContext().unregisterReceiver(mKeyReceiver);
			mKeyReceiver = null;
		}
		mRecognizer.destroy();
	}

	@Override
	public void onClick(View v) {
		start();
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> list = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (list != null && !list.isEmpty()) {
			// Only the first and most likely hypothesis is passed on; a missing or empty list is
			// ignored.
			mListener.onReceiverMessage(list.get(0));
		}
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	/**
	 * Callbacks to the hosting screen: the recognized text, and whether listening is on.
	 */
	public interface MessageListener {
		void onReceiverMessage(String msg);

		void onStateChanged(boolean isRecording);
	}
}
