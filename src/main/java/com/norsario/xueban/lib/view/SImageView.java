package com.norsario.xueban.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsario.xueban.lib.utils.HTTPTool;

import java.io.IOException;

/**
 * 在子线程中加载网络图片的ImageView
 */
public class SImageView extends ImageView {

	public SImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = BitmapFactory.decodeStream(HTTPTool
							.getStream(url, null, HTTPTool.GET));
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
