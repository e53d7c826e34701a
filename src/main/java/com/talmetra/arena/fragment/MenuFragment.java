/*
 * Shows a grid of ItemModel entries read from the fragment arguments and opens a screen for the
 * tapped one. The list stored under "data_key" must already be in the arguments. init reads it
 * once the view exists and gives that same list to GridAdapter, so grid positions index it
 * directly. The item's subject ID picks the target activity, and every target receives the item in
 * a Bundle under one shared extra key.
 */
package com.talmetra.arena.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talmetra.arena.GamingActivity;
import com.talmetra.arena.PoemActivity;
import com.talmetra.arena.R;
import com.talmetra.arena.UserSelectActivity;
import com.talmetra.arena.adapter.GridAdapter;
import com.talmetra.arena.module.ItemModel;

import java.util.List;

public class MenuFragment extends Fragment {
	protected GridView menuView;
	private GridAdapter mGridAdapter;

	private List<ItemModel> data;

	public static final int POEM_ID = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.arena_menu_layout, null);
		menuView = (GridView) rootView.findViewById(R.id.menuView);
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				menuView(position);
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	void init() {
		data = getArguments().getParcelableArrayList("data_key");
		mGridAdapter = new GridAdapter(getActivity(), data);
		menuView.setAdapter(mGridAdapter);
	}

	void menuView(int position) {
		ItemModel mItemModel = data.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("LEITAI_ITEM_MODEL", mItemModel);
		int id = mItemModel.getSubjectID();
		// Subject 10 opens the poem screen and 11 to 13 open the game screen. Any other ID,
		// unknown ones included, falls through to the user selection screen.
		if (id == POEM_ID) {
			Intent mIntent = new Intent(getActivity(), PoemActivity.class);
			mIntent.putExtra("LEITAI_ITEM_MODEL", bundle);
			startActivity(mIntent);
		} else if (id == 11 || id == 12 || id == 13) {
			Intent mIntent = new Intent(getActivity(), GamingActivity.class);
			mIntent.putExtra("LEITAI_ITEM_MODEL", bundle);
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(getActivity(),
					UserSelectActivity.class);
			mIntent.putExtra("LEITAI_ITEM_MODEL", bundle);
			startActivity(mIntent);
		}
	}
}
