/*
 * Drives the app's content screens through Robolectric against the stub server, which each test
 * starts afresh. Every data source handed to any MediaPlayer is appended to played by the media
 * info provider, so tests wait on the main looper until expected clips show up and compare their
 * positions to check play order. Spoken input is injected two ways: say feeds recognition results
 * straight into the voice widget, while answer goes through the record button and ActVoice's
 * result. Launched screens are read from the shadow activity's started-intent queue and summarised
 * by started.
 */
package com.norsario.xueban.ui;

import static com.norsario.xueban.TestSupport.settle;
import static com.norsario.xueban.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.norsario.xueban.R;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActTeacher;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.entity.ChengYu;
import com.norsario.xueban.entity.ContentItem;
import com.norsario.xueban.entity.Why;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.view.IfeyVoiceWidget;
import java.io.FileReader;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
	/**
	 * Base URLs that the screens prefix to the clip paths expected in played.
	 */
	static final String RES = "http://res.example/iphone/res/XB/", APP = "http://d.app.example/iphone/res/XB/song/cn/";
	/**
	 * Copy-on-write so the wait conditions can scan the list while new sources are appended; it is
	 * static because the provider lambda and the static helpers share it.
	 */
	static final List<DataSource> played = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Cleared per test so play positions count from this test's start.
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			// 200 ms duration and no preparation delay: each clip ends after 200 ms of looper
			// time, so completion-driven chains such as the next song run within a wait.
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
	}

	static DataSource ds(Object src) {
		// An Integer is a raw clip id, turned into the package's android.resource URI; anything
		// else must already be a String URL.
		return DataSource.toDataSource(src instanceof Integer ? "android.resource://com.norsario.xueban/" + src : (String) src);
	}

	/** Waits until the url (or raw clip id) has been handed to a MediaPlayer; returns its play order. */
	static int heard(Object... any) {
		// Passes once any one of the sources has been played, failing after 5 s.
		assertTrue("not played: " + any[0], waitFor(() -> Arrays.stream(any).anyMatch(s -> played.contains(ds(s))), 5000));
		// Sources never played give -1 from lastIndexOf and lose to the max, so the result is the
		// latest position among those heard.
		return Arrays.stream(any).mapToInt(s -> played.lastIndexOf(ds(s))).max().getAsInt();
	}

	static <A extends Activity> A open(Class<A> c, Object... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// kv alternates key and value; Integer and Boolean values keep their type and any other
		// value must be a String.
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof Integer) i.putExtra((String) kv[k], (int) v);
			else if (v instanceof Boolean) i.putExtra((String) kv[k], (boolean) v);
			else i.putExtra((String) kv[k], (String) v);
		}
		// setup takes the activity through create, start and resume, so its first loads begin
		// before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int p) {
		// Builds a fresh row with no convertView, so it reflects the adapter's current data rather
		// than a view on screen.
		return lv.getAdapter().getView(p, null, lv);
	}

	static String rowText(ListView lv, int p) {
		return ((TextView) row(lv, p).findViewById(R.id.xueban_lv_item_tv)).getText().toString();
	}

	static void click(AdapterView<?> v, int p) {
		// No view is passed; position and id are both p.
		v.performItemClick(null, p, p);
	}

	static void say(Activity a, String words) {
		Bundle b = new Bundle();
		// Stands in for the recognizer: the widget receives a result bundle holding just these
		// words.
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
		((IfeyVoiceWidget) a.findViewById(R.id.voice)).onResults(b);
	}

	/** Taps the record button and answers through ActVoice's result contract. */
	static void answer(Activity a, int button, String words) {
		a.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the queue, so the result is delivered
		// against the very request the tap made.
		Intent req = shadowOf(a).getNextStartedActivity();
		assertEquals(ActVoice.class.getName(), req.getComponent().getClassName());
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("key", words));
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Format is class, res_id, type_server, know_name, type_state with defaults 0, -1, null,
		// false; e.g. "DetailActivity 103 1 null false". The intent is consumed, so each call sees
		// the next launch.
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("res_id", 0) + " "
				+ i.getIntExtra("type_server", -1) + " " + i.getStringExtra("know_name") + " " + i.getBooleanExtra("type_state", false);
	}

	@Test
	public void homeGridsOpenEveryScreen() {
		TestSupport.register(RuntimeEnvironment.getApplication());
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		StringBuilder got = new StringBuilder();
		for (int g : new int[] { R.id.grid_zaojiao, R.id.grid_shaonian, R.id.grid_baike, R.id.grid_manager }) {
			AdapterView<?> grid = m.findViewById(g);
			// Clicks every position of each grid and records the intent it starts; replaceAll
			// turns a short name such as ".ui.MenuActivity" into ":MenuActivity".
			for (int p = 0; p < grid.getCount(); p++) {
				click(grid, p);
				Intent i = shadowOf(m).getNextStartedActivity();
				got.append(i.getIntExtra("index", -9)).append(i.getComponent().getShortClassName().replaceAll(".*\\.", ":"))
						.append(":").append(i.getIntExtra("type_server", -1)).append(":").append(i.getStringExtra("type_title")).append(",");
			}
		}
		assertEquals("0:MenuActivity:5:看图学习,1:MenuActivity:1:故事,2:MenuActivity:2:童谣,3:MenuActivity:3:唐诗,4:MenuActivity:4:国学,"
				+ "5:MenuActivity:6:好习惯,6:MenuActivity:7:古诗,7:MenuActivity:8:诸子百家,8:MenuActivity:9:名著,9:MenuActivity:10:成语,"
				+ "10:MenuActivity:11:歌曲,11:NaoJing:-1:脑筋急转弯,12:ActChengYuMenu:-1:null,13:WhyActivity:-1:null,14:MenuActivity:14:右脑识字,"
				+ "15:ActWhy:-1:百问百答,16:MenuActivity:15:幼儿单词,18:Manager:-1:null,19:ActTeacher:-1:null,20:Translate:-1:null,", got.toString());
		ActTeacher t = open(ActTeacher.class, "index", 19);
		// The screen title is the second child of the back button's parent.
		assertEquals("小熊老师", ((TextView) ((ViewGroup) t.findViewById(R.id.xueban_btn_back).getParent()).getChildAt(1)).getText().toString());
		t.findViewById(R.id.xueban_btn_back).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void menuListsMenusAndBeansAndOpensTheirScreens() {
		MenuActivity<?> a = open(MenuActivity.class, "type_server", 1, "type_title", "故事");
		ListView lv = a.findViewById(R.id.xueban_story_listview);
		// The stub menu for this type holds three rows; the list fills asynchronously.
		assertTrue(waitFor(() -> lv.getCount() == 3, 5000));
		assertEquals("1 小红帽", rowText(lv, 0));
		// Volume keys are not consumed, so system volume handling still applies.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(lv, 2);
		assertEquals("DetailActivity 103 1 null false", started(a));

		a = open(MenuActivity.class, "type_server", 5, "type_title", "看图学习");
		ListView lv5 = a.findViewById(R.id.xueban_story_listview);
		assertTrue(waitFor(() -> lv5.getCount() == 3, 5000));
		assertEquals("国家", rowText(lv5, 0));
		// Type 5 has two levels: tapping a category swaps the list in place and retitles the
		// screen, and its rows show an image with a numbered label.
		click(lv5, 0);
		assertEquals("认国旗识国家", text(a, R.id.xueban_classify_tittle));
		assertEquals("1 ", rowText(lv5, 0));
		assertEquals(View.VISIBLE, row(lv5, 0).findViewById(R.id.xueban_lv_item_img).getVisibility());
		click(lv5, 1);
		assertEquals("DetailActivity 502 5 认国旗识国家 true", started(a));
		// The first back returns to the category level; only a second back finishes the screen.
		a.findViewById(R.id.xueban_btn_back).performClick();
		assertEquals("看图学习", text(a, R.id.xueban_classify_tittle));
		assertEquals("认国旗识国家", rowText(lv5, 0));
		a.findViewById(R.id.xueban_btn_back).performClick();
		assertTrue(a.isFinishing());

		String[] expect = { "YouNaoSZActivity 1401 14 null false", "YouErDanCiActivity 1501 15 null false", "DetailActivity 1001 10 null false" };
		int k = 0;
		for (int type : new int[] { 14, 15, 10 }) {
			MenuActivity<?> m = open(MenuActivity.class, "type_server", type, "type_title", "t");
			ListView l = m.findViewById(R.id.xueban_story_listview);
			assertTrue(waitFor(() -> l.getCount() > 1, 5000));
			click(l, 0);
			// Type 15 opens a further list level, so a second tap is needed before a screen
			// starts.
			if (type == 15) click(l, 0);
			if (type == 10) assertEquals("1 画蛇添足", rowText(l, 0));
			assertEquals(expect[k++], started(m));
		}
		open(MenuActivity.class, "type_server", 13, "type_title", "t");
		// Type 13 is expected to fail to load and report it with a toast.
		assertTrue(waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void songsPlayInPlayViewAndFollowVoice() {
		MenuActivity<?> a = open(MenuActivity.class, "type_server", 11, "type_title", "歌曲");
		ListView lv = a.findViewById(R.id.xueban_story_listview);
		ViewGroup pv = a.findViewById(R.id.playview);
		assertTrue(waitFor(() -> lv.getCount() == 3, 5000));
		click(lv, 1);
		// The selected song's row is highlighted.
		assertEquals(Color.parseColor("#b2f6e1"), ((ColorDrawable) row(lv, 1).findViewById(R.id.item_layout).getBackground()).getColor());
		int first = heard(APP + "1102.mp3");
		assertTrue(heard(APP + "1103.mp3") > first); // a finished song moves on
		settle(600);
		pv.getChildAt(0).performClick(); // previous: back to the last row
		// indexOf differing from lastIndexOf means the clip has been handed to a player at least
		// twice.
		assertTrue(waitFor(() -> played.indexOf(ds(APP + "1103.mp3")) != played.lastIndexOf(ds(APP + "1103.mp3")), 5000));
		say(a, "再来");
		// A replay request answers with either of two spoken prompts.
		heard(R.raw.again1, R.raw.again2);
		say(a, "两只老虎");
		heard(APP + "1101.mp3");
		say(a, "小燕子");
		// A title not in the list plays the not-found clip instead of a song.
		heard(R.raw.gequ_not_found);
	}

	@Test
	public void detailShowsEachTypesContent() {
		DetailActivity<?> a = open(DetailActivity.class, "type_server", 1, "res_id", 101);
		ListView lv = a.findViewById(R.id.xueban_story_listview);
		assertTrue(waitFor(() -> lv.getCount() == 3, 5000));
		// Story items are image paths relative to RES.
		assertEquals("gushi/101/a3.jpg", lv.getAdapter().getItem(2));
		assertEquals("小红帽", text(a, R.id.xueban_story_detail_name));
		heard(RES + "gushi/101/v.mp3");
		assertTrue(waitFor(() -> "龟兔赛跑".equals(text(a, R.id.xueban_story_detail_name)), 5000)); // played, then next

		DetailActivity<?> t7 = open(DetailActivity.class, "type_server", 7, "res_id", 701);
		assertTrue(waitFor(() -> text(t7, R.id.xueban_text).contains("白日依山尽"), 5000));

		DetailActivity<?> t9 = open(DetailActivity.class, "type_server", 9, "res_id", 902);
		ListView l9 = t9.findViewById(R.id.xueban_story_listview);
		assertTrue(waitFor(() -> l9.getCount() == 3, 5000));
		assertEquals("mingzhu/902/c.jpg", l9.getAdapter().getItem(2));

		DetailActivity<?> t10 = open(DetailActivity.class, "type_server", 10, "res_id", 1001);
		ListView l10 = t10.findViewById(R.id.xueban_story_listview);
		// Idioms use MixAdapter, whose items are ContentItem objects rather than paths.
		assertTrue(waitFor(() -> l10.getAdapter() instanceof MixAdapter, 5000));
		assertEquals("chengyu/1001/b.jpg", ((ContentItem) l10.getAdapter().getItem(1)).getImgUrl());
		assertEquals("画蛇添足的故事\n比喻做了多余的事，反而不恰当。", ((ContentItem) l10.getAdapter().getItem(2)).getText());
		String c = RES + "chengyu/1001/";
		// An idiom's clips play in sequence: the reading, then the story, then the explanation.
		assertTrue(heard(c + "v.mp3") < heard(c + "story.mp3") && heard(c + "story.mp3") < heard(c + "explain.mp3"));
		settle(800);
		assertEquals("画蛇添足", text(t10, R.id.xueban_story_detail_name)); // single: no next idiom
		say(t10, "画龙点睛");
		// Asking for an idiom that is not loaded plays the not-found clip.
		heard(R.raw.chengyu_not_found);

		open(YouNaoSZActivity.class, "type_server", 14, "res_id", 1401);
		heard(R.raw.rounaoshizi01, R.raw.rounaoshizi02);
	}

	@Test
	public void detailMovesAndAnswersByVoice() {
		DetailActivity<?> a = open(DetailActivity.class, "type_server", 4, "res_id", 402);
		assertTrue(waitFor(() -> "养不教".equals(text(a, R.id.xueban_story_detail_name)), 5000));
		ViewGroup pv = a.findViewById(R.id.playview);
		// Child 2 of the play view steps forward and child 0 steps back.
		pv.getChildAt(2).performClick();
		assertTrue(waitFor(() -> "总叙".equals(text(a, R.id.xueban_story_detail_name)), 5000)); // across menus
		pv.getChildAt(2).performClick();
		settle(500);
		assertEquals("总叙", text(a, R.id.xueban_story_detail_name)); // stops at the end
		pv.getChildAt(0).performClick();
		assertTrue(waitFor(() -> "养不教".equals(text(a, R.id.xueban_story_detail_name)), 5000));

		DetailActivity<?> c = open(DetailActivity.class, "type_server", 5, "res_id", 501, "know_name", "认国旗识国家");
		assertTrue(waitFor(() -> ((ListView) c.findViewById(R.id.xueban_story_listview)).getCount() == 1, 5000)); // loaded
		String[] q = { "在哪个洲", "这是哪个国家", "首都在哪里", "面积多大", "有多少人口" };
		String[] v = { "zhou", "guojia", "shoudu", "mianji", "renkou" };
		// Each question phrase maps to the clip of the same position in v, played from the
		// section's folder.
		for (int i = 0; i < q.length; i++) {
			say(c, q[i]);
			heard(RES + "know/china/" + v[i] + ".mp3");
		}
		DetailActivity<?> d = open(DetailActivity.class, "type_server", 5, "res_id", 504, "know_name", "动物");
		assertTrue(waitFor(() -> ((ListView) d.findViewById(R.id.xueban_story_listview)).getCount() == 1, 5000));
		settle(300);
		// This section is not expected to play on its own after 300 ms; the clip waits for the
		// question.
		assertFalse(played.contains(ds(RES + "know/animal/cat.mp3")));
		say(d, "这是什么");
		heard(RES + "know/animal/cat.mp3");
		say(d, "再说一遍");
		assertTrue(waitFor(() -> played.indexOf(ds(RES + "know/animal/cat.mp3")) != played.lastIndexOf(ds(RES + "know/animal/cat.mp3")), 5000));
		DetailActivity<?> w = open(DetailActivity.class, "type_server", 5, "res_id", 505, "know_name", "看图识字");
		assertTrue(waitFor(() -> "小狗".equals(text(w, R.id.xueban_story_detail_name)), 5000)); // a 识字 section names its item

		// A voice launch plays a spoken prompt first and then one of the stories, so the story
		// must come after the prompt.
		DetailActivity<?> e = open(DetailActivity.class, "type_server", 1, "voicecmd", true, "index", 1);
		int prompt = heard(R.raw.xueban_2_1, R.raw.xueban_2_2);
		assertTrue(heard(RES + "gushi/101/v.mp3", RES + "gushi/102/v.mp3", RES + "gushi/103/v.mp3") > prompt);
		say(e, "小明的梦");
		heard(R.raw.gushi_not_found);
		e.findViewById(R.id.xueban_btn_back).performClick();
		// Back from a voice launch opens the matching menu before finishing.
		assertEquals("MenuActivity 0 1 null false", started(e));
		assertTrue(e.isFinishing());

		// a voice-launched idiom list plays what is named, and goes on from it
		DetailActivity<?> f = open(DetailActivity.class, "type_server", 10, "voicecmd", true, "index", 9);
		assertTrue(waitFor(() -> text(f, R.id.xueban_story_detail_name).length() > 0, 5000));
		settle(500);
		// Cleared so the positions below count only plays caused by the spoken idiom.
		played.clear();
		say(f, "画蛇添足");
		heard(RES + "chengyu/1001/v.mp3");
		settle(800);
		((ViewGroup) f.findViewById(R.id.playview)).getChildAt(2).performClick();
		// Next goes on from the idiom just named, not from where the list first started.
		assertTrue(waitFor(() -> "亡羊补牢".equals(text(f, R.id.xueban_story_detail_name)), 5000));
		heard(RES + "chengyu/1002/v.mp3");
	}

	@Test
	public void brainTeasersAskEveryQuestionAndCheckAnswers() {
		NaoJing a = open(NaoJing.class);
		TextView q = a.findViewById(R.id.question_textview), ans = a.findViewById(R.id.answer_textview);
		assertTrue(waitFor(() -> q.length() > 0, 5000));
		// The first question plus three taps of next must give four different questions.
		Set<String> asked = new HashSet<>(List.of(q.getText().toString()));
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.next).performClick();
			asked.add(q.getText().toString());
		}
		assertEquals(4, asked.size());
		// A wrong answer and then a request for help play different clips, and the answer text
		// stays empty after help alone.
		answer(a, R.id.record_view, "芝麻开门");
		heard(R.raw.njjzw03);
		answer(a, R.id.record_view, "不知道");
		heard(R.raw.njjzw04);
		assertEquals("", ans.getText().toString());
		answer(a, R.id.record_view, "芝麻开门");
		// n is the 1-based position of the revealed answer; indexOf gives -1 for an unknown text,
		// so n > 0 rejects it. E.g. "砖头" gives n = 3 and clip 3a.mp3.
		int n = List.of("水", "冤家路窄", "砖头", "小明").indexOf(ans.getText().toString()) + 1;
		assertTrue(n > 0);
		heard("http://res.study-app.example/iphone/res/XB/naojin/" + n + "a.mp3");
		// The same utterance is expected to count as right whichever question is showing.
		answer(a, R.id.record_view, "水冤家砖小明");
		heard(R.raw.njjzw_right, R.raw.njjzw_right1, R.raw.njjzw_right2);
	}

	@Test
	public void whyQuizChecksSpokenAnswersBySimilarity() throws Exception {
		// Reads the quiz data from this file to find the right option for the question on screen.
		Why[] data = new Gson().fromJson(new FileReader("stubs/data/why.json"), Why[].class);
		ActWhy a = open(ActWhy.class);
		TextView q = a.findViewById(R.id.tv_question);
		ListView lv = a.findViewById(R.id.listview);
		assertTrue(waitFor(() -> q.length() > 0, 5000));
		assertEquals(3, lv.getCount());
		Set<String> asked = new HashSet<>(List.of(q.getText().toString()));
		// Each tap, including btn_why_pre, is expected to bring up a question not asked before.
		for (int b : new int[] { R.id.btn_why_next, R.id.btn_why_pre, R.id.btn_why_next }) {
			a.findViewById(b).performClick();
			asked.add(q.getText().toString());
		}
		assertEquals(4, asked.size());
		// The first and second "don't know" answers play different clips.
		answer(a, R.id.btn_why_record, "不知道");
		heard(R.raw.shiwangeweishenme04);
		answer(a, R.id.btn_why_record, "不知道");
		heard(R.raw.shiwangeweishenme03);
		Why w = Arrays.stream(data).filter(x -> x.getQuestion().equals(q.getText().toString())).findFirst().get();
		// The answer letter A, B or C selects which option text is correct.
		String right = w.getAnswer().equals("A") ? w.getItemA() : w.getAnswer().equals("B") ? w.getItemB() : w.getItemC();
		// Dropping the first character leaves a near match, which is expected to be accepted as
		// right.
		answer(a, R.id.btn_why_record, right.substring(1));
		heard(R.raw.shiwangeweishenme05);
		// A right answer shrinks the list to one row, shows the image and plays the answer's clip.
		assertTrue(waitFor(() -> lv.getCount() == 1, 5000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.image).getVisibility());
		heard("http://res.whyquiz.example/iphone/res/XB/" + w.getAnswer_mp3());
	}

	@Test
	public void idiomStudyReadsPagesLoadsMoreAndFindsSpokenIdioms() throws Exception {
		// The twelve idioms, in the order their numbers 1..12 follow in the clip names.
		ChengYu[] all = new Gson().fromJson(new FileReader("stubs/data/chengyu.json"), ChengYu[].class);
		ActChengYuMenu a = open(ActChengYuMenu.class);
		ViewPager vp = a.findViewById(R.id.mViewPager);
		String cy = "http://d.learning.example/iphone/res/XB/chengyu/cy";
		assertTrue(waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 10, 5000));
		// the server hands its list out ten at a time, so the first page is where it stands
		assertTrue(waitFor(() -> IntStream.rangeClosed(1, 12).anyMatch(n -> played.contains(ds(cy + n + ".mp3"))), 5000));
		// k is the first idiom number heard, i.e. the idiom the first page shows.
		int k = IntStream.rangeClosed(1, 12).filter(n -> played.contains(ds(cy + n + ".mp3"))).findFirst().getAsInt();
		assertTrue(heard(cy + k + ".mp3") < heard(cy + k + "_analyze.mp3") && heard(cy + k + "_analyze.mp3") < heard(cy + k + "_story.mp3"));
		settle(1000);
		// Tapping the sentence button of the page on screen plays only that clip.
		vp.getChildAt(0).findViewById(R.id.cy_sentence_voice).performClick();
		int n = heard(cy + k + "_sentence.mp3");
		settle(500);
		// n + 1 entries means nothing was handed to a player after the sentence clip.
		assertEquals(n + 1, played.size()); // a tapped section plays alone
		vp.setCurrentItem(1);
		assertEquals("成语接龙(2/10)", text(a, R.id.title));
		// Page 2 holds the idiom after k, wrapping at 12: k = 12 gives idiom 1.
		assertTrue(heard(cy + (k % 12 + 1) + ".mp3") < heard(cy + (k % 12 + 1) + "_analyze.mp3"));
		// all is 0-based while idiom numbers start at 1; naming the first page's idiom returns to
		// page 0.
		answer(a, R.id.btn_record, all[k - 1].getContent());
		assertEquals(0, vp.getCurrentItem());
		// all[(k + 10) % 12] is idiom number k + 11 wrapped, outside the ten shown; e.g. k = 1
		// names idiom 12, which is appended as page 11.
		answer(a, R.id.btn_record, all[(k + 10) % 12].getContent()); // not among the first ten
		assertTrue(waitFor(() -> vp.getAdapter().getCount() == 11 && vp.getCurrentItem() == 10, 5000));
		// For page counts 11 up to 51, go to the last page and tap the more button of whichever
		// attached page shows it.
		for (int size = 11; size <= 51; size += 10) {
			vp.setCurrentItem(size - 1, false);
			settle(100);
			View more = null;
			for (int i = 0; i < vp.getChildCount(); i++)
				if (vp.getChildAt(i).findViewById(R.id.moreContainer).getVisibility() == View.VISIBLE)
					more = vp.getChildAt(i).findViewById(R.id.cy_more);
			more.performClick();
			int next = size + 10;
			if (size < 50)
				assertTrue(waitFor(() -> vp.getAdapter().getCount() == next && vp.getCurrentItem() == next - 10, 5000));
			if (size == 11)
				heard(cy + ((k + 9) % 12 + 1) + ".mp3"); // 更多成语 goes on with the one not seen yet
		}
		assertTrue(vp.getChildCount() <= 3); // pages left behind are taken out
		// After the last more tap at 51 pages, this clip is expected rather than further growth.
		heard(R.raw.chengyu08);
		answer(a, R.id.btn_record, "成语");
		// Saying only the word for idiom plays a clip and shows no toast.
		heard(R.raw.chengyu06_2);
		assertNull(ShadowToast.getLatestToast());
		answer(a, R.id.btn_record, "一二三四");
		assertTrue(waitFor(() -> "你说的好像不是成语，乐乐熊没有找到！".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void theRulesTheScreensRestOn() {
		MixAdapter m = new MixAdapter(RuntimeEnvironment.getApplication(),
				List.of(new ContentItem(0, null, "x.jpg"), new ContentItem(1, "故事", null), new ContentItem(7, null, null)));
		// Type 0 is an image row, type 1 a text row, and any other type is ignored for recycling
		// yet still gets a view.
		assertEquals(List.of(0, 1, AdapterView.ITEM_VIEW_TYPE_IGNORE), List.of(m.getItemViewType(0), m.getItemViewType(1), m.getItemViewType(2)));
		assertNotNull(m.getView(0, null, null).findViewById(R.id.xueban_story_item));
		assertEquals("故事", ((TextView) m.getView(1, null, null).findViewById(R.id.txt_item)).getText());
		assertNotNull(m.getView(2, null, null));

		XuebanPlayer p = new XuebanPlayer(RuntimeEnvironment.getApplication());
		List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
		// Set after the player is built, so made holds only players created from here on and
		// made.get(0) is the one started by playItem.
		ShadowMediaPlayer.setCreateListener((mp, s) -> made.add(s));
		p.playItem(3, true);
		heard(R.raw.xueban_4_1, R.raw.xueban_4_2);
		assertTrue(waitFor(() -> made.get(0).getState() == ShadowMediaPlayer.State.END, 5000)); // released once finished
		// The error methods pick their clip from the argument; 7 and 9 are expected to give these
		// two clips.
		p.NjError(7);
		heard(R.raw.njjzw05);
		p.WhyError(9);
		heard(R.raw.shiwangeweishenme03);
	}
}
