package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in, on this machine, for the two backends the app calls: the content server
 * (TDUrl.TD_SERVER: /documents, /documents/batch, /vod/categories, /vod/programs, the EPG files
 * /epg/*.json, and the media, image, page and update files the data names) and the user server
 * (Urls.SERVER: POST JSON under /JSVO/services/..., and /jsbcsupport/servlet/PhotoUpload), and a web
 * page's photo upload (/pages/upload).
 * Answers are computed from the request, from stubs/backend/data.json (read from the working
 * directory) and from what earlier requests stored in memory. File urls are written absolute with
 * the address the request came to (its Host header). The SMS of sendcode is a line on System.out.
 * The app is pointed here by the JVM property microradio.server (see AsyncHttpClientUtil).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Backend {
	private static HttpServer server;
	private static String dataText;
	private static Map<String, Object> data;
	private static byte[] mp3, mp4, apk;
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	/** A collection's id by userid and audioid: an item collected again keeps the id it had. */
	private static final Map<String, String> collectionIds = new HashMap<>();
	private static final List<Map<String, Object>> users = new ArrayList<>(), collections = new ArrayList<>(),
			subscriptions = new ArrayList<>(), praises = new ArrayList<>(), comments = new ArrayList<>();
	private static int nextId = 10001;
	private static final Random random = new Random();
	private static final Map<String, String> TYPES = Map.of("mp3", "audio/mpeg", "png", "image/png", "jpg", "image/jpeg",
			"mp4", "video/mp4", "apk", "application/vnd.android.package-archive", "html", "text/html; charset=UTF-8",
			"m3u8", "application/vnd.apple.mpegurl");

	public static synchronized int start(int port) {
		try {
			if (server == null) {
				dataText = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8);
				data = (Map) new Json(dataText).value();
				makeFiles();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				server.createContext("/", Backend::handle);
				server.start();
			}
			return server.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The last code sent to a number with a tag: the SMS its user reads. */
	public static String code(String phonenum, String tag) {
		return codes.get(phonenum + "/" + tag);
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
		System.out.println("backend: content and user server stand-in at http://127.0.0.1:" + port);
	}

	/** Handlers run one at a time on the server's own thread, so the stored lists need no lock. */
	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "application/json; charset=UTF-8";
		Object answer;
		int status = 200;
		try {
			if (path.contains("/services/")) {
				answer = user(path.substring(path.indexOf("/services/") + 10), (Map) new Json(new String(body, UTF_8)).value(), host);
			} else if (path.endsWith("/servlet/PhotoUpload")) {
				answer = upload(body, ex.getRequestHeaders().getFirst("Content-Type"), host);
			} else if (path.equals("/pages/upload")) {
				answer = pageUpload((Map) upload(body, ex.getRequestHeaders().getFirst("Content-Type"), host));
			} else if (path.startsWith("/files/") || path.startsWith("/live/") || path.startsWith("/pages/")) {
				answer = file(path);
				type = TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
			} else {
				answer = content(path, query(ex.getRequestURI().getRawQuery()), host);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = fail("9999", String.valueOf(e));
			status = 500;
		}
		byte[] out = answer == null || answer instanceof byte[] ? (byte[]) answer : json(answer).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : status, out == null ? -1 : out.length);
		if (out != null) {
			if (path.endsWith(".apk")) {
				// an update comes as over a network: its bytes follow the headers a moment later
				ex.getResponseBody().flush();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** The q parameter of a content url: URL-encoded JSON. */
	private static Map<String, Object> query(String raw) {
		if (raw != null) {
			for (String p : raw.split("&")) {
				if (p.startsWith("q=")) {
					return (Map) new Json(URLDecoder.decode(p.substring(2), UTF_8)).value();
				}
			}
		}
		return new HashMap<>();
	}

	// ---- content server ----

	private static Object content(String path, Map<String, Object> q, String host) {
		if (path.equals("/documents") || path.equals("/documents/documents")) {
			return map("documents", documents(q, host));
		}
		if (path.equals("/documents/batch")) {
			Map<String, Object> r = new LinkedHashMap<>();
			for (String key : q.keySet()) {
				r.put(key, documents((Map) q.get(key), host));
			}
			return r;
		}
		if (path.equals("/vod/categories")) {
			return abs(data.get("categories"), host);
		}
		if (path.equals("/vod/programs")) {
			List<Object> out = new ArrayList<>();
			String keyword = q.get("keyword") == null ? "" : (String) q.get("keyword");
			for (Map<String, Object> p : (List<Map<String, Object>>) data.get("programs")) {
				if ((q.get("psn") == null || String.valueOf(q.get("psn")).equals(p.get("psn"))) && ((String) p.get("title")).contains(keyword)) {
					out.add(abs(p, host));
				}
			}
			return map("programs", slice(out, q));
		}
		if (path.startsWith("/epg/") && path.endsWith(".json")) {
			return epg((Map) ((Map) data.get("epg")).get(path.substring(5, path.length() - 5)), host);
		}
		return null;
	}

	/**
	 * The documents of q's channelid that pass its filters ([op, field, value], op "="), from start,
	 * at most limit (a number, a numeric string or "ALL"), each with only the asked fields plus the
	 * "videos" list and "fullhref" that the parsers read whatever was asked.
	 */
	private static List<Object> documents(Map<String, Object> q, String host) {
		List<Object> out = new ArrayList<>();
		List<Object> fields = (List) q.get("fields");
		List<Map<String, Object>> docs = (List) ((Map) data.get("channels")).get(String.valueOf(q.get("channelid")));
		for (Map<String, Object> d : docs == null ? List.<Map<String, Object>>of() : docs) {
			boolean match = true;
			for (List<Object> f : q.get("filters") == null ? List.<List<Object>>of() : (List<List<Object>>) q.get("filters")) {
				match &= "=".equals(f.get(0)) && String.valueOf(f.get(2)).equals(String.valueOf(d.get(f.get(1))));
			}
			if (match) {
				Map<String, Object> r = new LinkedHashMap<>();
				for (String k : d.keySet()) {
					if (fields == null || fields.contains(k) || k.equals("videos") || k.equals("fullhref")) {
						r.put(k, abs(d.get(k), host));
					}
				}
				out.add(r);
			}
		}
		return slice(out, q);
	}

	private static List<Object> slice(List<Object> list, Map<String, Object> q) {
		int start = Math.min(number(q.get("start"), 0), list.size());
		Object limit = q.get("limit");
		int end = limit == null || "ALL".equals(limit) ? list.size() : Math.min(start + number(limit, 0), list.size());
		return list.subList(start, end);
	}

	private static int number(Object o, int none) {
		return o == null ? none : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt((String) o);
	}

	/**
	 * The EPG of one live channel: its schedule laid on each day from six days ago to tomorrow.
	 * PlayEPGListDialog lists every day of the answer and opens on today (dates as
	 * yyyy-MM-dd, the text before the space of start_time); programmes not yet started show
	 * disabled, the others replay through the live url with live.m3u8 swapped for their times.
	 */
	private static Object epg(Map<String, Object> e, String host) {
		if (e == null) {
			return null;
		}
		Map<String, Object> live = null;
		for (List<Map<String, Object>> docs : ((Map<String, List<Map<String, Object>>>) data.get("channels")).values()) {
			for (Map<String, Object> d : docs) {
				if (e.get("title").equals(d.get("title")) && d.get("liveurl") != null) {
					live = d;
				}
			}
		}
		List<List<String>> schedule = (List) e.get("schedule");
		List<Object> list = new ArrayList<>();
		for (int day = -6; day <= 1; day++) {
			LocalDate d = LocalDate.now().plusDays(day);
			for (int i = 0; i < schedule.size(); i++) {
				String end = i + 1 < schedule.size() ? d + " " + schedule.get(i + 1).get(0) : d.plusDays(1) + " 00:00";
				list.add(map("name", schedule.get(i).get(1), "start_time", d + " " + schedule.get(i).get(0) + ":00", "end_time", end + ":00"));
			}
		}
		return map("liveid", live.get("id"), "title", e.get("title"), "url", abs(live.get("liveurl"), host), "list", list);
	}

	/** The data keeps file urls relative ("/files/..."); answers carry them absolute. */
	private static Object abs(Object v, String host) {
		if (v instanceof String && ((String) v).startsWith("/")) {
			return host + v;
		}
		if (v instanceof List) {
			List<Object> r = new ArrayList<>();
			for (Object o : (List) v) {
				r.add(abs(o, host));
			}
			return r;
		}
		if (v instanceof Map) {
			Map<String, Object> r = new LinkedHashMap<>();
			for (Map.Entry<String, Object> en : ((Map<String, Object>) v).entrySet()) {
				r.put(en.getKey(), abs(en.getValue(), host));
			}
			return r;
		}
		return v;
	}

	/**
	 * Files the data names (and photos uploaded), with real bytes made at start: a 3 s silent MP3,
	 * an image per name, a 3 s MP4 movie header, a small zip as the update apk, a page; each live
	 * stream's folder serves an HLS playlist of the MP3 for live.m3u8 and for replays.
	 */
	private static byte[] file(String path) {
		String dir = path.substring(0, path.lastIndexOf('/'));
		if (path.startsWith("/live/") && dataText.contains("\"" + dir + "/live.m3u8\"")) {
			return path.endsWith(".mp3") ? mp3 : !path.endsWith(".m3u8") ? null : ("#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3,\nsegment.mp3\n"
					+ (path.endsWith("/live.m3u8") ? "" : "#EXT-X-ENDLIST\n")).getBytes(UTF_8);
		}
		if (uploads.containsKey(path) || !dataText.contains("\"" + path + "\"")) {
			return uploads.get(path);
		}
		switch (path.substring(path.lastIndexOf('.') + 1)) {
		case "mp3":
			return mp3;
		case "mp4":
			return mp4;
		case "apk":
			return apk;
		case "png":
			return png(path.hashCode());
		case "html":
			return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><p>" + path + "</p></body></html>").getBytes(UTF_8);
		default:
			return null;
		}
	}

	private static void makeFiles() throws IOException {
		// MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames whose all-zero side info decodes to silence
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = 0x10;
		frame[3] = (byte) 0xC4;
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		for (int i = 0; i < 115; i++) {
			audio.write(frame);
		}
		mp3 = audio.toByteArray();
		// ftyp and a moov holding an mvhd of 3000 units of 1/1000 s
		ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 3000).putInt(20, 0x10000).putShort(24, (short) 0x100);
		int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
		for (int i = 0; i < 9; i++) {
			mvhd.putInt(36 + 4 * i, matrix[i]);
		}
		mvhd.putInt(96, 1);
		ByteArrayOutputStream movie = new ByteArrayOutputStream();
		movie.write(box("ftyp", "isom\0\0\2\0isommp41".getBytes(ISO_8859_1)));
		movie.write(box("moov", box("mvhd", mvhd.array())));
		mp4 = movie.toByteArray();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			z.write("Manifest-Version: 1.0\r\n".getBytes(UTF_8));
		}
		apk = zip.toByteArray();
	}

	private static byte[] box(String type, byte[] payload) {
		return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length).put(type.getBytes(ISO_8859_1)).put(payload).array();
	}

	/** A 64x64 PNG of one colour. */
	private static byte[] png(int rgb) {
		ByteArrayOutputStream rows = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			rows.write(0);
			for (int x = 0; x < 64; x++) {
				rows.write(rgb >> 16);
				rows.write(rgb >> 8);
				rows.write(rgb);
			}
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(packed)) {
			rows.writeTo(d);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		for (Object[] c : new Object[][] {{"IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).array()},
				{"IDAT", packed.toByteArray()}, {"IEND", new byte[0]}}) {
			byte[] type = ((String) c[0]).getBytes(ISO_8859_1), b = (byte[]) c[1];
			CRC32 crc = new CRC32();
			crc.update(type);
			crc.update(b);
			png.writeBytes(ByteBuffer.allocate(4).putInt(b.length).array());
			png.writeBytes(type);
			png.writeBytes(b);
			png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
		}
		return png.toByteArray();
	}

	// ---- user server ----

	private static Object user(String op, Map<String, Object> b, String host) {
		Map<String, Object> u;
		switch (op) {
		case "message/sendcode": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(b.get("phonenum") + "/" + b.get("tag"), code);
			System.out.println("SMS to " + b.get("phonenum") + ": 验证码 " + code);
			return ok();
		}
		case "message/checkcode":
			return b.get("code") != null && b.get("code").equals(codes.get(b.get("phonenum") + "/" + b.get("tag"))) ? ok() : fail("0002", "验证码错误");
		case "user/regist":
			if (find(users, "mobile", b.get("mobile")) != null) {
				return fail("0003", "该手机号已注册");
			}
			u = map("id", id(), "username", b.get("mobile"), "mobile", b.get("mobile"), "password", b.get("password"),
					"nickname", b.get("nickname"), "sex", b.get("sex"), "registtime", now());
			users.add(u);
			return userAnswer(u);
		case "user/login":
			if (b.get("wxUnionId") != null) {
				u = find(users, "wxUnionId", b.get("wxUnionId"));
				if (u == null) {
					u = map("id", id(), "wxUnionId", b.get("wxUnionId"), "nickname", b.get("nickname"), "sex", b.get("sex"), "portrait", b.get("portrait"),
							"city", b.get("city"), "province", b.get("province"), "registtime", now());
					users.add(u);
				}
				return userAnswer(u);
			}
			u = find(users, "mobile", b.get("mobile"));
			return u != null && u.get("password") != null && u.get("password").equals(b.get("password")) ? userAnswer(u) : fail("0001", "手机号或密码错误");
		case "user/setPhonenum":
			u = find(users, "id", b.get("userId"));
			if (u == null) {
				return fail("0001", "用户不存在");
			}
			u.put("mobile", b.get("mobile"));
			return userAnswer(u);
		case "collection/add":
			if (!list(collections, b, "userid", "audioid").isEmpty()) {
				return fail("0004", "已收藏");
			}
			String collectionId = collectionIds.computeIfAbsent(b.get("userid") + "/" + b.get("audioid"), k -> id());
			collections.add(map("id", collectionId, "userid", b.get("userid"), "name", b.get("name"), "url", b.get("url"),
					"audioid", b.get("audioid"), "imageurl", b.get("imageurl")));
			return ok();
		case "collection/query":
			return map("returnCode", "0000", "description", "成功", "collectionList", page(list(collections, b, "userid", "audioid"), b));
		case "collection/delete":
			return collections.remove(find(collections, "id", b.get("id"))) ? ok() : fail("0005", "记录不存在");
		case "subscribe/add":
			if (!list(subscriptions, b, "userid", "audioid").isEmpty()) {
				return fail("0004", "已追更");
			}
			subscriptions.add(map("id", id(), "userid", b.get("userid"), "audioid", b.get("audioid"), "name", b.get("name"),
					"imgurl", b.get("imgurl"), "programnum", b.get("programnum")));
			return ok();
		case "subscribe/query":
			return map("returnCode", "0000", "description", "成功", "subscribeList", page(list(subscriptions, b, "userid", "audioid"), b));
		case "subscribe/delete":
			return subscriptions.remove(find(list(subscriptions, b, "userid"), "id", b.get("id"))) ? ok() : fail("0005", "记录不存在");
		case "good/setGood":
			if (!list(praises, b, "audioid", "userid").isEmpty()) {
				return fail("0006", "已经赞过了");
			}
			praises.add(map("audioid", b.get("audioid"), "userid", b.get("userid")));
			// falls through: the answer carries the new counts
		case "good/queryCount": {
			Map<String, Object> r = ok();
			r.put("count", list(praises, b, "audioid").size());
			r.put("mycount", b.get("userid") == null ? 0 : list(praises, b, "audioid", "userid").size());
			return r;
		}
		case "comment/query":
			return map("returnCode", "0000", "description", "成功", "commentList", page(list(comments, b, "audioid"), b));
		case "comment/add":
			u = find(users, "id", b.get("userid"));
			if (u == null) {
				return fail("0001", "用户不存在");
			}
			comments.add(map("id", id(), "audioid", b.get("audioid"), "userid", b.get("userid"), "nickname", u.get("nickname"),
					"portrait", u.get("portrait"), "content", b.get("content"), "createtime", now()));
			return ok();
		case "version/query": {
			Object v = ((Map) data.get("versions")).get(b.get("type"));
			return v == null ? fail("0001", "无版本信息") : map("returnCode", "0000", "description", "成功", "version", abs(v, host));
		}
		default:
			return null;
		}
	}

	/** multipart/form-data with uuid (the user id) and file: the photo becomes the user's portrait. */
	private static Object upload(byte[] body, String contentType, String host) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String uuid = null, name = null;
		byte[] photo = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h), value = part.substring(h + 4, part.length() - 2);
			if (head.contains("name=\"uuid\"")) {
				uuid = new String(value.getBytes(ISO_8859_1), UTF_8);
			} else if (head.contains("name=\"file\"") || head.contains("name=\"filedata\"")) {
				photo = value.getBytes(ISO_8859_1);
				name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
			}
		}
		if (photo == null || photo.length == 0) {
			return fail("0001", "没有文件");
		}
		String path = "/files/photo" + id() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		uploads.put(path, photo);
		Map<String, Object> u = find(users, "id", uuid);
		if (u != null) {
			u.put("portrait", host + path);
		}
		return map("returnCode", "0000", "description", host + path);
	}

	/** A web page's photo upload (BaseWebview: multipart filedata): {"success": "1", "picUrl": the stored photo's url}. */
	private static Object pageUpload(Map<String, Object> stored) {
		return "0000".equals(stored.get("returnCode")) ? map("success", "1", "picUrl", stored.get("description")) : map("success", "0");
	}

	/** The items whose values equal the request's for each of keys the request carries. */
	private static List<Map<String, Object>> list(List<Map<String, Object>> all, Map<String, Object> b, String... keys) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : all) {
			boolean match = true;
			for (String k : keys) {
				match &= b.get(k) == null || b.get(k).equals(m.get(k));
			}
			if (match) {
				out.add(m);
			}
		}
		return out;
	}

	/**
	 * Pages of pageSize when asked. CollectListActivity asks for its first page as pageIndex 0,
	 * MyBooksActivity and the comments as 1: both 0 and 1 give the first page.
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, Object> b) {
		if (b.get("pageSize") == null) {
			return items;
		}
		int size = number(b.get("pageSize"), 10), from = Math.min((Math.max(number(b.get("pageIndex"), 1), 1) - 1) * size, items.size());
		return items.subList(from, Math.min(from + size, items.size()));
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list) {
			if (value != null && value.equals(m.get(key))) {
				return m;
			}
		}
		return null;
	}

	private static Object userAnswer(Map<String, Object> u) {
		Map<String, Object> user = new LinkedHashMap<>(u);
		user.remove("password");
		return map("returnCode", "0000", "description", "成功", "user", user);
	}

	private static Map<String, Object> ok() {
		return map("returnCode", "0000", "description", "成功");
	}

	private static Map<String, Object> fail(String code, String description) {
		return map("returnCode", code, "description", description);
	}

	private static String id() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- JSON ----

	/**
	 * Answers are plain ASCII, other characters escaped: Volley looks for the charset only under
	 * "Content-Type", and this server sends that header as "Content-type".
	 */
	private static String json(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				j.add(json(e.getKey()) + ":" + json(e.getValue()));
			}
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object v : (List<?>) o) {
				j.add(json(v));
			}
			return j.toString();
		}
		if (o instanceof String) {
			StringBuilder s = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray()) {
				s.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' || c > '~' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return s.append('"').toString();
		}
		return String.valueOf(o);
	}

	/** Reads JSON into maps, lists, strings, Long or Double, Boolean and null. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}

		Object value() {
			char c = skip();
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				for (i++; skip() != (c == '{' ? '}' : ']'); ) {
					if (c == '{') {
						String k = (String) value();
						skip();
						i++;
						m.put(k, value());
					} else {
						l.add(value());
					}
					if (skip() == ',') {
						i++;
					}
				}
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; ) {
					if (c != '\\') {
						b.append(c);
					} else if ((c = s.charAt(i++)) == 'u') {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					} else {
						b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
					}
				}
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String t = s.substring(start, i);
			if (t.equals("null")) {
				return null;
			}
			if (t.equals("true") || t.equals("false")) {
				return Boolean.valueOf(t);
			}
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}
	}
}
