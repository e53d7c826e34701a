/*
 * Shows the body of the poem held by the hosting PoemActivity, parsing its content as HTML so any
 * markup renders as styled text. The host is stored in onAttach, and each newly created view
 * triggers initData, which reads the entry from the host again rather than reusing the mPoemEntry
 * kept from an earlier view.
 */
package com.talmetra.arena.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetra.arena.PoemActivity;
import com.talmetra.arena.R;
import com.talmetra.arena.module.PoemEntry;

public class PoemReadFragment extends Fragment {

	private TextView poemContent;
	private PoemActivity mPoemActivity;
	private PoemEntry mPoemEntry;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.arena_poem_read_layout, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View root) {
		poemContent = (TextView) root.findViewById(R.id.poemContent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance survives configuration changes. onAttach still stores the new host each
		// time, so mPoemActivity follows the current activity.
		setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

	void initData() {
		mPoemEntry = mPoemActivity.getmPoemEntry();

		// When the host has no entry yet, mPoemEntry becomes null and the text view stays as it
		// was inflated.
		if (mPoemEntry != null) {
			poemContent.setText(Html
					.fromHtml(mPoemEntry.getmPoemBody().getContent()));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		mPoemActivity = (PoemActivity) activity;
		super.onAttach(activity);
	}
}
