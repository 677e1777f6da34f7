// Stand-in for the Belrotec SDK backend (every StaticVariable endpoint, the YSDK callback_url, the web pages and pay pages).
package com.belrotec.sdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-memory SDK backend on 127.0.0.1 (own port). Test-facing API:
 * <pre>
 *   SdkServer s = new SdkServer().start();            // app key read from src/main/config/META-INF/package_config
 *   System.setProperty("belrotec.base.url", s.baseUrl()); // before StaticVariable loads
 *   ... s.stop();
 * Settings (public fields, change any time): loginIdentify, payIdentify, moneyWarn, moneyLimit,
 *   update/updateVersion/updateUrl/updateNotice, ysdkCanSwitchLogin, ysdkCanSwitchPay, hideLtd,
 *   qq, tel, platformQq, payTypes.
 * State: reset() (defaults, no users/orders), addUser(name, pwd), user(name), userById(id), expireTokens(name), lastSmsCode(phone),
 *   orders(), order(id), lastOrder(), payOrder(id), failOrder(id), addGift/addNews/addGame(title),
 *   addMessage/addServiceMessage(uid or 0 for all, text), requests() ("path errno" per API call),
 *   lastBody(path).
 * Helpers: sign(body) (the client's ?sign=), encrypt(plain)/decrypt(enc) (AESHelper format),
 *   post(path, body) (signed POST, returns the answer), get(pathOrUrl) (page text after redirects).
 * </pre>
 * Every API answers JSON {errno, msg, data}: errno 1 done, 0 refused (also a wrong sign), 2 unknown token.
 * Pay pages: the channel URLs of an order are BASE/pay/h5/TYPE?order_id=ID; they redirect to
 * BASE/pay/result/success (paid) or BASE/pay/result/fail (failed) and else show a waiting page.
 */
public class SdkServer {
	public static class User {
		public int id;
		public String name, password, phone = "", qq = "", trueName, idCard, openId, accountType;
		public final List<String> devices = new ArrayList<>();
		public final List<Map<String, String>> roles = new ArrayList<>();
		public boolean certified() { return idCard != null; }
		public boolean adult() { return certified() && age(idCard) >= 18; }
	}

	public static class Order {
		public String id, type, exinfo, roleName, serverId, extra, status = "unpaid", via;
		public int uid;
		public double money;
		public boolean synced;
		public boolean paid() { return "paid".equals(status); }
	}

	// settings (defaults set by reset())
	/** identify_ask at login for a user without real name: 1 none, 2 asked (may skip), 3 forced. */
	public volatile int loginIdentify;
	/** identify_ask before pay for a user without real name: 1 none, 2 asked, 3 forced. */
	public volatile int payIdentify;
	/** Yuan paid in total by a user who is not a certified adult: reaching moneyWarn gives money_ask 2, moneyLimit 3 (refused); -1 = off. */
	public volatile double moneyWarn, moneyLimit;
	/** init: update (0 none) and update_version; ysdk_can_switch_login (0 = YSDK login); hide_ltd; YSDK payinit can_switch (1 = union pay centre). */
	public volatile int update, updateVersion, ysdkCanSwitchLogin, ysdkCanSwitchPay, hideLtd;
	/** updateUrl null = BASE/download/update.apk. */
	public volatile String updateUrl, updateNotice, qq, tel, platformQq;
	/** Pay channels the server offers (paylist answers those also in my_type_list). */
	public final List<String> payTypes = new ArrayList<>();

	private static final Map<String, String> PAY_NAMES = new LinkedHashMap<>();
	static {
		String[] n = {"alipay", "支付宝", "wftpay", "微信支付", "unionpay", "银联支付", "zwxpay", "微信扫码", "xzfpay", "微信H5", "wxgfpay", "微信官方", "yeepay", "银行卡"};
		for (int i = 0; i < n.length; i += 2) PAY_NAMES.put(n[i], n[i + 1]);
	}

	private final String appKey;
	private HttpServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new LinkedHashMap<>();
	private final Map<String, String> smsCodes = new LinkedHashMap<>(); // phone|type -> code
	private final Map<String, String> lastSms = new LinkedHashMap<>();  // phone -> code
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, JsonObject> devices = new LinkedHashMap<>();
	private final List<String[]> contents = new ArrayList<>(); // {kind, uid, time, text}
	private final List<String> requests = new ArrayList<>();
	private final Map<String, String> lastBodies = new LinkedHashMap<>();
	private int nextUid = 10001, nextOrder = 1, lastTime;

	public SdkServer() throws IOException { this(configAppKey()); }

	public SdkServer(String appKey) {
		this.appKey = appKey;
		reset();
	}

	/** Back to the start: default settings, no users, tokens, codes or orders, the seed contents. */
	public synchronized void reset() {
		loginIdentify = 1;
		payIdentify = 2;
		moneyWarn = moneyLimit = -1;
		update = updateVersion = ysdkCanSwitchPay = hideLtd = 0;
		ysdkCanSwitchLogin = 1;
		updateUrl = null;
		updateNotice = "发现新版本，请更新";
		qq = "800012345";
		tel = "400-800-1234";
		platformQq = "800067890";
		payTypes.clear();
		payTypes.addAll(PAY_NAMES.keySet());
		for (Map<?, ?> m : List.of(users, tokens, smsCodes, lastSms, orders, devices, lastBodies)) m.clear();
		contents.clear();
		requests.clear();
		addGift("新手礼包");
		addNews("开服活动");
		addGame("推荐游戏");
		addMessage(0, "欢迎来到游戏");
		addServiceMessage(0, "客服在线时间 9:00-22:00");
	}

	/** appKey of the shipped package config (plain or Base64 JSON). */
	public static String configAppKey() throws IOException {
		String s = new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "src/main/config/META-INF/package_config").toPath()), StandardCharsets.UTF_8).trim();
		if (!s.startsWith("{")) s = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
		return JsonParser.parseString(s).getAsJsonObject().get("appKey").getAsString();
	}

	public SdkServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[sdk server] listening on " + baseUrl());
		return this;
	}

	public void stop() { server.stop(0); }

	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	// ---------------------------------------------------------------- test-facing state
	public synchronized User addUser(String name, String password) {
		User u = new User();
		u.id = nextUid++;
		u.name = name;
		u.password = password;
		users.put(name, u);
		return u;
	}

	public synchronized User user(String name) { return users.get(name); }

	public synchronized User userById(int id) {
		for (User u : users.values()) if (u.id == id) return u;
		return null;
	}

	/** Makes every token of the user unknown (the next call with it gets errno 2). */
	public synchronized void expireTokens(String name) { tokens.values().removeIf(u -> u.name.equals(name)); }

	public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

	public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

	public synchronized Order order(String id) { return orders.get(id); }

	public synchronized Order lastOrder() {
		Order last = null;
		for (Order o : orders.values()) last = o;
		return last;
	}

	/** The pay channel reports the order paid (only a test calls this). */
	public synchronized void payOrder(String id) { setStatus(id, "paid"); }

	public synchronized void failOrder(String id) { setStatus(id, "fail"); }

	private void setStatus(String id, String status) {
		Order o = orders.get(id);
		if (o == null) throw new IllegalArgumentException("no order " + id);
		o.status = status;
		if (o.via == null) o.via = o.type;
	}

	public synchronized int addGift(String title) { return addContent("gift", 0, title); }
	public synchronized int addNews(String title) { return addContent("news", 0, title); }
	public synchronized int addGame(String name) { return addContent("game", 0, name); }
	public synchronized int addMessage(int uid, String text) { return addContent("message", uid, text); }
	public synchronized int addServiceMessage(int uid, String text) { return addContent("service", uid, text); }

	private int addContent(String kind, int uid, String text) {
		int t = Math.max(now(), lastTime + 1);
		lastTime = t;
		contents.add(new String[]{kind, String.valueOf(uid), String.valueOf(t), text});
		return t;
	}

	public synchronized List<String> requests() { return new ArrayList<>(requests); }

	public synchronized JsonObject lastBody(String path) {
		String b = lastBodies.get(path);
		return b == null ? null : JsonParser.parseString(b).getAsJsonObject();
	}

	// ---------------------------------------------------------------- crypto as the client does it
	public String sign(String body) { return md5(body + appKey); }

	private String aesKey() { return md5(appKey).substring(0, 16); }

	/** AESHelper.encrypt: Base64 of JSON {iv,value,sign}, AES/CBC/PKCS5Padding, sign = md5(iv+value+key). */
	public String encrypt(String plain) throws Exception {
		StringBuilder iv = new StringBuilder();
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < 16; i++) iv.append(base.charAt(random.nextInt(base.length())));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey().getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
		String value = Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		JsonObject o = new JsonObject();
		o.addProperty("iv", iv.toString());
		o.addProperty("value", value);
		o.addProperty("sign", md5(iv + value + aesKey()));
		return Base64.getEncoder().encodeToString(gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	public String decrypt(String enc) throws Exception {
		JsonObject o = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(enc), StandardCharsets.UTF_8)).getAsJsonObject();
		String iv = o.get("iv").getAsString(), value = o.get("value").getAsString();
		if (!md5(iv + value + aesKey()).equals(o.get("sign").getAsString())) throw new Exception("bad mac");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey().getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- client helpers for tests
	/** POSTs body to BASE+path with the client's sign; returns the answer text. */
	public String post(String path, String body) throws IOException { return postRaw(path + "?sign=" + sign(body), body); }

	/** POSTs body to BASE+pathAndQuery as given (e.g. with a wrong sign). */
	public String postRaw(String pathAndQuery, String body) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(baseUrl() + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** GETs a page (full URL or path), following redirects; returns "finalUrl\n" + text. */
	public String get(String url) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url.startsWith("http") ? url : baseUrl() + url).openConnection();
		String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return c.getURL() + "\n" + text;
	}

	// ---------------------------------------------------------------- HTTP
	private static class Fail extends Exception {
		final int errno;
		Fail(int errno, String msg) { super(msg); this.errno = errno; }
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (path.startsWith("/page/") || path.startsWith("/pay/h5/") || path.startsWith("/pay/result/")) {
				if (path.startsWith("/pay/h5/") && !"GET".equals(ex.getRequestMethod())) q.putAll(query(body));
				page(ex, path, q);
			} else if (path.startsWith("/download/")) {
				byte[] apk = apkBytes(path.substring(10));
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + path.substring(10));
				send(ex, 200, apk);
			} else {
				send(ex, "application/json;charset=utf-8", api(path, q.get("sign"), body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "application/json;charset=utf-8", answer(0, "服务器错误: " + e, null));
		}
	}

	private synchronized String api(String path, String sign, String body) {
		lastBodies.put(path, body);
		String out;
		int errno = 0;
		try {
			if (sign == null || !sign.equals(sign(body))) throw new Fail(0, "签名错误");
			JsonObject in;
			try {
				in = JsonParser.parseString(body).getAsJsonObject();
			} catch (Exception e) {
				throw new Fail(0, "参数错误");
			}
			JsonObject data = call(path, in);
			out = answer(errno = 1, "成功", data);
		} catch (Fail f) {
			out = answer(errno = f.errno, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			out = answer(0, "服务器错误", null);
		}
		requests.add(path + " " + errno);
		System.out.println("[sdk server] " + path + " -> " + (path.contains("login") || path.contains("reg") ? "errno " + errno : out));
		return out;
	}

	private String answer(int errno, String msg, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("errno", errno);
		o.addProperty("msg", msg);
		if (data != null) o.add("data", data);
		return gson.toJson(o);
	}

	private JsonObject call(String path, JsonObject in) throws Exception {
		switch (path) {
			case "/game/init": return init(in);
			case "/user/login": return login(in);
			case "/user/register": return register(in);
			case "/user/quickreg": return quickreg();
			case "/user/deviceuser": return deviceUsers(in);
			case "/user/sms": return sms(in, auth(in));
			case "/user/smsnologin": return sms(in, null);
			case "/user/setphone": return setPhone(in, auth(in));
			case "/user/setinfo": return setQQ(in, auth(in));
			case "/user/resetpass": return resetPass(in, auth(in));
			case "/user/resetpassnologin": return resetPassNoLogin(in);
			case "/user/checkdatastate": return floatState(auth(in));
			case "/user/playerinfo": return playerInfo(in, auth(in));
			case "/user/setidcard": return setIdCard(in, auth(in));
			case "/pay/fcm/identify": return payIdentify(auth(in));
			case "/pay/fcm/money": return payMoney(auth(in));
			case "/pay/paylist": return payList(in, auth(in));
			case "/pay/payinit": return payInit(in, auth(in));
			case "/ysdk/login": return ysdkLogin(in);
			case "/ysdk/payinit": return ysdkPayInit(in, auth(in));
			case "/ysdk/paynotify": return ysdkPayNotify(in, auth(in));
			default: throw new Fail(0, "接口不存在: " + path);
		}
	}

	// ---------------------------------------------------------------- API
	private JsonObject init(JsonObject in) {
		String rid = str(in, "random_id");
		if (!rid.isEmpty()) devices.put(rid, in);
		String b = baseUrl();
		JsonObject d = new JsonObject();
		d.addProperty("update", update);
		d.addProperty("update_version", updateVersion);
		d.addProperty("update_url", updateUrl != null ? updateUrl : b + "/download/update.apk");
		d.addProperty("update_notice", updateNotice);
		d.addProperty("activity_url", b + "/page/activity");
		d.addProperty("gift_url", b + "/page/gift");
		d.addProperty("bbs_url", b + "/page/bbs");
		d.addProperty("recommend_game_url", b + "/page/games");
		d.addProperty("last_message_url", b + "/page/lastmessage/");
		d.addProperty("service_center_url", b + "/page/service");
		d.addProperty("message_center_url", b + "/page/message");
		d.addProperty("agreement_url", b + "/page/agreement");
		d.addProperty("ysdk_can_switch_login", ysdkCanSwitchLogin);
		d.addProperty("qq", qq);
		d.addProperty("tel", tel);
		d.addProperty("platform_service_qq", platformQq);
		d.addProperty("hide_ltd", hideLtd);
		return d;
	}

	private JsonObject login(JsonObject in) throws Fail {
		User u = users.get(str(in, "username"));
		if (u == null || !u.password.equals(plain(in, "password"))) throw new Fail(0, "用户名或密码错误");
		addDevice(u, in);
		return userData(u);
	}

	private JsonObject register(JsonObject in) throws Fail {
		String name = str(in, "username"), pwd = plain(in, "password");
		if (!name.matches("[A-Za-z0-9_]{3,18}")) throw new Fail(0, "用户名格式错误,正确格式:3-18位字母数字或下划线！");
		if (!pwd.matches("[A-Za-z0-9]{6,20}")) throw new Fail(0, "密码格式错误,正确格式：6-20位字母数字！");
		if (users.containsKey(name)) throw new Fail(0, "用户名已存在");
		User u = addUser(name, pwd);
		addDevice(u, in);
		return userData(u);
	}

	private JsonObject quickreg() throws Exception {
		String name;
		do name = "gw" + (100000 + random.nextInt(900000)); while (users.containsKey(name));
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder pwd = new StringBuilder(chars.charAt(random.nextInt(24)) + "" + (2 + random.nextInt(8)));
		while (pwd.length() < 8) pwd.append(chars.charAt(random.nextInt(chars.length())));
		JsonObject d = new JsonObject();
		d.addProperty("username", name);
		d.addProperty("password", encrypt(pwd.toString()));
		return d;
	}

	private JsonObject deviceUsers(JsonObject in) {
		JsonArray names = new JsonArray();
		String rid = str(in, "random_id");
		for (User u : users.values()) if (!rid.isEmpty() && u.devices.contains(rid)) names.add(u.name);
		JsonObject d = new JsonObject();
		d.add("accounts_list", names);
		return d;
	}

	/** type 1 bind (phone given), 2 find password (not logged in), 3 unbind (the user's phone). */
	private JsonObject sms(JsonObject in, User u) throws Fail {
		int type = (int) num(in, "type");
		String phone = str(in, "phone");
		if (type == 3) {
			if (u == null || u.phone.isEmpty()) throw new Fail(0, "您还没有绑定手机");
			phone = u.phone;
		} else if (!phone.matches("1\\d{10}")) {
			throw new Fail(0, "手机号格式错误");
		} else if (type == 1) {
			User owner = byPhone(phone);
			if (owner != null) throw new Fail(0, owner == u ? "您已绑定该手机号" : "该手机号已被其他帐号绑定");
		} else if (type == 2) {
			if (byPhone(phone) == null) throw new Fail(0, "该手机号未绑定帐号");
		} else {
			throw new Fail(0, "短信类型错误");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone + "|" + type, code);
		lastSms.put(phone, code);
		System.out.println("[sdk server] SMS to " + phone + " (type " + type + "): " + code);
		return null;
	}

	private void useCode(String phone, int type, String code) throws Fail {
		String want = smsCodes.get(phone + "|" + type);
		if (want == null || !want.equals(code)) throw new Fail(0, "验证码错误");
		smsCodes.remove(phone + "|" + type);
	}

	private JsonObject setPhone(JsonObject in, User u) throws Fail {
		String phone = str(in, "phone");
		if ((int) num(in, "type") == 2) {
			if (u.phone.isEmpty()) throw new Fail(0, "您还没有绑定手机");
			useCode(u.phone, 3, str(in, "sms_code"));
			u.phone = "";
		} else {
			User owner = byPhone(phone);
			if (owner != null && owner != u) throw new Fail(0, "该手机号已被其他帐号绑定");
			useCode(phone, 1, str(in, "sms_code"));
			u.phone = phone;
		}
		return null;
	}

	private JsonObject setQQ(JsonObject in, User u) throws Fail {
		String q = str(in, "qq");
		if (!q.matches("[1-9]\\d{4,10}")) throw new Fail(0, "qq号码格式错误");
		u.qq = q;
		return null;
	}

	private JsonObject resetPass(JsonObject in, User u) throws Fail {
		if (!u.password.equals(plain(in, "old_password"))) throw new Fail(0, "当前密码错误");
		String pwd = plain(in, "new_password");
		if (!pwd.matches("[A-Za-z0-9]{6,20}")) throw new Fail(0, "新密码格式错误");
		u.password = pwd;
		return null;
	}

	private JsonObject resetPassNoLogin(JsonObject in) throws Fail {
		String phone = str(in, "phone");
		User u = byPhone(phone);
		if (u == null) throw new Fail(0, "该手机号未绑定帐号");
		String pwd = plain(in, "new_password");
		if (!pwd.matches("[A-Za-z0-9]{6,20}")) throw new Fail(0, "密码格式错误");
		useCode(phone, 2, str(in, "sms_code"));
		u.password = pwd;
		JsonObject d = new JsonObject();
		d.addProperty("username", u.name);
		return d;
	}

	private JsonObject floatState(User u) {
		JsonObject d = new JsonObject();
		d.addProperty("recommand_time", newest("game", u));
		d.addProperty("last_news", newest("news", u));
		d.addProperty("last_gift", newest("gift", u));
		d.addProperty("last_message", newest("message", u));
		d.addProperty("last_service_message", newest("service", u));
		return d;
	}

	private JsonObject playerInfo(JsonObject in, User u) throws Fail {
		String roleId = str(in, "role_id"), server = str(in, "server_id");
		if (roleId.isEmpty()) throw new Fail(0, "角色ID不能为空");
		u.roles.removeIf(r -> r.get("role_id").equals(roleId) && r.get("server_id").equals(server));
		Map<String, String> r = new LinkedHashMap<>();
		for (String k : new String[]{"server_id", "server_name", "role_id", "role_name", "role_leve"}) r.put(k, str(in, k));
		u.roles.add(r);
		return null;
	}

	private JsonObject setIdCard(JsonObject in, User u) throws Fail {
		String name = str(in, "true_name").trim(), id = str(in, "id_card").trim().toUpperCase();
		if (name.length() < 2) throw new Fail(0, "请输入真实姓名");
		if (!validId(id)) throw new Fail(0, "身份证号码错误");
		u.trueName = name;
		u.idCard = id;
		return null;
	}

	private JsonObject payIdentify(User u) {
		int ask = u.certified() ? 1 : payIdentify;
		JsonObject d = new JsonObject();
		d.addProperty("identify_ask", ask);
		d.addProperty("identify_msg", ask == 3 ? "根据国家规定，未实名认证的用户不能充值，请先实名认证" : ask == 2 ? "根据国家规定，充值前请先完成实名认证" : "");
		return d;
	}

	private JsonObject payMoney(User u) {
		double paid = paidTotal(u);
		int ask = 1;
		String msg = "";
		if (!u.adult()) {
			if (moneyLimit >= 0 && paid >= moneyLimit) {
				ask = 3;
				msg = "您已充值" + paid + "元，已达到未成年人充值上限" + moneyLimit + "元，无法继续充值";
			} else if (moneyWarn >= 0 && paid >= moneyWarn) {
				ask = 2;
				msg = "您已充值" + paid + "元，未成年人充值上限为" + moneyLimit + "元，请理性消费";
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("money_ask", ask);
		d.addProperty("money_msg", msg);
		return d;
	}

	private JsonObject payList(JsonObject in, User u) {
		List<String> mine = new ArrayList<>();
		if (in.has("my_type_list") && in.get("my_type_list").isJsonArray())
			for (JsonElement e : in.getAsJsonArray("my_type_list")) mine.add(e.getAsString());
		JsonArray list = new JsonArray();
		for (String t : payTypes) {
			if (!mine.contains(t)) continue;
			JsonObject i = new JsonObject();
			i.addProperty("pay_type", t);
			i.addProperty("pay_name", PAY_NAMES.getOrDefault(t, t));
			i.addProperty("status", 1);
			i.addProperty("desc", PAY_NAMES.getOrDefault(t, t) + "安全支付");
			list.add(i);
		}
		JsonObject d = new JsonObject();
		d.add("pay_list", list);
		return d;
	}

	private JsonObject payInit(JsonObject in, User u) throws Fail {
		String type = str(in, "pay_type");
		if (!payTypes.contains(type)) throw new Fail(0, "不支持的支付方式");
		Order o = newOrder(u, type, num(in, "money"), in, "extra_info");
		String b = baseUrl(), h5 = b + "/pay/h5/" + type + "?order_id=" + o.id;
		JsonObject d = new JsonObject();
		d.addProperty("order_id", o.id);
		switch (type) {
			case "alipay":
				String content = "partner=\"2088000000000000\"&seller_id=\"pay@belrotec.example\"&out_trade_no=\"" + o.id + "\"&subject=\"" + o.roleName
						+ "\"&body=\"" + o.exinfo + "\"&total_fee=\"" + String.format("%.2f", o.money) + "\"&notify_url=\"" + b + "/pay/notify/alipay\""
						+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
				d.addProperty("alipay_content", content);
				d.addProperty("alipay_sign", sign(content));
				break;
			case "wftpay": d.addProperty("wft_token_id", o.extra = md5(o.id + appKey + "wft")); break;
			case "zwxpay":
				d.addProperty("zwx_prepay_id", o.extra = "wx" + md5(o.id + appKey).substring(0, 20));
				d.addProperty("zwx_prepay_url", h5);
				break;
			case "unionpay":
				d.addProperty("unionpay_url", h5);
				JsonObject p = new JsonObject();
				p.addProperty("order_id", o.id);
				p.addProperty("money", String.format("%.2f", o.money));
				p.addProperty("sign", sign(o.id + String.format("%.2f", o.money)));
				d.add("unionpay_params", p);
				break;
			case "yeepay": d.addProperty("yeepay_url", h5); break;
			case "xzfpay": d.addProperty("xzfurl", h5); break;
			case "wxgfpay":
				d.addProperty("wxgfurl", h5);
				d.addProperty("domainurl", b);
				break;
		}
		return d;
	}

	private JsonObject ysdkLogin(JsonObject in) throws Exception {
		String openId = str(in, "ysdk_uid");
		if (openId.isEmpty() || str(in, "ysdk_token").isEmpty()) throw new Fail(0, "YSDK登录信息无效");
		User u = null;
		for (User x : users.values()) if (openId.equals(x.openId)) u = x;
		if (u == null) {
			String name = "yyb_" + md5(openId).substring(0, 10);
			StringBuilder pwd = new StringBuilder();
			while (pwd.length() < 10) pwd.append(Integer.toString(random.nextInt(36), 36));
			u = addUser(name, pwd.toString());
			u.openId = openId;
		}
		u.accountType = str(in, "ysdk_account_type");
		addDevice(u, in);
		JsonObject d = userData(u);
		d.addProperty("username", u.name);
		d.addProperty("password", encrypt(u.password));
		return d;
	}

	private JsonObject ysdkPayInit(JsonObject in, User u) throws Fail {
		if (u.openId == null || !u.openId.equals(str(in, "ysdk_uid"))) throw new Fail(0, "YSDK帐号不一致");
		String exinfo = str(in, "exinfo");
		Order o = null;
		for (Order x : orders.values()) if (x.uid == u.id && x.paid() && !exinfo.isEmpty() && exinfo.equals(x.exinfo)) o = x;
		if (o == null) o = newOrder(u, "ysdk", num(in, "amount"), in, "exinfo");
		JsonObject d = new JsonObject();
		d.addProperty("order_id", o.id);
		d.addProperty("can_switch", ysdkCanSwitchPay);
		d.addProperty("is_pay_success", o.paid());
		d.addProperty("callback_url", baseUrl() + "/ysdk/paynotify");
		return d;
	}

	/** Result sync after YSDK reported the recharge done. */
	private JsonObject ysdkPayNotify(JsonObject in, User u) throws Fail {
		Order o = orders.get(str(in, "order_id"));
		if (o == null || o.uid != u.id) throw new Fail(0, "订单不存在");
		if (u.openId == null || !u.openId.equals(str(in, "ysdk_uid"))) throw new Fail(0, "YSDK帐号不一致");
		o.synced = true;
		if (!o.paid()) {
			o.status = "paid";
			o.via = "ysdk";
		}
		return null;
	}

	// ---------------------------------------------------------------- pages
	private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String b = baseUrl(), title, html;
		synchronized (this) {
			if (path.startsWith("/pay/")) {
				Order o = orders.get(q.getOrDefault("order_id", ""));
				if (path.startsWith("/pay/h5/") && o != null && !o.status.equals("unpaid")) {
					ex.getResponseHeaders().set("Location", b + "/pay/result/" + (o.paid() ? "success" : "fail") + "?order_id=" + o.id);
					send(ex, 302, new byte[0]);
					return;
				}
				title = path.startsWith("/pay/h5/") ? "支付" : path.endsWith("success") ? "支付成功" : "支付失败";
				html = o == null ? "<p>订单不存在</p>" : "<p>订单 " + o.id + "，金额 " + o.money + " 元，状态 " + o.status + "</p>";
			} else if (path.equals("/page/agreement")) {
				title = "用户协议";
				html = "<p>欢迎使用本平台。注册即表示您同意遵守本协议及相关法律法规，妥善保管帐号密码。</p>";
			} else {
				User u = tokens.get(q.getOrDefault("token", ""));
				StringBuilder json = new StringBuilder("{");
				for (Map.Entry<String, String> e : q.entrySet())
					if (!e.getKey().equals("sign")) json.append(json.length() > 1 ? "," : "").append(gson.toJson(e.getKey())).append(':').append(gson.toJson(e.getValue()));
				String kind = path.startsWith("/page/lastmessage/") ? "message" : Map.of("/page/gift", "gift", "/page/activity", "news", "/page/games", "game",
						"/page/message", "message", "/page/service", "service", "/page/bbs", "news").getOrDefault(path, "");
				title = Map.of("gift", "礼包", "news", path.equals("/page/bbs") ? "论坛" : "活动", "game", "游戏", "message", "消息", "service", "客服中心").getOrDefault(kind, "页面");
				if (kind.isEmpty()) {
					html = "<p>页面不存在</p>";
				} else if (!sign(json.append('}').toString()).equals(q.get("sign"))) {
					html = "<p>签名错误</p>";
				} else if (u == null) {
					html = "<p>登录已过期，请重新登录</p>";
				} else {
					StringBuilder sb = new StringBuilder("<p>" + u.name + "</p><ul>");
					int since = path.startsWith("/page/lastmessage/") ? Integer.parseInt("0" + path.substring(18).replaceAll("\\D", "")) : 0;
					for (String[] c : contents)
						if (c[0].equals(kind) && (c[1].equals("0") || c[1].equals(String.valueOf(u.id))) && Integer.parseInt(c[2]) >= since)
							sb.append("<li>").append(c[3]).append(" (").append(c[2]).append(")").append(kind.equals("game") ? " <a href=\"" + b + "/download/game.apk\">下载</a>" : "").append("</li>");
					if (kind.equals("service")) sb.append("<li>客服QQ ").append(qq).append("，电话 ").append(tel).append("</li>");
					html = sb.append("</ul>").toString();
				}
			}
		}
		send(ex, "text/html;charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + html + "</body></html>");
	}

	private static byte[] apkBytes(String name) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bo)) {
			z.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
			z.write(("<manifest package=\"com.belrotec.download." + name.replaceAll("\\W", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
		}
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- helpers
	private User auth(JsonObject in) throws Fail {
		User u = tokens.get(str(in, "token"));
		if (u == null) throw new Fail(2, "登录已过期，请重新登录");
		return u;
	}

	private JsonObject userData(User u) {
		String token = md5(u.name + System.nanoTime() + random.nextLong());
		tokens.put(token, u);
		int t = now();
		int ask = u.certified() ? 1 : loginIdentify;
		JsonObject d = new JsonObject();
		d.addProperty("userid", u.id);
		d.addProperty("phone", u.phone);
		d.addProperty("qq", u.qq);
		d.addProperty("is_pay_user", paidTotal(u) > 0 ? 1 : 0);
		d.addProperty("token", token);
		d.addProperty("tstamp", t);
		d.addProperty("sign", md5(u.id + "" + t + appKey));
		d.addProperty("identify_ask", ask);
		d.addProperty("identify_msg", ask == 3 ? "根据国家规定，游戏用户需要实名认证后才能登录" : ask == 2 ? "根据国家规定，游戏用户需要进行实名认证" : "");
		d.addProperty("identify_status", u.certified() ? 1 : 0);
		return d;
	}

	private void addDevice(User u, JsonObject in) {
		String rid = str(in, "random_id");
		if (!rid.isEmpty() && !u.devices.contains(rid)) u.devices.add(rid);
	}

	private Order newOrder(User u, String type, double money, JsonObject in, String exKey) throws Fail {
		if (!(money > 0)) throw new Fail(0, "金额错误");
		Order o = new Order();
		o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
		o.uid = u.id;
		o.type = type;
		o.money = money;
		o.exinfo = str(in, exKey);
		o.roleName = str(in, "role_name");
		o.serverId = str(in, "server_id");
		orders.put(o.id, o);
		System.out.println("[sdk server] order " + o.id + " " + type + " " + money + " for " + u.name);
		return o;
	}

	private double paidTotal(User u) {
		double s = 0;
		for (Order o : orders.values()) if (o.uid == u.id && o.paid()) s += o.money;
		return s;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
		return null;
	}

	private int newest(String kind, User u) {
		int t = 0;
		for (String[] c : contents)
			if (c[0].equals(kind) && (c[1].equals("0") || c[1].equals(String.valueOf(u.id)))) t = Math.max(t, Integer.parseInt(c[2]));
		return t;
	}

	private String plain(JsonObject in, String key) throws Fail {
		try {
			return decrypt(str(in, key));
		} catch (Exception e) {
			throw new Fail(0, "密码解密失败");
		}
	}

	private static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static double num(JsonObject in, String key) {
		try {
			return Double.parseDouble(str(in, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean validId(String id) {
		if (!id.matches("\\d{17}[0-9X]")) return false;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int s = 0;
		for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
		if ("10X98765432".charAt(s % 11) != id.charAt(17)) return false;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			Date birth = f.parse(id.substring(6, 14));
			return birth.before(new Date()) && Integer.parseInt(id.substring(6, 10)) >= 1900;
		} catch (Exception e) {
			return false;
		}
	}

	static int age(String id) {
		Calendar now = Calendar.getInstance();
		int y = Integer.parseInt(id.substring(6, 10)), md = Integer.parseInt(id.substring(10, 14));
		int age = now.get(Calendar.YEAR) - y;
		return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md ? age - 1 : age;
	}

	private static int now() { return (int) (System.currentTimeMillis() / 1000); }

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException { return in.readAllBytes(); }

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
