/*
 * Tests the arena module: a subject grid, a poem screen with tabs for the text, notes,
 * translation, author and a timed ten-question quiz, a user form and a ranking list, all against
 * the test server. start() puts an ItemModel with the subject id in a Bundle stored under the same
 * key as the extra; poem() opens subject 10 and waits until its entry has loaded. answer() and
 * dialog() read the right option from the loaded entry and tap a round's closing dialog. Both idle
 * the main looper so that work posted by the clicks runs before the next check.
 */
package com.talmetra.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsario.xueban.TestSupport;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.module.Question;
import com.talmetra.arena.tools.SharedUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, int id) {
		Bundle b = new Bundle();
		b.putParcelable("LEITAI_ITEM_MODEL", new ItemModel(id, "擂台"));
		// The model sits inside a Bundle under the same key as the outer extra, matching how the
		// grid's own intents are read back below.
		return Robolectric.buildActivity(c, new Intent().putExtra("LEITAI_ITEM_MODEL", b)).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ActivityController<PoemActivity> poem() {
		ActivityController<PoemActivity> c = start(PoemActivity.class, 10);
		// Up to 10 seconds for the poem entry; the short settle lets the tabs fill in.
		assertTrue(TestSupport.waitFor(() -> c.get().getmPoemEntry() != null, 10000));
		TestSupport.settle(50);
		return c;
	}

	private static void tab(PoemActivity a, int tab) {
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		TestSupport.settle(50);
	}

	@Test
	public void gridOpensEachSubjectWithItsItem() {
		Activity a = Robolectric.buildActivity(ArenaActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.menuView);
		// Grid positions map subject 10 to the poem screen, 11 to 13 to GamingActivity and 20 to
		// the user form; each cell's label equals the name of the item it sends.
		Class<?>[] opens = { PoemActivity.class, GamingActivity.class, GamingActivity.class, GamingActivity.class,
				UserSelectActivity.class };
		int[] ids = { 10, 11, 12, 13, 20 };
		assertEquals(ids.length, grid.getAdapter().getCount());
		for (int i = 0; i < ids.length; i++) {
			grid.performItemClick(null, i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			ItemModel item = next.getBundleExtra("LEITAI_ITEM_MODEL").getParcelable("LEITAI_ITEM_MODEL");
			assertEquals(ids[i], item.getSubjectID());
			assertEquals(item.getName(), ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
		}
	}

	@Test
	public void poemTabsShowBodyNotesTranslationAndAuthorAndSurviveRotation() {
		ActivityController<PoemActivity> c = poem();
		PoemActivity a = c.get();
		PoemEntry.PoemBody body = a.getmPoemEntry().getmPoemBody();
		// The content is HTML, so the rendered text is compared, before and after a landscape
		// configuration change recreates the activity.
		String shown = Html.fromHtml(body.getContent()).toString();
		assertEquals(shown, text(a, R.id.poemContent));
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(shown, text(c.get(), R.id.poemContent));
		// the stand-in serves one of two poems by the day of the year; the tabs show them half-width
		boolean jingYeSi = body.getContent().contains("床前");
		tab(a, 1);
		assertEquals(jingYeSi ? "1.静夜思:在安静的夜晚产生的思绪。2.疑:好像。3.举头:抬头。" : "1.晓:天亮。2.闻:听见。3.啼鸟:鸟的啼叫声。",
				text(a, R.id.detailView));
		assertEquals(jingYeSi ? "明亮的月光洒在床前,好像地上泛起了一层霜。我抬起头看天上的明月,又低下头思念起远方的家乡。"
				: "春天睡得香甜,不知不觉天已亮了,到处都能听见鸟儿的叫声。想起昨夜的风雨声,不知道有多少花被打落了。", text(a, R.id.translView));
		tab(a, 2);
		assertEquals(jingYeSi ? "李白(701年-762年),字太白,号青莲居士,唐代伟大的浪漫主义诗人,被后人誉为“诗仙”。"
				: "孟浩然(689年-740年),唐代山水田园派诗人,与王维并称“王孟”。", text(a, R.id.commentView));
	}

	private static final int[] BUTTONS = { R.id.aswA, R.id.aswB, R.id.aswC, R.id.aswD };

	/** Answers the shown question after the given misses (3 uses every try) and returns its text. */
	private static String answer(PoemActivity a, int misses) {
		String shown = text(a, R.id.questiontext);
		int right = -1;
		for (Question q : a.getmPoemEntry().getmQuestions()) {
			if (q.getQuestionDetail().equals(shown)) {
				// The answer letter becomes a button index: 'A' gives 0 and 'D' gives 3.
				right = q.getItemAnswer().charAt(0) - 'A';
			}
		}
		for (int i = 0; i < misses; i++) {
			// Misses tap the options after the right one, wrapping around: with right = 2 and two
			// misses, buttons 3 and 0 are tapped. Three misses use every wrong option, so the
			// right one is never tapped.
			a.findViewById(BUTTONS[(right + 1 + i) % 4]).performClick();
		}
		if (misses < 3) {
			a.findViewById(BUTTONS[right]).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** Waits for the dialog with this message and taps its positive button. */
	private static void dialog(final String message) {
		// Waits up to 5 seconds for the latest alert dialog to show exactly this message.
		assertTrue(message, TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quizScoresTriesRunsTheTimerAndEndsWithDialogs() throws InterruptedException {
		PoemActivity a = poem().get();
		tab(a, 3);
		Object quiz = a.getSupportFragmentManager().findFragmentByTag("excise");
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.timeProgress);
		// The timer bar has a scale of 50 and must begin to advance.
		assertEquals(50, bar.getMax());
		assertTrue(TestSupport.waitFor(() -> bar.getProgress() >= 1, 5000));

		int[] misses = { 0, 1, 2, 3, 0, 0, 0, 0, 0, 0 };
		// Scores per question are 10 on the first try, 8 on the second, 5 on the third and 0 after
		// three misses, so the totals run 10, 18, 23, 23 and then rise by 10 to 83.
		int[] total = { 10, 18, 23, 23, 33, 43, 53, 63, 73, 83 };
		Set<String> asked = new HashSet<String>();
		// The number is blank before any answer; after question q it shows q + 2, capped at 10.
		assertEquals("", text(a, R.id.questionNumber));
		for (int q = 0; q < 10; q++) {
			asked.add(answer(a, misses[q]));
			assertEquals(total[q], (int) (Integer) ReflectionHelpers.getField(quiz, "mAllScore"));
			assertEquals("" + Math.min(q + 2, 10), text(a, R.id.questionNumber));
			if (q == 1) { // another tab and back: the same question, its number and the bar's scale
				String shown = text(a, R.id.questiontext);
				tab(a, 0);
				tab(a, 3);
				assertEquals(shown, text(a, R.id.questiontext));
				assertEquals("3", text(a, R.id.questionNumber));
				assertEquals(50, ((ProgressBar) a.findViewById(R.id.timeProgress)).getMax());
			}
		}
		// Ten distinct question texts must have been asked in the round.
		assertEquals(10, asked.size());
		// A total of 83 gives this dialog; confirming it restarts the round with a blank number
		// and a score of 0.
		dialog("您打擂成绩差强人意，是否再来");
		assertEquals("", text(a, R.id.questionNumber));
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(quiz, "mAllScore"));

		// The 51st tick of the restarted timer ends the round.
		ReflectionHelpers.setField(quiz, "progressBarValue", 50);
		dialog("时间已到，不服再来？");

		// Three misses on the last question also end the round; then ten first tries win it.
		for (int q = 0; q < 10; q++) {
			// Nine first tries followed by three misses end the round with the same dialog as a
			// total of 83.
			answer(a, q == 9 ? 3 : 0);
		}
		dialog("您打擂成绩差强人意，是否再来");
		// Ten first tries total 100 and give the winning dialog.
		for (int q = 0; q < 10; q++) {
			answer(a, 0);
		}
		dialog("好塞雷啊，你太棒了!");

		// A timeout queued as the screen is left shows no dialog after it is gone.
		ActivityController<PoemActivity> c = poem();
		tab(c.get(), 3);
		ReflectionHelpers.setField(c.get().getSupportFragmentManager().findFragmentByTag("excise"), "progressBarValue", 50);
		// Waits long enough for a timer tick to queue the timeout before the screen is torn down.
		Thread.sleep(1500);
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the one from the earlier round, so no new timeout dialog was
		// shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static void pick(int position, String expected, TextView target) {
		// Tapping the field opens a list dialog; picking a row must set the field's text and close
		// the dialog.
		target.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.classNameListView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertEquals(expected, target.getText().toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void userFormPicksGradeAndClassAndTheLicenceRefusesIt() {
		UserSelectActivity a = start(UserSelectActivity.class, 20).get();
		pick(2, "三年级", (TextView) a.findViewById(R.id.userGrade));
		pick(0, "一班", (TextView) a.findViewById(R.id.userClass));
		((EditText) a.findViewById(R.id.userName)).setText("小明");
		((EditText) a.findViewById(R.id.userRegCode)).setText("ABC123");
		// register is called directly, as a click handler would be, with no view; the unknown code
		// is refused and the user id stays -1.
		a.register(null);
		assertTrue(TestSupport.waitFor(() -> "注册码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(-1, SharedUtils.getUserID(a));
	}

	@Test
	public void rankingShowsRankScoreTimeAndMarksTheSavedUser() {
		// User 7 is saved first, so the ranking shows that user's row as "我" in red while other
		// rows stay black.
		SharedUtils.setUserID(org.robolectric.RuntimeEnvironment.getApplication(), 7);
		GamingActivity a = start(GamingActivity.class, 11).get();
		final ListView list = (ListView) a.findViewById(R.id.topList);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null, 10000));
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View mine = list.getAdapter().getView(1, null, list);
		assertEquals("王小明", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals("我", ((TextView) mine.findViewById(R.id.name)).getText().toString());
		assertEquals(Color.RED, ((TextView) mine.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals("2", ((TextView) mine.findViewById(R.id.rank)).getText().toString());
		assertEquals("90", ((TextView) mine.findViewById(R.id.score)).getText().toString());
		// The saved user's time of 72 seconds is shown as 1 minute 12 seconds.
		assertEquals("1分12秒", ((TextView) mine.findViewById(R.id.time)).getText().toString());
	}
}
