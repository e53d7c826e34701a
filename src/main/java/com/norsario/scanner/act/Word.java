/*
 * Stroke-order screen for one book's new characters. onCreate requests the word list for the "id"
 * extra and adds one WordView per word to the row. setCurrent moves the selection highlight, and
 * load finds the ZhWord whose text matches and binds it to the shared WordImageView. onStop stops
 * that view's voice.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.ZhWord;
import com.norsario.scanner.view.WordImageView;
import com.norsario.scanner.view.WordView;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.XuebanError;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 生字：一行生字，点一个字显示它的笔顺动画
 */
public class Word extends Activity {

	/**
	 * Set only when the response arrives; load walks this list, so it needs the list loaded.
	 */
	private List<ZhWord> words;
	private WordView current;
	private WordImageView wordImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_word);
		((TextView) findViewById(R.id.book_title)).setText(getIntent().getStringExtra("name"));
		wordImage = (WordImageView) findViewById(R.id.word_image);
		// Final so the response handler can add a view for each word.
		final LinearLayout row = (LinearLayout) findViewById(R.id.word_row);
		BaseHttp.client().get(BookList.LIST_URL + "?type=words&id=" + getIntent().getIntExtra("id", 0),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						XuebanError<List<ZhWord>> response = new Gson().fromJson(content,
								new TypeToken<XuebanError<List<ZhWord>>>() {
								}.getType());
						words = response.getContent();
						for (ZhWord word : words) {
							WordView view = new WordView(Word.this);
							view.setText(word.getWord());
							row.addView(view);
						}
					}
				});
	}

	public void setCurrent(WordView v) {
		if (current != null) {
			current.setSelected(false);
		}
		current = v;
		v.setSelected(true);
	}

	public void load(String txt) {
		// Matches by exact text; if several words share a text, each match is bound in turn and
		// the last one stays shown.
		for (ZhWord word : words) {
			if (word.getWord().equals(txt)) {
				wordImage.bindResource(word);
			}
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onStop() {
		wordImage.stopVoice();
		super.onStop();
	}
}
