/*
 * Drives the app's start-up activity against the test server that TestSupport starts, following
 * three paths: an unregistered install goes to registration, a registered one shows its book shelf
 * and survives a refused expiry check, and a newer server version leads through an update dialog
 * to a download and an install intent. setUp swaps System.out for a stream that keeps a copy of
 * each line in log and still echoes it to the real console, so a test can wait for a line the
 * activity prints. tearDown restores the real stream so later tests are unaffected.
 */
package com.norsario.xueban.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.norsario.xueban.R;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.lib.utils.HTTPTool;
import com.norsario.xueban.update.DownloadService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	/**
	 * Fetched directly by the update test, so it knows the served versionCode, message and file
	 * url before Main asks for them.
	 */
	private static final String UPDATE = "http://api.study-bear.example:8080/app-service/update/update-bear.json";
	private final Application app = RuntimeEnvironment.getApplication();
	private final PrintStream stdout = System.out;
	/**
	 * Collects everything printed during a test; only println(String) is also echoed to the real
	 * console, and other print calls land in log alone.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.mediaInfo();
		// Autoflush is on, so each printed line reaches log at once and a waiting check can see
		// it.
		System.setOut(new PrintStream(log, true) {
			@Override
			public void println(String s) {
				super.println(s);
				stdout.println(s);
			}
		});
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	@Test
	public void unregisteredMainOpensRegistrationWhichRefusesEmptyAndUnknownCodes() {
		// setup() runs create, start and resume; with no stored registration, Main starts
		// RegisterActivity and finishes itself.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		((EditText) reg.findViewById(R.id.xueban_register_edit)).setText("  ");
		reg.findViewById(R.id.xueban_register_btn).performClick();
		assertEquals("注册码为空！", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.xueban_register_edit)).setText("学伴 2024");
		reg.findViewById(R.id.xueban_register_btn).performClick();
		// An unknown code needs a server round trip, hence the wait of up to 15 seconds;
		// afterwards nothing is saved under REGISTER_INFO and the screen stays open.
		assertTrue(TestSupport.waitFor(() -> "注册码不存在！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertNull(app.getSharedPreferences(app.getPackageName(), 0).getString(Main.REGISTER_INFO, null));
		assertFalse(reg.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registeredMainShowsTheShelfAndStaysOpenWhenExpiryCheckIsRefused() {
		// Registering first makes Main skip registration and show its shelf.
		TestSupport.register(app);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		LinearLayout shelf = (LinearLayout) main.findViewById(R.id.general_book_container);
		assertEquals(1, shelf.getChildCount());
		shelf.getChildAt(0).performClick();
		// The single book opens its menu through an implicit intent that carries only an action,
		// with no component.
		assertEquals("xueban.action.menu", shadowOf(app).getNextStartedActivity().getAction());

		// The refused expiry answer is only visible as this printed line; the short settle
		// afterwards gives Main time to react before the test checks that it neither finished nor
		// started anything.
		assertTrue(TestSupport.waitFor(() -> log.toString().contains("checkHandler= {\"errorCode\":-1}"), 15000));
		TestSupport.settle(200);
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersUpdateAndDownloadServiceFetchesTheFile() throws Exception {
		JSONObject update = new JSONObject(HTTPTool.getString(UPDATE, null, HTTPTool.POST));
		// The update path depends on the served versionCode being above 1, so this is checked
		// before Main starts.
		assertTrue(update.getInt("versionCode") > 1);
		TestSupport.register(app);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(update.getString("updateMessage"), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog starts DownloadService with the file url as its "url" extra.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(20);

		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(update.getString("url"), service.getStringExtra("url"));
		// Robolectric does not run a started service on its own, so the test builds it from the
		// recorded intent and runs onStartCommand by hand.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// peek rather than get, so the wait leaves the install intent in place for the next line.
		assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = HTTPTool.getBytes(update.getString("url"), null, HTTPTool.GET);
		assertTrue(served.length > 0);
		// The downloaded file must match, byte for byte, a fresh fetch of the same url.
		assertTrue(Arrays.equals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}
}
