/*
 * Recitation screen: shows the "title" and "content" extras and plays the "voice" extra, used as
 * given, each time the play button is tapped. onStop releases the shared Player so the audio ends
 * when the screen leaves view.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsario.scanner.utils.Player;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.Tools;

/**
 * 背诵：显示课文段落，点按钮播放它的语音
 */
public class ChineseBei extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bei);
		((TextView) findViewById(R.id.book_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.bei_content)).setText(getIntent().getStringExtra("content"));
	}

	public void play(View v) {
		Tools.playInThread(getIntent().getStringExtra("voice"));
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
