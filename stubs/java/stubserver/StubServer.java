// A stand-in for the wxd game platform API, CYPlatform's login check and the update CDN, for runs and tests only.
// The real servers can't be had here: this one listens on 127.0.0.1:80 and, with TLS, on 127.0.0.1:443 (stubs/hosts
// maps the app's hosts there), keeps accounts in memory and answers from a seed JSON file (catalogue: game, games,
// servers, notice, ...). The platform API and the login check carry credentials and are served over TLS only, with
// the key that the build makes in target/tls (the test JVM trusts its certificate).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.util.ParseData;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final String[] RESOLUTIONS = {"1024*768", "1920*1080", "1280*720", "1280*800", "854*480",
			"800*480", "960*640", "960*540", "480*320"};
	private static final String UPDATE_URL = "http://cdn.game-assets.example/update/";
	/**
	 * 16 bytes, so the config is encrypted with AES-128; the app side must decrypt with the same
	 * key.
	 */
	private static final String AES_KEY = "pelriren20130818";
	/**
	 * Group 1 is echoed back as opname in the login check's answer.
	 */
	private static final Pattern LOGIN_PATH = Pattern.compile("/login/(.+)/loginApi\\.php");
	/**
	 * One range only: a suffix range such as bytes=-500 or a list of ranges doesn't match, and the
	 * whole file is sent with 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** The requests that carry username and password and are refused when they don't match. */
	private static final Set<String> NEED_PASSWORD = Set.of("l", "userinfo", "spi", "spp", "srni", "cp", "wi");
	private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * A relative path, resolved against the working directory of the JVM.
	 */
	private static final String KEYSTORE = "target/tls/stubserver.p12", KEYSTORE_PASSWORD = "stubserver";

	/** One platform account; every field but uid, username, password starts empty or at its default. */
	private static class Account {
		String uid, username, password, nickname = "", mobile = "", session = "";
		String question1 = "", question2 = "", answer1 = "", answer2 = "", realname = "", idCard = "";
		String birthday = "1990-1-1", area = "";
		int sex;
		long created = System.currentTimeMillis() / 1000;
	}

	private final JSONObject seed;
	private final File filesDir;
	private final HttpServer server;
	private final HttpsServer tls;
	private final ExecutorService pool;
	private final Random random = new SecureRandom();
	/**
	 * wallets needs no lock: setWallet is called from outside the handlers without one.
	 */
	private final Map<String, Account> accounts = new HashMap<>(); // by username; guarded by this
	private final Map<String, String> sinaUsers = new HashMap<>(); // Sina token -> username; guarded by this
	private final Map<String, String> wallets = new ConcurrentHashMap<>(); // username -> money
	private int nextUid = 10001; // guarded by this
	/**
	 * Set by setUpdateFiles from another thread while handlers read them.
	 */
	private volatile File updateDir;
	private volatile String keyvalue;
	private volatile int apkVersionCode;

	private StubServer(File seedJson) throws IOException {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(seedJson.toPath()), UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed JSON " + seedJson, e);
		}
		filesDir = new File(seedJson.getAbsoluteFile().getParentFile(), "files");
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		server = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		// Daemon threads, so a JVM that never calls stop can still exit.
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		// Both servers share one handler; handle itself keeps the credential paths to TLS.
		server.createContext("/", this::handle);
		tls = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		tls.setExecutor(pool);
		tls.createContext("/", this::handle);
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = Files.newInputStream(new File(KEYSTORE).toPath())) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			// No client certificate is asked for; default trust and randomness.
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("stand-in TLS key " + KEYSTORE, e);
		}
	}

	/** Binds 127.0.0.1:80 and 443 and serves; seedJson is the catalogue JSON file, its folder's "files" holds /files/. */
	public static StubServer start(File seedJson) throws IOException {
		StubServer s = new StubServer(seedJson);
		s.server.start();
		s.tls.start();
		return s;
	}

	/** The folder with resources.dat, liblongjiang.so and optionally longjinag.apk, served as the update. */
	public void setUpdateFiles(File dir, String keyvalue, int apkVersionCode) {
		this.keyvalue = keyvalue;
		this.apkVersionCode = apkVersionCode;
		// Written last: a handler that reads the new dir also sees the keyvalue and version code
		// written before it.
		this.updateDir = dir;
	}

	/** Sets what wi answers as the wallet of username (every account holds "0" otherwise). */
	public void setWallet(String username, String money) {
		wallets.put(username, money);
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher login = LOGIN_PATH.matcher(path);
			// Over plain HTTP the platform API and login paths fall through to 404.
			boolean secure = ex instanceof HttpsExchange;
			if (secure && path.equals("/wxdapi/index.php")) {
				platformApi(ex);
			} else if (secure && login.matches()) {
				loginCheck(ex, login.group(1));
			} else if (path.equals("/pelriren/111/c1wanwaplj/serverencrypt.dat")) {
				serverConfig(ex);
			} else if (path.startsWith("/update/")) {
				sendFile(ex, updateDir, path.substring("/update/".length()));
			} else if (path.startsWith("/files/")) {
				sendFile(ex, filesDir, path.substring("/files/".length()));
			} else {
				send(ex, 404, "not found");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				if (ex.getResponseCode() == -1) {
					send(ex, 500, "error: " + e);
				}
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// ---- the platform API: field i = ParseData.enciphering("g=..&k=v.."), answer = ParseData.enciphering(json)

	private void platformApi(HttpExchange ex) throws Exception {
		// A body without i fails at the replace below and is answered with 500.
		String i = form(new String(ex.getRequestBody().readAllBytes(), UTF_8)).get("i");
		// Base64 holds no space: a space can only be a '+' that the client left unencoded
		Map<String, String> p = form(ParseData.deciphering(i.replace(' ', '+')));
		JSONObject answer;
		// All account state is read and changed under this lock.
		synchronized (this) {
			answer = api(p);
		}
		send(ex, 200, ParseData.enciphering(answer.toString()));
	}

	private JSONObject api(Map<String, String> p) throws JSONException {
		// A request without g but with pt=al is the announcement list; any other is refused as
		// unknown.
		String g = p.containsKey("g") ? p.get("g") : "al".equals(p.get("pt")) ? "pt=al" : "";
		// For requests outside NEED_PASSWORD a may be null and is not used.
		Account a = check(p);
		if (a == null && NEED_PASSWORD.contains(g)) {
			return refuse("用户名或密码不正确");
		}
		switch (g) {
		case "get":
			return ok("data", pick(seed.optJSONObject("game"), "status", "title", "url", "isnotice", "notice", "gid",
					"game_name", "exchange", "currency", "has_pay_rate"));
		case "l":
			return login(a);
		case "r": {
			String name = v(p, "username"), password = v(p, "password"), nickname = v(p, "nickname");
			if (name.isEmpty() || password.isEmpty()) {
				return refuse("用户名和密码不能为空");
			}
			if (accounts.containsKey(name)) {
				return refuse("用户名已被注册");
			}
			if (!nickname.isEmpty() && nicknameUsed(nickname)) {
				// A taken nickname is answered with r 2, not 1, and no account is made.
				return obj("r", 2, "msg", "昵称已被使用");
			}
			a = create(name, password);
			a.nickname = nickname;
			return login(a);
		}
		case "pnc": {
			JSONArray names = seed.optJSONArray("nicknames");
			String nickname;
			do {
				// Without a seed list of nicknames every proposal is "player" plus 1..99999, such
				// as player4711.
				String base = names == null || names.length() == 0 ? "player" : names.optString(random.nextInt(names.length()));
				nickname = base + (1 + random.nextInt(99999));
			} while (nicknameUsed(nickname));
			return ok("nickname", nickname);
		}
		case "qr":
			// The random password is returned in the answer, as the client has no other way to
			// learn it.
			return quick(create(freeName(), randomText(8)));
		case "sl": {
			String token = v(p, "token");
			if (token.isEmpty()) {
				return refuse("新浪授权无效");
			}
			// The same Sina token always gives back the same account; an unknown or missing token
			// makes a new one.
			a = accounts.get(sinaUsers.get(token));
			if (a == null) {
				a = create(freeName(), randomText(8));
				sinaUsers.put(token, a.username);
			}
			return quick(a);
		}
		case "gq":
			a = accounts.get(v(p, "username"));
			if (a == null) {
				return refuse("用户不存在");
			}
			// Only the first question is ever asked, so quesnumber is always 1.
			return a.question1.isEmpty() ? refuse("该用户没有设置密保问题") : ok("ques", a.question1, "quesnumber", "1");
		case "repaswd": {
			a = accounts.get(v(p, "username"));
			String n = v(p, "quesnumber");
			// An empty answer never matches, so an account without security questions can't get
			// its password.
			String answer = a == null ? "" : n.equals("1") ? a.answer1 : n.equals("2") ? a.answer2 : "";
			return !answer.isEmpty() && answer.equals(v(p, "answer")) ? ok("password", a.password) : refuse("密保答案不正确");
		}
		case "userinfo":
			// A flag of 1 means the item is not set yet.
			return ok("question", a.question1.isEmpty() ? 1 : 0, "realname", a.realname.isEmpty() ? 1 : 0, "sex", a.sex,
					"username", a.username, "nickname", a.nickname, "birthday", a.birthday, "area", a.area,
					"mobile", a.mobile, "questionlist1", page(seed.optJSONArray("questions1"), 1, Integer.MAX_VALUE),
					"questionlist2", page(seed.optJSONArray("questions2"), 1, Integer.MAX_VALUE));
		case "spi":
			// Fields not sent keep their value, but sex falls back to 0 unless "1" is sent.
			a.nickname = p.getOrDefault("nickname", a.nickname);
			a.sex = "1".equals(p.get("sex")) ? 1 : 0;
			a.birthday = p.getOrDefault("birthday", a.birthday);
			a.area = p.getOrDefault("area", a.area);
			a.mobile = p.getOrDefault("mobile", a.mobile);
			return ok();
		case "spp":
			// Security questions and real name can be set once only.
			if (!a.question1.isEmpty()) {
				return refuse("已经设置过密保问题");
			}
			a.question1 = v(p, "question1");
			a.question2 = v(p, "question2");
			a.answer1 = v(p, "answer1");
			a.answer2 = v(p, "answer2");
			return ok();
		case "srni":
			if (!a.realname.isEmpty()) {
				return refuse("已经设置过实名认证");
			}
			a.realname = v(p, "realname");
			a.idCard = v(p, "id_card");
			return ok();
		case "cp":
			if (v(p, "newpass").isEmpty()) {
				return refuse("新密码不能为空");
			}
			a.password = v(p, "newpass");
			return ok();
		case "bindphone":
			// No password here: a live session plus the uid or the username is enough.
			for (Account b : accounts.values()) {
				if (!b.session.isEmpty() && b.session.equals(p.get("session_id"))
						&& (b.uid.equals(p.get("uid")) || b.username.equals(p.get("uid")))) {
					b.mobile = v(p, "phone");
					return ok();
				}
			}
			return refuse("登录已失效,请重新登录");
		case "wi":
			return ok("username", a.username, "money", wallets.getOrDefault(a.username, "0"), "wallet_key", randomText(16));
		case "als":
			// Defaults page 1 and limit 20; page 2 with limit 20 gives items 20 to 39.
			return ok("list", page(seed.optJSONArray("games"), number(p.get("page"), 1), number(p.get("limit"), 20),
					"gid", "game_name", "exchange", "currency", "has_pay_rate"));
		case "psl": {
			JSONObject servers = seed.optJSONObject("servers");
			// Servers are listed under the game id as a string key; an unknown gid gives an empty
			// list.
			return ok("list", page(servers == null ? null : servers.optJSONArray(v(p, "gid")), 1, Integer.MAX_VALUE,
					"sid", "code", "name"));
		}
		case "rl":
			return ok("list", page(seed.optJSONArray("moregames"), 1, Integer.MAX_VALUE,
					"id", "name", "icon", "url", "intro", "type", "size"));
		case "msg": {
			JSONObject notice = seed.optJSONObject("notice");
			// Strictly newer only; a missing or non-numeric time counts as 0, so any notice with a
			// positive pub_time is sent.
			boolean fresh = notice != null && number(notice.optString("pub_time"), 0) > number(p.get("time"), 0);
			return ok("data", fresh ? pick(notice, "title", "content", "pub_time", "path")
					: obj("title", "", "content", "", "pub_time", "", "path", ""));
		}
		case "pt=al": {
			JSONArray all = seed.optJSONArray("announcements");
			// total is sent as a string; pages hold 3 items each.
			return ok("data", obj("total", String.valueOf(all == null ? 0 : all.length())),
					"list", page(all, number(p.get("page"), 1), 3, "id", "title", "content", "create_time"));
		}
		case "uv": {
			// Without a version object current is "", so an app sending "" or nothing gets updated
			// 0.
			JSONObject version = Objects.requireNonNullElse(seed.optJSONObject("version"), new JSONObject());
			String current = version.optString("version");
			return ok("data", obj("game_id", version.optInt("game_id"), "updated", current.equals(v(p, "version")) ? 0 : 1,
					"screen", version.optString("screen"), "path", version.optString("path"),
					"create_time", version.optInt("create_time"), "version", current));
		}
		default:
			return refuse("unknown request");
		}
	}

	private Account check(Map<String, String> p) {
		Account a = accounts.get(v(p, "username"));
		return a != null && a.password.equals(v(p, "password")) ? a : null;
	}

	private Account create(String username, String password) {
		Account a = new Account();
		// uids start at 10001 and only grow, so each is unique.
		a.uid = String.valueOf(nextUid++);
		a.username = username;
		a.password = password;
		accounts.put(username, a);
		return a;
	}

	/** A new session for a, and the fields that l, r, qr and sl answer with. */
	private JSONObject login(Account a) throws JSONException {
		// A new session ends the old one for bindphone and the login check.
		a.session = UUID.randomUUID().toString().replace("-", "");
		return ok("uid", a.uid, "session_id", a.session, "username", a.username, "mobile", a.mobile,
				"nickname", a.nickname);
	}

	private JSONObject quick(Account a) throws JSONException {
		return login(a).put("password", a.password);
	}

	private boolean nicknameUsed(String nickname) {
		return accounts.values().stream().anyMatch(a -> a.nickname.equals(nickname));
	}

	private String freeName() {
		String name;
		do {
			// The first character is a letter, so a free name is 8 characters and never starts
			// with a digit.
			name = ALNUM.charAt(random.nextInt(26)) + randomText(7);
		} while (accounts.containsKey(name));
		return name;
	}

	private String randomText(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length) {
			s.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		}
		return s.toString();
	}

	// ---- CYPlatform's login check: pid, sessionId, user (the uid) -> error_code 0 and the account, else 1

	private void loginCheck(HttpExchange ex, String source) throws Exception {
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
		JSONObject answer = obj("error_code", 1);
		synchronized (this) {
			for (Account a : accounts.values()) {
				// uids are unique, so at most one account matches despite the loop not stopping.
				if (a.uid.equals(p.get("user")) && !a.session.isEmpty() && a.session.equals(p.get("sessionId"))) {
					answer = obj("error_code", 0, "create_time", a.created, "memberId", Long.parseLong(a.uid),
							"nickName", a.nickname.isEmpty() ? a.username : a.nickname, "opname", source,
							"key", md5(a.uid + a.session));
				}
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, answer.toString());
	}

	// ---- the update CDN: the AES-encrypted config (com.mitalio.meta.Config) and the files it names

	private void serverConfig(HttpExchange ex) throws Exception {
		// Read once, so the whole answer is built from one folder.
		File dir = updateDir;
		if (dir == null) {
			send(ex, 404, "no update files");
			return;
		}
		JSONObject config = obj("keyvalue", keyvalue, "versionchecksource", 0, "resourceupdatesource", 1);
		File apk = new File(dir, "longjinag.apk"), resources = new File(dir, "resources.dat");
		File lib = new File(dir, "liblongjiang.so");
		if (apk.isFile()) {
			// keyvalue is null here, and org.json's put drops a null value, so the version entry
			// carries no keyvalue key.
			config.put("version", fileEntry(null, apk, md5(apk)).put("versioncode", apkVersionCode));
		}
		if (resources.isFile()) {
			String md5 = md5(resources);
			JSONArray entries = new JSONArray();
			// The same resources.dat is listed once per resolution, with one MD5.
			for (String resolution : RESOLUTIONS) {
				entries.put(fileEntry(resolution, resources, md5));
			}
			config.put("resources.dat", entries);
		}
		if (lib.isFile()) {
			config.put("liblongjiang.so", new JSONArray().put(fileEntry("default", lib, md5(lib))));
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"));
		// The config is sent as a one-element JSON array, then Base64.
		byte[] encrypted = cipher.doFinal(new JSONArray().put(config).toString().getBytes(UTF_8));
		send(ex, 200, Base64.getEncoder().encodeToString(encrypted));
	}

	private static JSONObject fileEntry(String keyvalue, File file, String md5) throws JSONException {
		// The URL points at /update/ of the update CDN host, which this server serves from
		// updateDir.
		return obj("keyvalue", keyvalue, "url", UPDATE_URL + file.getName(), "md5", md5, "size", file.length());
	}

	/** Sends dir/name whole (200) or the one range of a "Range: bytes=a-b" or "bytes=a-" header (206). */
	private static void sendFile(HttpExchange ex, File dir, String name) throws IOException {
		// Only a plain file name directly inside dir is served; "." is a folder and ends in 404 as
		// well.
		File file = dir == null || name.isEmpty() || name.contains("/") || name.equals("..") ? null : new File(dir, name);
		if (file == null || !file.isFile()) {
			send(ex, 404, "not found");
			return;
		}
		long length = file.length(), start = 0, end = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		boolean partial = m.matches();
		if (partial) {
			start = Long.parseLong(m.group(1));
			// A range past the end is cut to it: for 1000 bytes, bytes=900-1999 sends 900-999.
			end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
			// For example bytes=1000- on a 1000-byte file, or any range on an empty one.
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		// For HttpServer a length of 0 means chunked, so an empty body must be announced as -1.
		ex.sendResponseHeaders(partial ? 206 : 200, count > 0 ? count : -1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[64 * 1024];
			int n;
			// Stops at count bytes even if the file has grown since its length was read.
			while (count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
				out.write(buffer, 0, n);
				count -= n;
			}
		}
	}

	// ---- small helpers

	/** Sends text (UTF-8) with its Content-Length; Content-Type is text/plain unless already set. */
	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(UTF_8);
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		}
		// -1 for an empty body, as 0 would start a chunked answer.
		ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parses k1=v1&k2=v2 with URL-encoded (UTF-8) names and values. */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// Empty pairs, as from a trailing '&', are skipped; a repeated name keeps its last
			// value.
			if (!pair.isEmpty()) {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static long number(String text, long fallback) {
		try {
			// A null text throws NullPointerException, which also gives the fallback.
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Needs an even count with String keys; odd input throws
			// ArrayIndexOutOfBoundsException.
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static JSONObject ok(Object... keysAndValues) throws JSONException {
		// Set last, so any r given among the arguments is overwritten with 0.
		return obj(keysAndValues).put("r", 0);
	}

	private static JSONObject refuse(String msg) throws JSONException {
		return obj("r", 1, "msg", msg);
	}

	/** A copy of the keys of source ("" for a missing one). */
	private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			Object value = source == null ? null : source.opt(key);
			o.put(key, value == null ? "" : value);
		}
		return o;
	}

	/** Page number page (1-based) of size items of all, each item cut down to keys (if any are named). */
	private static JSONArray page(JSONArray all, long page, long size, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		// Pages below 1 count as page 1; page 3 of size 3 gives items 6 to 8.
		long from = (Math.max(page, 1) - 1) * size;
		for (long i = from; all != null && i < all.length() && i < from + size; i++) {
			// With keys named, an item that is not an object becomes an object of empty strings.
			out.put(keys.length == 0 ? all.opt((int) i) : pick(all.optJSONObject((int) i), keys));
		}
		return out;
	}

	/** Lowercase hex MD5 of a File or of a String's UTF-8 bytes. */
	private static String md5(Object fileOrText) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = fileOrText instanceof File ? Files.newInputStream(((File) fileOrText).toPath())
				: new ByteArrayInputStream(fileOrText.toString().getBytes(UTF_8))) {
			byte[] buffer = new byte[64 * 1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
		}
		// Zero-padded to 32 digits, so a digest with leading zero bytes keeps them.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}
}
