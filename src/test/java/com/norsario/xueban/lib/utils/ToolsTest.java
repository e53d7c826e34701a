/*
 * Checks the static helpers in Tools, the request helpers in HTTPTool and
 * BluetoothTools.bluetoothState under Robolectric, each test building its own inputs. The HTTP
 * test starts the stub server and reads real responses back. The Bluetooth test drives the shadow
 * adapter's support, power and profile states and reads the code returned for each.
 */
package com.norsario.xueban.lib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import com.norsario.xueban.TestSupport;
import com.norsario.xueban.utils.BluetoothTools;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * The application context that each test passes to the helpers.
	 */
	private final Context cx = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "hdpi")
	public void toolsEncodeUrlsRoundPixelsPickColoursAndDrawInBounds() {
		// Space, comma, brackets and the quote are percent-encoded, while a lone % passes through
		// unchanged.
		assertEquals("a%20b%2C%5Bc%5D%22%", Tools.handerUrl("a b,[c]\"%"));
		// hdpi means density 1.5, so 7 dp is 10.5 px and the expected 11 shows halves round up; 11
		// / 1.5 = 7.33 comes back as 7.
		assertEquals(11, Tools.dip2px(cx, 7));
		assertEquals(7, Tools.px2dip(cx, 11));
		assertEquals(Color.argb(255, 138, 143, 211), Tools.getColorByNameLength(13));
		// Length 8 is expected to give the colour of length 0, and a negative length such as -3
		// still yields a colour rather than failing.
		assertEquals(Tools.getColorByNameLength(0), Tools.getColorByNameLength(8));
		assertEquals(Color.argb(255, 195, 91, 31), Tools.getColorByNameLength(-3));
		boolean[] seen = new boolean[8];
		// 500 draws from 1..6 must stay in range and reach both ends, which shows both bounds are
		// inclusive; seen has spare slots so index 6 fits.
		for (int i = 0; i < 500; i++) {
			int r = Tools.createRandom(1, 6);
			assertTrue(r >= 1 && r <= 6);
			seen[r] = true;
		}
		assertTrue(seen[1] && seen[6]);
		// Equal bounds leave only one value to return.
		assertEquals(4, Tools.createRandom(4, 4));
	}

	@Test
	public void httpToolBuildsQueriesPostsFormsAndGivesNullForErrors() throws Exception {
		TestSupport.startServer();
		ArrayList<BasicNameValuePair> q = new ArrayList<BasicNameValuePair>(Arrays.asList(
				new BasicNameValuePair("page", "1"), new BasicNameValuePair("type", "12")));
		// GET sends the pairs as the query; the raw bytes are decoded as UTF-8 here.
		String teasers = new String(HTTPTool.getBytes(
				"http://api.study-app.example:8080/study-service/XuebanServlet", q, HTTPTool.GET),
				StandardCharsets.UTF_8);
		assertTrue(teasers, teasers.contains("什么东西越洗越脏？"));

		ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>(Arrays.asList(
				new BasicNameValuePair("type", "content"), new BasicNameValuePair("content", "亡羊补牢")));
		// POST sends the pairs as a form with the given charset, and the reply must describe the
		// requested idiom and not another.
		String idiom = HTTPTool.getString("http://d.learning.example/s/ChengYuServlet", form,
				HTTPTool.POST, "utf-8");
		assertTrue(idiom, idiom.contains("丢了羊再修补羊圈"));
		assertFalse(idiom.contains("画蛇添足"));
		ArrayList<BasicNameValuePair> sentence = new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("q", "I like apple")));
		assertTrue(HTTPTool.getString("http://fanyi.youdao.com/appapi/translate", sentence, HTTPTool.GET, "utf-8").contains("我喜欢苹果"));

		// A path the server does not serve yields null rather than an exception, for getString
		// with a null parameter list and for getStream alike.
		assertNull(HTTPTool.getString("http://api.study-app.example:8080/no-such-path", null, HTTPTool.GET));
		assertNull(HTTPTool.getStream("http://api.study-app.example:8080/no-such-path", q, HTTPTool.POST));
	}

	@Test
	public void bluetoothStateReportsAdapterPowerAndAudioProfile() {
		// The support flag is static and must be set before the default adapter is fetched.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(-2, BluetoothTools.bluetoothState(cx));
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		ShadowBluetoothAdapter ba = shadowOf(BluetoothAdapter.getDefaultAdapter());
		ba.setEnabled(false);
		assertEquals(-1, BluetoothTools.bluetoothState(cx));
		ba.setEnabled(true);
		// A connected headset alone gives 2; once A2DP is also connected the result is 1, so A2DP
		// takes precedence.
		ba.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		assertEquals(2, BluetoothTools.bluetoothState(cx));
		ba.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		assertEquals(1, BluetoothTools.bluetoothState(cx));
	}
}
