/*
 * Stand-in for the events API that the app calls at AppConfig.baseurl: a small HTTP JSON server
 * on 127.0.0.1 with users held in memory, the events of events.json beside this file, avatars
 * stored in memory, and a billing page that always answers unpaid.
 * Start: stubs/run-server.sh PORT (or EventsServer.start(port, dataDir) in-process; port 0 picks
 * a free one).
 */
package eventsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsServer {
	private final HttpServer http;
	private final byte[] thumb;
	private final List<JSONObject> events = new ArrayList<>();
	/** Users by id; each holds email, password, event_types, favorites, is_premium, avatar. */
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	/** The password mails that reset would send: address, then new password. */
	public final List<String[]> sentMails = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;

	private EventsServer(int port, File dataDir) throws Exception {
		JSONArray data = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "events.json").toPath()),
				StandardCharsets.UTF_8));
		for (int i = 0; i < data.length(); i++) {
			events.add(data.getJSONObject(i));
		}
		thumb = Files.readAllBytes(new File(dataDir, "thumb.png").toPath());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static EventsServer start(int port, File dataDir) throws Exception {
		return new EventsServer(port, dataDir);
	}

	public static void main(String[] args) throws Exception {
		EventsServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server"));
		System.out.println("Events API stand-in at " + server.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The user with this email, or null. */
	public synchronized JSONObject user(String email) {
		for (JSONObject u : users.values()) {
			if (u.optString("email").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
			for (int i = 0; i < seg.length; i++) {
				seg[i] = URLDecoder.decode(seg[i], "UTF-8");
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			switch (seg[0]) {
			case "thumbs":
				send(ex, 200, "image/png", thumb);
				return;
			case "avatars":
				byte[] image = avatars.get(seg[1]);
				send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
				return;
			case "pay":
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Premium upgrade</h1>"
						+ "<p>Payment status: unpaid. This stand-in billing page takes no payment.</p>"
						+ "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			default:
				JSONObject reply = api(seg, body, ex.getRequestHeaders().getFirst("Content-Type"));
				send(ex, reply == null ? 404 : 200, "application/json",
						(reply == null ? fail("Unknown call") : reply).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json", fail("Server error").toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", true);
	}

	/** The JSON reply to one API call, or null for a path the API does not have. */
	private JSONObject api(String[] seg, byte[] body, String contentType) throws Exception {
		String call = seg[0] + (seg[0].equals("user") && seg.length > 2 ? "/" + seg[2] : "");
		switch (call) {
		case "token":
			return new JSONObject().put("token", newSecret(16));
		case "login": {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			JSONObject u = user(in.optString("email"));
			if (u == null || !u.getString("password").equals(in.optString("password"))) {
				return fail("Invalid email or password");
			}
			return ok().put("id", u.getString("id")).put("is_premium", u.getString("is_premium"));
		}
		case "user/add": {
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			String email = in.optString("email");
			if (email.isEmpty() || in.optString("password").isEmpty()) {
				return fail("Email and password are required");
			}
			if (user(email) != null) {
				return fail("This email is already registered");
			}
			String id = String.valueOf(nextUserId++);
			users.put(id, new JSONObject().put("id", id).put("email", email).put("password", in.getString("password"))
					.put("event_types", new JSONArray()).put("favorites", new JSONArray())
					.put("is_premium", "0").put("avatar", ""));
			return ok();
		}
		case "user/reset": {
			JSONObject u = user(seg[3]);
			if (u == null) {
				return fail("No account uses this email");
			}
			String password = newSecret(4);
			u.put("password", password);
			sentMails.add(new String[] { u.getString("email"), password });
			System.out.println("Mail to " + u.getString("email") + ": your new password is " + password);
			return ok();
		}
		case "user/get": {
			JSONObject u = users.get(seg[3]);
			if (u == null) {
				return fail("Unknown user");
			}
			return new JSONObject().put("event_types", u.get("event_types")).put("is_premium", u.get("is_premium"))
					.put("avatar", u.get("avatar")).put("favorites", u.get("favorites"));
		}
		case "user/save": {
			JSONObject u = users.get(seg[3]);
			if (u == null) {
				return fail("Unknown user");
			}
			JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
			JSONObject other = in.has("email") ? user(in.getString("email")) : null;
			if (other != null && other != u) {
				return fail("This email is already registered");
			}
			for (String key : new String[] { "email", "password", "favorites", "event_types" }) {
				if (in.has(key)) {
					u.put(key, in.get(key));
				}
			}
			return ok().put("message", "Your changes were saved");
		}
		case "user/delete":
			return new JSONObject().put("status", users.remove(seg[3]) == null ? 0 : 1);
		case "favorites": {
			JSONObject u = users.get(seg[2]);
			if (u == null) {
				return fail("Unknown user");
			}
			JSONArray rows = new JSONArray();
			JSONArray ids = u.getJSONArray("favorites");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject e = event(ids.getString(i));
				if (e != null) {
					rows.put(new JSONObject().put("event_id", e.getString("id")).put("thumb", thumbUrl(e))
							.put("title", e.getString("title")).put("url", pageUrl(e)).put("end", e.getString("end")));
				}
			}
			return ok().put("favorites", rows);
		}
		case "profile": {
			JSONObject e = event(seg[2]);
			if (e == null) {
				return fail("No such event");
			}
			JSONObject out = new JSONObject().put("thumb", thumbUrl(e)).put("bitly", pageUrl(e));
			for (String key : new String[] { "organizer", "title", "description", "start", "end", "city", "region",
					"country", "street", "event_types" }) {
				out.put(key, e.get(key));
			}
			return ok().put("event", out);
		}
		case "top": {
			List<JSONObject> best = new ArrayList<>(events);
			best.sort(Comparator.comparingDouble((JSONObject e) -> e.optDouble("score")).reversed());
			JSONArray rows = new JSONArray();
			for (int i = 0; i < Math.min(Integer.parseInt(seg[2]), best.size()); i++) {
				JSONObject e = best.get(i);
				rows.put(new JSONObject().put("id", e.getString("id")).put("title", e.getString("title"))
						.put("url_title", e.getString("title").toLowerCase(Locale.ROOT).replace(' ', '-'))
						.put("start", e.getString("start")).put("end", e.getString("end"))
						.put("path", "event/" + e.getString("id")).put("clicks", e.get("clicks"))
						.put("impressions", e.get("impressions")).put("country", e.getString("country"))
						.put("region", e.getString("region")).put("city", e.getString("city"))
						.put("base_score", e.get("base_score")).put("score", e.get("score"))
						.put("rel_path", "thumbs/" + e.getString("id") + ".png").put("abs_path", thumbUrl(e))
						.put("order", i + 1).put("src", "events.json"));
			}
			return ok().put("events", rows);
		}
		case "events":
			return near(seg);
		case "upgrade":
			if (!users.containsKey(seg[2])) {
				return fail("Unknown user");
			}
			return ok().put("upgrade_lnk", baseUrl() + "pay/" + seg[2]);
		case "upload":
			return upload(seg[2], body, contentType);
		default:
			return null;
		}
	}

	/**
	 * events/{token}/{lat}/{lng}/{radius}/{limit}/{offset}/{uid}/[{type}/]{km|mi}: the events
	 * within radius of the point, nearest first, of the user's saved types when there are some
	 * and of the given type when there is one.
	 */
	private JSONObject near(String[] seg) throws Exception {
		if (seg.length < 9) {
			return fail("Incomplete events call");
		}
		double lat = Double.parseDouble(seg[2]), lng = Double.parseDouble(seg[3]);
		double radius = Double.parseDouble(seg[4]);
		int limit = Integer.parseInt(seg[5]), offset = Integer.parseInt(seg[6]);
		JSONObject u = users.get(seg[7]);
		String type = seg.length > 9 ? seg[8] : "";
		String unit = seg[seg.length - 1];
		double perKm = unit.equals("mi") ? 1 / 1.609344 : 1;
		List<String> liked = new ArrayList<>();
		JSONArray saved = u == null ? new JSONArray() : u.getJSONArray("event_types");
		for (int i = 0; i < saved.length(); i++) {
			liked.add(saved.getString(i));
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject e : events) {
			double distance = km(lat, lng, e.getDouble("lat"), e.getDouble("lng")) * perKm;
			if (distance <= radius && (liked.isEmpty() || hasType(e, liked))
					&& (type.isEmpty() || hasType(e, Collections.singletonList(type)))) {
				found.add(new JSONObject().put("event_id", e.getString("id")).put("thumb", thumbUrl(e))
						.put("title", e.getString("title")).put("url", pageUrl(e)).put("distance", distance));
			}
		}
		found.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("distance")));
		JSONArray rows = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
			rows.put(found.get(i));
		}
		return ok().put("events", rows);
	}

	/** Whether one of the event's types, by its name before " - ", is one of names. */
	private static boolean hasType(JSONObject event, List<String> names) throws JSONException {
		JSONArray types = event.getJSONArray("event_types");
		for (int i = 0; i < types.length(); i++) {
			String name = types.getString(i).split("-")[0].trim();
			for (String n : names) {
				if (n.trim().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Stores the multipart part named fileName as the user's avatar. */
	private JSONObject upload(String uid, byte[] body, String contentType) throws Exception {
		JSONObject u = users.get(uid);
		if (u == null) {
			return fail("Unknown user");
		}
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return fail("Expected a multipart upload");
		}
		byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2;
			int dataStart = indexOf(body, headEnd, headStart);
			int next = indexOf(body, delimiter, headStart);
			if (dataStart < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, dataStart - headStart, StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"fileName\"")) {
				// the part's data ends with the CRLF before the next delimiter
				byte[] image = Arrays.copyOfRange(body, dataStart + 4, next - 2);
				String name = uid + "-" + newSecret(4) + ".jpg";
				avatars.put(name, image);
				u.put("avatar", baseUrl() + "avatars/" + name);
				return ok().put("message", "Your avatar was uploaded successfully");
			}
			start = next;
		}
		return fail("No file received");
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private JSONObject event(String id) {
		for (JSONObject e : events) {
			if (e.optString("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private String thumbUrl(JSONObject e) throws JSONException {
		return baseUrl() + "thumbs/" + e.getString("id") + ".png";
	}

	private String pageUrl(JSONObject e) throws JSONException {
		return baseUrl() + "event/" + e.getString("id");
	}

	private String newSecret(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
