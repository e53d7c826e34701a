/*
 * Shows a grid of textbooks fetched from the book servlet and, on a tap, saves the chosen book to
 * the local database and closes. onCreate binds the grid to the anonymous adapter, then sends one
 * GET request; the response handler appends the decoded list to books and notifies the adapter.
 * onItemClick writes the tapped book through DBUtils under item 1, broadcasts Main.BOOK_BROADCAST,
 * and finishes.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.db.DBUtils;
import com.norsario.xueban.lib.model.Book;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.view.SImageView;
import com.norsario.xueban.ui.Main;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.net.async.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课本目录：列出课本服务器上的课本（有"code"时只列扫到的那本），点一本加入书架
 */
public class BookList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Base address of the book servlet; the reader, study and word screens append
	 * "?type=...&id=..." query strings to it.
	 */
	public static final String LIST_URL = "http://d.textbook.example/ilesson-service/BookServlet";
	/** 课本目录，后接 id + "/" */
	public static final String BOOK_URL = "http://d.textbook.example/ilesson-service/book/";

	/**
	 * Filled only by the response handler in onCreate and read directly by the adapter, so the
	 * grid stays empty until the response arrives.
	 */
	private List<Book> books = new ArrayList<Book>();
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view and fills its cover and name from the book at
			// this position.
			View view = getLayoutInflater().inflate(R.layout.general_book_item, null);
			((SImageView) view.findViewById(R.id.item_cover)).setImage(books.get(position).getCover());
			((TextView) view.findViewById(R.id.item_name)).setText(books.get(position).getName());
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_list);
		GridView grid = (GridView) findViewById(R.id.book_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		RequestParams params = new RequestParams();
		// Only a launch carrying a "code" extra, as the scanner's does, adds it as a request
		// parameter; otherwise the request goes out with no parameters.
		if (getIntent().getStringExtra("code") != null) {
			params.put("code", getIntent().getStringExtra("code"));
		}
		BaseHttp.client().get(LIST_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				XuebanError<List<Book>> response = new Gson().fromJson(content,
						new TypeToken<XuebanError<List<Book>>>() {
						}.getType());
				// The JSON is an envelope whose content holds the list; addAll appends to books,
				// and notifyDataSetChanged makes the grid redraw.
				books.addAll(response.getContent());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DBUtils db = new DBUtils(this);
		// Item 1 goes into the item column; with the table's unique (id, item) and
		// CONFLICT_IGNORE, adding a book that is already there does nothing.
		db.insert(books.get(position), 1);
		db.close();
		sendBroadcast(new Intent(Main.BOOK_BROADCAST));
		finish();
	}

	public void back(View v) {
		finish();
	}
}
