/*
 * Thin subclass: setImage passes the URL unchanged to the inherited setResource, which BookList
 * calls for each cover.
 */
package com.norsario.xueban.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norsario.xueban.view.NetImageView;

/**
 * 在子线程中加载网络图片的ImageView
 */
public class SImageView extends NetImageView {

	public SImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String url) {
		setResource(url);
	}
}
