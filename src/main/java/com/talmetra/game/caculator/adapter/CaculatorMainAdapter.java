/*
 * Shows a string array as a list, one platform simple_list_item_1 row per string, reusing recycled
 * rows; item ids are positions.
 */
package com.talmetra.game.caculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CaculatorMainAdapter extends BaseAdapter {
	
	private String[] mData;
	private Context mContext;

	public CaculatorMainAdapter(String[] data, Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// simple_list_item_1's root is a TextView, and the cast below relies on that.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mData[position]);
		return convertView;
	}

}
