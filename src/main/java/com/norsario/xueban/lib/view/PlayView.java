/*
 * Three-button playback bar that plays a queue of URLs with its own MediaPlayer. playList and
 * playVoice replace the queue and start the first URL; start prepares asynchronously, onPrepared
 * begins playback, and onCompletion advances through the queue, wraps when loop is set, or asks
 * the listener for the next track. The middle button toggles pause and play, and the outer buttons
 * only forward to OnPlayListener. The static flag_play mirrors the playing state, and
 * voiceCmdFinish holds back the automatic start until play() is called.
 */
package com.norsario.xueban.lib.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制条：上一首、播放/暂停、下一首，用MediaPlayer播放url列表
 */
public class PlayView extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Static, so it shows the last state set by any PlayView instance.
	 */
	public static boolean flag_play = false;
	/**
	 * A new MediaPlayer is made for each URL in start and released in stopPlay; it is null before
	 * the first track and after a stop.
	 */
	private MediaPlayer mPlayer;
	private Button mPrevious, mPlay, mNext;
	private List<String> mUrls = new ArrayList<String>();
	/**
	 * Position in mUrls of the track being prepared or played.
	 */
	private int mIndex;
	/**
	 * True only after onPrepared for the current mPlayer; stopPlay clears it, and play uses it to
	 * resume instead of preparing again.
	 */
	private boolean prepared = false;
	private boolean voiceCmdFinish = true;
	/**
	 * loop restarts the queue at its end; when loop is off and neither sigle nor state is set, the
	 * end of the queue calls onNext instead.
	 */
	private boolean loop, sigle, state;
	private OnPlayListener mOnPlayListener;
	private OnEnventListener mOnEnventListener;

	public interface OnPlayListener {
		void onPrevious();

		void onNext();

		void onStartPlay();
	}

	public interface OnEnventListener {
		void onEnvent();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPrevious = addButton("上一首");
		mPlay = addButton("播放");
		mNext = addButton("下一首");
	}

	private Button addButton(String text) {
		Button btn = new Button(getContext());
		btn.setText(text);
		btn.setOnClickListener(this);
		// Width 0 with weight 1 gives the three buttons equal shares of the bar.
		addView(btn, new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		return btn;
	}

	public void setOnPlayListener(OnPlayListener l) {
		mOnPlayListener = l;
	}

	public void setmOnEnventListener(OnEnventListener l) {
		mOnEnventListener = l;
	}

	public void setVoiceCmdFinish(boolean finish) {
		voiceCmdFinish = finish;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setSigle(boolean sigle) {
		this.sigle = sigle;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * 播放一个url，语音命令未结束时先不播放，等play()
	 */
	public void playVoice(String url) {
		List<String> list = new ArrayList<String>();
		list.add(url);
		playList(list);
	}

	public void playList(List<String> urls) {
		stopPlay();
		// Copied, so later changes to the caller's list do not reach the queue.
		mUrls = new ArrayList<String>(urls);
		mIndex = 0;
		// While a voice command is unfinished the queue is loaded but not started; a later play()
		// then starts mUrls[0], since prepared is false.
		if (voiceCmdFinish) {
			start(mUrls.get(mIndex));
		}
	}

	public void play() {
		// Already playing: returns so a repeated call does not restart the track.
		if (mPlayer != null && mPlayer.isPlaying()) {
			return;
		}
		// After a pause the player is still prepared, so playback resumes where it stopped.
		if (prepared) {
			begin();
		} else if (mIndex < mUrls.size()) {
			start(mUrls.get(mIndex));
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		// Text and flag change even when nothing was playing.
		setPlaying(false);
	}

	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		prepared = false;
		setPlaying(false);
	}

	public void init() {
		stopPlay();
		mUrls.clear();
		mIndex = 0;
	}

	private void start(String url) {
		// Releases any previous player so the bar holds one MediaPlayer at a time.
		stopPlay();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(url);
			// prepareAsync returns at once and playback begins in onPrepared, keeping the UI
			// thread free; a setDataSource error is only logged and leaves an unprepared player.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void begin() {
		if (mOnPlayListener != null) {
			mOnPlayListener.onStartPlay();
		}
		mPlayer.start();
		setPlaying(true);
	}

	private void setPlaying(boolean playing) {
		flag_play = playing;
		// The middle button names the action it will take: pause while playing, play otherwise.
		mPlay.setText(playing ? "暂停" : "播放");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		begin();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setPlaying(false);
		// With three URLs and loop off: after index 0 and 1 the next URL starts; after index 2
		// control passes to onNext unless sigle or state is set. With loop on, index 2 wraps to 0.
		if (mIndex < mUrls.size() - 1) {
			start(mUrls.get(++mIndex));
		} else if (loop) {
			mIndex = 0;
			start(mUrls.get(mIndex));
		} else if (!sigle && !state && mOnPlayListener != null) {
			mOnPlayListener.onNext();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPrevious) {
			if (mOnPlayListener != null) {
				mOnPlayListener.onPrevious();
			}
		} else if (v == mNext) {
			if (mOnPlayListener != null) {
				mOnPlayListener.onNext();
			}
		} else {
			// The event listener hears every middle-button press, before the toggle runs.
			if (mOnEnventListener != null) {
				mOnEnventListener.onEnvent();
			}
			if (mPlayer != null && mPlayer.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}
}
