/*
 * Plays bundled raw clips and streamed URLs and reports the end of playback through an
 * OnFinshListener. Clip methods choose a resource id, at random from a group or by index, and hand
 * it to playResult, which plays it on a new MediaPlayer made on a new thread. The playOnline
 * methods instead reuse one mediaPlayer and prepare the URL on a background thread. stop stops
 * whichever of the two is playing. setAlive decides whether a prepared stream starts by itself,
 * and the static playLaugh flag adds a random laugh clip after a stream ends.
 */
package com.norsario.xueban.lib.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.norsario.xueban.R;

import java.util.Random;

public class XuebanPlayer {
	/**
	 * mediaPlayer is the one player reused by every playOnline call; localPlayer points at the
	 * latest clip player made by playResult.
	 */
	private MediaPlayer mediaPlayer, localPlayer;
	private OnFinshListener mFinshListener;
	private Context mContext;
	/**
	 * Read in pairs: entries 2*i and 2*i+1 are the two clips playItem(i, true) picks between, so
	 * with 34 entries i must be 0 to 16. Several pairs repeat one clip, so there the pick makes no
	 * difference.
	 */
	private int[] sounds = { R.raw.xueban_1_1, R.raw.xueban_1_2,
			R.raw.xueban_2_1, R.raw.xueban_2_2, R.raw.xueban_3_1,
			R.raw.xueban_3_2, R.raw.xueban_4_1, R.raw.xueban_4_2,
			R.raw.xueban_5_1, R.raw.xueban_5_2, R.raw.xueban_6_1,
			R.raw.xueban_6_2, R.raw.xueban_7_1, R.raw.xueban_7_2,
			R.raw.xueban_8_1, R.raw.xueban_8_2, R.raw.xueban_9_1,
			R.raw.xueban_9_2, R.raw.xueban_10_1, R.raw.xueban_10_2,
			R.raw.xueban_11_1, R.raw.xueban_11_2,R.raw.njjzwstart1,R.raw.njjzwstart2,
			R.raw.chengyujielong,R.raw.chengyujielong,R.raw.shiwangeweishenme06,
			R.raw.shiwangeweishenme06,R.raw.rounaoshizi01,R.raw.rounaoshizi02,
			R.raw.guanjia,R.raw.guanjia,R.raw.fanyi,R.raw.fanyi};
	private int[] errors = { R.raw.error1, R.raw.error2, R.raw.error3,
			R.raw.error4, R.raw.error5, R.raw.error6, R.raw.error7, R.raw.error8};
	private int[] again = { R.raw.again1, R.raw.again2 };
	private int[] xiaohua = { R.raw.xiaohua01, R.raw.xiaohua02};
	private int[] njjzwAnswer = { R.raw.njjzw03, R.raw.njjzw04, R.raw.njjzw05 };
	private int[] youNaoShiziError = { R.raw.rounaoshizi04, R.raw.rounaoshizi05};
	private int[] njjzwRight = { R.raw.njjzw_right, R.raw.njjzw_right1, R.raw.njjzw_right2 };
	private int[] swgwsmAnswer = { R.raw.shiwangeweishenme04, R.raw.shiwangeweishenme03 };
	private int[] swgwsmRight = { R.raw.shiwangeweishenme05 };
	
	private int[] wordTexts = { R.raw.word_voice_text1, R.raw.word_voice_text2,
			R.raw.word_voice_text3, R.raw.word_voice_text4 };
	private int[] laugheffect = { R.raw.xiaohuayingxiao01,
			R.raw.xiaohuayingxiao02, R.raw.xiaohuayingxiao03,
			R.raw.xiaohuayingxiao04, R.raw.xiaohuayingxiao05,
			R.raw.xiaohuayingxiao06, R.raw.xiaohuayingxiao07,
			R.raw.xiaohuayingxiao08 };
	/**
	 * Static, so one flag for every instance; it is checked when a stream from the three-argument
	 * playOnline finishes.
	 */
	public static boolean playLaugh = false;
	/**
	 * When false, a stream that finishes preparing waits for an explicit start() instead of
	 * playing.
	 */
	private boolean alive = true;
	private boolean prepared = false;

	public XuebanPlayer(Context context) {
		mContext = context;
	}

	public void playItem(final int index, boolean right) {
		int id;
		Random r = new Random();
		if (right) {
			int i = r.nextInt(2);
			// For example, index 3 plays sounds[6] or sounds[7].
			id = sounds[index * 2 + i];
		} else {
			// A wrong answer picks any error clip and passes right=false, so no finish callback
			// follows.
			id = errors[r.nextInt(errors.length)];
		}
		playResult(id, index, right);
	}
	
	/**
	 * 给答错提示
	 * @param index
	 */
	public void playItem(final int index) {
		int id;
		Random r = new Random();
		id = errors[r.nextInt(errors.length)];
		// Unlike the wrong branch above, this passes right=true, so the listener does get
		// onFinish(index, true) after the error clip.
		playResult(id, index, true);
	}
	
