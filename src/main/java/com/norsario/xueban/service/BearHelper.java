/*
 * Speaks text for the bear through TTSHelper and reports each outcome through OnWeatherFinish on
 * the main thread. sayDate and sayTime format the current time in Chinese and speak it;
 * chatToRobot sends text to the robot service and speaks the reply. Each path ends in
 * finish(error): success once speech is done, error when speaking fails, the reply is empty or the
 * request fails. setOnWeatherFinish must be called before speaking, since finish calls the
 * listener directly.
 */
package com.norsario.xueban.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.utils.TTSHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 小熊说日期、时间、文字，和机器人聊天
 */
public class BearHelper {
	private static final String ROBOT = "http://api.study-bear.example:8080/app-service/RobotServlet?info=";
	private TTSHelper mTts;
	private OnWeatherFinish mOnWeatherFinish;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not kept; only the TTS helper is stored.
	 */
	public BearHelper(Context context, TTSHelper tts) {
		mTts = tts;
	}

	public void setOnWeatherFinish(OnWeatherFinish onWeatherFinish) {
		mOnWeatherFinish = onWeatherFinish;
	}

	public void sayDate() {
		// Locale.CHINA gives Chinese day names for EEEE; M and d print without leading zeros.
		sayTTs(new SimpleDateFormat("今天是yyyy年M月d日 EEEE", Locale.CHINA)
				.format(new Date()));
	}

	public void sayTime() {
		// a is the AM/PM marker, h the 1-12 hour and mm the two-digit minute; e.g. 3:05 pm reads
		// 现在是下午3点05分.
		sayTTs(new SimpleDateFormat("现在是ah点mm分", Locale.CHINA)
				.format(new Date()));
	}

	public void sayTTs(String text) {
		int state = mTts.speak(text, new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				finish(false);
			}

			@Override
			public void onError(String utteranceId) {
				finish(true);
			}
		});
		// A non-SUCCESS result from speak is reported as an error right away.
		if (state != TextToSpeech.SUCCESS) {
			finish(true);
		}
	}

	/**
	 * 机器人回答的文字由小熊说出来
	 */
	public void chatToRobot(String text) {
		// UTF-8 is always supported, so the catch is not expected to run; param would then stay
		// empty.
		String param = "";
		try {
			param = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BaseHttp.client().get(ROBOT + param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// Only a 200 with a non-empty body is spoken; any other reply ends with an error
				// report.
				if (statusCode == HttpStatus.SC_OK && content != null && !"".equals(content)) {
					sayTTs(content);
				} else {
					finish(true);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				finish(true);
			}
		});
	}

	// 合成的回调不在主线程
	private void finish(final boolean error) {
		// Posting to the main looper lets the listener touch views even when called from TTS or
		// network threads.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOnWeatherFinish.onFinish(error);
			}
		});
	}

	public interface OnWeatherFinish {
		void onFinish(boolean error);
	}
}
