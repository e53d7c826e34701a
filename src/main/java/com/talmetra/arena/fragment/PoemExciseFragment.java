/*
 * Runs a timed quiz round on the questions from the hosting PoemActivity's entry: ten shuffled
 * questions, four answer buttons, a fifty-second bar and a score. A daemon Timer ticks once a
 * second on its own thread and only sends messages. The Handler does all the view work, advancing
 * the bar, showing the next question, or ending the round on time-out. Each answer button calls
 * judge, which scores by how many times the current question has been missed, moves cPosition on
 * and posts changeRunnable. The instance is retained across configuration changes, so round state
 * outlives a rebuilt view.
 */
package com.talmetra.arena.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetra.arena.PoemActivity;
import com.talmetra.arena.R;
import com.talmetra.arena.module.Question;
import com.talmetra.arena.widget.VerticalProgressBar;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PoemExciseFragment extends Fragment {

	protected TextView questiontext;
	protected TextView questionNumber;
	protected LinearLayout questionBoard;
	protected Button aswA;
	protected Button aswB;
	protected Button aswC;
	protected Button aswD;
	protected ProgressBar pbar;
	protected VerticalProgressBar timeProgress;

	// 规定时间为50秒
	private static final int TOTALPROGRESS = 50;
	// CHANCE：当前题已答错次数;MAX_CHANCE：3次机会
	private int CHANCE = 0;
	/**
	 * MAX_CHANCE is also the index of the zero-point slot in scores, so a question missed three
	 * times adds scores[3] = 0.
	 */
	private int MAX_CHANCE = 3;

	// 默认为0
	private static final int POSITION_DEFAULT = 0;
	private int cPosition = POSITION_DEFAULT;

	private static final int NUMBER_DEFAULT = 0;
	/**
	 * Counts the questions answered right in this round, however many misses came first.
	 */
	private int totalRight = NUMBER_DEFAULT;

	private static final int MAX_SCORE = 100;
	private static final int MAX_POSITION = 10;
	private static final int MAX_RIGHT_NUM = 10;

	/**
	 * Sum of scores[CHANCE] over answered questions; ten first-try answers give 10 × 10 = 100, the
	 * only way to reach MAX_SCORE.
	 */
	private int mAllScore = 0;
	private Timer timer;
	private Handler handler;

	private static final int CHANGE_ITEM = 5;
	private static final int SETPROGRESS = 2;
	private static final int TIMEOUT = 3;
	/**
	 * Seconds elapsed in the round, advanced on the timer thread and set back to zero only by
	 * resetGame.
	 */
	private int progressBarValue = 0;
	/**
	 * Static, so this flag is shared by every instance of the fragment rather than kept per round.
	 */
	private static boolean OVERTIME = false;

	/**
	 * The ten questions of the round, taken as a view of the shuffled mData; it stays null until
	 * the first startGame, and onViewCreated uses that to tell a first view from a rebuilt one.
	 */
	private List<Question> mGameData;
	private List<Question> mData;

	/**
	 * Points for a right answer by misses so far on that question: first try 10, after one miss 8,
	 * after two 5; index 3 is only reached when a question is lost.
	 */
	private int[] scores = new int[] { 10, 8, 5, 0 };
	private int subject_id = -1;
	private PoemActivity mPoemActivity;

	public PoemExciseFragment() {
		// A Handler built with no arguments uses the looper of the thread creating the fragment,
		// and every case here touches views, so ticks and question changes run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SETPROGRESS:
					int value = (Integer) msg.obj;
					timeProgress.setProgress(value);
					break;

				case CHANGE_ITEM:
					change();
					break;

				// Cancelling first stops further ticks; setting OVERTIME then keeps
				// showAllRightDialog from opening after the time-out dialog.
				case TIMEOUT:
					timer.cancel();
					OVERTIME = true;
					showTimeOverDialog();
					break;
				}
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps mGameData, cPosition and the running timer through a
		// rebuild, which the else branch of onViewCreated depends on.
		setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.arena_poem_excise_layout,
				null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first view starts a round with the entry's questions; a rebuilt view shows the
		// current question of the round that goes on.
		if (mGameData == null) {
			mData = mPoemActivity.getmPoemEntry().getmQuestions();
			startGame();
		} else {
			// A rebuilt view brings a new progress bar, so its maximum is set again; the running
			// timer fills it from the next tick on.
			timeProgress.setMax(TOTALPROGRESS);
			questionNumber.setText(cPosition + 1 + "");
			initItems(mGameData.get(cPosition));
		}
	}

	@Override
	public void onDestroy() {
		// The round's timer and its queued ticks end with the screen, so no tick or dialog
		// outlives it.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews(View root) {
		questiontext = (TextView) root.findViewById(R.id.questiontext);
		questionNumber = (TextView) root.findViewById(R.id.questionNumber);
		timeProgress = (VerticalProgressBar) root
				.findViewById(R.id.timeProgress);
		pbar = (ProgressBar) root.findViewById(R.id.pbar);
		questionBoard = (LinearLayout) root.findViewById(R.id.questionBoard);
		aswA = (Button) root.findViewById(R.id.aswA);
		aswA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswA();
			}
		});

		aswB = (Button) root.findViewById(R.id.aswB);
		aswB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswB();
			}
		});

		aswC = (Button) root.findViewById(R.id.aswC);
		aswC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswC();
			}
		});

		aswD = (Button) root.findViewById(R.id.aswD);
		aswD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswD();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mPoemActivity = (PoemActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Returns every round counter to its start value and stops the old timer. It neither picks new
	 * questions nor starts the clock, so startGame must follow, as both retry buttons do.
	 */
	private void resetGame() {
		questionNumber.setText("");
		CHANCE = 0;
		mAllScore = 0;
		OVERTIME = false;
		progressBarValue = 0;
		totalRight = NUMBER_DEFAULT;
		cPosition = POSITION_DEFAULT;

		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * CHANCE counts misses per question, so it starts again at zero whenever a new question is
	 * shown.
	 */
	private void change() {
		CHANCE = 0;
		initItems(mGameData.get(cPosition));
	}

	/**
	 * Posting this queues a CHANGE_ITEM message, so change runs through the handler after the
	 * click that answered has finished.
	 */
	private Runnable changeRunnable = new Runnable() {

		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = CHANGE_ITEM;
			handler.sendMessage(message);
		}
	};

	private void initItems(Question mQuestion) {
		questiontext.setText(mQuestion.getQuestionDetail());
		aswA.setText("A." + mQuestion.getItemA());
		aswB.setText("B." + mQuestion.getItemB());
		aswC.setText("C." + mQuestion.getItemC());
		aswD.setText("D." + mQuestion.getItemD());
	}

	private void startGame() {
		timeProgress.setMax(TOTALPROGRESS);

		/** 随机取10个题出来做 */
		Collections.shuffle(mData);
		// Takes indexes 0 to 9 of the shuffled list as a view, so mData must hold at least ten
		// questions.
		mGameData = mData.subList(POSITION_DEFAULT, MAX_POSITION);
		initItems(mGameData.get(POSITION_DEFAULT));
		System.out.println("size:" + mGameData.size());
		// 计时器
		timeTimer();
	}

	/**
	 * The daemon Timer fires at once and then every second. Each tick posts the current second to
	 * the bar and counts up; once the count equals TOTALPROGRESS it posts TIMEOUT instead. The bar
	 * therefore shows 0 to 49, and the time-out arrives on the 51st tick, about fifty seconds in.
	 */
	private void timeTimer() {
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (progressBarValue == TOTALPROGRESS) {
					handler.sendEmptyMessage(TIMEOUT);
				} else {
					Message message = Message.obtain();
					message.obj = progressBarValue;
					message.what = SETPROGRESS;
					handler.sendMessage(message);
					progressBarValue++;
				}
			}
		}, 0, 1000);
	}

	/**
	 * The dialog cannot be cancelled, so one of the two buttons must be pressed. Only the retry
	 * button starts a new round; the other leaves the stopped round on screen.
	 */
	public void showTimeOverDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示；");
		builder.setMessage("时间已到，不服再来？");
		builder.setPositiveButton("不服", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetGame();
				startGame();
			}
		});
		builder.setNegativeButton("服了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showGameOverDialog() {
		// Stopping the timer first keeps a later TIMEOUT from opening a second dialog over this
		// one.
		timer.cancel();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示：");
		builder.setMessage("您打擂成绩差强人意，是否再来");
		builder.setPositiveButton("再来", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetGame();
				startGame();
			}
		});
		builder.setNegativeButton("下回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showAllRightDialog() {
		// 未超时才显示
		if (!OVERTIME) {
			timer.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提示：");
			builder.setMessage("好塞雷啊，你太棒了!");
			builder.setPositiveButton("承让承让",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setCancelable(false);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Worked case: two wrong taps and then the right one leave CHANCE at 2, so 5 points are added.
	 * A third miss adds scores[3] = 0 and moves on as a right answer would. On the tenth question
	 * cPosition stays at 9, and a dialog ends the round instead of a change being posted.
	 */
	private void judge(String tag) {
		String answer = mGameData.get(cPosition).getItemAnswer();
		boolean isRight = answer.equals(tag);

		if (isRight) {
			totalRight++;
			mAllScore += scores[CHANCE];

			if (cPosition < MAX_POSITION - 1) {
				cPosition++;
				handler.post(changeRunnable);
			} else {
				// A score of 100 can only come from ten first-try answers, which also makes
				// totalRight ten.
				if (totalRight >= MAX_RIGHT_NUM && mAllScore == MAX_SCORE) {
					// 全部正确且满分
					showAllRightDialog();
				} else {
					showGameOverDialog();
				}
			}
		} else {
			CHANCE++;
			if (CHANCE >= MAX_CHANCE) {
				mAllScore += scores[MAX_CHANCE];

				if (cPosition < MAX_POSITION - 1) {
					cPosition++;
					handler.post(changeRunnable);
				} else {
					showGameOverDialog();
				}
			}
		}
		// This runs after every answer, so the shown number is cPosition + 1 even after a miss
		// that keeps the same question; after the last question it stays at 10.
		questionNumber.setText(cPosition + 1 + "");
	}

	/**
	 * Each button passes its letter, which judge compares with equals against the answer stored
	 * for the current question.
	 */
	void aswA() {
		judge("A");
	}

	void aswB() {
		judge("B");
	}

	void aswC() {
		judge("C");
	}

	void aswD() {
		judge("D");
	}

}
