/*
 * Shows the list of calculation games taken from a string array resource, plays a sound clip when
 * opened and releases the player when destroyed. Tapping an entry starts CaculatorGamePlayActivity
 * with the entry's position as the game type and its text as the title.
 */
package com.talmetra.game.caculator.gui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.game.caculator.adapter.CaculatorMainAdapter;
import com.talmetra.game.sudoku.R;

public class CaculatorGameListActivity extends Activity {
	
	private ListView mListView;
	private TextView titleText;
	private TextView topButtonLeft;
	private CaculatorMainAdapter mCaculatorMainAdapter;
	private String[] arrayData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caculator_game_list);
		initViews();
		initData();
		play();
	}
	
	@Override
	protected void onDestroy() {
		// Releasing frees the player's resources; setting the field to null keeps a second release
		// from running.
		if(mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	public void exit(View v) {
		finish();
	}
	
	MediaPlayer mp;
	
	private void play(){
		mp = MediaPlayer.create(this, R.raw.m_2);
		mp.start();
	}
	
	private void initViews() {
		mListView = (ListView) findViewById(R.id.gameList);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("数学速算");
		topButtonLeft = (TextView) findViewById(R.id.topButtonLeft);
        topButtonLeft.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as the game type, so the order of the
				// game_list_main array must match the type numbers 0 to 4 handled by
				// CaculatorUtils.initGameDataByType. Any later entry opens a game with no
				// questions.
				CaculatorGamePlayActivity.launcherWithExtra(CaculatorGameListActivity.this, position, arrayData[position]);
			}
		});
	}
	
	private void initData() {
		arrayData = getResources().getStringArray(R.array.game_list_main);
		mCaculatorMainAdapter = new CaculatorMainAdapter(arrayData, this);
		mListView.setAdapter(mCaculatorMainAdapter);
	}

	public static void launcher(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CaculatorGameListActivity.class);
		activity.startActivity(intent);
	}

}
