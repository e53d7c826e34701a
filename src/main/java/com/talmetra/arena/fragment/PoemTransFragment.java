/*
 * Shows the notes and the translation of the poem held by the hosting PoemActivity in two text
 * views, each passed through StrUtils.ToDBC first. The host is stored in onAttach and the views
 * are looked up in onCreateView. initData runs from onViewCreated, so both the host and the views
 * exist when it reads them.
 */
package com.talmetra.arena.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetra.arena.PoemActivity;
import com.talmetra.arena.R;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.tools.StrUtils;

public class PoemTransFragment extends Fragment {

	private TextView translView;
	private TextView detailView;
	private PoemActivity mPoemActivity;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.arena_poem_trans_layout, null);
		initView(rootView);
		return rootView;
	}

	private void initView(View root) {
		detailView = (TextView) root.findViewById(R.id.detailView);
		translView = (TextView) root.findViewById(R.id.translView);
	}

	@Override
	public void onAttach(Activity activity) {
		mPoemActivity = (PoemActivity) activity;
		super.onAttach(activity);
	}

	void initData() {
		PoemEntry mPoemEntry = mPoemActivity.getmPoemEntry();

		// When the host has no entry, both views keep the text they were inflated with and nothing
		// is read.
		if (mPoemEntry != null) {
			detailView.setText(StrUtils.ToDBC(mPoemEntry.getmPoemBody()
					.getNotes()));
			translView.setText(StrUtils.ToDBC(mPoemEntry.getmPoemBody()
					.getTranslation()));
		}
	}
}
