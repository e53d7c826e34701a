package com.talmetra.arena;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talmetra.arena.fragment.MenuFragment;
import com.talmetra.arena.module.ItemModel;

import java.util.ArrayList;

/**
 * Start of the arena: the subject grid (MenuFragment) built from the subject names and ids.
 */
public class ArenaActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment manager restores the menu after a configuration change.
		if (savedInstanceState == null) {
			String[] names = getResources().getStringArray(R.array.arena_subject_names);
			int[] ids = getResources().getIntArray(R.array.arena_subject_ids);
			ArrayList<ItemModel> data = new ArrayList<ItemModel>();
			for (int i = 0; i < names.length; i++) {
				data.add(new ItemModel(ids[i], names[i]));
			}
			Bundle args = new Bundle();
			args.putParcelableArrayList("data_key", data);
			MenuFragment menu = new MenuFragment();
			menu.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
		}
	}
}
