/*
 * Binds a list of UserTopModel entries to a list view, one inflated row per entry showing name,
 * score, rank and formatted time. The adapter keeps the caller's list as given, so the count and
 * the rows follow whatever that list holds when the view asks. Each row compares its user ID with
 * the ID SharedUtils returns for the current user. On a match, the row shows a fixed red label
 * instead of the stored name.
 */
package com.talmetra.arena.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.arena.R;
import com.talmetra.arena.module.UserTopModel;
import com.talmetra.arena.tools.SharedUtils;
import com.talmetra.arena.tools.StrUtils;

import java.util.List;

public class TopAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserTopModel> mItems;

	public TopAdapter(Context context, List<UserTopModel> items) {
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
		// The position is used as the item ID, so IDs follow positions rather than users: position
		// 3 always reports ID 3.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A recycled row that has no ViewHolder tag is handled as if there were no row and is
		// inflated fresh, so the cast in the else branch only meets tagged views.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.arena_user_top_list_item_layout, null);
			viewHolder.userNameText = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.scoreText = (TextView) convertView
					.findViewById(R.id.score);
			viewHolder.rankText = (TextView) convertView
					.findViewById(R.id.rank);
			viewHolder.timeShow = (TextView) convertView
					.findViewById(R.id.time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserTopModel mUserTopModel = mItems.get(position);
		int currentUserId = SharedUtils.getUserID(mContext);

		// Both branches set the colour, because a recycled row may still be red from an earlier
		// current-user row.
		if (currentUserId == mUserTopModel.getUserID()) {
			viewHolder.userNameText.setTextColor(Color.RED);
			viewHolder.userNameText.setText("我");
		} else {
			viewHolder.userNameText.setTextColor(Color.BLACK);
			viewHolder.userNameText.setText(mUserTopModel.getName());
		}
		
		// Concatenating with an empty string turns the numeric score and rank into text, since
		// setText with a bare int would treat it as a resource ID.
		viewHolder.scoreText.setText("" + mUserTopModel.getUserScore());
		viewHolder.rankText.setText("" + mUserTopModel.getTop());
		viewHolder.timeShow.setText(StrUtils.formatDuring(mUserTopModel.getUserTime()));

		return convertView;
	}

	private class ViewHolder {
		TextView userNameText;
		TextView scoreText;
		TextView rankText;
		TextView timeShow;
	}
}
