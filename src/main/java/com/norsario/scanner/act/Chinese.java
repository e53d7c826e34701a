/*
 * Page-by-page reader for one book. onCreate builds the book's base path from the "id" extra,
 * requests the page list, and shows page 0 once it arrives. show swaps in a new page view and
 * plays that page's voice; next and previous move index by one within bounds. onStop releases the
 * shared Player.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.view.ZhPageImageView;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.Tools;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 课本点读：一次显示一页，上下拖动翻页，并播放这一页的语音
 */
public class Chinese extends Activity {

	private String path;
	private List<Page> pages;
	private int index;
	private ZhPageImageView current;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chinese);
		((TextView) findViewById(R.id.book_title)).setText(getIntent().getStringExtra("name"));
		container = (FrameLayout) findViewById(R.id.chinese_page);
		// Without an "id" extra this is 0, and both the path and the request use 0.
		int id = getIntent().getIntExtra("id", 0);
		// Base for the relative image and voice paths; e.g. id 12 gives BOOK_URL + "12/".
		path = BookList.BOOK_URL + id + "/";
		BaseHttp.client().get(BookList.LIST_URL + "?type=pages&id=" + id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				XuebanError<List<Page>> response = new Gson().fromJson(content,
						new TypeToken<XuebanError<List<Page>>>() {
						}.getType());
				pages = response.getContent();
				show(0);
			}
		});
	}

	private void show(int i) {
		// The previous page view is recycled and removed first, so the container holds only the
		// new page.
		if (current != null) {
			current.recycle();
			container.removeView(current);
		}
		index = i;
		current = new ZhPageImageView(this, path, pages.get(i));
		container.addView(current);
		current.setResource();
		// Joins the page's relative voice path to the book path and plays it through
		// Tools.playInThread.
		Tools.playInThread(path + pages.get(i).getVoice());
	}

	public void next() {
		// With 5 pages the last index is 4, so next does nothing there; previous likewise stops at
		// 0. Both need pages to be loaded.
		if (index < pages.size() - 1) {
			show(index + 1);
		}
	}

	public void previous() {
		if (index > 0) {
			show(index - 1);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		// Releases the shared MediaPlayer and clears its completion listener when the screen stops
		// being visible.
		Player.newInstance().finish();
		super.onStop();
	}
}
