// Stand-in backend of the cup app: the real backend can't be had. It speaks the protocol of
// shared/DESIGN.md section 3 (accounts, codes, tokens, profiles, avatars, bindings, drink records,
// reminders, version check) on 127.0.0.1, keeps everything in memory and uses the JDK alone.
// Its SMS/voice gateway is a stand-in too: it prints each code it "sends" on the console.
// Start: java stubs/server/CupServer.java [port]   (default 8080; the app's URL is http://127.0.0.1:PORT/router)
// Tests (stubs/server is a test source root) start it in-process: new stubs.server.CupServer(0).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CupServer {
	/** The lowest app version that may still run without updating. */
	static final String MIN_VERSION = "1.0";
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<>(); // by phone
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(); // businessType:phone -> code
	private final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code sent
	private final Map<String, String> accessKeys = new HashMap<>(); // accessKey -> phone
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1;

	static class Account {
		String id, phone, password, createTime;
		String nickName = "", gender = "", birthDay = "", weight = "", logo = "", deviceId = "",
				deviceName = "", remindState = "";
		final List<long[]> records = new ArrayList<>(); // {drunk at, ml}
		final List<Map<String, Object>> tasks = new ArrayList<>();

		Map<String, Object> model() {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", id);
			m.put("phone", phone);
			m.put("nickName", nickName);
			m.put("gender", gender);
			m.put("birthDay", birthDay);
			m.put("weight", weight);
			m.put("logo", logo);
			m.put("deviceId", deviceId);
			m.put("deviceName", deviceName);
			m.put("remindState", remindState);
			m.put("createTime", createTime);
			return m;
		}
	}

	static class Refused extends RuntimeException {
		final String code, pkInfo;

		Refused(String code, String text, String pkInfo) {
			super(text);
			this.code = code;
			this.pkInfo = pkInfo;
		}
	}

	/** Starts on 127.0.0.1:port (0: any free port). */
	public CupServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/router", this::router);
		server.createContext("/avatar/", this::avatar);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app posts to (its cup.server setting). */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/router";
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code the gateway sent to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		CupServer s = new CupServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CupServer listening on " + s.getUrl());
	}

	private synchronized void router(HttpExchange ex) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("successCount", 1);
		reply.put("errorCount", 0);
		reply.put("errInfoList", new ArrayList<>());
		try {
			Map<String, Object> p = params(ex);
			call(String.valueOf(p.get("method")), p, ex.getRequestHeaders().getFirst("Host"), reply);
		} catch (Refused r) {
			Map<String, Object> err = new LinkedHashMap<>();
			err.put("errorCode", r.code);
			err.put("errorDes", r.getMessage());
			err.put("pkInfo", r.pkInfo);
			reply.clear();
			reply.put("successCount", 0);
			reply.put("errorCount", 1);
			reply.put("errInfoList", List.of(err));
		}
		send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void avatar(HttpExchange ex) throws IOException {
		byte[] image = avatars.get(ex.getRequestURI().getPath().substring("/avatar/".length()));
		if (image == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "image/png", image);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void call(String method, Map<String, Object> p, String host, Map<String, Object> out) {
		String phone = str(p, "phone");
		switch (method) {
		case "galrilio.user.code.send": {
			String business = str(p, "businessType");
			if ("1".equals(business) && accounts.containsKey(phone)) {
				throw refuse("This phone number is already registered");
			}
			if ("2".equals(business) && !accounts.containsKey(phone)) {
				throw refuse("This phone number is not registered");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(business + ":" + phone, code);
			lastCodes.put(phone, code);
			System.out.println(("2".equals(str(p, "type")) ? "voice call" : "SMS") + " to " + str(p, "zone") + " "
					+ phone + ": verification code " + code);
			break;
		}
		case "galrilio.user.code.check": {
			takeCode(str(p, "businessType"), phone, str(p, "code"));
			String key = UUID.randomUUID().toString();
			accessKeys.put(key, phone);
			out.put("accessKey", key);
			break;
		}
		case "galrilio.user.register": {
			if (accounts.containsKey(phone)) {
				throw refuse("This phone number is already registered");
			}
			takeCode("1", phone, str(p, "code"));
			if (str(p, "password").isEmpty()) {
				throw refuse("Please enter a password");
			}
			Account a = new Account();
			a.id = String.valueOf(nextId++);
			a.phone = phone;
			a.password = str(p, "password");
			a.createTime = String.format("%tF %<tT", Calendar.getInstance());
			accounts.put(phone, a);
			logIn(a, out);
			break;
		}
		case "galrilio.user.login": {
			Account a = accounts.get(phone);
			if (a == null) {
				throw refuse("This phone number is not registered");
			}
			if (!a.password.equals(str(p, "password"))) {
				throw refuse("Wrong password");
			}
			logIn(a, out);
			break;
		}
		case "galrilio.user.password.reset": {
			String key = str(p, "accessKey");
			if (!phone.equals(accessKeys.get(key)) || str(p, "password").isEmpty()) {
				throw refuse("The verification has expired, please get a new code");
			}
			accessKeys.remove(key);
			accounts.get(phone).password = str(p, "password");
			break;
		}
		case "galrilio.user.logout":
			user(p);
			tokens.remove(str(p, "token"));
			break;
		case "galrilio.user.update": {
			Account a = user(p);
			if (p.containsKey("nickName")) a.nickName = str(p, "nickName");
			if (p.containsKey("gender")) a.gender = str(p, "gender");
			if (p.containsKey("birthDay")) a.birthDay = str(p, "birthDay");
			if (p.containsKey("weight")) a.weight = str(p, "weight");
			if (p.containsKey("remindState")) a.remindState = str(p, "remindState");
			if (p.get("file") instanceof byte[]) {
				String name = a.id + "-" + (nextId++) + ".png";
				avatars.put(name, (byte[]) p.get("file"));
				a.logo = "http://" + host + "/avatar/" + name;
			}
			out.put("userInfoModel", a.model());
			break;
		}
		case "galrilio.device.bind": {
			Account a = user(p);
			if ("2".equals(str(p, "type"))) {
				a.deviceId = "";
				a.deviceName = "";
			} else {
				String id = str(p, "deviceId");
				if (!a.deviceId.isEmpty() && !a.deviceId.equals(id) && !"1".equals(str(p, "isCompel"))) {
					throw refuse("Another cup is bound to this account");
				}
				a.deviceId = id;
				a.deviceName = str(p, "deviceName");
			}
			break;
		}
		case "galrilio.drink.record.add": {
			Account a = user(p);
			SimpleDateFormat drunk = new SimpleDateFormat("yyyyMMddHHmmss");
			drunk.setLenient(false);
			try {
				a.records.add(new long[] { drunk.parse(str(p, "dateTime")).getTime(), number(p, "water") });
			} catch (ParseException e) {
				throw refuse("The dateTime must be yyyyMMddHHmmss");
			}
			break;
		}
		case "galrilio.drink.record.find": {
			Account a = user(p);
			int type = (int) number(p, "type");
			if (type < 1 || type > 3) {
				throw refuse("Unknown record type");
			}
			records(a.records, type, System.currentTimeMillis(), out);
			break;
		}
		case "galrilio.remind.task.add": {
			Account a = user(p);
			if (!str(p, "executionTime").matches("\\d{1,2}:\\d{2}")) {
				throw refuse("The time must be HH:mm");
			}
			Map<String, Object> task = new LinkedHashMap<>();
			task.put("id", String.valueOf(nextId++));
			task.put("executionTime", str(p, "executionTime"));
			task.put("content", str(p, "content"));
			a.tasks.add(task);
			out.put("id", task.get("id"));
			break;
		}
		case "galrilio.remind.task.find":
			out.put("list", new ArrayList<>(user(p).tasks));
			break;
		case "galrilio.remind.task.delete":
			if (!user(p).tasks.removeIf(t -> t.get("id").equals(str(p, "id")))) {
				throw refuse("No such reminder");
			}
			break;
		case "galrilio.app.version.check":
			out.put("isForceUpdate", older(str(p, "appVersion"), MIN_VERSION) ? 1 : 0);
			break;
		default:
			throw refuse("Unknown method " + method);
		}
	}

	/**
	 * The records ({drunk at, ml}) from the start of today (type 1, by hour 0-23), of this week
	 * (2, by weekday: Monday 1 .. Sunday 7) or of this month (3, by day) as seen at now: total (ml)
	 * and list of {xindex, water}.
	 */
	public static void records(List<long[]> records, int type, long now, Map<String, Object> out) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(now);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		if (type == 2) {
			from.add(Calendar.DAY_OF_MONTH, 1 - weekday(from));
		} else if (type == 3) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		TreeMap<Integer, Long> groups = new TreeMap<>();
		long total = 0;
		for (long[] r : records) {
			if (r[0] < from.getTimeInMillis()) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(r[0]);
			int x = type == 1 ? c.get(Calendar.HOUR_OF_DAY) : type == 2 ? weekday(c) : c.get(Calendar.DAY_OF_MONTH);
			groups.merge(x, r[1], Long::sum);
			total += r[1];
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<Integer, Long> g : groups.entrySet()) {
			Map<String, Object> point = new LinkedHashMap<>();
			point.put("xindex", g.getKey());
			point.put("water", g.getValue());
			list.add(point);
		}
		out.put("total", total);
		out.put("list", list);
	}

	/** Gives the account a new token and ends its earlier ones: the last login holds the session. */
	private void logIn(Account a, Map<String, Object> out) {
		tokens.values().remove(a);
		String token = UUID.randomUUID().toString();
		tokens.put(token, a);
		out.put("token", token);
		out.put("userInfoModel", a.model());
	}

	private void takeCode(String business, String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(business + ":" + phone))) {
			throw refuse("Wrong verification code");
		}
		codes.remove(business + ":" + phone);
	}

	private Account user(Map<String, Object> p) {
		Account a = tokens.get(str(p, "token"));
		if (a == null) {
			throw new Refused("jiuwu.system.param.error", "Your login has expired, please log in again", "sessionKey");
		}
		return a;
	}

	private static Refused refuse(String text) {
		return new Refused("galrilio.param.error", text, "");
	}

	private static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? "" : v.toString();
	}

	private static long number(Map<String, Object> p, String key) {
		try {
			return Long.parseLong(str(p, key).trim());
		} catch (NumberFormatException e) {
			throw refuse("Bad " + key);
		}
	}

	/** Monday 1 .. Sunday 7. */
	private static int weekday(Calendar c) {
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	/** Whether dotted version a is below b (e.g. 0.9 < 1.0 < 1.0.1). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
			int v = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}

	/** The POST form: url-encoded fields, or multipart parts (a file part's value is its bytes). */
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, Object> p = new HashMap<>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
				if (!name.find()) {
					continue;
				}
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				p.put(name.group(1), part.substring(0, head).contains("filename=") ? value
						: new String(value, StandardCharsets.UTF_8));
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				b.append(b.length() == 0 ? "[" : ",").append(json(item));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		b.append('"');
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
