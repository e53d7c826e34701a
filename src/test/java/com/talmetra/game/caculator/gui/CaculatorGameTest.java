/*
 * Drives the arithmetic game under Robolectric in three tests: the list screen, one full
 * multiplication round on the play screen, and the question generators for each game type. The
 * list test checks the title, the started background sound and the five entries, then checks that
 * tapping an entry starts the play screen with that entry's type and name, and that the back
 * button finishes. The round test answers through the on-screen digit keypad with the helpers at
 * the bottom, checks the timer and the final score, and restarts. It reads the play activity's
 * private fields currentProgress and handler by reflection, so renaming either breaks it.
 */
package com.talmetra.game.caculator.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.norsario.xueban.TestSupport;
import com.talmetra.game.caculator.CaculatorModel;
import com.talmetra.game.caculator.CaculatorUtils;
import com.talmetra.game.sudoku.R;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaculatorGameTest {

	@Test
	public void gameListPlaysSoundAndOpensTheTappedGame() {
		TestSupport.mediaInfo();
		CaculatorGameListActivity a = Robolectric.buildActivity(CaculatorGameListActivity.class).setup().get();
		assertEquals("数学速算", text(a.findViewById(R.id.titleText)));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mp).getState());
		ListView list = (ListView) a.findViewById(R.id.gameList);
		assertEquals(5, list.getCount());
		assertEquals("20以内加减法", text(list.getAdapter().getView(0, null, list)));
		// Position 4 is the fifth and last entry; the expected extras show that gameType is the
		// tapped position and gameTypeName is that entry's label.
		shadowOf(list).performItemClick(4);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CaculatorGamePlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("gameType", -1));
		assertEquals("100以内乘除法", i.getStringExtra("gameTypeName"));
		a.findViewById(R.id.topButtonLeft).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void roundOfTwentyWithKeypadTimerScoreAndTryAgain() throws Exception {
		// Type 2 yields only two-operand products (see the tables at the third test), which is the
		// only form answer() can parse.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CaculatorGamePlayActivity.class)
				.putExtra("gameType", 2).putExtra("gameTypeName", "20以内乘法");
		CaculatorGamePlayActivity a = Robolectric.buildActivity(CaculatorGamePlayActivity.class, in).setup().get();
		TextView subject = (TextView) a.findViewById(R.id.subjectText);
		TextView value = (TextView) a.findViewById(R.id.subjectValueText);
		View end = a.findViewById(R.id.endLayout);
		assertEquals("20以内乘法", text(a.findViewById(R.id.titleText)));
		assertEquals(View.GONE, end.getVisibility());
		String first = text(subject);
		// The field ends up as "712", so a leading zero typed into an empty answer is not kept.
		type(a, "0712");
		assertEquals("712", text(value));
		a.findViewById(R.id.button_value_clear).performClick();
		assertEquals("", text(value));
		// An empty answer only raises a toast: the same question stays on screen.
		a.findViewById(R.id.button_value_ok).performClick();
		assertEquals("答案不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(first, text(subject));
		answer(a, subject, 0);
		// question 2 is left to the timer: one real tick, then the rest of its twenty
		String second = text(subject);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progress);
		Field cp = CaculatorGamePlayActivity.class.getDeclaredField("currentProgress");
		cp.setAccessible(true);
		// Waits up to 3000 ms for the real timer to push currentProgress to 5 or more, then checks
		// that the bar shows the same value.
		assertTrue(TestSupport.waitFor(() -> {
			try {
				return cp.getInt(a) >= 5;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 3000));
		assertEquals(cp.getInt(a), bar.getProgress());
		Field f = CaculatorGamePlayActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(a);
		// Each message 1 stands for one timer tick; the loop stops after at most nineteen sends or
		// as soon as the question changes.
		for (int t = 1; t < 20 && second.equals(text(subject)); t++) {
			h.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotEquals(second, text(subject));
		// Answers questions 3 to 20, with only the last one off by one. Score: questions 1 and 3
		// to 19 are right, question 2 timed out and question 20 is wrong, so 18 of 20 are right,
		// 18 × 5 = 90 points.
		for (int q = 2; q < 20; q++) {
			assertEquals(View.GONE, end.getVisibility());
			answer(a, subject, q == 19 ? 1 : 0);
		}
		assertEquals(View.VISIBLE, end.getVisibility());
		assertEquals("当前得分：90分", text(a.findViewById(R.id.scoreText)));
		// After the restart the first question shows again, so the round replays the same question
		// list.
		a.tryAgain(end);
		assertEquals(View.GONE, end.getVisibility());
		assertEquals(first, text(subject));
		assertEquals(5, ((ProgressBar) a.findViewById(R.id.totalProgress)).getProgress());
		a.findViewById(R.id.topButtonLeft).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void generatorsGiveTwentyDistinctRightAnswersInRange() {
		// Indexed by game type 0 to 4: the largest allowed answer and the operator pattern for
		// that type.
		int[] max = {20, 100, 20, 100, 100};
		String[] ops = {"[+-]", "[+-]", "×", "×", "[×÷]"};
		// Splits "12+7-3=" into (12,'+'), (7,'-') and (3,'=').
		Pattern token = Pattern.compile("(\\d+)([-+×÷=])");
		for (int n = 0; n < 20; n++) {
			for (int type = 0; type < 5; type++) {
				List<CaculatorModel> round = CaculatorUtils.initGameDataByType(type);
				assertEquals(20, round.size());
				Set<String> seen = new HashSet<String>();
				for (CaculatorModel m : round) {
					String s = m.getmSubject();
					assertTrue(s, seen.add(s));
					assertTrue(s, s.matches("\\d+(" + ops[type] + "\\d+){1,2}="));
					Matcher t = token.matcher(s);
					Set<Integer> operands = new HashSet<Integer>();
					int v = 0, count = 0;
					char op = '+';
					// Evaluates strictly left to right with no precedence, for example 12+7-3
					// gives 12, then 19, then 16. A division must leave no remainder, and the
					// running value must never drop below zero.
					while (t.find()) {
						int x = Integer.parseInt(t.group(1));
						operands.add(x);
						count++;
						if (op == '+') v += x;
						else if (op == '-') v -= x;
						else if (op == '×') v *= x;
						else { assertEquals(s, 0, v % x); v /= x; }
						assertTrue(s, v >= 0);
						op = t.group(2).charAt(0);
					}
					assertEquals(s, v, m.getmAnswer());
					assertTrue(s, v <= max[type]);
					// A question with three operands must use three different numbers.
					if (count == 3) assertEquals(s, 3, operands.size());
				}
			}
		}
		// Types outside 0 to 4 give an empty round.
		assertTrue(CaculatorUtils.initGameDataByType(5).isEmpty());
	}

	/**
	 * Expects a subject of the form "a×b=": splitting on × and = gives [a, b]. For example, "6×7="
	 * with off 1 types 43.
	 */
	private static void answer(CaculatorGamePlayActivity a, TextView subject, int off) {
		String[] p = text(subject).split("[×=]");
		type(a, String.valueOf(Integer.parseInt(p[0]) * Integer.parseInt(p[1]) + off));
		a.findViewById(R.id.button_value_ok).performClick();
	}

	private static void type(CaculatorGamePlayActivity a, String digits) {
		int[] ids = {R.id.button_value_0, R.id.button_value_1, R.id.button_value_2, R.id.button_value_3,
				R.id.button_value_4, R.id.button_value_5, R.id.button_value_6, R.id.button_value_7,
				R.id.button_value_8, R.id.button_value_9};
		// Each char maps to its digit button through c - '0', so anything other than a digit goes
		// out of the array's range.
		for (char c : digits.toCharArray()) a.findViewById(ids[c - '0']).performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
