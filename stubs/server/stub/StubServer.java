// Stand-in: one local HTTP server for every host the app calls (stubs/hosts maps them to this
// address). It routes by path, whatever the host, and answers from the data in stubs/data.
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	interface Route {
		Object answer(Map<String, String> q, HttpExchange ex) throws IOException;
	}

	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static final String REFUSE = "{\"errorCode\":-1}";
	private static final String REG_REFUSE = "{\"errorCode\":-1,\"message\":\"注册码不存在\"}";

	static {
		// licence servers: always refuse
		ROUTES.put("/study-service/BearServlet", (q, ex) -> REFUSE);
		ROUTES.put("/app-service/BearServlet", (q, ex) -> REFUSE);
		ROUTES.put("/ilesson-lei/servlet/CheckUserRegServlet", (q, ex) -> REG_REFUSE);
		ROUTES.put("/ilesson-lei/servlet/UserRegServlet", (q, ex) -> REG_REFUSE);
		ROUTES.put("/app-service/update/update-bear.json", (q, ex) -> "{\"updateMessage\":\"新版本2.0：新增小熊翻译和成语接龙。\",\"url\":\"http://"
				+ ex.getRequestHeaders().getFirst("Host") + "/app-service/update/xueban-2.apk\",\"versionCode\":2}");
		ROUTES.put("/app-service/update/xueban-2.apk", (q, ex) -> "stand-in apk\n".getBytes());
		ROUTES.put("/app-service/RobotServlet", (q, ex) -> robot(q.get("info")));
		ROUTES.put("/study-service/XuebanServlet", (q, ex) -> "12".equals(q.get("type"))
				? ok(data("teasers.json")) : xueban(q));
		ROUTES.put("/ilesson-service/XuebanServlet", (q, ex) -> xueban(q));
		ROUTES.put("/quiz-service/QuizServlet", (q, ex) -> "13".equals(q.get("type"))
				? ok(data("why.json")) : fail());
		ROUTES.put("/appapi/translate", (q, ex) -> translate(q.get("q")));
		ROUTES.put("/s/ChengYuServlet", (q, ex) -> chengyu(q));
		ROUTES.put("/ilesson-service/PoemServlet", (q, ex) -> {
			JsonArray poems = data("poems.json").getAsJsonArray();
			return poems.get(Math.floorMod(Integer.parseInt(q.get("id")) - 1, poems.size()));
		});
		ROUTES.put("/ilesson-lei/servlet/UserTopServlet", (q, ex) -> data("ranking.json").getAsJsonObject().get(q.get("subjectID")));
		ROUTES.put("/ilesson-service/BookServlet", (q, ex) -> books(q));
	}

	public static synchronized void start() {
		// one server per JVM, even when Robolectric loads this class in several sandboxes
		if (System.getProperty("stub.started") != null)
			return;
		String host = System.getProperty("stub.host", "127.0.0.1");
		try {
			for (int port : new int[] { 80, 8080 }) {
				HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
				server.createContext("/", StubServer::handle);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		System.setProperty("stub.started", host);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("form-urlencoded"))
				q.putAll(form(body));
			Route route = ROUTES.get(path);
			Object answer = route != null ? route.answer(q, ex) : file(path);
			byte[] bytes;
			if (answer instanceof byte[]) {
				bytes = (byte[]) answer;
				type = path.endsWith(".mp3") || path.endsWith("dictvoice") ? "audio/mpeg"
						: path.endsWith(".txt") ? "text/plain; charset=utf-8"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
			} else {
				String text = answer instanceof String ? (String) answer : new Gson().toJson(answer);
				bytes = text.getBytes(StandardCharsets.UTF_8);
				type = text.matches("(?s)[\\[{].*") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
			}
			int status = answer == null ? 404 : 200;
			if (answer == null) {
				bytes = ("no stand-in for " + path).getBytes();
				type = "text/plain";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	static JsonElement data(String name) throws IOException {
		File file = new File(System.getProperty("stub.data", "stubs/data"), name);
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	static JsonObject ok(JsonElement content) {
		JsonObject o = new JsonObject();
		o.addProperty("error", content == null ? 1 : 0);
		o.add("content", content);
		return o;
	}

	static JsonObject fail() {
		return ok(null);
	}

	/** Media and images by extension; the text files of types 7/8 from stubs/data/res. A test may name one path as missing. */
	static Object file(String path) throws IOException {
		if (path.equals(System.getProperty("stub.missing")))
			return null;
		File text = new File(System.getProperty("stub.data", "stubs/data"), "res/" + path.replaceFirst(".*/XB/", ""));
		if (path.endsWith(".txt"))
			return text.isFile() ? Files.readAllBytes(text.toPath()) : null;
		if (path.endsWith(".mp3") || path.endsWith("/dictvoice"))
			return silentMp3();
		if (path.matches(".*\\.(png|jpg|jpeg|gif)"))
			return png();
		return null;
	}

	/** XuebanServlet: lists by type (idioms 10, songs 11/12, menus otherwise), one item by id or idomId. */
	static JsonObject xueban(Map<String, String> q) throws IOException {
		if (q.containsKey("idomId"))
			for (JsonElement e : data("idioms.json").getAsJsonArray())
				if (e.getAsJsonObject().get("id").getAsString().equals(q.get("idomId")))
					return ok(e);
		if (q.containsKey("id"))
			return ok(data("items.json").getAsJsonObject().get(q.get("id")));
		String type = q.get("type");
		if ("10".equals(type)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : data("idioms.json").getAsJsonArray()) {
				JsonObject o = new JsonObject();
				o.add("id", e.getAsJsonObject().get("id"));
				o.add("name", e.getAsJsonObject().get("name"));
				list.add(o);
			}
			return ok(list);
		}
		JsonElement songs = data("songs.json").getAsJsonObject().get(type);
		return ok(songs != null ? songs : data("menus.json").getAsJsonObject().get(type));
	}

	private static int listed; // where the next list_content call starts

	/** ChengYuServlet: type=list_content hands out the next ten idioms (wrapping at the end), type=content the one named. */
	static synchronized JsonObject chengyu(Map<String, String> q) throws IOException {
		JsonArray all = data("chengyu.json").getAsJsonArray(), datas = new JsonArray();
		boolean list = "list_content".equals(q.get("type"));
		for (int k = 0; k < all.size(); k++) {
			int i = list ? (listed + k) % all.size() : k;
			JsonObject c = all.get(i).getAsJsonObject();
			String n = "cy" + (i + 1);
			c.addProperty("image", n + ".jpg");
			c.addProperty("voice", n + ".mp3");
			for (String part : new String[] { "analyze", "story", "sentence", "opposite", "similar" })
				c.addProperty(part + "_voice", n + "_" + part + ".mp3");
			if (list ? k < 10 : c.get("content").getAsString().equals(q.get("content")))
				datas.add(c);
		}
		if (list)
			listed = (listed + 10) % all.size();
		JsonObject o = new JsonObject();
		boolean known = "list_content".equals(q.get("type")) || "content".equals(q.get("type"));
		o.addProperty("errorCode", known ? 0 : 1);
		o.add("datas", datas);
		return o;
	}

	/** Translation from the word table, longest match first, Chinese to English or back. */
	static JsonObject translate(String text) throws IOException {
		Map<String, String> table = new HashMap<String, String>();
		boolean chinese = text.matches(".*[\u4e00-\u9fa5].*");
		for (Map.Entry<String, JsonElement> e : data("dict.json").getAsJsonObject().entrySet()) {
			if (chinese)
				table.put(e.getKey(), e.getValue().getAsString());
			else
				table.put(e.getValue().getAsString().toLowerCase(), e.getKey());
		}
		// Chinese is matched by characters, English by words
		String[] tokens = chinese ? text.replaceAll("[^\u4e00-\u9fa5]", "").split("")
				: text.toLowerCase().split("[^a-z]+");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tokens.length;) {
			int len = tokens.length - i;
			String key = null;
			for (; len > 0; len--) {
				key = String.join(chinese ? "" : " ", java.util.Arrays.copyOfRange(tokens, i, i + len));
				if (table.containsKey(key))
					break;
			}
			if (len == 0) {
				len = 1;
				if (!tokens[i].isEmpty() && !chinese)
					out.add(tokens[i]);
			} else
				out.add(table.get(key));
			i += len;
		}
		if (out.isEmpty())
			return null; // nothing to translate: 404, which the app shows as a failure
		JsonObject fanyi = new JsonObject();
		fanyi.addProperty("org", text);
		fanyi.addProperty("trans", String.join(chinese ? " " : "", out));
		JsonObject o = new JsonObject();
		o.add("fanyi", fanyi);
		return o;
	}

	/** The chat robot's reply (plain text), made from what it was told. */
	static String robot(String text) {
		return text == null || text.isEmpty() ? "你想和乐乐熊聊什么呀？" : "你说“" + text + "”，乐乐熊记住啦！";
	}

	/** Textbook server: the catalog (optionally by code), or a book's pages, texts or words. */
	static JsonObject books(Map<String, String> q) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonElement e : data("books.json").getAsJsonArray()) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("id").getAsString().equals(q.get("id")))
				return ok(b.get(q.get("type")));
			if (q.get("id") == null && (q.get("code") == null || b.get("code").getAsString().equals(q.get("code")))) {
				JsonObject book = new JsonObject();
				for (String key : new String[] { "id", "name", "subject", "code" })
					book.add(key, b.get(key));
				book.addProperty("cover", "http://d.textbook.example/ilesson-service/book/" + b.get("id") + "/picture/cover.jpg");
				list.add(book);
			}
		}
		return q.get("id") == null ? ok(list) : fail();
	}

	/** A plain 48x48 placeholder picture. */
	static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				image.setRGB(x, y, 0x8FB8DE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** About a quarter second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono. */
	static byte[] silentMp3() {
		byte[] clip = new byte[417 * 10];
		for (int i = 0; i < clip.length; i += 417) {
			clip[i] = (byte) 0xFF;
			clip[i + 1] = (byte) 0xFB;
			clip[i + 2] = (byte) 0x90;
			clip[i + 3] = (byte) 0xC0;
		}
		return clip;
	}
}
