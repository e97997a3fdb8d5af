// Stands in for the app's server (MiHttpContent.SERVER_HOST), which can't be had: a small local replacement.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every endpoint HttpRequestManager calls, with state in memory. Errors come back as HTTP 200 with
 * error_code/error_message and without the endpoint's marker key.
 */
public class ReplacementServer {

	// Error codes: 6001 unknown path, 6002 malformed request, 6101 wrong email or password, 6102 email taken, 6103 unknown token,
	// 6104 bad invite code, 6105 wrong old password, 6106 unknown email, 6201 too little coin/diamond,
	// 6202 sold out, 6203 none owned, 6204 too few TBuddies for the exchange, 6205 unknown store item or
	// missing address field, 6301 gift code unknown or used, 6302 already followed, 6303 unknown share id,
	// 6304 share already confirmed, 6401 scan limit of the day reached, 6402 too little coin/diamond for
	// the game, 6403 unknown taste.
	private static class Err extends RuntimeException {
		final int code;

		Err(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final String[] TASTES = {"青柠", "香橙", "芒果", "荔枝", "水蜜桃", "菠萝"};
	private static final String[] BADGES = {"初次扫码", "扫码达人", "口味全收集", "扫码专家"};
	private static final int[] BADGE_GOAL = {1, 5, 6, 20};
	private static final int[] BONUS_COIN = {100, 150, 200, 250, 300, 400, 500};
	private static final int[] BONUS_DIAMOND = {0, 0, 5, 0, 10, 0, 20};
	private static final int DIAMOND_REG = 200, DIAMOND_SCAN = 2, COIN_SHARE = 500, COIN_INVITE = 500;
	private static final int SCAN_INTERVAL = 6, COIN_FOLLOW = 2000;
	private static final double DISCOUNT = 0.5;
	// Store prices of TBuddies 1..7; number 7 is real goods, had by exchange.
	private static final int[] PRICE_COIN = {100, 0, 300, 300, 0, 500, 0};
	private static final int[] PRICE_DIAMOND = {0, 50, 0, 10, 100, 0, 0};

	private static class User {
		int id, coin, diamond, scansToday, scans, streak, newInvitees, balanceStage = 1;
		long scanDay, loginDay;
		double score;
		String email, password, name, inviteCode;
		boolean invited;
		final Map<Integer, Integer> tbuddies = new TreeMap<Integer, Integer>();
		final Map<Integer, Integer> locked = new TreeMap<Integer, Integer>();
		final Set<Integer> tastes = new HashSet<Integer>(), finished = new HashSet<Integer>();
		final Set<String> follows = new HashSet<String>();
	}

	private static class Item {
		int id, tbuddy, coin, diamond, stock;
		boolean virtual, best, limited;
		Map<Integer, Integer> exchange;
	}

	private static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		String token, fileName;
		byte[] file;

		int num(String key, int def) {
			String v = p.get(key);
			return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
		}
	}

