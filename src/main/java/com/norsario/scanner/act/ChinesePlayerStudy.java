/*
 * Study list of one book's texts, one row per text, with tap-to-play and optional repeat. onCreate
 * requests the texts, wraps each into a StudyItemView holding the text and its full voice URL, and
 * refreshes the list. A tap moves the highlight, plays that voice through the shared Player and
 * registers this activity as its completion listener, so onCompletion replays the same voice while
 * flag_roop is set. Dialog id 1 offers to share the selected text as plain text, and onStop
 * releases the Player.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.view.StudyItemView;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.Tools;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 课文学习：一段一行，点一段播放它的语音；循环时播完再播
 */
public class ChinesePlayerStudy extends Activity implements
		AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Public and only read here, in onCompletion: while true, each finished playback restarts the
	 * selected row's voice.
	 */
	public boolean flag_roop;
	public String title;
	/**
	 * getView returns these objects themselves, so each row is one long-lived view rather than a
	 * recycled one.
	 */
	private List<StudyItemView> items = new ArrayList<StudyItemView>();
	private StudyItemView selected;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return items.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_study);
		title = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.book_title)).setText(title);
		ListView list = (ListView) findViewById(R.id.study_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		int id = getIntent().getIntExtra("id", 0);
		// Final so the response handler can use it; each text's relative voice path is made
		// absolute by prefixing it.
		final String path = BookList.BOOK_URL + id + "/";
		BaseHttp.client().get(BookList.LIST_URL + "?type=texts&id=" + id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				XuebanError<List<Map<String, String>>> response = new Gson().fromJson(content,
						new TypeToken<XuebanError<List<Map<String, String>>>>() {
						}.getType());
				for (Map<String, String> text : response.getContent()) {
					// Each map is read by its "text" and "voice" keys; a missing key gives null.
					items.add(new StudyItemView(ChinesePlayerStudy.this, text.get("text"), path + text.get("voice")));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears the old highlight first so only one row shows as selected.
		if (selected != null) {
			selected.setSelected(false);
		}
		selected = items.get(position);
		selected.setSelected(true);
		Tools.playInThread(selected.voice);
		// Registered again on every tap because Player.finish, run in onStop, sets the listener
		// back to null.
		Player.newInstance().registerListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Replays the row tapped last from the start, through a fresh reset and prepare in
		// Player.play.
		if (flag_roop) {
			Tools.playInThread(selected.voice);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 is built here; any other id falls back to Activity's default.
		if (id != 1) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setTitle("分享")
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						// Shares the selected row's content, so a row must have been tapped before
						// the dialog is used.
						send.putExtra(Intent.EXTRA_TEXT, selected.content);
						startActivity(Intent.createChooser(send, "分享"));
					}
				}).setNegativeButton("取消", null).create();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		Player.newInstance().finish();
		super.onStop();
	}
}
