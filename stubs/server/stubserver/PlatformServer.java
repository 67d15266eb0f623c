/*
 * Stand-in for the platform's servers (they can't be had here): one plain HTTP server on 127.0.0.1
 * port 80 (and HTTPS on 443 when the JVM is given a key) that answers every URL the SDK calls, by
 * host name and path. State is kept in memory: SOAP sessions, the accounts it registered, guests,
 * third-party accounts, auth cookies, orders, game events and the ad log.
 * Card, Fun-point and Google Play payments are billing: they answer unpaid unless a test's own call
 * switches the server with setPaying(true).
 *
 * The SDK's host names are mapped to 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * Run it on its own with: java stubs/server/stubserver/PlatformServer.java
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class PlatformServer {

	/** An account of the platform: e-mail (or guest name), password and profile. */
	public static class Account {
		public final String uid;
		public String email;
		public String password;
		public String nickName;

		Account(String uid, String email, String password, String nickName) {
			this.uid = uid;
			this.email = email;
			this.password = password;
			this.nickName = nickName;
		}
	}

	private static HttpServer server;
	private static final AtomicInteger nextId = new AtomicInteger(1000);
	/** SOAP session id -> SOAP user. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** e-mail -> account. */
	private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** device key -> guest account. */
	private static final Map<String, Account> guests = new ConcurrentHashMap<>();
	/** third-party login type -> its account. */
	private static final Map<String, Account> thirdParty = new ConcurrentHashMap<>();
	/** auth cookie -> account. */
	private static final Map<String, Account> cookies = new ConcurrentHashMap<>();
	/** order id -> order parameters. */
	private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
	private static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
	private static final List<String> adLog = Collections.synchronizedList(new ArrayList<>());
	private static volatile boolean paying = false;
	private static final String UNPAID = "支付失敗：未能完成扣款";
	private static volatile String updateDescriptor;
	private static volatile boolean adLogDown = false;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("platform stand-in on http://127.0.0.1:80");
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", PlatformServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// HTTPS on port 443 as well, with the key the JVM is given (javax.net.ssl.keyStore; the build makes one).
		if (System.getProperty("javax.net.ssl.keyStore") != null) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			try {
				https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			https.createContext("/", PlatformServer::handle);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
	}

	/** Adds an e-mail account, as the platform's own sign-up would. */
	public static Account addAccount(String email, String password) {
		Account account = new Account(String.valueOf(nextId.incrementAndGet()), email, password, email);
		accounts.put(email, account);
		return account;
	}

	public static Account account(String email) {
		return accounts.get(email);
	}

	/** For tests only: switches card, Fun-point and Google Play billing between unpaid and paid. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** For tests only: serves this update descriptor instead of stubs/update.json (null: the file again). */
	public static void setUpdateDescriptor(String descriptor) {
		updateDescriptor = descriptor;
	}

	/** For tests only: the ad log drops every connection unanswered, as an unreachable server would. */
	public static void setAdLogDown(boolean down) {
		adLogDown = down;
	}

	public static List<Map<String, String>> events() {
		return events;
	}

	public static List<String> adLog() {
		return adLog;
	}

	public static Map<String, Map<String, String>> orders() {
		return orders;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			String body = readBody(exchange.getRequestBody());
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(parseQuery(body));
			}
			route(exchange, host, path, body, params);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	private static void route(HttpExchange ex, String host, String path, String body,
			Map<String, String> p) throws IOException {
		if (host.equals("www.sdkvendor.example") && path.equals("/api/soap/")) {
			send(ex, 200, "text/xml;charset=UTF-8", soap(body));
		} else if (host.equals("www.sdkvendor.example") && path.equals("/customer/account/quickregister/")) {
			json(ex, quickRegister(p));
		} else if (host.equals("www.sdkvendor.example") && path.equals("/onlinepay/payment/pay/")) {
			json(ex, payment(p));
		} else if (host.equals("passport.acme-play.example") && path.equals("/apis/guest/signin")) {
			json(ex, guestSignIn(p));
		} else if (host.equals("passport.acme-play.example") && path.equals("/apis/guest/bind")) {
			json(ex, guestBind(p));
		} else if (host.equals("passport.acme-play.example") && path.equals("/apis/userinfo")) {
			Account account = cookies.get(value(p, "authcookie"));
			json(ex, account == null ? error("P00307", "登錄已過期") : passportUser(account, value(p, "authcookie")));
		} else if (host.equals("passport.acme-play.example") && path.equals("/apis/thirdlogin")) {
			// The page ends with the passport answer as its body, which its script hands to the SDK.
			send(ex, 200, "text/html;charset=UTF-8", "<html><body>" + thirdLogin(p) + "</body></html>");
		} else if (host.equals("stats.acme-play.example") && path.equals("/event")) {
			events.add(p);
			json(ex, "{\"code\":\"A00000\"}");
		} else if (host.equals("login.example") && path.startsWith("/account_log")) {
			// The account check carries the password hash: it answers over HTTPS only.
			if (ex instanceof HttpsExchange) {
				send(ex, 200, "text/plain", AccountCodec.encode(accountVerify(path, body)));
			} else {
				send(ex, 403, "text/plain", "HTTPS only");
			}
		} else if (host.equals("mobads-logs.baidu.com") && path.equals("/dz.zb")) {
			if (adLogDown) {
				// The request is accepted and read before the connection closes, so the SDK sees a
				// closed connection with no reply. A server that can't be reached instead gives a
				// refused or timed-out connect.
				ex.close();
				return;
			}
			adLog.add(ex.getRequestURI().getRawQuery());
			send(ex, 200, "text/plain", "ok");
		} else if (host.equals("updates.example") && path.startsWith("/gameguide/appupgrade/")) {
			String descriptor = updateDescriptor;
			send(ex, 200, "text/html", descriptor != null ? descriptor
					: new String(Files.readAllBytes(dataFile("update.json")), StandardCharsets.UTF_8));
		} else if (host.equals("updates.example") && path.startsWith("/download/")) {
			// Not a real package: text naming the file asked for.
			send(ex, 200, "application/vnd.android.package-archive", "stand-in package " + path);
		} else if (host.endsWith("acme-play.example") && ex.getRequestMethod().equals("GET")) {
			page(ex, host, path, p);
		} else {
			send(ex, 404, "text/plain", "no such page: " + host + path);
		}
	}

	// ---- SOAP: session login, sdk login, customer create ----

	private static String soap(String body) {
		if (body.contains(":login ") || body.contains(":login>")) {
			String user = xml(body, "username");
			String key = xml(body, "apiKey");
			// Any non-empty user and key open a session, where Magento's SOAP login checks them
			// against its API users and answers fault 2 on a mismatch.
			if (user.isEmpty() || key.isEmpty()) {
				return fault("2", "Access denied.");
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			// Sessions stay until the JVM exits and never time out, unlike Magento's API sessions.
			sessions.put(session, user);
			return envelope("<ns1:loginResponse><loginReturn xsi:type=\"xsd:string\">" + session
					+ "</loginReturn></ns1:loginResponse>");
		}
		if (!sessions.containsKey(xml(body, "sessionId"))) {
			return fault("5", "Session expired. Try to relogin.");
		}
		// The call is chosen by a substring of the raw body, not by parsing the envelope as
		// Magento does, so a body naming two calls takes the first branch that matches.
		if (body.contains("customerCustomersdklogin")) {
			Map<String, String> filter = new HashMap<>();
			Matcher m = Pattern.compile("<key>([^<]*)</key>\\s*<value>([^<]*)</value>").matcher(body);
			while (m.find()) {
				filter.put(m.group(1), unescape(m.group(2)));
			}
			Account account;
			if (!value(filter, "fbtoken").isEmpty()) {
				String email = "fb" + filter.get("fbtoken").hashCode() + "@facebook.example";
				account = accounts.containsKey(email) ? accounts.get(email) : addAccount(email, UUID.randomUUID().toString());
			} else {
				account = accounts.get(value(filter, "email"));
				if (account == null || !account.password.equals(filter.get("password"))) {
					return fault("102", "Invalid login or password.");
				}
			}
			return envelope("<ns1:customerCustomersdkloginResponse><result><item>"
					+ "<customer_id xsi:type=\"xsd:int\">" + account.uid + "</customer_id>"
					+ "<email xsi:type=\"xsd:string\">" + escape(account.email) + "</email>"
					+ "<firstname xsi:type=\"xsd:string\">" + escape(account.nickName) + "</firstname>"
					+ "</item></result></ns1:customerCustomersdkloginResponse>");
		}
		if (body.contains("customerCustomerCreate")) {
			String email = unescape(xml(body, "email"));
			if (accounts.containsKey(email)) {
				return fault("102", "This customer email already exists");
			}
			Account account = addAccount(email, unescape(xml(body, "password")));
			return envelope("<ns1:customerCustomerCreateResponse><result xsi:type=\"xsd:int\">" + account.uid
					+ "</result></ns1:customerCustomerCreateResponse>");
		}
		return fault("3", "Invalid api path.");
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:Magento\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>" + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String fault(String code, String message) {
		return envelope("<SOAP-ENV:Fault><faultcode>" + code + "</faultcode><faultstring>" + message
				+ "</faultstring></SOAP-ENV:Fault>");
	}

	// ---- quick register, guests, passport ----

	private static String quickRegister(Map<String, String> p) {
		if (!sessions.containsKey(value(p, "sessionId"))) {
			return "{\"state\":\"0\",\"message\":\"Session expired\"}";
		}
		String email = "q" + nextId.get() + "@acme-play.example";
		String password = UUID.randomUUID().toString().substring(0, 8);
		addAccount(email, password);
		return "{\"state\":\"1\",\"message\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}";
	}

	private static String guestSignIn(Map<String, String> p) {
		String device = value(p, "device");
		if (device.isEmpty()) {
			return error("P00001", "device is empty");
		}
		return passportSignIn(guests, device, "遊客");
	}

	/** Logs in the third-party account of that type (1 Baidu, 2 Weibo, 3 Renren, 4 QQ), made on first use. */
	private static String thirdLogin(Map<String, String> p) {
		String type = value(p, "type");
		return passportSignIn(thirdParty, type, "third" + type + "_");
	}

	/** Signs the passport account kept under key in byKey in with a new cookie; made on first use, nicknamed prefix + uid. */
	private static String passportSignIn(Map<String, Account> byKey, String key, String prefix) {
		Account account = byKey.computeIfAbsent(key, k -> {
			String uid = String.valueOf(nextId.incrementAndGet());
			return new Account(uid, "", "", prefix + uid);
		});
		String cookie = UUID.randomUUID().toString().replace("-", "");
		cookies.put(cookie, account);
		return passportUser(account, cookie);
	}

	private static String guestBind(Map<String, String> p) {
		Account guest = cookies.get(value(p, "authcookie"));
		String email = value(p, "email");
		if (guest == null) {
			return error("P00307", "登錄已過期");
		}
		if (!guest.email.isEmpty()) {
			return error("P00402", "該遊客已綁定帳號");
		}
		if (accounts.containsKey(email)) {
			return error("P00401", "郵箱已被使用");
		}
		guest.email = email;
		guest.password = value(p, "passwd");
		accounts.put(email, guest);
		return "{\"code\":\"A00000\"}";
	}

	private static String passportUser(Account a, String cookie) {
		return "{\"code\":\"A00000\",\"data\":{\"authcookie\":\"" + cookie + "\",\"userinfo\":{\"uid\":\"" + a.uid
				+ "\",\"icon\":\"http://www.acme-play.example/face/" + a.uid + ".png\",\"user_name\":\""
				+ (a.email.isEmpty() ? a.nickName : a.email) + "\",\"email\":\"" + a.email + "\",\"nickname\":\""
				+ a.nickName + "\"}}}";
	}

	private static String error(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
	}

	// ---- payments ----

	private static String payment(Map<String, String> p) {
		String soapUser = sessions.get(value(p, "sessionId"));
		String orderId = value(p, "outer_order_id");
		String method = value(p, "payment_method");
		String hash = md5(value(p, "amount") + value(p, "email") + method + orderId + "mobile"
				+ value(p, "return_url") + "0" + value(p, "gameid") + soapUser);
		if (soapUser == null || !hash.equals(p.get("hash"))) {
			return "{\"state\":\"0\",\"message\":\"訂單校驗失敗\"}";
		}
		orders.put(orderId, p);
		boolean card = p.containsKey("card_no");
		if (billing(p)) {
			if (!paying) {
				return "{\"state\":\"0\",\"message\":\"" + UNPAID + "\"}";
			}
			String balance = value(p, "amount");
			String cardNo = value(p, "card_no");
			String answerHash = md5(orderId + value(p, "gameid") + (card ? balance + cardNo : "") + soapUser);
			return "{\"state\":\"1\",\"response\":\"success\",\"message\":{\"hash\":\"" + answerHash
					+ "\",\"outerOrderId\":\"" + orderId + "\",\"gameid\":\"" + value(p, "gameid")
					+ "\",\"balance\":\"" + balance + "\",\"cardno\":\"" + cardNo + "\"}}";
		}
		return "{\"state\":\"1\",\"response\":\"http://pay.acme-play.example/payment/page?order=" + orderId
				+ "\",\"message\":\"ok\"}";
	}

	/** Card, Fun-point and Google Play orders are billing: unpaid unless setPaying(true). */
	private static boolean billing(Map<String, String> p) {
		String method = value(p, "payment_method");
		return p.containsKey("card_no") || method.equals("fun_point") || method.equals("googleplay");
	}

	private static void page(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
		String content = "<h1>" + host + path + "</h1>";
		if (path.equals("/payment/page")) {
			Map<String, String> order = orders.get(value(p, "order"));
			if (order == null) {
				order = p;
				orders.put(value(p, "outer_order_id"), p);
			}
			content = "<h1>訂單 " + value(order, "outer_order_id") + "</h1><p>" + value(order, "amount") + " "
					+ value(order, "payment_method") + "</p>" + (billing(order) && !paying ? "<p>" + UNPAID + "</p>"
					: "<a href=\"http://pay.acme-play.example/payover?order=" + value(order, "outer_order_id")
							+ "\">完成支付</a>");
		}
		send(ex, 200, "text/html;charset=UTF-8", "<html><body>" + content + "</body></html>");
	}

	// ---- login.example (AccountVerify) ----

	private static String accountVerify(String path, String body) {
		String fields = AccountCodec.decode(body.startsWith("=") ? urlDecode(body.substring(1)) : urlDecode(body));
		Map<String, String> f = new HashMap<>();
		for (String pair : fields.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String name = AccountCodec.unescapeName(value(f, "name"));
		Account account = accounts.get(name);
		if (account == null) {
			return "ret=101";
		}
		String pwdMd5 = md5(account.password).toUpperCase();
		if (!pwdMd5.equals(f.get("pwd"))) {
			return "ret=102";
		}
		if (!md5(name + pwdMd5 + value(f, "cid")).toUpperCase().equals(f.get("crc"))) {
			return "ret=108";
		}
		if (path.equals("/account_logout.php")) {
			return "ret=0";
		}
		return "ret=0;uid=" + account.uid + ";name=" + account.email + ";nick_name=" + account.nickName
				+ ";face=http://www.acme-play.example/face/" + account.uid + ".png;sec=300";
	}

	/** AccountVerify's wire format: RFC 4648 base32 without padding, names %XX-escaped in GBK. */
	static class AccountCodec {
		private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

		static String encode(String text) {
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			StringBuilder out = new StringBuilder();
			int buffer = 0;
			int bits = 0;
			for (byte b : data) {
				buffer = (buffer << 8) | (b & 0xFF);
				bits += 8;
				while (bits >= 5) {
					out.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
					bits -= 5;
				}
			}
			if (bits > 0) {
				out.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
			}
			return out.toString();
		}

		static String decode(String text) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int buffer = 0;
			int bits = 0;
			for (char c : text.toUpperCase().toCharArray()) {
				int digit = ALPHABET.indexOf(c);
				if (digit < 0) {
					// Characters outside the alphabet, padding included, are skipped and leftover
					// bits dropped, where a strict RFC 4648 decoder rejects such input.
					continue;
				}
				buffer = (buffer << 5) | digit;
				bits += 5;
				if (bits >= 8) {
					out.write((buffer >> (bits - 8)) & 0xFF);
					bits -= 8;
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}

		static String unescapeName(String name) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (c == '%' && i + 2 < name.length()) {
					out.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					out.write(c);
				}
			}
			return new String(out.toByteArray(), java.nio.charset.Charset.forName("GBK"));
		}
	}

	// ---- helpers ----

	private static Path dataFile(String name) {
		Path local = Paths.get("stubs", name);
		return Files.exists(local) ? local : Paths.get(System.getProperty("stubs.dir", "stubs"), name);
	}

	private static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	private static String xml(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(body);
		return m.find() ? m.group(2) : "";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String urlDecode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String readBody(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void json(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", json);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
