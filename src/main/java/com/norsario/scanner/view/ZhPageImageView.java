/*
 * Shows one page picture of a Chinese activity and turns vertical swipes and taps on it into page
 * changes or pause and resume of playback. setResource downloads the page image on a worker
 * thread, falling back to a local cover file, and posts to the handler. The handler sets the
 * bitmap and fades the view in. recycle releases the bitmap. The fade and touch handling use the
 * activity reference, which only the one-argument and page constructors set.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.model.Page;
import com.norsario.xueban.lib.utils.HTTPTool;
import com.norsario.scanner.utils.Player;

import java.io.IOException;
import java.io.InputStream;

public class ZhPageImageView extends FrameLayout implements View.OnLongClickListener{

	private Chinese cx;
	private ImageView imageView;
	private String path;
	private Bitmap bitmap;
	public static final int MSG_BITMAP = 1;
	private Page page;
	/**
	 * Set by recycle. The isRecycled() method instead checks the bitmap, and returns false once
	 * recycle has cleared it.
	 */
	public boolean isRecycled;
	private float down;
	private float up;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_BITMAP:
				imageView.setImageBitmap(bitmap);
				Animation animation = AnimationUtils.loadAnimation(cx, android.R.anim.fade_in);
				startAnimation(animation);
				break;
			}
		};
	};
	/**
	 * Starts true, so the first tap pauses the shared Player and the next tap resumes it.
	 */
	private boolean flag_playing = true;
	
	public ZhPageImageView(Context context) {
		super(context);
		cx = (Chinese) context;
		init(context);
	}
	
	public ZhPageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ZhPageImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public ZhPageImageView(Context context, String path, Page page) {
		this(context);
		this.path = path;
		this.page = page;
	}
	private void init(Context context){
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		setOnLongClickListener(this);
	}

	public boolean isRecycled() {
		return bitmap != null ? bitmap.isRecycled() : false;
	}
	
	public void recycle(){
		if(bitmap!=null){
			imageView.setImageBitmap(null);
			imageView.setBackgroundDrawable(null);
			bitmap.recycle();
			bitmap = null;
			isRecycled = true;
		}
	}
	public void setResource(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Needs path and page, which only the page constructor sets. On an IOException
					// nothing is posted and the view stays blank.
					InputStream in = HTTPTool.getStream(path+page.getImage(), null, 0);
					bitmap = BitmapFactory.decodeStream(in);
					if(in!=null)
						in.close();
					if(bitmap==null){
						bitmap = BitmapFactory.decodeFile(path+"picture/cover.jpg");
					}
					handler.obtainMessage(MSG_BITMAP, bitmap).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	

	private void click() {
		if(flag_playing){
			Player.newInstance().do_pause();
			flag_playing = false;
		}else{
			Player.newInstance().do_continue();
			flag_playing = true;
		}
	}
	private boolean flag_moved =false; 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down = event.getY();
			flag_moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			flag_moved = true;
			break;
		case MotionEvent.ACTION_UP:
			up = event.getY();
			// Only a drag counts as a swipe. For example, down at 100 and up at 130 gives 30 > 20,
			// so the next page is shown, while up at 60 goes back. A drag within 20 px, or a touch
			// with no drag, toggles playback.
			if(flag_moved){
				if ((up - down) > 20) { 
					cx.next();
					break;
				}
				if ((down - up) > 20) {
					cx.previous();
					break;
				}
				click();
			}else{
				click();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
