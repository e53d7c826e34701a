/*
 * Exercises Main's voice front end on top of VoiceTestBase: a simulated child speaks to the
 * recognizer, and each test waits for the clip, speech or screen the app answers with and,
 * usually, for listening to restart. clock() shifts the default time zone so the wall clock reads
 * a chosen time, and restoreClock puts the captured zone back after each test. started() polls for
 * the next started activity and fails after 5 seconds; its typed overload also checks the target
 * class.
 */
package com.norsario.xueban.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ListView;
import com.norsario.xueban.R;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.utils.KeyWordUtils;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceMainTest extends VoiceTestBase {
	private static final String XB = "http://d.study-bear.example/iphone/res/XB/";
	/**
	 * Captured when the test instance is built, so before any test shifts the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	/** Puts the wall clock the app reads at h:m through the default time zone. */
	private void clock(int h, int m) {
		// now is milliseconds since UTC midnight, and the offset is the target time of day minus
		// now. Example: 15:05 is 54,300,000 ms; at 02:00 UTC (7,200,000 ms) the offset is
		// 47,100,000 ms, so local time reads 15:05 and then moves on with real seconds.
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((h * 60 + m) * 60000L - now), "test"));
	}

	private ActivityController<Main> startMain() {
		TestSupport.register(app);
		return Robolectric.buildActivity(Main.class).setup();
	}

	private Intent started() {
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] i = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (i[0] = next()) != null, 5000));
		return i[0];
	}

	private Intent started(Class<?> cls) {
		Intent i = started();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void greetsByTheHour() {
		// Hour and expected greeting clip at minute 30; hours 4 and 22 expect the same clip.
		int[][] hours = { { 4, R.raw.shenye }, { 5, R.raw.zaoshanghao }, { 11, R.raw.zhongwuhao },
				{ 14, R.raw.xiawuhao }, { 18, R.raw.wanshanghao }, { 22, R.raw.shenye } };
		for (int[] h : hours) {
			clock(h[0], 30);
			// Cleared so that players.get(0) is the first clip of this start, which must be the
			// greeting itself.
			players.clear();
			startMain();
			assertTrue("hour " + h[0], TestSupport.waitFor(() -> raw(h[1]), 3000));
			assertEquals(h[1], players.get(0).getSourceResId());
		}
	}

	@Test
	public void voiceChatAnswersWithClipsTimeJokesSumsKeywordsAndTheRobot() {
		clock(15, 5);
		startMain();
		ShadowTextToSpeech tts = tts();
		sayThenListen("你叫什么名字", () -> raw(R.raw.wenmingzi));
		sayThenListen("爸爸是谁", () -> playing(Main.QUESTIONS + "babashishui.mp3"));
		// The clock was set to 15:05, so the engine must say afternoon 3 o'clock; the regex
		// accepts minutes 00 to 09 because the clock keeps running after clock() sets it.
		sayThenListen("现在几点", () -> String.valueOf(tts.getLastSpokenText()).matches("现在是下午3点0\\d分"));
		sayThenListen("今天日期", () -> String.valueOf(tts.getLastSpokenText())
				.matches("今天是\\d{4}年\\d{1,2}月\\d{1,2}日 星期[一二三四五六日]"));

		String joke = XB + "xiaohua/\\d+\\.mp3";
		// A joke plays one of two intro clips and then an online mp3 matching the pattern; "再来一个"
		// plays next_laugh, and "再讲一遍" must replay exactly the last joke url.
		sayThenListen("讲个笑话", () -> raw(R.raw.xiaohua01, R.raw.xiaohua02) && online().matches(joke) && playing(online()));
		sayThenListen("再来一个", () -> raw(R.raw.next_laugh));
		String last = online();
		assertTrue(last.matches(joke));
		sayThenListen("再讲一遍", () -> playing(last));

		// Spoken sums are answered with the url of the result's clip, and a negative result such
		// as 9-12 gives "-3".
		String[][] sums = { { "3+5", "8" }, { "9-12", "-3" }, { "2×3", "6" }, { "8÷2", "4" } };
		for (String[] s : sums)
			sayThenListen(s[0], () -> playing(XB + "shuanshu/" + s[1] + ".mp3"));

		say("陈宇");
		// This name opens DetailActivity with server type 10; the following "好" must start no
		// screen and create no new player within 500 ms.
		assertEquals(10, started(DetailActivity.class).getIntExtra(Main.TYPE_SERVER, 0));
		int clips = players.size();
		say("好");
		TestSupport.settle(500);
		assertNull(next());
		assertEquals(clips, players.size());
		say("讲故事");
		assertEquals(1, started(DetailActivity.class).getIntExtra(Main.TYPE_SERVER, 0));
		// An unrecognised question is echoed back by the speech engine as something remembered.
		sayThenListen("月亮上有兔子吗", () -> "你说“月亮上有兔子吗”，乐乐熊记住啦！".equals(tts.getLastSpokenText()));
	}

	@Test
	public void finishedClipsOpenIdiomsAndCatalogAndASpeechErrorPlaysAnErrorClipThenListens() {
		startMain();
		ShadowTextToSpeech tts = tts();
		say("成语接龙");
		started(ActChengYuMenu.class);
		assertTrue(raw(R.raw.chengyujielong));
		say("课本");
		assertEquals("xueban.action.menu", started().getAction());
		assertTrue(raw(R.raw.zhaotongbujiaocai01));

		// the engine fails instead of finishing the sentence
		Intent before = listening();
		say("几点了");
		UtteranceProgressListener bear = tts.getUtteranceProgressListener();
		// Detaching the listener from the engine leaves the hand-fired onError as the only outcome
		// of this sentence.
		ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null);
		bear.onError("xueban");
		// Any one of the eight error clips counts, and listening must restart after it.
		assertTrue(TestSupport.waitFor(() -> raw(R.raw.error1, R.raw.error2, R.raw.error3, R.raw.error4,
				R.raw.error5, R.raw.error6, R.raw.error7, R.raw.error8) && listening() != before, 5000));

		// screens that a spoken keyword opens without a type or a prompt
		say("百问百答");
		// ActWhy is built by hand from the started intent, and the test waits for its first online
		// clip to play.
		Robolectric.buildActivity(ActWhy.class, started(ActWhy.class)).setup();
		assertTrue(TestSupport.waitFor(() -> online().startsWith("http://res.whyquiz.example/") && playing(online()), 5000));
		say("我要学识字");
		ListView items = Robolectric.buildActivity(YouNaoSZActivity.class, started(YouNaoSZActivity.class)).setup().get()
				.findViewById(R.id.xueban_story_listview);
		// The literacy list must load exactly one item, whose text starts with "shizi/".
		assertTrue(TestSupport.waitFor(() -> items.getCount() == 1 && String.valueOf(items.getAdapter().getItem(0)).startsWith("shizi/"), 5000));
	}

	@Test
	public void keywordsMatchBySubstringInTableOrderOrWholeAndChatBringsMainBack() {
		ActivityController<Main> c = startMain();
		Main main = c.get();
		// handlerKeyWord matches a keyword inside the sentence: this one opens DetailActivity at
		// index 9, titled "成语", flagged as a voice command and typed 10.
		assertTrue(KeyWordUtils.handlerKeyWord(main, "成语接龙"));
		Intent i = next();
		assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(9, i.getIntExtra("index", 0));
		assertEquals("成语", i.getStringExtra(Main.TYPE_TITLE));
		assertTrue(i.getBooleanExtra(Main.VOICECMD, false));
		assertEquals(10, i.getIntExtra(Main.TYPE_SERVER, 0));
		// This sentence opens MenuActivity titled "唱歌" with type 11, while "你好" matches nothing
		// and returns false.
		assertTrue(KeyWordUtils.handlerKeyWord(main, "我想听歌"));
		i = next();
		assertEquals(MenuActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("唱歌", i.getStringExtra(Main.TYPE_TITLE));
		assertEquals(11, i.getIntExtra(Main.TYPE_SERVER, 0));
		assertFalse(KeyWordUtils.handlerKeyWord(main, "你好"));

		// equalsKeyWord needs the whole sentence to be a keyword: "成语接龙" fails, but "接龙" succeeds
		// and opens ActChengYuMenu directly.
		assertFalse(KeyWordUtils.equalsKeyWord(main, "成语接龙"));
		assertTrue(KeyWordUtils.equalsKeyWord(main, "接龙"));
		assertEquals(ActChengYuMenu.class.getName(), next().getComponent().getClassName());
		String[] words = KeyWordUtils.getKeywordArr();
		// The keyword table holds 21 words, including "唱歌" but not "歌曲".
		assertEquals(21, words.length);
		assertTrue(Arrays.asList(words).contains("唱歌"));
		assertFalse(Arrays.asList(words).contains("歌曲"));

		assertTrue(TestSupport.waitFor(() -> listening() != null, 3000));
		Intent before = listening();
		// The chat keyword restarts Main; delivering that intent through newIntent to the same
		// instance plays fhzjmts and restarts listening.
		assertTrue(KeyWordUtils.handlerKeyWord(main, "我们聊天吧"));
		i = next();
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		c.newIntent(i);
		assertTrue(TestSupport.waitFor(() -> raw(R.raw.fhzjmts) && listening() != before, 3000));
		main.findViewById(R.id.btn_record).performClick();
		// The record button asks ActVoice for a result and passes the prompt as the "tips" extra.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActVoice.class.getName(), ask.getComponent().getClassName());
		assertEquals("小朋友，快来跟乐乐熊说点什么吧！\n例如:讲故事", ask.getStringExtra("tips"));
	}
}
