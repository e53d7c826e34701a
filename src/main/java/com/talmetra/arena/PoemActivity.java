/*
 * Fetches the poem for the current day of the year, and only after it arrives builds a tab host
 * with four fragments: text, translation, author and quiz. The parsed PoemEntry is stored before
 * any tab exists, so anything shown in a tab can read it through getmPoemEntry. Until the reply
 * comes the activity has no content view; on failure it shows a toast and stays blank.
 */
package com.talmetra.arena;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talmetra.arena.controller.PoemController;
import com.talmetra.arena.fragment.PoemAuthorAboutFragment;
import com.talmetra.arena.fragment.PoemExciseFragment;
import com.talmetra.arena.fragment.PoemReadFragment;
import com.talmetra.arena.fragment.PoemTransFragment;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.Calendar;

/**
 * Today's poem (by day of the year), shown in tabs once it has come: text, notes and
 * translation, author, and the quiz.
 */
public class PoemActivity extends FragmentActivity {

	/**
	 * Null until the request succeeds.
	 */
	private PoemEntry mPoemEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ItemModel item = getIntent().getBundleExtra("LEITAI_ITEM_MODEL").getParcelable("LEITAI_ITEM_MODEL");
		setTitle(item.getName());

		// DAY_OF_YEAR runs from 1 to 366, so February 1 asks for poem 32.
		new PoemController().getTodayPoem(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// Gson fills PoemEntry by field name, so the reply's keys must be mPoemAuthor,
				// mPoemBody and mQuestions.
				mPoemEntry = new Gson().fromJson(content, PoemEntry.class);
				// The tab host must have its tabs before it joins the window.
				FragmentTabHost tabHost = (FragmentTabHost) getLayoutInflater().inflate(R.layout.arena_poem_layout, null);
				// setup must come before addTab; it ties the tabs to the support fragment manager
				// and to the realtabcontent container inside the inflated layout.
				tabHost.setup(PoemActivity.this, getSupportFragmentManager(), R.id.realtabcontent);
				tabHost.addTab(tabHost.newTabSpec("read").setIndicator("原文"), PoemReadFragment.class, null);
				tabHost.addTab(tabHost.newTabSpec("trans").setIndicator("译文"), PoemTransFragment.class, null);
				tabHost.addTab(tabHost.newTabSpec("author").setIndicator("作者"), PoemAuthorAboutFragment.class, null);
				tabHost.addTab(tabHost.newTabSpec("excise").setIndicator("打擂"), PoemExciseFragment.class, null);
				setContentView(tabHost);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(PoemActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
			}
		}, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
	}

	public PoemEntry getmPoemEntry() {
		return mPoemEntry;
	}
}
