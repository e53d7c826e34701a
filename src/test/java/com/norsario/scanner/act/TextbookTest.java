/*
 * Robolectric tests that drive the textbook screens end to end: shelf, catalog, scanners, book
 * menu, page reader, paragraph study and word strokes, against a stub server started in setUp. The
 * MediaPlayer shadow records every data source it prepares into played and every player it creates
 * into players. Tests therefore check which voice URL played, how often, and whether a player is
 * playing. Background loading is awaited with waitFor polls. Activities the app asks to start are
 * only recorded by the shadow application, so next and start build them.
 */
package com.norsario.scanner.act;

import static com.norsario.xueban.TestSupport.settle;
import static com.norsario.xueban.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.view.StudyItemView;
import com.norsario.scanner.view.ZhPageImageView;
import com.norsario.xueban.R;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.lib.db.DBUtils;
import com.norsario.xueban.lib.model.Book;
import com.norsario.xueban.ui.Main;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each prepared data source is recorded in order, duplicates included, so a clip played three
	 * times appears three times.
	 */
	private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	private Main main;
	/**
	 * Clip length in ms that the shadow reports, read each time a source is prepared; a test
	 * lowers it so clips finish quickly.
	 */
	private int duration = 60000;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// The provider runs once per prepared source, so each prepare both records the source and
		// picks up the current duration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(duration, 0);
		});
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		Player.newInstance().finish();
	}

	@Test
	public void shelfShowsSavedBooksOpensTheMenuAndDeletesOnLongPress() {
		DBUtils db = new DBUtils(app);
		db.insert(new Book(0, 1, "语文一年级上册", "语文", BookList.BOOK_URL + "1/picture/cover.jpg", 0), 1);
		db.insert(new Book(0, 3, "数学一年级上册", "数学", BookList.BOOK_URL + "3/picture/cover.jpg", 0), 1);
		LinearLayout shelf = shelf();
		// Two saved books, plus the trailing tile that opens the catalog.
		assertEquals(3, shelf.getChildCount());
		View first = shelf.getChildAt(0);
		assertEquals("语文一年级上册", text(first, R.id.item_name));
		// The cover loads from the stub server in the background, so the test polls for up to 15 s
		// until it is a bitmap.
		assertTrue(waitFor(() -> ((ImageView) first.findViewById(R.id.item_cover)).getDrawable() instanceof BitmapDrawable, 15000));
		first.performClick();
		BookMenu menu = next();
		assertEquals("语文一年级上册", text(menu.getWindow().getDecorView(), R.id.book_title));
		assertEquals("语文", menu.getIntent().getStringExtra("subject"));
		assertEquals(1, menu.getIntent().getIntExtra("id", 0));

		// Long-pressing the second book, 数学一年级上册, must remove it from both the shelf and the
		// database, leaving one row for item 1.
		shelf.getChildAt(1).performLongClick();
		settle(100);
		assertEquals(2, shelf.getChildCount());
		assertEquals("语文一年级上册", text(shelf.getChildAt(0), R.id.item_name));
		assertEquals(1, db.queryByItem(1).size());
	}

	@Test
	public void catalogFromMoreAndAddItemPutsATappedBookOnTheShelfOnce() {
		LinearLayout shelf = shelf();
		main.findViewById(R.id.general_more).performClick();
		// The catalog must list three books with 语文一年级下册 second, and tapping it must close the
		// catalog.
		BookList list = pick(1, 3);
		assertTrue(list.isFinishing());
		settle(100);
		assertEquals(2, shelf.getChildCount());
		assertEquals("语文一年级下册", text(shelf.getChildAt(0), R.id.item_name));

		// Child 1 is now the add tile; adding the same book again must leave one shelf entry and
		// one database row.
		shelf.getChildAt(1).performClick();
		pick(1, 3);
		settle(100);
		assertEquals(2, shelf.getChildCount());
		assertEquals(1, new DBUtils(app).queryByItem(1).size());
	}

	@Test
	public void bothScannerButtonsDecodeQrAndBarCodesIntoTheFilteredCatalog() throws Exception {
		shelf();
		main.findViewById(R.id.erweima_scanner).performClick();
		scan(BarcodeFormat.QR_CODE);
		main.findViewById(R.id.tiaoxma_scanner).performClick();
		scan(BarcodeFormat.EAN_13);
	}

	@Test
	public void bookMenuOpensPagesTextStudyAndWordsForItsBook() {
		BookMenu menu = start(book(2));
		// Each button must open its own screen and pass through the book's id and name; one intent
		// is taken per click.
		int[] ids = { R.id.book_menu_page, R.id.book_menu_study, R.id.book_menu_word };
		Class<?>[] screens = { Chinese.class, ChinesePlayerStudy.class, Word.class };
		for (int i = 0; i < 3; i++) {
			menu.findViewById(ids[i]).performClick();
			Intent it = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			assertEquals(2, it.getIntExtra("id", 0));
			assertEquals("语文一年级下册", it.getStringExtra("name"));
		}
	}

	@Test
	public void pagesTurnByDragPlayTheirVoiceAndTapsPauseAndResume() {
		Chinese reader = start(book(2).setClass(app, Chinese.class));
		FrameLayout box = (FrameLayout) reader.findViewById(R.id.chinese_page);
		View p1 = page(box, 1);
		// drag moves touch y from one value to another: an upward drag of 40 on page 1 must keep
		// page 1.
		drag(p1, 100, 60);
		assertSame(p1, box.getChildAt(0));
		// A downward drag of 60 turns to page 2, and the old page's bitmap must then be recycled.
		drag(p1, 100, 160);
		View p2 = page(box, 2);
		assertTrue(((ZhPageImageView) p1).isRecycled);
		// Another downward drag must leave page 2 in place.
		drag(p2, 100, 160);
		assertSame(p2, box.getChildAt(0));
		MediaPlayer mp = players.get(players.size() - 1);
		// A tap, with down and up at the same y, pauses the page voice, and a second tap resumes
		// it.
		drag(p2, 100, 100);
		assertFalse(mp.isPlaying());
		drag(p2, 100, 100);
		assertTrue(mp.isPlaying());
		// An upward drag of 60 from page 2 must go back, so page 1 loads and plays again.
		drag(p2, 160, 100);
		page(box, 1);
	}

	@Test
	public void textStudyPlaysLoopsRecitesAndSharesTheSelectedParagraph() {
		ActivityController<ChinesePlayerStudy> screen = Robolectric.buildActivity(ChinesePlayerStudy.class,
				book(2).setClass(app, ChinesePlayerStudy.class)).setup();
		ChinesePlayerStudy study = screen.get();
		// Set after setup but before any paragraph clip is prepared, so each clip lasts 200 ms and
		// loops come quickly.
		duration = 200;
		ListView list = (ListView) study.findViewById(R.id.study_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 15000));
		StudyItemView row0 = (StudyItemView) list.getAdapter().getView(0, null, list);
		StudyItemView row = (StudyItemView) list.getAdapter().getView(1, null, list);
		assertEquals("小燕子飞回来了。", text(row, R.id.study_item_content));
		list.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.stud_item_bottom).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.stud_item_bottom).getVisibility());
		// The row at position 1 plays book 2's second paragraph file, 2.mp3.
		String voice = BookList.BOOK_URL + "2/text/2.mp3";
		assertTrue(waitFor(() -> count(voice) == 1 && players.get(0).isPlaying(), 15000));
		row.findViewById(R.id.study_item_roop).performClick();
		assertTrue(study.flag_roop);
		assertEquals("当前段落循环播放！", ShadowToast.getTextOfLatestToast());
		// Looping replays the same 200 ms clip, so the count reaches 3 after two more rounds.
		assertTrue(waitFor(() -> count(voice) == 3, 15000));

		study.flag_roop = false;
		// The test clears the flag directly, then waits for playback to stop by itself.
		assertTrue(waitFor(() -> !players.get(0).isPlaying(), 15000));
		row.findViewById(R.id.study_item_bei).performClick();
		ChineseBei bei = next();
		// The study screen is paused and stopped and given 300 ms before the clear, so none of its
		// playback is counted afterwards.
		screen.pause().stop();
		settle(300);
		played.clear();
		assertEquals("语文一年级下册", text(bei.getWindow().getDecorView(), R.id.book_title));
		assertEquals("小燕子飞回来了。", text(bei.getWindow().getDecorView(), R.id.bei_content));
		bei.findViewById(R.id.bei_play).performClick();
		assertTrue(waitFor(() -> count(voice) == 1, 15000));
		// 300 ms is longer than the 200 ms clip, so a count still at 1 shows the recite screen
		// plays once and does not loop.
		settle(300);
		assertEquals(1, count(voice));

		row.findViewById(R.id.study_item_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming starts a chooser whose wrapped intent is an ACTION_SEND carrying the
		// paragraph text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(50);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("小燕子飞回来了。", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(shadows = DeviceBitmapFactory.class)
	public void wordsTurnRedAnimateTheirStrokesThenPrompt() throws InterruptedException {
		Word word = start(book(1).setClass(app, Word.class));
		LinearLayout row = (LinearLayout) word.findViewById(R.id.word_row);
		// Book 1's word row holds three words, loaded from the stub server.
		assertTrue(waitFor(() -> row.getChildCount() == 3, 15000));
		ViewGroup image = (ViewGroup) word.findViewById(R.id.word_image);
		// the server lacks 天's second frame: 天 animates its other four frames, then speaks
		System.setProperty("stub.missing", "/ilesson-service/book/1/word/tian/png/2.png");
		row.getChildAt(0).performClick();
		assertTrue(waitFor(() -> frames(image) == 4 && !players.isEmpty() && players.get(0).isPlaying(), 30000));
		// The property is cleared and players is reset, so the next word's voice is again the
		// first recorded player.
		System.clearProperty("stub.missing");
		players.clear();
		row.getChildAt(1).performClick();
		// The tapped word's text must turn red at once, before its frames arrive.
		assertEquals(Color.RED, ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
		assertTrue(waitFor(() -> frames(image) == 3 && !players.isEmpty() && players.get(0).isPlaying(), 15000));
		row.getChildAt(2).performClick();
		// Selecting the third word must return the second to word_color.
		assertEquals(app.getResources().getColor(R.color.word_color),
				((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
		// 大 has three strokes: four frames
		assertTrue(waitFor(() -> frames(image) == 4, 15000));
		// 大 tapped while 天's first frame is still on its way: 大 keeps its own four frames
		row.getChildAt(0).performClick();
		Thread.sleep(300);
		row.getChildAt(2).performClick();
		assertTrue(waitFor(() -> frames(image) == 4, 15000));
		// waitFor returns false on timeout, so this asserts the frame count stays 4 for the whole
		// 2 s.
		assertFalse(waitFor(() -> frames(image) != 4, 2000));
	}

	/** BitmapFactory as on a device, where a null stream (a frame the server lacks) decodes to null; Robolectric's throws. */
	@Implements(BitmapFactory.class)
	public static class DeviceBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeStream(InputStream is) {
			return is == null ? null : ShadowBitmapFactory.decodeStream(is);
		}
	}

	/**
	 * Returns the frame count of the running stroke animation in the first nested ImageView, or 0
	 * when none runs, so a stopped animation never matches.
	 */
	private static int frames(ViewGroup image) {
		AnimationDrawable ad = (AnimationDrawable) ((ImageView) ((ViewGroup) image.getChildAt(0)).getChildAt(0)).getDrawable();
		return ad != null && ad.isRunning() ? ad.getNumberOfFrames() : 0;
	}

	private void scan(BarcodeFormat format) throws Exception {
		MipcaActivityCapture capture = next();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview))
				.getFakeSurfaceHolder();
		// Robolectric never creates the surface itself, so every registered callback gets
		// surfaceCreated, which lets the capture screen run its surface setup.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera.Parameters params = capture.camera.getParameters();
		// The preview is fixed at 640x480, so frames can be built to that size.
		params.setPreviewSize(640, 480);
		capture.camera.setParameters(params);
		ShadowCamera camera = shadowOf(capture.camera);
		// A 4:2:0 frame: 307200 luminance bytes plus half as many chroma bytes, 460800 in all.
		// This all-zero first frame must decode to nothing.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		camera.invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		BitMatrix code = new MultiFormatWriter().encode("9787107275203", format, 640, 480);
		// Writes the code into the luminance plane: byte i is column i % 640 of row i / 640, dark
		// modules 0 and light ones 255, while chroma stays zero.
		for (int i = 0; i < 640 * 480; i++) {
			frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
		}
		camera.invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// A decoded code opens the catalog filtered to one book, 语文一年级下册.
		pick(0, 1);
	}

	/** Opens the catalog just started, waits for count books and taps the one at position. */
	private BookList pick(int position, int count) {
		BookList list = next();
		GridView grid = (GridView) list.findViewById(R.id.book_grid);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == count, 15000));
		assertEquals("语文一年级下册", ((Book) grid.getAdapter().getItem(position)).getName());
		grid.performItemClick(null, position, position);
		return list;
	}

	private View page(FrameLayout box, int n) {
		// Waits until the single page view has its image and voice n.mp3 has played on the first
		// player, which is still playing. played is then cleared, so later counts start fresh.
		assertTrue(waitFor(() -> box.getChildCount() == 1
				&& ((ImageView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getDrawable() != null
				&& count(BookList.BOOK_URL + "2/voice/" + n + ".mp3") > 0 && players.get(0).isPlaying(), 15000));
		played.clear();
		return box.getChildAt(0);
	}

	private static void drag(View v, float from, float to) {
		// MotionEvent.obtain takes x, then y; x stays 10 and only y varies.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		// Equal positions send no move, which makes the gesture a tap.
		if (from != to) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private int count(String url) {
		// Counts matches in a copy of the list.
		return Collections.frequency(new ArrayList<DataSource>(played), DataSource.toDataSource(url));
	}

	private LinearLayout shelf() {
		TestSupport.register(app);
		// setup runs create, start and resume, so the shelf is filled when it is returned; main is
		// kept for tests that press its buttons.
		main = Robolectric.buildActivity(Main.class).setup().get();
		return (LinearLayout) main.findViewById(R.id.general_book_container);
	}

	private static Intent book(int id) {
		// An implicit intent that resolves to BookMenu; tests reuse its extras with setClass to
		// reach the other screens.
		return new Intent("action.book.menu").putExtra("subject", "语文").putExtra("name", "语文一年级下册")
				.putExtra("id", id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private <T extends Activity> T next() {
		// getNextStartedActivity removes the intent it returns, so each call takes the next
		// activity the app started.
		return start(shadowOf(app).getNextStartedActivity());
	}

	/** Starts the activity the intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) {
		try {
			// Resolving through the package manager handles implicit intents as well as intents
			// set with setClass.
			String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
