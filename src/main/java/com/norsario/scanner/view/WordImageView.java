/*
 * Shows a stroke-by-stroke picture animation for a ZhWord inside a square framed box, then plays
 * the word's audio. bindResource starts a fresh looping animation and fetches numbered PNG frames
 * one at a time on worker threads. Each result returns to the UI thread through the handler, which
 * adds the frame and requests the next one. After the last frame the animation starts and a
 * delayed message plays the word; when playback finishes the OnStartVoice callback is told. The
 * host context must be a Word activity.
 */
package com.norsario.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsario.scanner.act.Word;
import com.norsario.scanner.model.ZhWord;
import com.norsario.xueban.lib.utils.HTTPTool;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.io.IOException;
import java.io.InputStream;

public class WordImageView extends LinearLayout {

	/**
	 * Number of the next frame to fetch. getDrawble reads it and then advances it, so frames are
	 * requested in order starting from 1.
	 */
	private int index = 1;

	/**
	 * Counts binds. Each fetch carries the count it started under, so a previous word's results
	 * are dropped.
	 */
	private int chain;

	/**
	 * Frames to fetch for the current word, which is its stroke count plus one. When index reaches
	 * count + 1, the last frame has been requested.
	 */
	private int count;

	private AnimationDrawable ad;

	private static final int SUCESS = 1;
	private static final int FAILED = 2;
	private static final int ONECE = 3;

	private ImageView image;

	public ZhWord zhWord;

	private int width;
	
	private XuebanPlayer xuebanPlayer;

	private Word cx;
	
	private OnStartVoice onStartVoice;
	
	public interface OnStartVoice{
		public void onStartVoice();
	}
	
	public void setOnStartVoice(OnStartVoice onStartVoice){
		this.onStartVoice = onStartVoice;
	}

	private int failedCount;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// ONECE is sent with no arguments, so it skips the bind check. The other messages
			// carry the bind count in arg1.
			if (msg.what != ONECE && msg.arg1 != chain)
				return;
			switch (msg.what) {
			case SUCESS:
				failedCount = 0;
				if (index == count + 1) {
					addFrame((Drawable) msg.obj);
					ad.start();
					// Example: a word with 2 strokes has count 3, so after frame 3 is requested
					// index is 4. The word is then played 4 × 800 = 3200 ms after the animation
					// starts.
					handler.sendEmptyMessageDelayed(ONECE, index * 800);
				} else {
					addFrame((Drawable) msg.obj);
					getDrawble();
				}
				break;
			case FAILED:
				// Up to three retries in a row, and success resets the count. A failed middle frame
				// is skipped, because index already moved past it. A failed last frame is fetched
				// again, so index is moved back to it and can still reach count + 1.
				if(failedCount<3){
					if (index == count + 1)
						index--;
					getDrawble();
				}
				failedCount++;
				break;
			case ONECE:
				xuebanPlayer.playWordText(0, false);
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	public WordImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WordImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		cx = (Word) context;
		xuebanPlayer = new XuebanPlayer(cx);
		xuebanPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			@Override
			public void onFinish(int index, boolean next) {
				onStartVoice.onStartVoice();
			}
		});
		int w = Tools.getScreenWidth(cx);
		// The box is 60% of the screen width, e.g. 648 px on a 1080 px screen. The image inside it
		// is 85 px smaller on each side, here 563 px.
		width = (int) (w * 0.6);
		LinearLayout fl = new LinearLayout(cx);
		LayoutParams lp = new LayoutParams(width, width);
		fl.setPadding(40, 40, 40, 30);
		fl.setLayoutParams(lp);
		fl.setBackgroundResource(R.drawable.word_image_bg);

		image = new ImageView(cx);
		lp = new LayoutParams(width - 85, width - 85);
		image.setLayoutParams(lp);
		fl.addView(image);
		addView(fl);
		
	}

	public void bindResource(final ZhWord zhWord) {
		this.zhWord = zhWord;
		ad = new AnimationDrawable();
		ad.setOneShot(false);
		image.setImageDrawable(ad);
		index = 1;
		chain++;
		count = zhWord.getBihua() + 1;
		getDrawble();
	}

	private void addFrame(Drawable drawable) {
		ad.addFrame(drawable, 800);
	}

	private void getDrawble() {
		// The frame number and bind count are copied before the thread starts, because index and
		// chain change on the UI thread while the download runs.
		final int frame = index++;
		final int gen = chain;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String temp = Tools.handerUrl(zhWord.getDir());
					temp = temp + "png/" + frame + ".png";
					String path = "http://d.textbook.example/ilesson-service"
							+ temp;
					InputStream in = HTTPTool.getStream(path, null, 0);
					System.out.println("index=" + index);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (in != null)
						in.close();
					if (bitmap != null)
						handler.obtainMessage(SUCESS, gen, 0,
								new BitmapDrawable(bitmap)).sendToTarget();
					else
						handler.obtainMessage(FAILED, gen, 0).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(FAILED, gen, 0).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void stopVoice() {
		xuebanPlayer.stop();
	}
}