	private final HttpServer http;
	private final String base, updatedAt = LocalDateTime.now().withNano(0).toString();
	private final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>(), social = new HashMap<String, User>();
	private final Map<String, User> inviteCodes = new HashMap<String, User>();
	private final Map<String, int[]> gifts = new HashMap<String, int[]>(); // code -> {giver id, tbuddy}
	private final List<Object[]> records = new ArrayList<Object[]>(); // {game, stage, user, score}
	private final List<Object[]> shares = new ArrayList<Object[]>(); // {user, coin, confirmed, voice name}
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<Item> store = new ArrayList<Item>();
	private final Item welcome = new Item(); // TBuddy 31, the one a guest meets on the square; not sold

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (int id = 1; id <= 7; id++) {
			Item it = new Item();
			it.id = 100 + id;
			it.tbuddy = id;
			it.virtual = id < 7;
			it.coin = PRICE_COIN[id - 1];
			it.diamond = PRICE_DIAMOND[id - 1];
			it.stock = id == 6 ? 1 : id == 7 ? 10 : 50;
			it.best = id == 1;
			it.limited = id == 6;
			if (!it.virtual) {
				it.exchange = new TreeMap<Integer, Integer>();
				it.exchange.put(1, 2);
				it.exchange.put(2, 1);
			}
			store.add(it);
			makeTBuddyImages(id);
		}
		welcome.tbuddy = 31;
		welcome.virtual = true;
		makeTBuddyImages(welcome.tbuddy);
		for (int id = 1; id <= BADGES.length; id++) {
			media.put("badge" + id + ".png", png(draw(80, 80, color(id + 3, 11), 2, 0)));
		}
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public static ReplacementServer start(int port) {
		try {
			return new ReplacementServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 9080).getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/media/")) {
				body = media.get(path.substring(7));
				type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "audio/mpeg";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else if (path.startsWith("/activity/") || path.startsWith("/share/")) {
				type = "text/html; charset=utf-8";
				synchronized (this) {
					body = page(path).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				Req r = read(ex);
				JSONObject json;
				synchronized (this) {
					json = api(path, r);
				}
				body = json.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Err e) {
			body = ("{\"error_code\": \"" + e.code + "\", \"error_message\": " + JSONObject.quote(e.getMessage()) + "}")
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			body = ("{\"error_code\": \"6002\", \"error_message\": " + JSONObject.quote(String.valueOf(e)) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject api(String path, Req r) throws JSONException {
		switch (path) {
		case "/v1/account/register/": {
			if (findByEmail(r.p.get("email")) != null) throw new Err(6102, "email already registered");
			User u = newUser(r.p.get("last_name"));
			u.email = r.p.get("email");
			u.password = r.p.get("password");
			return session(u);
		}
		case "/v1/account/login/": {
			User u = findByEmail(r.p.get("email"));
			if (u == null || !u.password.equals(r.p.get("password"))) throw new Err(6101, "wrong email or password");
			return session(u);
		}
		case "/v1/account/login/weibo/":
			return session(socialUser("weibo:" + r.p.get("uid")));
		case "/v1/account/login/qq/":
			return session(socialUser("qq:" + r.p.get("openid")));
		case "/v1/account/update/": {
			User u = user(r);
			if (r.p.containsKey("old_password")) {
				if (!r.p.get("old_password").equals(u.password)) throw new Err(6105, "wrong old password");
				u.password = r.p.get("new_password");
			}
			if (r.p.containsKey("last_name")) u.name = r.p.get("last_name");
			return o("last_name", u.name);
		}
		case "/v1/account/resetpwd/": {
			User u = findByEmail(r.p.get("email"));
			if (u == null || u.password == null) throw new Err(6106, "unknown email");
			u.password = UUID.randomUUID().toString().substring(0, 8);
			// Stands for the mail that carries the new password.
			System.out.println("New password for " + u.email + ": " + u.password);
			return o("status", "sent");
		}
		case "/v1/account/property/":
			return property(user(r));
		case "/v1/account/invite/":
			return invite(user(r), r.p.get("invite_code"));
		case "/v1/account/follow/": {
			User u = user(r);
			if (!u.follows.add(r.p.get("type"))) throw new Err(6302, "already followed");
			u.coin += COIN_FOLLOW;
			return o("tot_coin", u.coin, "coin", COIN_FOLLOW);
		}
		case "/v1/scan/":
			return scan(user(r), r.num("taste", 0));
		case "/v1/game/":
			return game(user(r), r);
		case "/v1/game/rank/":
			return rank(user(r), r);
		case "/v1/badge/": {
			JSONArray all = new JSONArray();
			for (int id = 1; id <= BADGES.length; id++) {
				String remark = id == 3 ? "扫遍全部" + BADGE_GOAL[id - 1] + "种口味" : "累计扫码" + BADGE_GOAL[id - 1] + "次";
				all.put(o("id", id, "type", id == 3 ? 2 : 1, "name", BADGES[id - 1], "remark", remark,
						"resource_uri", "/v1/badge/" + id + "/", "updated_at", updatedAt,
						"images", new JSONArray().put(base + "/media/badge" + id + ".png")));
			}
			return paged(path, all, r);
		}
		case "/v1/tbuddy/": {
			JSONArray all = new JSONArray();
			List<Item> listed = new ArrayList<Item>(store);
			listed.add(welcome);
			for (Item it : listed) {
				int id = it.tbuddy, taste = id < 7 ? id : 3;
				JSONArray images = new JSONArray();
				for (String n : new String[] {"_thum.png", "_store_tb.png", "_font.png", "_1.png", "_2.png", "_3.png", ".gif"}) {
					images.put(base + "/media/tb" + id + n);
				}
				all.put(o("id", id, "group", it.virtual ? 1 : 2, "taste", taste,
						"name", TASTES[taste - 1] + (it == welcome ? "萌宝" : it.virtual ? "萌" : "萌限量版"), "remark", TASTES[taste - 1] + "口味",
						"resource_uri", "/v1/tbuddy/" + id + "/", "updated_at", updatedAt, "images", images));
			}
			return paged(path, all, r);
		}
		case "/v1/store_tbuddy/": {
			JSONArray all = new JSONArray();
			for (Item it : store) {
				if (it.stock <= 0 && !"true".equals(r.p.get("all"))) continue;
				JSONObject j = o("id", it.id, "tbuddy", it.tbuddy, "coin", it.coin, "diamond", it.diamond,
						"stock", it.stock, "virtual", it.virtual, "is_best_seller", it.best, "is_time_limit", it.limited,
						"end_time", it.limited ? LocalDate.now().plusDays(30).toString() : JSONObject.NULL,
						"resource_uri", "/v1/store_tbuddy/" + it.id + "/", "updated_at", updatedAt);
				if (it.exchange != null) {
					JSONObject exchange = new JSONObject();
					for (Map.Entry<Integer, Integer> e : it.exchange.entrySet()) {
						exchange.put(String.valueOf(e.getKey()), e.getValue());
					}
					j.put("exchange", exchange);
				}
				all.put(j);
			}
			return paged(path, all, r);
		}
		case "/v1/store/tbuddy/":
			return storeAction(user(r), r);
		case "/v1/tbuddy/gift/":
			return gift(user(r), r);
		case "/v1/share/": {
			User u = user(r);
			u.coin += COIN_SHARE;
			int id = shares.size() + 1;
			String voice = r.file == null ? null : "voice_" + id + (r.fileName != null && r.fileName.contains(".")
					? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".mp3");
			if (voice != null) media.put(voice, r.file);
			shares.add(new Object[] {u, COIN_SHARE, false, voice});
			JSONObject j = o("tot_coin", u.coin, "coin", COIN_SHARE, "tot_diamond", u.diamond, "diamond", 0, "share_id", id,
					"share_link", base + "/share/" + id);
			if (voice != null) j.put("voice_link", base + "/media/" + voice);
			return j;
		}
		case "/v1/share/success/": {
			User u = user(r);
			int id = r.num("id", 0);
			if (id < 1 || id > shares.size() || shares.get(id - 1)[0] != u) throw new Err(6303, "unknown share");
			Object[] s = shares.get(id - 1);
			if ((Boolean) s[2]) throw new Err(6304, "share already confirmed");
			s[2] = true;
			return o("tot_coin", u.coin, "coin", s[1]);
		}
		case "/v1/config/":
			return config();
		default:
			throw new Err(6001, "unknown path " + path);
		}
	}

	private User newUser(String name) {
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		u.diamond = DIAMOND_REG;
		users.add(u);
		return u;
	}

	private User findByEmail(String email) {
		for (User u : users) {
			if (u.email != null && u.email.equals(email)) return u;
		}
		return null;
	}

	private User socialUser(String key) {
		User u = social.get(key);
		if (u == null) {
			u = newUser(key.replace(':', '_'));
			social.put(key, u);
		}
		return u;
	}

	private User user(Req r) {
		User u = r.token == null ? null : tokens.get(r.token);
		if (u == null) throw new Err(6103, "unknown token");
		return u;
	}

	/** A new token; the first login of a day extends the streak and pays that day's bonus. */
	private JSONObject session(User u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		JSONObject bonus = null;
		long today = LocalDate.now().toEpochDay();
		if (u.loginDay != today) {
			u.streak = u.loginDay == today - 1 ? u.streak + 1 : 1;
			u.loginDay = today;
			int day = (u.streak - 1) % 7;
			u.coin += BONUS_COIN[day];
			u.diamond += BONUS_DIAMOND[day];
			bonus = o("coin", BONUS_COIN[day]);
			if (BONUS_DIAMOND[day] > 0) bonus.put("diamond", BONUS_DIAMOND[day]);
		}
		JSONObject j = o("token", token, "uid", u.id, "diamond", u.diamond, "last_name", u.name,
				"invited_num", u.newInvitees);
		u.newInvitees = 0;
		if (bonus != null) {
			j.put("login_days", u.streak);
			j.put("login_bonus", bonus);
		}
		return j;
	}

	private JSONObject property(User u) throws JSONException {
		JSONArray badges = new JSONArray();
		for (int id = 1; id <= BADGES.length; id++) {
			int progress = progress(u, id);
			if (u.finished.contains(id)) badges.put(id).put("finished");
			else if (progress > 0) badges.put(id).put(String.valueOf(progress));
		}
		return o("id", u.id, "coin", u.coin, "diamond", u.diamond, "score", u.score, "last_name", u.name,
				"weibo_followed", u.follows.contains("1"), "weixin_followed", u.follows.contains("2"),
				"tbuddies", pairs(u.tbuddies), "locked_tbuddies", pairs(u.locked),
				"badges", badges, "balance_stage", u.balanceStage);
	}

	private JSONObject invite(User u, String code) throws JSONException {
		if (code == null) {
			while (u.inviteCode == null || inviteCodes.get(u.inviteCode) != u) {
				String c = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
				if (!inviteCodes.containsKey(c)) inviteCodes.put(u.inviteCode = c, u);
			}
			return o("invite_code", u.inviteCode, "invited", u.invited);
		}
		User owner = inviteCodes.get(code);
		if (owner == null || owner == u || u.invited) throw new Err(6104, "invite code unknown, own or already used");
		u.invited = true;
		u.coin += COIN_INVITE;
		owner.coin += COIN_INVITE;
		owner.newInvitees++;
		return o("coin", COIN_INVITE, "tot_coin", u.coin);
	}

	private int progress(User u, int badge) {
		return Math.min(BADGE_GOAL[badge - 1], badge == 3 ? u.tastes.size() : u.scans);
	}

	private JSONObject scan(User u, int taste) throws JSONException {
		if (taste < 1 || taste > 6) throw new Err(6403, "unknown taste");
		long today = LocalDate.now().toEpochDay();
		if (u.scanDay != today) {
			u.scanDay = today;
			u.scansToday = 0;
		}
		if (u.scansToday >= SCAN_INTERVAL) throw new Err(6401, "no more scans today");
		u.scansToday++;
		u.scans++;
		u.tastes.add(taste);
		u.diamond += DIAMOND_SCAN;
		JSONArray got = new JSONArray();
		for (int id = 1; id <= BADGES.length; id++) {
			if (!u.finished.contains(id) && progress(u, id) >= BADGE_GOAL[id - 1]) {
				u.finished.add(id);
				got.put(id);
				break;
			}
		}
		return o("taste", taste, "count", u.scansToday, "diamond", DIAMOND_SCAN, "tot_diamond", u.diamond, "badges", got);
	}

	private JSONObject game(User u, Req r) throws JSONException {
		String game = r.p.get("game"), stage = r.p.get("stage");
		double score = Double.parseDouble(r.p.get("score"));
		int coin = r.num("coin", 0), diamond = r.num("diamond", 0);
		if (u.coin + coin < 0 || u.diamond + diamond < 0) throw new Err(6402, "too little coin or diamond");
		u.coin += coin;
		u.diamond += diamond;
		u.score += score;
		records.add(new Object[] {game, stage, u, score});
		if ("1".equals(game) && stage != null) u.balanceStage = Math.max(u.balanceStage, Math.min(4, r.num("stage", 1)));
		return o("tot_score", u.score, "tot_coin", u.coin, "tot_diamond", u.diamond, "score", score, "coin", coin,
				"diamond", diamond);
	}

	/** Best score per user for a game (and stage if given); a first call pages to the caller's own rank. */
	private JSONObject rank(User u, Req r) throws JSONException {
		String game = r.p.get("game"), stage = r.p.get("stage");
		Map<User, Double> best = new LinkedHashMap<User, Double>();
		for (Object[] rec : records) {
			if (rec[0].equals(game) && (stage == null || stage.equals(rec[1]))) best.merge((User) rec[2], (Double) rec[3], Math::max);
		}
		List<Map.Entry<User, Double>> list = new ArrayList<Map.Entry<User, Double>>(best.entrySet());
		list.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().id - b.getKey().id : Double.compare(b.getValue(), a.getValue()));
		int total = list.size(), limit = r.num("limit", 10), own = 0, from;
		for (int i = 0; i < total; i++) {
			if (list.get(i).getKey() == u) own = i + 1;
		}
		if (!r.p.containsKey("rank")) from = own == 0 ? 1 : (own - 1) / limit * limit + 1;
		else if ("prev".equals(r.p.get("direction"))) from = Math.max(1, r.num("rank", 1) - limit);
		else if ("next".equals(r.p.get("direction"))) from = r.num("rank", 0) + 1;
		else from = r.num("rank", 1);
		JSONArray rows = new JSONArray();
		for (int i = from; i < from + limit && i <= total; i++) {
			rows.put(new JSONArray().put(i).put(list.get(i - 1).getValue()).put(list.get(i - 1).getKey().name));
		}
		JSONObject j = o("game_rank", rows, "total", total, "percent", own == 0 ? 0.0 : (total - own) / (double) total);
		if (!r.p.containsKey("rank")) j.put("rank", own);
		return j;
	}

	private JSONObject storeAction(User u, Req r) throws JSONException {
		Item it = null;
		for (Item i : store) {
			if (i.tbuddy == r.num("tid", -1)) it = i;
		}
		if (it == null) throw new Err(6205, "unknown store item");
		int action = r.num("action", 0), coin = 0, diamond = 0;
		if (action == 1) {
			if (it.stock <= 0) throw new Err(6202, "sold out");
			if (u.coin < it.coin || u.diamond < it.diamond) throw new Err(6201, "too little coin or diamond");
			coin = -it.coin;
			diamond = -it.diamond;
			it.stock--;
			add(u.tbuddies, it.tbuddy, 1);
		} else if (action == 2) {
			if (u.tbuddies.getOrDefault(it.tbuddy, 0) <= 0) throw new Err(6203, "none owned");
			coin = (int) (it.coin * DISCOUNT);
			diamond = (int) (it.diamond * DISCOUNT);
			it.stock++;
			add(u.tbuddies, it.tbuddy, -1);
		} else if (action == 3) {
			JSONObject order = o("user", u.id, "tbuddy", it.tbuddy);
			for (String k : new String[] {"name", "mobile", "address", "email", "province", "city", "district", "coupon"}) {
				String v = r.p.get(k);
				if ((v == null || v.isEmpty()) && !k.equals("district") && !k.equals("coupon")) throw new Err(6205, "missing " + k);
				order.put(k, v);
			}
			if (it.stock <= 0) throw new Err(6202, "sold out");
			Map<Integer, Integer> need = it.exchange == null ? new TreeMap<Integer, Integer>() : it.exchange;
			for (Map.Entry<Integer, Integer> e : need.entrySet()) {
				if (u.tbuddies.getOrDefault(e.getKey(), 0) < e.getValue()) throw new Err(6204, "too few TBuddies for the exchange");
			}
			for (Map.Entry<Integer, Integer> e : need.entrySet()) {
				add(u.tbuddies, e.getKey(), -e.getValue());
			}
			it.stock--;
			orders.add(order);
		} else {
			throw new Err(6205, "unknown store action");
		}
		u.coin += coin;
		u.diamond += diamond;
		return o("tot_diamond", u.diamond, "tot_coin", u.coin, "diamond", diamond, "coin", coin,
				"count", u.tbuddies.getOrDefault(it.tbuddy, 0));
	}

	private JSONObject gift(User u, Req r) throws JSONException {
		if ("1".equals(r.p.get("action"))) {
			int tbuddy = r.num("tbuddy", -1);
			if (u.tbuddies.getOrDefault(tbuddy, 0) <= 0) throw new Err(6203, "none owned");
			add(u.tbuddies, tbuddy, -1);
			add(u.locked, tbuddy, 1);
			String code = UUID.randomUUID().toString().replace("-", "");
			gifts.put(code, new int[] {u.id, tbuddy});
			return o("gift_code", code, "tbuddy", tbuddy);
		}
		String code = r.p.get("gift_code");
		int[] g = code == null ? null : gifts.remove(code);
		if (g == null) throw new Err(6301, "gift code unknown or used");
		add(users.get(g[0] - 1).locked, g[1], -1);
		add(u.tbuddies, g[1], 1);
		return o("gift_code", code, "tbuddy", g[1]);
	}

	private JSONObject config() throws JSONException {
		JSONObject bonus = new JSONObject();
		for (int d = 0; d < 7; d++) {
			bonus.put("u'" + (d + 1) + "'", o("u'coin'", BONUS_COIN[d], "u'diamond'", BONUS_DIAMOND[d]));
		}
		String link = base + "/activity/";
		return o("diamond_reg", DIAMOND_REG, "diamond_scan", DIAMOND_SCAN, "music_detect", 1, "coin_game", 10,
				"coin_share", COIN_SHARE, "coin_invite", COIN_INVITE, "diamond_game", 10, "discount", DISCOUNT,
				"diffi_drink", 1, "diffi_balance", 1, "score_to_coin", 0.5, "scan_interval", SCAN_INTERVAL,
				"game_drink_time", new JSONArray(List.of(30, 25, 30, 30, 25, 30, 30)), "game_drink_speed", 0.03,
				"game_drink_count", new JSONArray(List.of(6, 7, 8, 6, 7, 8, 7)), "sound_recognize_count", 5,
				"activity_url", link, "activity_title", "新品上市", "coin_revive", 1000,
				"game_balance_stage_coin", new JSONArray(List.of(0, 100, 200, 300)),
				"share_content_send_tbuddy", "送你一个萌宝!", "share_content_square", "快来萌宝广场!",
				"share_content_game_rank_drink", "来比比谁喝得快!", "share_content_share_tbuddy", "看看我的萌宝!",
				"invite_message", "用我的邀请码注册:", "share_content_send_tbuddy_url", link, "share_content_square_url", link,
				"share_content_game_rank_drink_url", link, "share_content_share_tbuddy_url", link, "invite_message_url", link,
				"login_bonus", bonus);
	}

	private String page(String path) {
		if (path.startsWith("/share/")) {
			String id = path.substring(7).replace("/", "");
			int n = id.matches("\\d+") ? Integer.parseInt(id) : 0;
			if (n < 1 || n > shares.size()) return "<html><body><p>No such share.</p></body></html>";
			Object[] s = shares.get(n - 1);
			return "<html><body><h1>" + ((User) s[0]).name + "</h1>"
					+ (s[3] == null ? "" : "<audio controls src=\"/media/" + s[3] + "\"></audio>") + "</body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>新品上市</title></head><body><h1>新品上市</h1>"
				+ "<p>" + store.size() + " TBuddies in the store.</p></body></html>";
	}

	private JSONObject paged(String path, JSONArray all, Req r) throws JSONException {
		int n = all.length(), offset = r.num("offset", 0), limit = r.num("limit", 20);
		int end = limit <= 0 ? n : Math.min(n, offset + limit);
		JSONArray objects = new JSONArray();
		for (int i = offset; i < end; i++) {
			objects.put(all.get(i));
		}
		JSONObject meta = o("limit", limit, "offset", offset, "total_count", n,
				"next", end < n ? path + "?offset=" + end + "&limit=" + limit : JSONObject.NULL,
				"previous", offset > 0 && limit > 0 ? path + "?offset=" + Math.max(0, offset - limit) + "&limit=" + limit : JSONObject.NULL);
		return o("meta", meta, "objects", objects);
	}

	/** [[id,count],…] */
	private static JSONArray pairs(Map<Integer, Integer> m) {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, Integer> e : m.entrySet()) {
			a.put(new JSONArray().put(e.getKey()).put(e.getValue()));
		}
		return a;
	}

	private static void add(Map<Integer, Integer> m, int key, int delta) {
		int v = m.getOrDefault(key, 0) + delta;
		if (v > 0) m.put(key, v);
		else m.remove(key);
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = auth.substring(7).trim();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
		else form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts lie between "--boundary" lines; a part's data ends at the next "\r\n--boundary" or the body's end. */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			int end = next < 0 ? body.length : next;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (fileName != null) {
				r.file = data;
				r.fileName = fileName;
			} else if (name != null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next < 0 ? -1 : next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// Pictures: solid shapes, one colour per TBuddy or badge.

	private static Color color(int n, int of) {
		return Color.getHSBColor(n / (float) of, 0.7f, 0.9f);
	}

	private void makeTBuddyImages(int id) throws IOException {
		Color c = color(id, 8);
		media.put("tb" + id + "_thum.png", png(draw(60, 75, c, 0, 0)));
		media.put("tb" + id + "_store_tb.png", png(draw(160, 200, c, 0, 0)));
		media.put("tb" + id + "_font.png", png(draw(160, 48, c, 1, 0)));
		BufferedImage[] frames = new BufferedImage[3];
		for (int f = 0; f < 3; f++) {
			frames[f] = draw(160, 200, c, 0, (f - 1) * 12);
			media.put("tb" + id + "_" + (f + 1) + ".png", png(frames[f]));
		}
		media.put("tb" + id + ".gif", gif(frames));
	}

	/** Shape 0: a body and a head (head moved by shift), 1: a bar, 2: a disc with a square inside. */
	private static BufferedImage draw(int w, int h, Color c, int shape, int shift) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		if (shape == 0) {
			g.fillOval(w / 8, h * 2 / 5, w * 3 / 4, h / 2);
			g.setColor(c.darker());
			g.fillOval(w / 4 + shift * w / 160, h / 20, w / 2, w / 2);
		} else if (shape == 1) {
			g.fillRoundRect(0, 0, w, h, h / 2, h / 2);
		} else {
			g.fillOval(0, 0, w, h);
			g.setColor(c.darker());
			g.fillRect(w / 3, h / 3, w / 3, h / 3);
		}
		g.dispose();
		return img;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] gif(BufferedImage[] frames) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			w.setOutput(ios);
			w.prepareWriteSequence(null);
			for (BufferedImage f : frames) {
				BufferedImage rgb = new BufferedImage(f.getWidth(), f.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgb.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, f.getWidth(), f.getHeight());
				g.drawImage(f, 0, 0, null);
				g.dispose();
				IIOMetadata md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(rgb), null);
				String format = md.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(format);
				IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
				gce.setAttribute("disposalMethod", "none");
				gce.setAttribute("userInputFlag", "FALSE");
				gce.setAttribute("transparentColorFlag", "FALSE");
				gce.setAttribute("delayTime", "30");
				gce.setAttribute("transparentColorIndex", "0");
				root.appendChild(gce);
				md.setFromTree(format, root);
				w.writeToSequence(new IIOImage(rgb, null, md), null);
			}
			w.endWriteSequence();
		}
		w.dispose();
		return out.toByteArray();
	}
}