	/**
	 * 笑话开场语音提示音
	 */
	public void startLaugh(){
		int id;
		Random r = new Random();
		id = xiaohua[r.nextInt(xiaohua.length)];
		// These prompts report index -1 to the listener.
		playResult(id, -1, true);
	}
	
	/**
	 * 下一个笑话语音提示音
	 */
	public void nextLaugh(){
		playResult(R.raw.next_laugh, -1, true);
	}
	
	/**
	 * 答对语音提示
	 */
	public void NjRight(){
		int id;
		Random r = new Random();
		id = njjzwRight[r.nextInt(njjzwRight.length)];
		playResult(id, -1, true);
	}
	
	public void NjError(int index) {
		// Indexes past the end fall back to the last clip: 7 plays njjzwAnswer[2].
		if(index>=njjzwAnswer.length){
			index = njjzwAnswer.length-1;
		}
		playResult(njjzwAnswer[index], -1, false);
	}
	
	public void YouNaoShiZiError(){
		int id;
		Random r = new Random();
		id = youNaoShiziError[r.nextInt(youNaoShiziError.length)];
		playResult(id, -1, false);
	}
	
	/**
	 * 十万个为什么 答错语音提示
	 */
	public void WhyError(int index) {
		if(index>=swgwsmAnswer.length){
			index = swgwsmAnswer.length-1;
		}
		playResult(swgwsmAnswer[index], -1, false);
	}
	
	/**
	 * 给我再来一次
	 */
	public void playAgain(){
		int id;
		Random r = new Random();
		id = again[r.nextInt(again.length)];
		playResult(id, 0, true);
	}
	
	/**
	 * 播放单词朗读的提示音
	 * 
	 * @param index
	 * @param needCallBack
	 */
	public void playWordText(int index, boolean needCallBack) {
		// No clamping here, so index must be 0 to 3. It is also the index the listener receives
		// when needCallBack is true.
		playResult(wordTexts[index], index, needCallBack);
	}

	/**
	 * 播放笑声音
	 */
	public void playLaugh() {
		// The array position is passed as index, but with right=false no callback fires.
		int index = new Random().nextInt(laugheffect.length);
		playResult(laugheffect[index], index, false);
	}

	public void playById(int id) {
		// This overload never calls back; the two-argument one always does, with the given index.
		playResult(id, 0, false);
	}

	public void playById(int id, int index) {
		playResult(id, index, true);
	}

	public void playResult(final int id, final int index, final boolean right) {

		// Every call creates a new player on a new thread and overwrites localPlayer, so stop()
		// reaches only the latest one. Each player is released once its clip has finished.
		new Thread(new Runnable() {

			@Override
			public void run() {
				localPlayer = MediaPlayer.create(mContext, id);
				localPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								System.out.println("====onCompletion========"
										+ right + "===" + index);
								// right only decides whether the listener is told; it has no
								// effect on which clip plays.
								if (right) {
									if (mFinshListener != null)
										mFinshListener.onFinish(index, true);
								}
								// Cleared only if no newer clip has replaced it, so stop() is not
								// left holding this player once it is released below.
								if (localPlayer == mp)
									localPlayer = null;
								mp.release();
							}
						});
				localPlayer.start();
			}
		}).start();
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public void playOnline(String path, final boolean laugh) {
		playOnline(1000, path, laugh);
	}

	public void playOnline(final int index, final String path,
			final boolean laugh) {
		System.out.println("playurl=" + path);
		prepared = false;
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				// reset() returns the shared player to idle so a new data source can be set,
				// dropping whatever it was playing.
				mediaPlayer.reset();

				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									prepared = true;
									if (alive) {
										start();
									}
								}
							});
					// prepare() blocks until the source is ready, which is why this runs off the
					// calling thread; the listener is set first so that its prepared event is never missed.
					mediaPlayer.prepare();
				} catch (Exception e) {
					// A failed source or prepare is only logged; the completion listener below is
					// attached anyway.
					e.printStackTrace();
				}
				// Attached after prepare returns, replacing the listener of any earlier stream.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mFinshListener != null)
									mFinshListener.onFinish(index, true);
								// With the static flag set, every finished stream is followed by a
								// random laugh clip.
								if(playLaugh){
									playLaugh();
								}
							}

						});
			}
		}).start();

	}

	public void playOnline(final String path) {
		System.out.println("playurl=" + path);
		prepared = false;

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.reset();

				try {
					mediaPlayer.setDataSource(path);
					// Here the stream starts as soon as prepare returns, whatever alive holds, and
					// completion reports index 0.
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									if (mFinshListener != null)
										mFinshListener.onFinish(0, true);
								}

							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void stop() {
		// Only a player that is playing is stopped; a paused or prepared but unstarted stream is
		// left as is.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (localPlayer != null && localPlayer.isPlaying()) {
			localPlayer.stop();
		}

	}

	public interface OnFinshListener {
		/**
		 * Every call in this class passes true for right.
		 */
		void onFinish(int index, boolean right);
	}

	public void setFinshListener(OnFinshListener finshListener) {
		this.mFinshListener = finshListener;
	}

}
