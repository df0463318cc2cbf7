/*
 * Stand-in for the app's backend: a small working replacement of the FenneVio v2 API (the routes
 * command/FenneVioApi.java calls), plus a plain sign-in stand-in for the three Foursquare endpoints the
 * app calls. Test code only. Data lives in memory, seeded from api-data.json beside this class; every
 * answer is computed from that data and from what the app sends.
 */
package com.fennevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	/** User fields sent to the app as they are stored (wire names). */
	private static final String[] USER_KEYS = { "id", "username", "email", "first_name", "last_name", "stage_name", "gender",
			"birth_date", "city", "state", "state_short", "postal_code", "country_short", "timezone", "created", "confirmed",
			"share_song_history", "share_location_history", "post_to_twitter", "post_logins_and_checkins_to_twitter",
			"twitter_username", "post_to_facebook", "post_logins_and_checkins_to_facebook",
			"post_logins_and_checkins_to_foursquare" };
	/** Profile fields PUT users/{id} may change. */
	private static final String[] PROFILE_KEYS = { "first_name", "last_name", "stage_name", "gender", "birth_date", "city", "state",
			"state_short", "postal_code", "country_short" };
	private static final String[] FLAG_KEYS = { "share_song_history", "share_location_history", "post_to_twitter",
			"post_logins_and_checkins_to_twitter", "post_to_facebook", "post_logins_and_checkins_to_facebook" };
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject data;
	private final long started = now();
	private final Random random = new Random();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, Long> foursquareCodes = new HashMap<>();
	private final Map<String, Long> foursquareTokens = new HashMap<>();
	private final Map<String, JsonObject> promoCodes = new HashMap<>();
	private final Map<Long, byte[]> pictures = new HashMap<>();
	private boolean acceptPayments;
	private long lastForeignId = 7000;

	private ApiServer(int port) throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("queues")) {
			JsonObject q = e.getAsJsonObject();
			q.addProperty("start", started + q.get("start").getAsLong());
			if (!q.has("queued_time")) {
				q.addProperty("queued_time", q.get("start").getAsLong() - 300);
			}
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject c = e.getAsJsonObject().getAsJsonObject("last_checkin");
			if (c != null) {
				c.addProperty("time", started - 60 * c.remove("minutes_ago").getAsLong());
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0: a free port). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
	}

	/** The app's API base URL (the settings' API URL). */
	public String baseUrl() {
		return root() + "v2/";
	}

	/** Base of the Foursquare sign-in stand-in, for both the foursquare_url and foursquare_api_url settings. */
	public String foursquareUrl() {
		return root() + "foursquare/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Test-only: wallet purchases are declined unless a test accepts them here. */
	public synchronized void acceptPayments(boolean accept) {
		acceptPayments = accept;
	}

	/** Test-only: the server knows no promo code unless a test adds one here (code and cvd are digits). */
	public synchronized void addPromoCode(String code, String cvd, int credits) {
		JsonObject promo = new JsonObject();
		promo.addProperty("cvd", digits(cvd));
		promo.addProperty("credits", credits);
		promoCodes.put(digits(code), promo);
	}

	/** Test-only: the user clicks the link of the confirmation e-mail. */
	public synchronized void confirmEmail(String username) {
		userByName(username).addProperty("confirmed", true);
	}

	/** Test-only: changes the stored data in place, e.g. to leave a field out of a record. */
	public synchronized void change(Consumer<JsonObject> change) {
		change.accept(data);
	}

	/** Test-only: the venue ends the user's check-in (the user leaves). */
	public synchronized void checkOut(String username) {
		userByName(username).remove("last_checkin");
	}

	/** A copy of the stored user record (incl. password, wallet, credits, friends, requests, outbox, posts), or null. */
	public synchronized JsonObject user(String username) {
		JsonObject u = userByName(username);
		return u == null ? null : u.deepCopy();
	}

	private String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	/** Refusal: code and message, and for a 400 optionally field errors. */
	private static class Fail extends RuntimeException {
		final int code;
		final JsonArray params = new JsonArray();
		String message;

		Fail(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/** Adds a field error; the first one is also the message. */
		Fail param(String name, String text) {
			JsonObject p = new JsonObject();
			p.addProperty("param_name", name);
			p.addProperty("param_message", text);
			params.add(p);
			message = message.isEmpty() ? text : message;
			return this;
		}

		@Override
		public String getMessage() {
			return message;
		}
	}

	private static class Req {
		String verb;
		String[] segs;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JsonObject user;
		final String[] a = new String[3];

		/** Matches the verb and the path pattern ("*" takes one segment into a[]). */
		boolean is(String verb, String pattern) {
			String[] pat = pattern.split("/");
			if (!this.verb.equals(verb) || pat.length != segs.length) {
				return false;
			}
			int n = 0;
			for (int i = 0; i < pat.length; i++) {
				if (pat[i].equals("*")) {
					a[n++] = segs[i];
				} else if (!pat[i].equals(segs[i])) {
					return false;
				}
			}
			return true;
		}

		String get(String key) {
			return p.get(key);
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(p.get(key).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.verb = ex.getRequestMethod();
			List<String> segs = new ArrayList<>();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (!s.isEmpty()) {
					segs.add(decode(s));
				}
			}
			r.segs = segs.toArray(new String[0]);
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			}
			String first = segs.isEmpty() ? "" : segs.get(0);
			if (first.equals("foursquare")) {
				foursquare(ex, r);
			} else if (first.equals("pictures") && segs.size() == 2) {
				byte[] picture;
				synchronized (this) {
					picture = pictures.get(Long.valueOf(segs.get(1)));
				}
				send(ex, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
			} else if (first.equals("v2")) {
				r.segs = segs.subList(1, segs.size()).toArray(new String[0]);
				api(ex, r, ex.getRequestHeaders().getFirst("Authorization"));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Req r, String authorization) throws IOException {
		JsonObject meta = new JsonObject();
		JsonObject out = new JsonObject();
		out.add("meta", meta);
		try {
			JsonObject response;
			synchronized (this) {
				if (!r.is("POST", "access_token")) {
					String[] auth = authorization == null ? new String[0] : authorization.trim().split(" ");
					Long uid = auth.length == 2 ? tokens.get(auth[1]) : null;
					if (uid == null) {
						throw new Fail(401, "Your session is not valid, please sign in again.");
					}
					r.user = userById(uid);
				}
				response = route(r);
			}
			meta.addProperty("code", 200);
			out.add("response", response);
		} catch (Fail f) {
			meta.addProperty("code", f.code);
			meta.addProperty("error", f.getMessage());
			meta.addProperty("messge", f.getMessage());
			if (f.params.size() > 0) {
				meta.add("error_params", f.params);
			}
			out.add("response", new JsonObject());
		}
		send(ex, meta.get("code").getAsInt(), "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void parseMultipart(byte[] body, String type, Req r) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find()) {
				String value = part.substring(head + 4);
				value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
				r.files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
				r.p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Foursquare sign-in stand-in: authenticate -> redirect with a code, code -> token, token -> user id

	private void foursquare(HttpExchange ex, Req r) throws IOException {
		String path = String.join("/", r.segs);
		JsonObject out = new JsonObject();
		synchronized (this) {
			// This redirects with a code at once and ignores client_id; Foursquare's authenticate
			// page first has the user sign in and allow the app, and it requires client_id.
			if (path.equals("foursquare/oauth2/authenticate")) {
				String redirect = r.get("redirect_uri");
				if (redirect == null || !"code".equals(r.get("response_type"))) {
					send(ex, 400, "text/plain", "redirect_uri and response_type=code are required".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String code = hex();
				foursquareCodes.put(code, ++lastForeignId);
				ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
				send(ex, 302, "text/plain", new byte[0]);
				return;
			} else if (path.equals("foursquare/oauth2/access_token")) {
				// Only the code is checked here; Foursquare's token exchange also requires
				// client_id, client_secret, grant_type and redirect_uri.
				Long id = foursquareCodes.remove(String.valueOf(r.get("code")));
				if (id == null) {
					out.addProperty("error", "invalid_grant");
				} else {
					String token = hex();
					foursquareTokens.put(token, id);
					out.addProperty("access_token", token);
				}
			} else if (path.equals("foursquare/v2/users/self")) {
				Long id = foursquareTokens.get(String.valueOf(r.get("oauth_token")));
				JsonObject meta = new JsonObject();
				// Foursquare answers an invalid token with HTTP status 401 and an errorType in
				// meta; here only meta's code is 401, and the HTTP status stays 200.
				meta.addProperty("code", id == null ? 401 : 200);
				out.add("meta", meta);
				JsonObject response = new JsonObject();
				if (id != null) {
					JsonObject user = new JsonObject();
					// Foursquare sends the user id as a string, among many profile fields; here it
					// is a number, and only firstName comes with it.
					user.addProperty("id", id);
					user.addProperty("firstName", "Foursquare user " + id);
					response.add("user", user);
				}
				out.add("response", response);
			} else {
				out.addProperty("error", "not_found");
			}
		}
		send(ex, out.has("error") ? 400 : 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------------------------------------
	// API routes (paths below v2/; "//" and trailing "/" are already gone)

	private JsonObject route(Req r) {
		JsonObject o = new JsonObject();
		JsonObject u;
		if (r.is("POST", "access_token")) {
			String token = hex();
			if ("client_credentials".equals(r.get("grant_type"))) {
				tokens.put(token, 0L);
			} else if ("password".equals(r.get("grant_type"))) {
				u = userByName(r.get("username"));
				if (u == null || !str(u, "password").equals(r.get("password"))) {
					throw new Fail(400, "The username or password is incorrect.");
				}
				tokens.put(token, u.get("id").getAsLong());
			} else {
				throw new Fail(400, "Unsupported grant_type.");
			}
			o.addProperty("access_token", token);
			o.addProperty("token_type", "Bearer");

			// Users and account
		} else if (r.is("GET", "users/self")) {
			o.add("user", outUser(loggedIn(r), r.user));
		} else if (r.is("GET", "users/usernames")) {
			u = userByName(r.get("username"));
			if (u != null) {
				JsonObject taken = new JsonObject();
				taken.add("id", u.get("id"));
				taken.add("username", u.get("username"));
				o.add("user", taken);
			}
		} else if (r.is("POST", "users")) {
			u = register(r);
			o.add("user", outUser(u, u));
		} else if (r.is("POST", "users/password")) {
			u = userByName(r.get("username"));
			for (JsonElement e : data.getAsJsonArray("users")) {
				if (u == null && r.get("email") != null && str(e.getAsJsonObject(), "email").equalsIgnoreCase(r.get("email").trim())) {
					u = e.getAsJsonObject();
				}
			}
			if (u == null) {
				throw new Fail(404, "No account matches this username or e-mail address.");
			}
			mail(u, "password reset");
		} else if (r.is("POST", "users/*/confirmationemail")) {
			u = me(r, r.a[0]);
			String email = r.get("email") == null ? str(u, "email") : r.get("email").trim();
			checkEmail(email, u);
			u.addProperty("email", email);
			mail(u, "confirmation");
			o.add("user", outUser(u, u));
		} else if (r.is("PUT", "users/*")) {
			o.add("user", outUser(update(me(r, r.a[0]), r), r.user));
		} else if (r.is("POST", "users/*/pictures")) {
			u = me(r, r.a[0]);
			byte[] picture = r.files.get("source");
			if (picture == null || picture.length == 0 || !"photo".equals(r.get("type"))) {
				throw new Fail(400, "Please send a photo.");
			}
			long id = u.get("id").getAsLong();
			pictures.put(id, picture);
			JsonObject urls = new JsonObject();
			for (String size : new String[] { "50", "75", "120" }) {
				urls.addProperty(size, root() + "pictures/" + id + "?v=" + now());
			}
			u.add("picture", urls);
			o.add("user", outUser(u, u));
		} else if (r.is("GET", "users")) {
			String name = r.get("username") == null ? null : r.get("username").toLowerCase(Locale.ROOT);
			List<JsonElement> found = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("users")) {
				JsonObject x = e.getAsJsonObject();
				if (name != null ? !name.isEmpty() && str(x, "username").toLowerCase(Locale.ROOT).contains(name)
						: str(x, "email").equalsIgnoreCase(String.valueOf(r.get("email")).trim())) {
					found.add(outUser(x, r.user));
				}
			}
			o.add("users", page(found, r, 25));
		} else if (r.is("GET", "users/*")) {
			JsonArray users = new JsonArray();
			for (String id : r.a[0].split(",")) {
				u = userById(parseId(id));
				if (u != null) {
					users.add(outUser(u, r.user));
				}
			}
			if (users.size() == 0) {
				throw new Fail(404, "This user does not exist.");
			}
			o.add("user", users.get(0));
			o.add("users", users);

			// Friends and social
		} else if (r.is("GET", "users/*/friends")) {
			u = existingUser(r.a[0]);
			boolean self = u == r.user;
			o.add("approved_friends", users(ids(u, "friends"), r.user));
			o.add("pending_friends", self ? users(requestsTo(u), r.user) : new JsonArray());
			o.add("sent_requests_friends", self ? users(ids(u, "requests"), r.user) : new JsonArray());
		} else if (r.is("POST", "users/*/friends") && invitable(me(r, r.a[0]), parseId(r.get("user_id")))) {
			// a friend on a linked network who doesn't use the app: the invitation is kept on the caller
			if (!ids(r.user, "invitations").contains(parseId(r.get("user_id")))) {
				list(r.user, "invitations").add(parseId(r.get("user_id")));
			}
		} else if (r.is("POST", "users/*/friends")) {
			u = me(r, r.a[0]);
			JsonObject friend = existingUser(r.get("user_id"));
			if (friend == u || ids(u, "friends").contains(id(friend))) {
				throw new Fail(400, friend == u ? "You can't add yourself." : "You are already friends.");
			}
			if (ids(friend, "requests").contains(id(u))) {
				befriend(u, friend);
			} else if (!ids(u, "requests").contains(id(friend))) {
				list(u, "requests").add(id(friend));
			}
			o.add("user", outUser(friend, u));
		} else if (r.is("DELETE", "users/*/friends/*")) {
			u = me(r, r.a[0]);
			JsonObject friend = existingUser(r.a[1]);
			boolean removed = remove(u, "friends", friend) | remove(friend, "friends", u) | remove(u, "requests", friend)
					| remove(friend, "requests", u);
			if (!removed) {
				throw new Fail(404, "This user is not your friend.");
			}
		} else if (r.is("POST", "users/*/friends/approved") || r.is("POST", "users/*/friends/denied")) {
			u = me(r, r.a[0]);
			JsonObject requester = existingUser(r.get("user_id"));
			if (!remove(requester, "requests", u)) {
				throw new Fail(404, "There is no friend request from this user.");
			}
			if (r.segs[3].equals("approved")) {
				befriend(u, requester);
			}
		} else if (r.is("GET", "users/*/friends/discover/*")) {
			u = me(r, r.a[0]);
			String network = r.a[1];
			if (!network.equals("facebook") && !network.equals("twitter")) {
				throw new Fail(404, "Unknown network.");
			}
			if (num(u, network + "_id") == 0) {
				throw new Fail(400, "Please link your " + network + " account first.");
			}
			JsonArray toRequest = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("users")) {
				JsonObject x = e.getAsJsonObject();
				if (x != u && num(x, network + "_id") != 0) {
					toRequest.add(socialFriend(id(x), id(x), str(x, "first_name") + " " + str(x, "last_name"), pictureUrl(x)));
				}
			}
			JsonArray toInvite = new JsonArray();
			for (JsonElement e : data.getAsJsonObject("social_invitees").getAsJsonArray(network)) {
				JsonObject x = e.getAsJsonObject();
				toInvite.add(socialFriend(x.get("id").getAsLong(), 0, str(x, "name"), ""));
			}
			o.add("friendsToRequest", toRequest);
			o.add("friendsToInvite", toInvite);
		} else if (r.is("POST", "users/*/social/posts") || r.is("POST", "users/*/social/checkins")) {
			u = me(r, r.a[0]);
			String message = r.get(r.segs[3].equals("posts") ? "message" : "comment");
			if (message == null || message.trim().isEmpty()) {
				throw new Fail(400, "Please write a message.");
			}
			for (String network : String.valueOf(r.get("platforms")).split(",")) {
				if (!network.matches("facebook|twitter|foursquare") || num(u, network + "_id") == 0) {
					throw new Fail(400, "Please link your " + network + " account first.");
				}
				JsonObject post = new JsonObject();
				post.addProperty("platform", network);
				post.addProperty("message", message.trim());
				if (r.segs[3].equals("checkins")) {
					post.addProperty("location_id", r.num("location_id", 0));
				}
				list(u, "posts").add(post);
			}

			// Locations, check-in, line-up
		} else if (r.is("GET", "locations") && r.get("device_id") != null) {
			JsonObject loc = locationOfDevice(r.get("device_id").trim());
			if (loc == null) {
				throw new Fail(404, "No location has a device with this id.");
			}
			o.add("location", outLocation(loc, r.user));
		} else if (r.is("GET", "locations")) {
			o.add("locations", page(nearby(r, "latitude", "longitude"), r, 15));
		} else if (r.is("GET", "locations/*")) {
			o.add("location", outLocation(location(r.a[0]), r.user));
		} else if (r.is("GET", "locations/*/creditrules")) {
			JsonObject loc = location(r.a[0]);
			o.add("credit_rules", loc.get("credit_rules"));
			o.add("bonus_credit_rules", loc.get("bonus_credit_rules"));
			o.add("credit_expiry_hours", loc.get("credit_expiry_hours"));
		} else if (r.is("GET", "locations/*/devices/*")) {
			o.add("device", device(location(r.a[0]), r.a[1]));
		} else if (r.is("GET", "locations/*/devices/*/queues/karaoke")) {
			device(location(r.a[0]), r.a[1]);
			JsonArray queues = new JsonArray();
			for (JsonObject q : queue(r.a[1], null)) {
				queues.add(outQueue(q, r.user));
			}
			o.add("queues", queues);
		} else if (r.is("POST", "locations/*/devices/*/queues/karaoke")) {
			o = addToLineUp(r, location(r.a[0]), device(location(r.a[0]), r.a[1]));
		} else if (r.is("POST", "locations/*/devices/*/queues/karaoke/*/likes")) {
			u = loggedIn(r);
			JsonObject entry = null;
			for (JsonObject q : queue(r.a[1], null)) {
				entry = str(q, "id").equals(r.a[2]) ? q : entry;
			}
			if (entry == null) {
				throw new Fail(404, "This performance does not exist.");
			}
			if (!entry.getAsJsonArray("likes").contains(new JsonPrimitive(str(u, "id")))) {
				entry.getAsJsonArray("likes").add(str(u, "id"));
			}
			o.add("likes", entry.get("likes"));
		} else if (r.is("GET", "locations/*/karaoke/events")) {
			location(r.a[0]);
			List<JsonElement> events = new ArrayList<>();
			for (JsonObject e : upcomingEvents()) {
				if (str(e, "location_id").equals(r.a[0])) {
					events.add(outEvent(e, r.user));
				}
			}
			o.add("events", page(events, r, 200));
		} else if (r.is("POST", "users/*/locations")) {
			u = me(r, r.a[0]);
			String deviceId = String.valueOf(r.get("device_id")).trim();
			JsonObject loc = locationOfDevice(deviceId);
			if (loc == null || !device(loc, deviceId).get("mobile_enabled").getAsBoolean()) {
				throw new Fail(404, "No device with this id accepts check-ins.");
			}
			JsonObject checkin = new JsonObject();
			checkin.add("location_id", loc.get("location_id"));
			checkin.addProperty("device_id", deviceId);
			checkin.addProperty("time", now());
			u.add("last_checkin", checkin);
			if (!credits(u).has(str(loc, "location_id"))) {
				credits(u).addProperty(str(loc, "location_id"), 0);
			}
			o.add("checkin", outCheckin(u));
			o.add("user", outUser(u, u));
		} else if (r.is("GET", "users/*/locations")) {
			u = me(r, r.a[0]);
			List<JsonElement> locations = new ArrayList<>();
			for (Map.Entry<String, JsonElement> e : credits(u).entrySet()) {
				if (!"true".equals(r.get("has_credits")) || e.getValue().getAsInt() > 0) {
					locations.add(outLocation(location(e.getKey()), u));
				}
			}
			o.add("locations", page(locations, r, 100));
		} else if (r.is("GET", "users/*/locations/favorites")) {
			u = me(r, r.a[0]);
			JsonArray locations = new JsonArray();
			for (long id : ids(u, "favorites")) {
				locations.add(outLocation(location(String.valueOf(id)), u));
			}
			o.add("locations", locations);
		} else if (r.is("POST", "users/*/locations/favorites")) {
			u = me(r, r.a[0]);
			JsonObject loc = location(String.valueOf(r.get("location_id")));
			if (!ids(u, "favorites").contains(id(loc))) {
				list(u, "favorites").add(id(loc));
			}
			o.add("location", outLocation(loc, u));
		} else if (r.is("DELETE", "users/*/locations/favorites/*")) {
			if (!remove(me(r, r.a[0]), "favorites", location(r.a[1]))) {
				throw new Fail(404, "This location is not a favorite.");
			}

			// Events
		} else if (r.is("GET", "events/karaoke")) {
			String lat = r.get("latitude") != null ? "latitude" : "user_latitude";
			List<JsonElement> events = new ArrayList<>();
			List<String> near = new ArrayList<>();
			for (JsonElement loc : nearby(r, lat, lat.replace("latitude", "longitude"))) {
				near.add(str(loc.getAsJsonObject(), "location_id"));
			}
			for (JsonObject e : upcomingEvents()) {
				if (near.contains(str(e, "location_id"))) {
					events.add(outEvent(e, r.user));
				}
			}
			o.add("events", page(events, r, 200));
		} else if (r.is("GET", "users/*/karaoke/events")) {
			u = me(r, r.a[0]);
			JsonArray events = new JsonArray();
			for (JsonObject e : upcomingEvents()) {
				if (e.getAsJsonArray("attending_users").contains(new JsonPrimitive(str(u, "id")))) {
					events.add(outEvent(e, u));
				}
			}
			o.add("events", events);
		} else if (r.is("POST", "users/*/karaoke/events")) {
			u = me(r, r.a[0]);
			JsonObject event = null;
			for (JsonObject e : upcomingEvents()) {
				event = str(e, "id").equals(String.valueOf(r.get("event_id")).trim()) ? e : event;
			}
			if (event == null) {
				throw new Fail(404, "This event does not exist or is over.");
			}
			if (!event.getAsJsonArray("attending_users").contains(new JsonPrimitive(str(u, "id")))) {
				event.getAsJsonArray("attending_users").add(str(u, "id"));
			}
			o.add("event", outEvent(event, u));

			// Catalogue, search, lyrics, history, stats
		} else if (r.is("GET", "karaoke/music/artists")) {
			JsonArray artists = new JsonArray();
			for (JsonElement a : sorted(data.getAsJsonArray("artists"), "name")) {
				artists.add(outArtist(a.getAsJsonObject()));
			}
			o.add("artists", artists);
		} else if (r.is("GET", "karaoke/music/artists/*/songs")) {
			JsonObject artist = byId("artists", "id", r.a[0], "This artist does not exist.");
			List<JsonElement> songs = new ArrayList<>();
			for (JsonElement s : sorted(data.getAsJsonArray("songs"), "title")) {
				if (s.getAsJsonObject().get("artist_id").equals(artist.get("id"))) {
					songs.add(outSong(s.getAsJsonObject(), false));
				}
			}
			o.add("songs", page(songs, r, 200));
		} else if (r.is("GET", "karaoke/playlists")) {
			JsonArray books = new JsonArray();
			for (JsonElement b : sorted(data.getAsJsonArray("playlists"), "name")) {
				JsonObject book = new JsonObject();
				book.add("id", b.getAsJsonObject().get("id"));
				book.add("name", b.getAsJsonObject().get("name"));
				books.add(book);
			}
			o.add("playlists", books);
		} else if (r.is("GET", "karaoke/playlists/*/songs")) {
			List<JsonElement> songs = new ArrayList<>();
			for (JsonElement id : byId("playlists", "id", r.a[0], "This song book does not exist.").getAsJsonArray("song_ids")) {
				songs.add(outSong(byId("songs", "id", id.getAsString(), ""), false));
			}
			o.add("songs", page(songs, r, 200));
		} else if (r.is("GET", "karaoke/music/songs")) {
			List<JsonElement> songs = new ArrayList<>();
			for (JsonElement s : sorted(data.getAsJsonArray("songs"), "title")) {
				songs.add(outSong(s.getAsJsonObject(), false));
			}
			o.add("songs", page(songs, r, 200));
		} else if (r.is("GET", "karaoke/music") || r.is("GET", "music")) {
			o.add("result", search(r));
		} else if (r.is("GET", "karaoke/music/random")) {
			List<JsonElement> songs = new ArrayList<>();
			data.getAsJsonArray("songs").forEach(s -> songs.add(outSong(s.getAsJsonObject(), false)));
			List<JsonElement> artists = new ArrayList<>();
			data.getAsJsonArray("artists").forEach(a -> artists.add(outArtist(a.getAsJsonObject())));
			Collections.shuffle(songs, random);
			Collections.shuffle(artists, random);
			List<JsonElement> picked = songs.subList(0, Math.min(8, songs.size()));
			o.add("songs", page(picked, r, 8));
			o.add("artists", page(artists.subList(0, Math.min(8, artists.size())), r, 8));
			o.add("chosen_song", picked.get(0));
		} else if (r.is("GET", "karaoke/songs/*/lyrics")) {
			o.add("song_lyrics", outSong(byId("songs", "id", r.a[0], "Song does not exist."), true));
		} else if (r.is("GET", "users/*/music/history/karaoke")) {
			List<JsonElement> queues = new ArrayList<>();
			for (JsonObject q : history(existingUser(r.a[0]), r.user)) {
				queues.add(outQueue(q, r.user));
			}
			o.add("queues", page(queues, r, 100));
		} else if (r.is("GET", "users/*/karaoke/stats")) {
			List<JsonObject> sung = history(existingUser(r.a[0]), r.user);
			List<String> places = new ArrayList<>();
			for (JsonObject q : sung) {
				if (!places.contains(str(q, "location_id"))) {
					places.add(str(q, "location_id"));
				}
			}
			JsonObject stats = new JsonObject();
			stats.addProperty("songs_sang", sung.size());
			stats.addProperty("nb_location_performed", places.size());
			o.add("user_karaoke_stats", stats);

			// Money
		} else if (r.is("POST", "users/*/locations/*/credits")) {
			o.add("location_transfer", transfer(me(r, r.a[0]), location(r.a[1]), r.num("amount", 0)));
		} else if (r.is("POST", "users/*/wallet/transactions") || r.is("POST", "users/*/wallet/transactions/saved")) {
			o.add("purchase", purchase(me(r, r.a[0]), r));
		} else if (r.is("GET", "money/promocodes/*/credits")) {
			o.addProperty("nb_credits", promo(r.a[0], r.get("cvd")).get("credits").getAsInt());
		} else if (r.is("POST", "users/*/locations/*/promocredits")) {
			u = me(r, r.a[0]);
			JsonObject loc = location(r.a[1]);
			JsonObject promo = promo(String.valueOf(r.get("code")), r.get("cvd"));
			int left = promo.get("credits").getAsInt(), redeemed = r.num("nb_credits", 0);
			if (redeemed < 1 || redeemed > left) {
				throw new Fail(400, "This promo code holds " + left + " credit(s).");
			}
			promo.addProperty("credits", left - redeemed);
			if (left == redeemed) {
				promo.addProperty("used_by", id(u));
			}
			addCredits(u, loc, redeemed);
			o.add("user", outUser(u, u));
		} else {
			throw new Fail(404, "Unknown API method " + r.verb + " " + String.join("/", r.segs));
		}
		return o;
	}

	// ---------------------------------------------------------------------------------------------
	// Account

	private JsonObject register(Req r) {
		Fail fail = new Fail(400, "");
		String username = String.valueOf(r.get("username")).trim();
		if (!username.matches("[A-Za-z0-9_.-]{4,25}")) {
			fail.param("username", "Usernames have 4 to 25 letters, digits, dots, dashes or underscores.");
		} else if (userByName(username) != null) {
			fail.param("username", "The username " + username + " is already taken.");
		}
		String password = String.valueOf(r.get("password"));
		if (password.length() < 4 || password.length() > 25) {
			fail.param("password", "Passwords have 4 to 25 characters.");
		}
		String email = String.valueOf(r.get("email")).trim();
		try {
			checkEmail(email, null);
		} catch (Fail f) {
			fail.param("email", f.getMessage());
		}
		if (r.get("postal_code") == null || r.get("postal_code").trim().isEmpty()) {
			fail.param("postal_code", "Please enter your postal code.");
		}
		try {
			LocalDate.parse(String.valueOf(r.get("birth_date")), DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			fail.param("birth_date", "Please enter your date of birth.");
		}
		if (fail.params.size() > 0) {
			throw fail;
		}
		JsonObject u = new JsonObject();
		long id = 0;
		for (JsonElement e : data.getAsJsonArray("users")) {
			id = Math.max(id, id(e.getAsJsonObject()));
		}
		u.addProperty("id", id + 1);
		u.addProperty("username", username);
		u.addProperty("password", password);
		u.addProperty("email", email);
		for (String key : new String[] { "country_short", "postal_code", "birth_date", "gender", "city", "first_name", "last_name" }) {
			u.addProperty(key, r.get(key) == null ? "" : r.get(key).trim());
		}
		u.addProperty("share_song_history", "true".equals(r.get("share_song_history")));
		u.addProperty("share_location_history", "true".equals(r.get("share_location_history")));
		u.addProperty("created", LocalDate.now(ZoneOffset.UTC).toString());
		u.addProperty("wallet", 0.0);
		u.addProperty("confirmed", false);
		data.getAsJsonArray("users").add(u);
		mail(u, "confirmation");
		return u;
	}

	private JsonObject update(JsonObject u, Req r) {
		if (r.get("password") != null) {
			if (r.get("password").length() < 4 || r.get("password").length() > 25) {
				throw new Fail(400, "").param("password", "Passwords have 4 to 25 characters.");
			}
			u.addProperty("password", r.get("password"));
		}
		if (r.get("email") != null && !r.get("email").trim().equalsIgnoreCase(str(u, "email"))) {
			checkEmail(r.get("email").trim(), u);
			u.addProperty("email", r.get("email").trim());
		}
		for (String key : PROFILE_KEYS) {
			if (r.get(key) != null) {
				u.addProperty(key, r.get(key).trim());
			}
		}
		for (String key : FLAG_KEYS) {
			if (r.get(key) != null) {
				u.addProperty(key, "true".equals(r.get(key)));
			}
		}
		if (r.get("post_logins_checkins_to_foursquare") != null) {
			u.addProperty("post_logins_and_checkins_to_foursquare", "true".equals(r.get("post_logins_checkins_to_foursquare")));
		}
		if (r.get("facebook_id") != null) {
			u.addProperty("facebook_id", parseId(r.get("facebook_id")));
		}
		if (r.get("twitter_id") != null) {
			u.addProperty("twitter_id", parseId(r.get("twitter_id")));
			u.addProperty("twitter_oauth_token", r.get("twitter_oauth_token"));
			u.addProperty("twitter_oauth_secret", r.get("twitter_oauth_secret"));
		}
		if (r.get("foursquare_id") != null) {
			long id = parseId(r.get("foursquare_id"));
			if (id != 0 && !Long.valueOf(id).equals(foursquareTokens.get(r.get("foursquare_oauth_token")))) {
				throw new Fail(400, "Foursquare did not confirm this account.");
			}
			u.addProperty("foursquare_id", id);
			u.addProperty("foursquare_oauth_token", r.get("foursquare_oauth_token"));
		}
		return u;
	}

	private void checkEmail(String email, JsonObject owner) {
		if (!EMAIL.matcher(email).matches()) {
			throw new Fail(400, "").param("email", "Please enter a valid e-mail address.");
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (e != owner && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
				throw new Fail(400, "").param("email", "This e-mail address is already used by another account.");
			}
		}
	}

	private void mail(JsonObject u, String what) {
		list(u, "outbox").add(what + " e-mail to " + str(u, "email"));
	}

	private void befriend(JsonObject a, JsonObject b) {
		remove(a, "requests", b);
		remove(b, "requests", a);
		list(a, "friends").add(id(b));
		list(b, "friends").add(id(a));
	}

	private JsonObject socialFriend(long id, long fennevioId, String name, String picture) {
		JsonObject f = new JsonObject();
		f.addProperty("id", id);
		f.addProperty("my_t_t_id", fennevioId);
		f.addProperty("name", name);
		f.addProperty("picture_url", picture);
		return f;
	}

	// ---------------------------------------------------------------------------------------------
	// Line-up, search, history

	/** A device's line-up (deviceId) or a user's performances (userId), in start order. */
	private List<JsonObject> queue(String deviceId, Long userId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("queues")) {
			JsonObject q = e.getAsJsonObject();
			if (deviceId != null ? str(q, "device_id").equals(deviceId) : userId.equals(num(q, "user_id"))) {
				list.add(q);
			}
		}
		list.sort(Comparator.comparingLong(q -> q.get("start").getAsLong()));
		return list;
	}

	private JsonObject addToLineUp(Req r, JsonObject loc, JsonObject device) {
		JsonObject u = loggedIn(r);
		JsonObject checkin = u.getAsJsonObject("last_checkin");
		if (checkin == null || !str(checkin, "device_id").equals(str(device, "id"))) {
			throw new Fail(403, "Please check in at " + str(loc, "name") + " first.");
		}
		if (!device.get("karaoke_enabled").getAsBoolean()) {
			throw new Fail(400, "This device has no karaoke.");
		}
		JsonObject song = byId("songs", "id", String.valueOf(r.get("song_id")), "Song does not exist.");
		int price = device.get("karaoke_play_credits").getAsInt();
		if (num(credits(u), str(loc, "location_id")) < price) {
			throw new Fail(400, "You need " + price + " credit(s) at " + str(loc, "name") + " to sing. Transfer some from your wallet.");
		}
		addCredits(u, loc, -price);
		long start = now();
		long id = 0;
		for (JsonElement e : data.getAsJsonArray("queues")) {
			JsonObject q = e.getAsJsonObject();
			id = Math.max(id, id(q));
			if (str(q, "device_id").equals(str(device, "id"))) {
				start = Math.max(start, q.get("start").getAsLong() + duration(q));
			}
		}
		JsonObject q = new JsonObject();
		q.addProperty("id", id + 1);
		q.add("location_id", loc.get("location_id"));
		q.add("device_id", device.get("id"));
		q.add("user_id", u.get("id"));
		String stage = r.get("stage_name") == null || r.get("stage_name").trim().isEmpty() ? null : r.get("stage_name").trim();
		q.addProperty("performer", stage != null ? stage : str(u, "stage_name").isEmpty() ? str(u, "username") : str(u, "stage_name"));
		q.add("song_id", song.get("id"));
		q.addProperty("song_key", r.get("song_key") == null || r.get("song_key").isEmpty() ? str(song, "default_key") : r.get("song_key"));
		q.addProperty("start", start);
		q.addProperty("queued_time", now());
		q.add("likes", new JsonArray());
		data.getAsJsonArray("queues").add(q);
		JsonObject o = new JsonObject();
		o.add("queue", outQueue(q, u));
		o.add("user", outUser(u, u));
		return o;
	}

	private long duration(JsonObject q) {
		return byId("songs", "id", str(q, "song_id"), "").get("duration").getAsLong();
	}

	/** Performances of a user that have begun, newest first; empty when the user hides them from others. */
	private List<JsonObject> history(JsonObject u, JsonObject viewer) {
		List<JsonObject> sung = new ArrayList<>();
		if (u == viewer || u.has("share_song_history") && u.get("share_song_history").getAsBoolean()) {
			for (JsonObject q : queue(null, id(u))) {
				if (q.get("start").getAsLong() <= now()) {
					sung.add(0, q);
				}
			}
		}
		return sung;
	}

	private JsonObject search(Req r) {
		String query = String.valueOf(r.get("query")).trim().toLowerCase(Locale.ROOT);
		List<JsonElement> songs = new ArrayList<>();
		List<JsonElement> artists = new ArrayList<>();
		for (JsonElement e : sorted(data.getAsJsonArray("songs"), "title")) {
			JsonObject s = outSong(e.getAsJsonObject(), false);
			String text = str(s, "title") + " " + str(s.getAsJsonObject("artist"), "name");
			if (!query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query)) {
				songs.add(s);
			}
		}
		for (JsonElement e : sorted(data.getAsJsonArray("artists"), "name")) {
			if (!query.isEmpty() && str(e.getAsJsonObject(), "name").toLowerCase(Locale.ROOT).contains(query)) {
				artists.add(outArtist(e.getAsJsonObject()));
			}
		}
		JsonObject result = new JsonObject();
		JsonArray order = new JsonArray();
		order.add("songs");
		order.add("artists");
		result.add("order", order);
		result.add("songs", page(songs, r, 25));
		result.add("artists", page(artists, r, 25));
		return result;
	}

	/** Karaoke locations by distance from the given point, within radius metres (default 100 km). */
	private List<JsonElement> nearby(Req r, String latKey, String lngKey) {
		List<JsonElement> found = new ArrayList<>();
		double lat, lng;
		try {
			lat = Double.parseDouble(r.get(latKey));
			lng = Double.parseDouble(r.get(lngKey));
		} catch (RuntimeException e) {
			throw new Fail(400, "").param(latKey, "A latitude and a longitude are required.");
		}
		double radius = r.num("radius", 100000);
		for (JsonElement e : data.getAsJsonArray("locations")) {
			JsonObject loc = e.getAsJsonObject();
			boolean karaoke = false, mobile = false;
			for (JsonElement d : loc.getAsJsonArray("devices")) {
				karaoke |= d.getAsJsonObject().get("karaoke_enabled").getAsBoolean();
				mobile |= d.getAsJsonObject().get("mobile_enabled").getAsBoolean();
			}
			double distance = distance(lat, lng, loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble());
			if (distance <= radius && (karaoke || !"true".equals(r.get("karaoke_only"))) && (mobile || !"true".equals(r.get("mobile_only")))) {
				JsonObject out = outLocation(loc, r.user);
				out.addProperty("distance", Math.round(distance));
				found.add(out);
			}
		}
		found.sort(Comparator.comparingDouble(l -> l.getAsJsonObject().get("distance").getAsDouble()));
		return found;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private List<JsonObject> upcomingEvents() {
		List<JsonObject> events = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("events")) {
			if (e.getAsJsonObject().get("in_days").getAsInt() >= (now() - started) / 86400) {
				events.add(e.getAsJsonObject());
			}
		}
		events.sort(Comparator.comparing((JsonObject e) -> e.get("in_days").getAsInt()).thenComparing(e -> str(e, "start_time")));
		return events;
	}

	// ---------------------------------------------------------------------------------------------
	// Money

	private JsonObject transfer(JsonObject u, JsonObject loc, int amount) {
		if (amount < 1) {
			throw new Fail(400, "Please choose an amount to transfer.");
		}
		if (amount > u.get("wallet").getAsDouble()) {
			throw new Fail(400, "You only have " + wallet(u) + " FenneVio Dollars in your wallet.");
		}
		List<JsonElement> rules = sorted(loc.getAsJsonArray("credit_rules"), "price");
		Collections.reverse(rules);
		double left = amount;
		int credits = 0, bonus = 0;
		for (JsonElement e : rules) {
			double price = e.getAsJsonObject().get("price").getAsDouble();
			for (; price > 0 && left >= price; left -= price) {
				credits += e.getAsJsonObject().get("credits").getAsInt();
			}
		}
		if (credits == 0) {
			throw new Fail(400, amount + " FenneVio Dollars buy no credits at " + str(loc, "name") + ".");
		}
		double spent = amount - left;
		for (JsonElement e : loc.getAsJsonArray("bonus_credit_rules")) {
			if (spent >= e.getAsJsonObject().get("price").getAsDouble()) {
				bonus = Math.max(bonus, e.getAsJsonObject().get("credits").getAsInt());
			}
		}
		u.addProperty("wallet", u.get("wallet").getAsDouble() - spent);
		addCredits(u, loc, credits + bonus);
		JsonObject result = new JsonObject();
		result.addProperty("amount", String.valueOf((int) spent));
		result.addProperty("credits_received", String.valueOf(credits));
		result.addProperty("bonus_credits_received", bonus == 0 ? "" : String.valueOf(bonus));
		result.add("user", outUser(u, u));
		return result;
	}

	private JsonObject purchase(JsonObject u, Req r) {
		boolean saved = r.segs.length == 5;
		int amount = r.num("amount", 0);
		if (amount < 1) {
			throw new Fail(400, "").param("amount", "Please choose an amount.");
		}
		if (saved && !ids(u, "confirmation_numbers").contains(parseId(r.get("confirmation_number")))) {
			throw new Fail(400, "This saved card is not known, please enter your card again.");
		}
		if (!saved && (String.valueOf(r.get("cc_number")).replaceAll("\\D", "").length() < 12 || r.get("cc_expiry") == null)) {
			throw new Fail(400, "").param("cc_number", "Please check the card number and expiry date.");
		}
		if (!acceptPayments) {
			throw new Fail(402, "The payment was declined. Your card was not charged.");
		}
		u.addProperty("wallet", u.get("wallet").getAsDouble() + amount);
		long confirmation = 100000000L + random.nextInt(900000000);
		list(u, "confirmation_numbers").add(confirmation);
		JsonObject purchase = new JsonObject();
		purchase.add("user", outUser(u, u));
		purchase.addProperty("purchased", amount);
		purchase.addProperty("confirmation_number", String.valueOf(confirmation));
		return purchase;
	}

	private JsonObject promo(String code, String cvd) {
		JsonObject promo = promoCodes.get(digits(code));
		if (promo == null || !str(promo, "cvd").equals(digits(cvd))) {
			throw new Fail(404, "This promo code is not valid.");
		}
		if (promo.has("used_by")) {
			throw new Fail(400, "This promo code was already used.");
		}
		return promo;
	}

	private JsonObject credits(JsonObject u) {
		if (!u.has("credits")) {
			u.add("credits", new JsonObject());
		}
		return u.getAsJsonObject("credits");
	}

	private void addCredits(JsonObject u, JsonObject loc, int credits) {
		String key = str(loc, "location_id");
		credits(u).addProperty(key, (credits(u).has(key) ? credits(u).get(key).getAsInt() : 0) + credits);
	}

	private static String wallet(JsonObject u) {
		return String.format(Locale.US, "%.2f", u.get("wallet").getAsDouble());
	}

	// ---------------------------------------------------------------------------------------------
	// What the app gets (wire shapes of business/*.java)

	private JsonObject outUser(JsonObject u, JsonObject viewer) {
		JsonObject o = new JsonObject();
		for (String key : USER_KEYS) {
			if (u.has(key)) {
				o.add(key, u.get(key));
			}
		}
		o.addProperty("email", str(u, "email"));
		o.addProperty("wallet", wallet(u));
		o.add("picture", u.has("picture") ? u.get("picture") : defaultPicture());
		for (String network : new String[] { "facebook", "twitter", "foursquare" }) {
			o.addProperty("is_linked_" + network, num(u, network + "_id") != 0);
		}
		if (u.has("last_checkin")) {
			o.add("last_checkin", outCheckin(u));
		}
		JsonArray friendIds = new JsonArray();
		ids(u, "friends").forEach(friendIds::add);
		o.add("friend_ids_list", friendIds);
		String relationship = "none";
		if (viewer == u) {
			relationship = "self";
		} else if (viewer == null) {
			relationship = "none";
		} else if (ids(viewer, "friends").contains(id(u))) {
			relationship = "friend";
		} else if (ids(viewer, "requests").contains(id(u))) {
			relationship = "friend_request_sent";
		} else if (ids(u, "requests").contains(id(viewer))) {
			relationship = "friend_request_received";
		}
		o.addProperty("relationship", relationship);
		return o;
	}

	/** A user without a photo gets the default picture (the app's BitmapManager knows its file names and skips them). */
	private JsonObject defaultPicture() {
		JsonObject urls = new JsonObject();
		for (String size : new String[] { "50", "75", "120" }) {
			urls.addProperty(size, root() + "pictures/90000001_" + size + ".jpg");
		}
		return urls;
	}

	private JsonObject outCheckin(JsonObject u) {
		JsonObject c = u.getAsJsonObject("last_checkin");
		JsonObject loc = location(str(c, "location_id"));
		JsonObject o = new JsonObject();
		o.add("device_id", c.get("device_id"));
		o.add("location", outLocation(loc, u));
		o.addProperty("credits", String.valueOf(num(credits(u), str(loc, "location_id"))));
		o.addProperty("date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC)
				.format(Instant.ofEpochSecond(c.get("time").getAsLong())));
		return o;
	}

	private JsonObject outLocation(JsonObject loc, JsonObject viewer) {
		JsonObject o = loc.deepCopy();
		o.remove("credit_rules");
		o.remove("bonus_credit_rules");
		o.remove("credit_expiry_hours");
		JsonArray deviceIds = new JsonArray();
		loc.getAsJsonArray("devices").forEach(d -> deviceIds.add(d.getAsJsonObject().get("id")));
		o.add("device_id", deviceIds);
		o.add("extras", new JsonArray());
		JsonObject logos = new JsonObject(); // the app fetches logos unchecked; these answer 404, so no image shows
		for (String size : new String[] { "70", "100", "120" }) {
			logos.addProperty(size, root() + "logos/" + str(loc, "location_id") + "_" + size + ".png");
		}
		o.add("logos", logos);
		o.addProperty("user_credits", viewer == null ? 0 : num(credits(viewer), str(loc, "location_id")));
		return o;
	}

	private JsonObject outArtist(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.add("jackets", new JsonObject());
		return o;
	}

	private JsonObject outSong(JsonObject s, boolean lyrics) {
		JsonObject o = s.deepCopy();
		o.remove("artist_id");
		if (!lyrics) {
			o.remove("lyrics");
		}
		if (!str(s, "artist_id").isEmpty()) {
			o.add("artist", outArtist(byId("artists", "id", str(s, "artist_id"), "")));
		}
		o.add("tags", new JsonArray());
		return o;
	}

	private JsonObject outQueue(JsonObject q, JsonObject viewer) {
		long start = q.get("start").getAsLong(), end = start + duration(q), now = now();
		JsonObject o = new JsonObject();
		o.add("id", q.get("id"));
		o.addProperty("eta", String.valueOf(now < start ? start - now : now < end ? 0 : Math.min(-1, start - now)));
		JsonObject u = q.has("user_id") ? userById(q.get("user_id").getAsLong()) : null;
		if (u != null) {
			o.add("user", outUser(u, viewer));
		}
		o.addProperty("performer", q.has("performer") ? str(q, "performer") : str(u, "stage_name").isEmpty() ? str(u, "username") : str(u, "stage_name"));
		o.add("song", outSong(byId("songs", "id", str(q, "song_id"), ""), false));
		o.add("song_key", q.get("song_key"));
		o.add("likes", q.get("likes"));
		o.addProperty("queued_time", q.get("queued_time").isJsonNull() ? null : str(q, "queued_time"));
		o.add("location", outLocation(location(str(q, "location_id")), viewer));
		o.addProperty("has_to_show", true);
		return o;
	}

	private JsonObject outEvent(JsonObject e, JsonObject viewer) {
		JsonObject o = e.deepCopy();
		LocalDate date = Instant.ofEpochSecond(started).atZone(ZoneOffset.UTC).toLocalDate().plusDays(o.remove("in_days").getAsInt());
		o.addProperty("date", date.toString());
		o.addProperty("end_date", (str(e, "end_time").compareTo(str(e, "start_time")) < 0 ? date.plusDays(1) : date).toString());
		o.addProperty("day_of_the_week", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
		o.add("picture", new JsonObject());
		JsonArray friends = new JsonArray();
		for (JsonElement id : e.getAsJsonArray("attending_users")) {
			if (viewer != null && ids(viewer, "friends").contains(id.getAsLong())) {
				friends.add(id);
			}
		}
		o.add("attending_friends", friends);
		o.getAsJsonObject("host").add("picture", new JsonObject());
		return o;
	}

	// ---------------------------------------------------------------------------------------------
	// Look-ups and small helpers

	private JsonObject loggedIn(Req r) {
		if (r.user == null) {
			throw new Fail(401, "Please sign in first.");
		}
		return r.user;
	}

	/** The signed-in user, who must be the user of the path. */
	private JsonObject me(Req r, String uid) {
		JsonObject u = loggedIn(r);
		if (parseId(uid) != id(u)) {
			throw new Fail(403, "You can only do this for your own account.");
		}
		return u;
	}

	private JsonObject userById(long id) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (id(e.getAsJsonObject()) == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject userByName(String username) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(String.valueOf(username).trim())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Whether the discover route lists this network id among the user's friends to invite. */
	private boolean invitable(JsonObject u, long networkId) {
		for (String network : new String[] { "facebook", "twitter" }) {
			for (JsonElement e : data.getAsJsonObject("social_invitees").getAsJsonArray(network)) {
				if (num(u, network + "_id") != 0 && e.getAsJsonObject().get("id").getAsLong() == networkId) {
					return true;
				}
			}
		}
		return false;
	}

	private JsonObject existingUser(String id) {
		JsonObject u = userById(parseId(id));
		if (u == null) {
			throw new Fail(404, "This user does not exist.");
		}
		return u;
	}

	private JsonArray users(List<Long> ids, JsonObject viewer) {
		JsonArray out = new JsonArray();
		for (long id : ids) {
			out.add(outUser(userById(id), viewer));
		}
		return out;
	}

	private List<Long> requestsTo(JsonObject u) {
		List<Long> from = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (ids(e.getAsJsonObject(), "requests").contains(id(u))) {
				from.add(id(e.getAsJsonObject()));
			}
		}
		return from;
	}

	private JsonObject location(String id) {
		return byId("locations", "location_id", id, "This location does not exist.");
	}

	private JsonObject locationOfDevice(String deviceId) {
		for (JsonElement e : data.getAsJsonArray("locations")) {
			for (JsonElement d : e.getAsJsonObject().getAsJsonArray("devices")) {
				if (str(d.getAsJsonObject(), "id").equals(deviceId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject device(JsonObject loc, String deviceId) {
		for (JsonElement d : loc.getAsJsonArray("devices")) {
			if (str(d.getAsJsonObject(), "id").equals(deviceId)) {
				return d.getAsJsonObject();
			}
		}
		throw new Fail(404, "This device does not exist at " + str(loc, "name") + ".");
	}

	private JsonObject byId(String table, String key, String id, String missing) {
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (str(e.getAsJsonObject(), key).equals(String.valueOf(id).trim())) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail(404, missing);
	}

	private static List<JsonElement> sorted(JsonArray array, String key) {
		List<JsonElement> list = new ArrayList<>();
		array.forEach(list::add);
		list.sort(Comparator.comparing(e -> e.getAsJsonObject().get(key).isJsonPrimitive() && e.getAsJsonObject().get(key).getAsJsonPrimitive().isNumber()
				? String.format("%012.2f", e.getAsJsonObject().get(key).getAsDouble()) : str(e.getAsJsonObject(), key).toLowerCase(Locale.ROOT)));
		return list;
	}

	private static JsonArray page(List<JsonElement> list, Req r, int limit) {
		int offset = Math.max(0, r.num("offset", 0));
		JsonArray out = new JsonArray();
		list.stream().skip(offset).limit(Math.max(0, r.num("limit", limit))).forEach(out::add);
		return out;
	}

	private static JsonArray list(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	private static List<Long> ids(JsonObject o, String key) {
		List<Long> ids = new ArrayList<>();
		if (o.has(key)) {
			o.getAsJsonArray(key).forEach(e -> ids.add(e.getAsLong()));
		}
		return ids;
	}

	private static boolean remove(JsonObject from, String key, JsonObject what) {
		return from.has(key) && from.getAsJsonArray(key).remove(new JsonPrimitive(id(what)));
	}

	private static long id(JsonObject o) {
		return (o.has("id") ? o.get("id") : o.get("location_id")).getAsLong();
	}

	private static long parseId(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static long num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
	}

	private static String pictureUrl(JsonObject u) {
		return u.has("picture") && u.getAsJsonObject("picture").has("120") ? str(u.getAsJsonObject("picture"), "120") : "";
	}

	/** The app sends codes through Integer.parseInt, so "007" arrives as "7". */
	private static String digits(String s) {
		s = String.valueOf(s).trim();
		return s.matches("\\d+") ? String.valueOf(Long.parseLong(s)) : s;
	}

	private String hex() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	private static long now() {
		return Instant.now().getEpochSecond();
	}
}
