/*
 * Shows a dialog that lists the given strings, reports the tapped entry to the caller and then
 * closes. The array passed to the constructor backs both the adapter and the callback, so a click
 * position indexes the same array the row was drawn from.
 */
package com.talmetra.arena.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmetra.arena.R;
import com.talmetra.arena.adapter.GradeAdapter;

public class ListPopDialog extends Dialog {

	private Context mContext;
	private UserSelectCallBack mUserSelectCallBack;
	private String[] showText;

	public interface UserSelectCallBack {
		void userClick(int position, String showText);
	}

	// items:年级/班级
	// themeResId:主题
	public ListPopDialog(Context context, int themeResId, String[] items,
			UserSelectCallBack userSelectCallBack) {
		super(context, themeResId);
		mContext = context;
		mUserSelectCallBack = userSelectCallBack;
		showText = items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_list_pop_list_dialog_layout);

		ListView mListView = (ListView) findViewById(R.id.classNameListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callback runs before dismiss, so the caller gets the choice while the dialog
				// is still showing.
				mUserSelectCallBack.userClick(position, showText[position]);
				dismiss();
			}
		});

		GradeAdapter mGradeAdapter = new GradeAdapter(mContext, showText);
		mListView.setAdapter(mGradeAdapter);
	}
}
