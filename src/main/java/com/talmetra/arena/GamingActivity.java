/*
 * Shows the ranking of the subject passed in as an ItemModel. The title is the subject name.
 * TopController's asynchronous reply, a JSON array, is parsed by Gson into UserTopModel rows for
 * TopAdapter. A failed request only shows a toast, and the list stays empty.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.arena.adapter.TopAdapter;
import com.talmetra.arena.controller.TopController;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.UserTopModel;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.List;

/**
 * The ranking of one subject.
 */
public class GamingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_gaming_layout);
		// Launchers must put a Bundle under the "LEITAI_ITEM_MODEL" extra that holds the ItemModel
		// under the same key.
		ItemModel item = getIntent().getBundleExtra("LEITAI_ITEM_MODEL").getParcelable("LEITAI_ITEM_MODEL");
		setTitle(item.getName());
		final ListView topList = (ListView) findViewById(R.id.topList);

		new TopController().getTop(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// The anonymous TypeToken subclass keeps the generic List<UserTopModel> type,
				// which erasure would otherwise lose.
				List<UserTopModel> data = new Gson().fromJson(content, new TypeToken<List<UserTopModel>>() {
				}.getType());
				topList.setAdapter(new TopAdapter(GamingActivity.this, data));
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(GamingActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
			}
		}, item.getSubjectID());
	}
}
