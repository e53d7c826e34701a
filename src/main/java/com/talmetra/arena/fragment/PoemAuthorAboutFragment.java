/*
 * Shows the author biography of the poem held by the hosting PoemActivity in one text view, after
 * passing it through StrUtils.ToDBC. onAttach casts the host to PoemActivity, so attaching to any
 * other activity throws a ClassCastException. The text is filled in only once the view exists.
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

public class PoemAuthorAboutFragment extends Fragment {
    
    private PoemActivity mPoemActivity;
    TextView commentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.arena_poem_comment_layout, null);
        commentView = (TextView) rootView.findViewById(R.id.commentView);
        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
		mPoemActivity = (PoemActivity) activity;
		super.onAttach(activity);
	}
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		super.onViewCreated(view, savedInstanceState);
		initData();
	}
    
    void initData() {
        PoemEntry mPoemEntry = mPoemActivity.getmPoemEntry();
        // When the host has no entry yet, the text view is left as it was inflated and no author
        // is read.
        if (mPoemEntry != null) {
        	commentView.setText(StrUtils.ToDBC(mPoemEntry.getmPoemAuthor().getResume()));
        }
    }
}
