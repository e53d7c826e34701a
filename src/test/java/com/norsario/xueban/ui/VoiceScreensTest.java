/*
 * Checks the voice screens other than Main's chat: the manager screen that plays parent commands,
 * the translator and ActVoice, which returns what was heard. answer() replays the round trip a
 * device makes. It taps the caller's record button, builds ActVoice from the request, speaks or
 * goes back, checks the result code and the "key" extra, and feeds the result to the caller
 * through receiveResult.
 */
package com.norsario.xueban.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.norsario.xueban.R;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.act.ActVoice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceScreensTest extends VoiceTestBase {

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void managerPlaysTheCommandClipsAndLeavesKeywordsToTheirScreens() {
		// Without the voice-command flag, Manager starts listening at once and plays nothing.
		ActivityController<Manager> m = Robolectric.buildActivity(Manager.class).setup();
		Intent first = listening();
		assertNotNull(first);
		assertTrue(players.isEmpty());
		// the bear's button and a tap start listening; leaving the screen releases the recognizer
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		assertTrue(TestSupport.waitFor(() -> listening() != first, 1000));
		Intent second = listening();
		m.get().findViewById(R.id.voice).performClick();
		assertNotSame(second, listening());
		// Destroying the screen must also destroy the latest recognizer.
		m.destroy();
		assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
		// With the voice-command flag, Manager first plays guanjia and then listens.
		Robolectric.buildActivity(Manager.class, new Intent(app, Manager.class).putExtra(Main.VOICECMD, true)).setup();
		assertTrue(TestSupport.waitFor(() -> raw(R.raw.guanjia) && listening() != null, 3000));
		String[][] cmds = { { "该起床了", "jiaoqichuang" }, { "吃饭啦", "jiaochifan" }, { "去洗澡", "jiaoxizhao" },
				{ "吃药了", "jiaochiyao" }, { "要打针", "jiaodazhen" }, { "看电视", "jiaobukandianshi" },
				{ "玩游戏", "jiaobuwanyouxi" }, { "去睡觉", "jiaoshuijiao" } };
		// Each command plays one of two online variants, numbered 1 or 2, of its clip.
		for (String[] c : cmds)
			sayThenListen(c[0], () -> online().matches("http://d.media-host.example/iphone/res/XB/questions/" + c[1]
					+ "[12]\\.mp3") && playing(online()));
		String last = online();
		// A sentence without a command plays nothing new; a keyword opens its screen, and 300 ms
		// later the last online url is still unchanged.
		sayThenListen("今天天气好", () -> true);
		assertEquals(last, online());
		say("讲故事");
		assertEquals(DetailActivity.class.getName(), next().getComponent().getClassName());
		TestSupport.settle(300);
		assertEquals(last, online());
	}

	@Test
	public void translateShowsVoicesAndSpeaksTranslationsAndPreparedItems() {
		Translate t = Robolectric.buildActivity(Translate.class).setup().get();
		ShadowTextToSpeech tts = tts();
		// Chinese speech is shown with its English translation and played as an English voice url,
		// while English speech is shown and spoken back in Chinese.
		sayThenListen("我爱妈妈", () -> playing("http://dict.youdao.com/dictvoice?le=eng&audio=I%20love%20mother"));
		assertEquals("我爱妈妈", text(t, R.id.question));
		assertEquals("I love mother", text(t, R.id.answer));
		sayThenListen("I like apple", () -> "我喜欢苹果".equals(tts.getLastSpokenText()));
		assertEquals("I like apple", text(t, R.id.question));
		assertEquals("我喜欢苹果", text(t, R.id.answer));
		// A prepared phrase plays its stored clip and shows its fixed translation; an unknown one
		// ends in a load-failure toast.
		sayThenListen("谢谢", () -> playing("http://res.study-app.example/iphone/res/XB/fanyi/1602_en.mp3"));
		assertEquals("谢谢", text(t, R.id.question));
		assertEquals("Thank you", text(t, R.id.answer));
		say("嗯嗯");
		assertTrue(TestSupport.waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** Taps the caller's record button, lets ActVoice hear spoken (or go back) and hands its result back. */
	private void answer(Activity caller, String spoken) {
		caller.findViewById(R.id.btn_record).performClick();
		Intent req = next();
		assertEquals(ActVoice.class.getName(), req.getComponent().getClassName());
		ActVoice voice = Robolectric.buildActivity(ActVoice.class, req).setup().get();
		assertEquals(req.getStringExtra("tips"), text(voice, R.id.tips));
		// A null spoken text means going back, which must give RESULT_CANCELED with no result
		// intent.
		if (spoken == null)
			voice.onBackPressed();
		else
			say(spoken);
		assertTrue(voice.isFinishing());
		ShadowActivity result = shadowOf(voice);
		assertEquals(spoken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result.getResultCode());
		assertEquals(spoken, result.getResultIntent() == null ? null : result.getResultIntent().getStringExtra("key"));
		// Routes ActVoice's result into the caller's onActivityResult, as the device would.
		shadowOf(caller).receiveResult(req, result.getResultCode(), result.getResultIntent());
	}

	@Test
	public void actVoiceHandsTheSpokenTextBackAsKeyToMainSongsAndItems() {
		TestSupport.register(app);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// A cancelled answer makes Main start nothing.
		answer(main, null);
		TestSupport.settle(300);
		assertNull(next());
		answer(main, "我想听故事");
		assertEquals(DetailActivity.class.getName(), next().getComponent().getClassName());

		// Type 11 is the songs menu, where "再来一首" plays one of the two again clips.
		MenuActivity<?> songs = Robolectric.buildActivity(MenuActivity.class,
				new Intent(app, MenuActivity.class).putExtra("type_server", 11)).setup().get();
		answer(songs, "再来一首");
		assertTrue(TestSupport.waitFor(() -> raw(R.raw.again1, R.raw.again2), 3000));

		// Type 5 item 504 loads one image; asking "这是什么" then plays that item's online clip.
		DetailActivity<?> item = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
				.putExtra("type_server", 5).putExtra("res_id", 504).putExtra("know_name", "动物")).setup().get();
		ListView images = item.findViewById(R.id.xueban_story_listview);
		assertTrue(TestSupport.waitFor(() -> images.getCount() == 1, 5000));
		answer(item, "这是什么");
		assertTrue(TestSupport.waitFor(() -> playing("http://res.example/iphone/res/XB/know/animal/cat.mp3"), 5000));
	}
}
