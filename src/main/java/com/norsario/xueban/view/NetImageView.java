/*
 * Loads an image from a URL on a new thread for each setResource call, then hands the decoded
 * bitmap to the UI thread through post, because views may be changed only there. An IOException is
 * only logged, and the current image stays.
 */
package com.norsario.xueban.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsario.xueban.lib.utils.HTTPTool;

import java.io.IOException;

/**
 * 从网络加载图片的ImageView
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResource(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bm = BitmapFactory.decodeStream(HTTPTool
							.getStream(url, null, HTTPTool.GET));
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bm);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
