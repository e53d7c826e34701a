/*
 * Feeds ItemModel subjects to a grid, one tile per item showing its name. It reuses recycled tiles
 * and inflates arena_grid_item_layout otherwise; item ids are positions.
 */
package com.talmetra.arena.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.arena.R;
import com.talmetra.arena.module.ItemModel;

import java.util.List;

/**
 * The subject tiles of the arena menu.
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is kept by reference, not copied.
	 */
	private List<ItemModel> mItems;

	public GridAdapter(Context context, List<ItemModel> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The tile layout's root must be a TextView, because the whole tile is cast to one
			// below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.arena_grid_item_layout, parent, false);
		}
		((TextView) convertView).setText(mItems.get(position).getName());
		return convertView;
	}
}
