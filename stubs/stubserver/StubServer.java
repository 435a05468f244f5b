/*
 * Stand-in for the app's server, which cannot be had here: social.appcatalog.example over http
 * (apps, comments, likes, tracking, images) and social.dealsapp.example over https (user
 * registration), both listening on the loopback address, ports 80 and 443 (stubs/hosts maps the
 * names). Its state lives in memory: the apps of stubs/stubserver/apps.json (publication dates and
 * offer ends given in days from today), votes, comments, registered users and tracking counts.
 *
 * GET  /json/apps?page=&category=&type=  21 apps a page, newest first; category "" all, type 0 all
 * GET  /json/comments?pname=              the app's comments, newest first
 * POST /json/post_comment                 pname, comment, user_id (a registered user)
 * GET  /json/add_like?pname=&value=&android_id=  1 likes or undoes a dislike, -1 the reverse
 * POST /json/tracking                     pname, event, android_id; a GET reads the count
 * POST /json/register_user                email, username, first_name, last_name,
 *                                         google_plus_link, locale, picture; answers {"id": n}
 * GET  /img/...                           a solid-colour PNG (=wN, ?resize=w,h)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final String HOST = "http://social.appcatalog.example";
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final int PAGE = 21;
	/** res/values categories_slugs; an app's category number is its slug's index. */
	private static final String[] SLUGS = {"", "audio", "games", "loisirs", "news", "personnalisation", "social", "trends", "utile"};
	private static final String[] NAMES = {"", "Audio", "Games", "Leisure", "News", "Personalization", "Social", "Trends", "Tools"};

	private static final Object lock = new Object();
	private static List<Map<String, Object>> apps;
	private static final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
	private static final Map<Integer, Map<String, String>> users = new LinkedHashMap<>();
	private static final Map<String, Integer> votes = new HashMap<>();
	private static final Map<String, Integer> events = new HashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {
	}

	/**
	 * Starts both listeners once per JVM. Under Robolectric each sandbox loads its own copy of
	 * this class, so every copy hands the call to the copy of the JVM's class path.
	 */
	public static synchronized void start() {
		if (delegate("start") || http != null) return;
		try {
			synchronized (lock) {
				if (apps == null) load();
			}
			final InetAddress loopback = InetAddress.getLoopbackAddress();
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http.createContext("/", StubServer::handle);
			https.createContext("/", StubServer::handle);
			http.start();
			https.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Closes both listeners; the state stays for the next start.
	 */
	public static synchronized void stop() {
		if (delegate("stop")) return;
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
	}

	private static boolean delegate(final String method) {
		try {
			final Class<?> home = ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
			if (home == StubServer.class) return false;
			home.getMethod(method).invoke(null);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		final char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks"))) {
			keyStore.load(in, password);
		}
		final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		return ssl;
	}

	@SuppressWarnings("unchecked")
	private static void load() throws IOException {
		final List<Object> data = (List<Object>) parse(new String(Files.readAllBytes(Paths.get("stubs/stubserver/apps.json")), StandardCharsets.UTF_8), new int[1]);
		final long now = System.currentTimeMillis();
		apps = new ArrayList<>();
		for (int i = 0; i != data.size(); i++) {
			final Map<String, Object> in = (Map<String, Object>) data.get(i);
			final String pname = (String) in.get("pname");
			final int category = Arrays.asList(SLUGS).indexOf(in.get("slug"));
			final String description = (String) in.get("desc");
			final String text = description.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			final Map<String, Object> app = new LinkedHashMap<>();
			app.put("pname", pname);
			app.put("title", in.get("title"));
			app.put("creator", in.get("creator"));
			app.put("slug", in.get("slug"));
			app.put("category", category);
			app.put("category_name", NAMES[category]);
			app.put("type", number(in, "type"));
			app.put("new_price", in.get("price"));
			app.put("old_price", in.getOrDefault("old", 0d));
			// Within a day the file's order is newest first.
			app.put("pub_date", now - number(in, "days") * DAY - i * 60000L);
			if (in.containsKey("end")) app.put("end_offer", now + number(in, "end") * DAY);
			app.put("direct_url", in.getOrDefault("url", ""));
			app.put("description", text);
			app.put("additionnal_content", description);
			app.put("additionnal_content_unformated", text);
			app.put("android_required", in.get("android"));
			app.put("smartphone", in.getOrDefault("phone", true));
			app.put("tablet", in.getOrDefault("tablet", true));
			app.put("likes", number(in, "likes"));
			app.put("dislikes", number(in, "dislikes"));
			app.put("icon_url", HOST + "/img/icon/" + pname + "=w124");
			for (int s = 1; s <= 5; s++) app.put("img" + s, s <= number(in, "shots") ? HOST + "/img/shot/" + pname + "-" + s + ".png" : "");
			app.put("cover_image", HOST + "/img/cover/" + pname + ".png");
			apps.add(app);
			final List<Map<String, Object>> list = new ArrayList<>();
			for (Object o : (List<Object>) in.getOrDefault("comments", new ArrayList<>())) {
				final Map<String, Object> c = (Map<String, Object>) o;
				final String name = (String) c.get("user");
				final Map<String, String> user = new HashMap<>();
				user.put("email", name.toLowerCase() + "@mail.example");
				user.put("username", name);
				user.put("picture", HOST + "/img/avatar/" + name + "=w96");
				user.put("google_plus_link", HOST + "/users/" + name);
				list.add(comment(register(user), (String) c.get("text"), now - number(c, "days") * DAY - list.size() * 60000L));
			}
			comments.put(pname, list);
		}
		apps.sort((a, b) -> Long.compare((Long) b.get("pub_date"), (Long) a.get("pub_date")));
	}

	private static int number(final Map<String, Object> map, final String key) {
		return ((Double) map.get(key)).intValue();
	}

	/** The id of the user with that e-mail, updated, or of a new user. */
	private static int register(final Map<String, String> fields) {
		final String email = fields.getOrDefault("email", "");
		for (Map.Entry<Integer, Map<String, String>> user : users.entrySet()) {
			if (!email.isEmpty() && email.equals(user.getValue().get("email"))) {
				user.getValue().putAll(fields);
				return user.getKey();
			}
		}
		users.put(users.size() + 1, fields);
		return users.size();
	}

	private static Map<String, Object> comment(final int userId, final String text, final long date) {
		final Map<String, String> user = users.get(userId);
		final Map<String, Object> comment = new LinkedHashMap<>();
		comment.put("user_id", String.valueOf(userId));
		comment.put("user_name", user.get("username"));
		comment.put("user_icon", user.get("picture"));
		comment.put("user_url", user.get("google_plus_link"));
		comment.put("comment", text);
		comment.put("date", date);
		return comment;
	}

	private static void handle(final HttpExchange exchange) throws IOException {
		final boolean post = "POST".equals(exchange.getRequestMethod());
		final Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (post) query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			final Object answer;
			synchronized (lock) {
				answer = answer(exchange.getRequestURI().getPath(), query, post);
			}
			if (answer instanceof byte[]) {
				type = "image/png";
				body = (byte[]) answer;
			} else {
				body = json(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Unknown paths and apps give 404, missing or wrong fields 400.
			code = e instanceof NoSuchElementException ? 404 : 400;
			body = json(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Object answer(final String path, final Map<String, String> query, final boolean post) throws IOException {
		switch (path) {
		case "/json/apps": {
			final int page = Integer.parseInt(query.get("page"));
			final int type = Integer.parseInt(query.getOrDefault("type", "0"));
			final String slug = query.getOrDefault("category", "");
			final List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> app : apps) {
				final int appType = (Integer) app.get("type");
				if ((slug.isEmpty() || slug.equals(app.get("slug"))) && (type == 0 ? appType > 0 : appType == type)) found.add(app);
			}
			return found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE));
		}
		case "/json/comments":
			return comments.get(app(query.get("pname")).get("pname"));
		case "/json/post_comment": {
			final List<Map<String, Object>> list = comments.get(app(query.get("pname")).get("pname"));
			final int userId = Integer.parseInt(query.get("user_id"));
			final String text = query.get("comment").trim();
			if (!users.containsKey(userId) || text.isEmpty()) throw new IllegalArgumentException("unknown user or empty comment");
			// One comment per user and app: a new one replaces the last.
			list.removeIf(c -> c.get("user_id").equals(String.valueOf(userId)));
			list.add(0, comment(userId, text, System.currentTimeMillis()));
			return Map.of("ok", true);
		}
		case "/json/add_like": {
			final Map<String, Object> app = app(query.get("pname"));
			// One vote per device and app: 0 none, 1 like, 2 dislike.
			final String key = app.get("pname") + " " + query.get("android_id");
			final int state = votes.getOrDefault(key, 0);
			final boolean up = Integer.parseInt(query.get("value")) > 0;
			if (up && state == 2) add(app, "dislikes", -1);
			else if (up && state == 0) add(app, "likes", 1);
			else if (!up && state == 1) add(app, "likes", -1);
			else if (!up && state == 0) add(app, "dislikes", 1);
			votes.put(key, up ? (state == 2 ? 0 : 1) : (state == 1 ? 0 : 2));
			return Map.of("likes", app.get("likes"), "dislikes", app.get("dislikes"));
		}
		case "/json/tracking": {
			final String key = app(query.get("pname")).get("pname") + " " + query.get("event");
			if (post) events.merge(key, 1, Integer::sum);
			return Map.of("count", events.getOrDefault(key, 0));
		}
		case "/json/register_user":
			if (query.get("username") == null) throw new IllegalArgumentException("username");
			return Map.of("id", register(query));
		default:
			if (path.startsWith("/img/")) return png(path, query.get("resize"));
			throw new NoSuchElementException(path);
		}
	}

	private static Map<String, Object> app(final String pname) {
		for (Map<String, Object> app : apps) {
			if (app.get("pname").equals(pname)) return app;
		}
		throw new NoSuchElementException(pname);
	}

	private static void add(final Map<String, Object> app, final String key, final int delta) {
		app.put(key, (Integer) app.get(key) + delta);
	}

	private static Map<String, String> form(final String raw) {
		final Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** A PNG of one colour taken from the image's name; =wN gives N x N, resize=w,h w x h. */
	private static byte[] png(final String path, final String resize) throws IOException {
		final int sizeAt = path.indexOf("=w");
		int width = path.startsWith("/img/shot/") ? 240 : 124;
		int height = path.startsWith("/img/shot/") ? 400 : 124;
		if (resize != null) {
			width = Integer.parseInt(resize.split(",")[0]);
			height = Integer.parseInt(resize.split(",")[1]);
		} else if (sizeAt >= 0) {
			width = height = Integer.parseInt(path.substring(sizeAt + 2));
		}
		final int rgb = (sizeAt < 0 ? path : path.substring(0, sizeAt)).hashCode() | 0x404040;
		final byte[] row = new byte[1 + 3 * width];
		for (int x = 0; x != width; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		final ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y != height; y++) deflater.write(row);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		final DataOutputStream headerData = new DataOutputStream(header);
		headerData.writeInt(width);
		headerData.writeInt(height);
		// 8 bits a channel, RGB, no interlace
		headerData.write(new byte[] {8, 2, 0, 0, 0});
		chunk(data, "IHDR", header.toByteArray());
		chunk(data, "IDAT", pixels.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(final DataOutputStream out, final String type, final byte[] bytes) throws IOException {
		final CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(bytes);
		out.writeInt(bytes.length);
		out.writeBytes(type);
		out.write(bytes);
		out.writeInt((int) crc.getValue());
	}

	/** Reads one JSON value at at[0]; numbers become Double. */
	private static Object parse(final String s, final int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
		final char first = s.charAt(at[0]);
		if (first == '{' || first == '[') {
			final Map<String, Object> map = new LinkedHashMap<>();
			final List<Object> list = new ArrayList<>();
			at[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
				final char c = s.charAt(at[0]);
				if (c == '}' || c == ']') break;
				if (c == ',') {
					at[0]++;
				} else if (first == '{') {
					final String key = (String) parse(s, at);
					at[0] = s.indexOf(':', at[0]) + 1;
					map.put(key, parse(s, at));
				} else {
					list.add(parse(s, at));
				}
			}
			at[0]++;
			return first == '{' ? map : list;
		}
		if (first == '"') {
			final StringBuilder sb = new StringBuilder();
			for (char c = s.charAt(++at[0]); c != '"'; c = s.charAt(++at[0])) {
				if (c == '\\') {
					c = s.charAt(++at[0]);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
						at[0] += 4;
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 't') {
						c = '\t';
					}
				}
				sb.append(c);
			}
			at[0]++;
			return sb.toString();
		}
		final int start = at[0];
		while (at[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
		final String word = s.substring(start, at[0]);
		return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : (Object) Double.valueOf(word);
	}

	private static String json(final Object value) {
		final StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (value instanceof List) {
			for (Object o : (List<?>) value) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (value instanceof String) {
			sb.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			return sb.append('"').toString();
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
		return String.valueOf(value);
	}
}
