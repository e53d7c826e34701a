/*
 * Adapts a string array into list rows, one label each. It reuses a recycled row when one is
 * offered and inflates arena_grade_item_layout otherwise; item ids are positions.
 */
package com.talmetra.arena.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.arena.R;

/**
 * The rows of ListPopDialog: one label each (a grade or a class).
 */
public class GradeAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public GradeAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because the whole row is cast to one
			// below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.arena_grade_item_layout, parent, false);
		}
		((TextView) convertView).setText(mItems[position]);
		return convertView;
	}
}
