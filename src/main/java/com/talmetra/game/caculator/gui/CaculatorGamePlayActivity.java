/*
 * Runs one timed quiz round: reads the game type and title from the launching Intent, builds the
 * question list through CaculatorUtils, and steps through it with doNext. Each question starts a
 * TimerTask on a background Timer that posts a message every second to a Handler. The Handler
 * fills the per-question bar by 5 and moves on when it reaches 100, after about 20 seconds. The
 * keypad builds the typed answer in currentSujectValue; submitting compares it as text with the
 * answer and counts hits in allRightNumbers. After the last question the end layout shows the
 * score.
 */
package com.talmetra.game.caculator.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetra.game.caculator.CaculatorModel;
import com.talmetra.game.caculator.CaculatorUtils;
import com.talmetra.game.sudoku.R;
import com.talmetra.game.sudoku.utils.SuperToastUtils;
import com.talmetra.reader.client.widget.MyProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CaculatorGamePlayActivity extends Activity {
	
	private List<CaculatorModel> gameData;
	
	private int mGameType = 0;
	private static final String GAME_TYPE = "gameType";
	private static final String GAME_TYPE_NAME = "gameTypeName";
	
	private TextView titleText;
	private TextView topButtonLeft;
	private RelativeLayout endLayout;
	private TextView scoreText;
	private MyProgressBar totalProgress;
	private MyProgressBar progress;
	private TextView subjectText;
	private TextView subjectValueText;
	
	/**
	 * -1 means no question is shown yet; doNext increments before reading, so the first call shows
	 * index 0.
	 */
	private int currentIndex = -1;
	private StringBuilder currentSujectValue = new StringBuilder("");
	private int allRightNumbers = 0;
	private int currentProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caculator_game_play);
		initViews();
		initData();
		// initViews must run before initData because initData writes the title into titleText, and
		// resetGame must run before doNext so the index starts at -1.
		resetGame();
		doNext();
	}
	
	private void resetGame(){
		endLayout.setVisibility(View.GONE);
		totalProgress.setProgress(0);
		progress.setProgress(0);
		removeTask();
		allRightNumbers = 0;
		currentIndex = -1;
		currentProgress = 0;
	}
	
	private void removeTask(){
		// Only the current task is cancelled; the Timer itself stays alive so doNext can schedule
		// the next task on it.
		if(timer != null && mTimerTask != null){
			mTimerTask.cancel();
		}
	}
	
	private void doNext(){
		removeTask();
		// With an empty list, from a game type outside 0 to 4, this goes straight to the end
		// screen.
		if(currentIndex < gameData.size() - 1){
			currentIndex++;
			initGameData(currentIndex);
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 1000,1000);
		} else {
			// 答完20道题
			endShow();
		}
	}
	
	private void endShow() {
		endLayout.setVisibility(View.VISIBLE);
		// Each of the 20 questions is worth 5 points, so all correct gives 100.
		scoreText.setText("当前得分：" + allRightNumbers * 5 + "分");
	}

	private void initData(){
		mGameType = getIntent().getIntExtra(GAME_TYPE, 0);
		String gameName = getIntent().getStringExtra(GAME_TYPE_NAME);
		titleText.setText(gameName);
		gameData = CaculatorUtils.initGameDataByType(mGameType);
	}
	
	public void exit(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeTask();
		// Cancelling the Timer ends its background thread; no task can be scheduled on it
		// afterwards.
		timer.cancel();
	}
	
	private void initGameData(int index){
		subjectText.setText(gameData.get(currentIndex).getmSubject());
		currentProgress = 0;
		subjectValueText.setText("");
		currentSujectValue.setLength(0);
		// The overall bar rises by 5 per question, so question 20 (index 19) fills it to 100.
		totalProgress.setProgress((index + 1)*5);
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		topButtonLeft = (TextView) findViewById(R.id.topButtonLeft);
		topButtonLeft.setVisibility(View.VISIBLE);
		endLayout = (RelativeLayout) findViewById(R.id.endLayout);
		scoreText = (TextView) findViewById(R.id.scoreText);
		totalProgress = (MyProgressBar) findViewById(R.id.totalProgress);
		progress = (MyProgressBar) findViewById(R.id.progress);
		subjectText = (TextView) findViewById(R.id.subjectText);
		subjectValueText = (TextView) findViewById(R.id.subjectValueText);
		Map<Integer, Button> mNumberButtons = new HashMap<Integer, Button>();
		mNumberButtons.put(1, (Button) findViewById(R.id.button_value_1));
		mNumberButtons.put(2, (Button) findViewById(R.id.button_value_2));
		mNumberButtons.put(3, (Button) findViewById(R.id.button_value_3));
        mNumberButtons.put(4, (Button) findViewById(R.id.button_value_4));
        mNumberButtons.put(5, (Button) findViewById(R.id.button_value_5));
        mNumberButtons.put(6, (Button) findViewById(R.id.button_value_6));
        mNumberButtons.put(7, (Button) findViewById(R.id.button_value_7));
        mNumberButtons.put(8, (Button) findViewById(R.id.button_value_8));
        mNumberButtons.put(9, (Button) findViewById(R.id.button_value_9));
        mNumberButtons.put(0, (Button) findViewById(R.id.button_value_0));
        mNumberButtons.put(11,(Button) findViewById(R.id.button_value_clear));
        mNumberButtons.put(12,(Button) findViewById(R.id.button_value_ok));
        // Each button's tag is its key number, which onClick reads back: 0 to 9 are digits, 11
        // clears and 12 submits.
        for(Integer num : mNumberButtons.keySet()){
        	Button currentButton = mNumberButtons.get(num);
        	currentButton.setTag(num);
        	currentButton.setOnClickListener(mNumberButtonClick);
        }
	}
	
	private View.OnClickListener mNumberButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int selNumber = (Integer) v.getTag();
			if(selNumber == 11){
				currentSujectValue.setLength(0);
			} else if(selNumber == 12){
				// An empty answer is refused with a toast and the question stays open.
				if(currentSujectValue.toString().equals("")){
					SuperToastUtils.showToast(CaculatorGamePlayActivity.this, "答案不能为空！");
				} else {
					// 比较结果
					CaculatorModel mCaculatorModel = gameData.get(currentIndex);
					String rightValue = mCaculatorModel.getmAnswer() + "";
					// Compared as text: the answer 7 becomes "7", so the typed digits must match
					// exactly.
					if(rightValue.equals(currentSujectValue.toString())){
						allRightNumbers++;
					}
					doNext();
				}
			} else {
				// A leading zero is replaced by the next digit, so typing 0 then 7 gives "7"; the
				// three-digit cap fits answers up to 100.
				if(currentSujectValue.toString().startsWith("0")) {
					currentSujectValue.setLength(0);
				}
				if(currentSujectValue.length() < 3) {
					currentSujectValue.append(selNumber);
				}
			}
			subjectValueText.setText(currentSujectValue.toString());
		}
	};
	
	private MyTimerTask mTimerTask;
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private Timer timer = new Timer(true);
	class MyTimerTask extends TimerTask{
		
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			// The timer thread must not touch views, so it hands each tick to the Handler, which
			// runs on the main thread that created it.
			handler.sendMessage(message);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 倒计时
				currentProgress = currentProgress + 5;
				progress.setProgress(currentProgress);
				if(currentProgress >= 100){
					// 超时
					if(currentIndex > 19){
						// 超过20道题
						removeTask();
					} else {
						doNext();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void tryAgain(View v){
		// Reuses the questions already in gameData; only the score, the index and the bars are
		// reset.
		resetGame();
		doNext();
	}
	
	public static void launcherWithExtra(Activity activity, int gameType, String name) {
		Intent intent = new Intent();
		intent.setClass(activity, CaculatorGamePlayActivity.class);
		intent.putExtra(GAME_TYPE, gameType);
		intent.putExtra(GAME_TYPE_NAME, name);
		activity.startActivity(intent);
	}

}
