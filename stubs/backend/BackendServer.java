/* Stand-in for the app's own backend (the yjsAppService / yjsWebService / yjsAdminService HTTP API, not available):
   a small in-memory server for exactly the endpoints the app calls, answering from the requests and its state. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Start with {@code BackendServer.start(port)} (0 = a free port) and point the app at {@link #baseUrl()} through the
 * system property {@code yjs.backend}. Paths are served as the app writes them (context root included); double
 * slashes are folded. Object replies always carry {@code status} and {@code token}; errors are
 * {@code {status:"error", code:<int>, message}}. Money is kept in cents.
 */
public class BackendServer {

	public static class User {
		public String phone, password, token, name = "", payPassword, salesId = "0", buildId = "", imageRoot = "";
		public String identityStatus = "0", address = "", cityCode = "", longitude = "", latitude = "", unionId, openId;
		public String accountId, adress = "", notice = "";
		public int sex = 1, type = 1, level = 1, memberStatus = 1, recommend, payFails, golds, missionShares;
		public boolean locked;
		public long balance;
		public final Set<String> friends = new LinkedHashSet<>(), signDays = new HashSet<>();
		public final Map<String, String> builds = new LinkedHashMap<>(), steps = new TreeMap<>();
		public final List<Map<String, Object>> posts = new ArrayList<>();
	}

	public static class Build {
		public String id, name, video = "";
		public long hongbaoCents;
		public final List<String[]> houseTypes = new ArrayList<>();
	}

	static class Sms { String type, code; long time = System.currentTimeMillis(); boolean used; }
	static class Fail extends RuntimeException { final int code; Fail(int code) { super("error " + code); this.code = code; } }

	private static final Map<Integer, String> MESSAGES = new HashMap<>();
	static {
		for (String s : ("1401=余额不足;2101=红包不存在;2102=红包已领取;2201=该用户已绑定微信;2202=该微信已绑定;8001=操作过于频繁;"
				+ "8002=参数错误;8003=账号错误;8004=密码错误;8005=短信发送过于频繁;8006=验证码错误;8007=验证码已失效;8008=用户已存在;"
				+ "8009=用户不存在;8101=图片地址错误;8202=销售不存在;8402=口令解析失败;8501=楼盘不存在").split(";")) {
			MESSAGES.put(Integer.valueOf(s.substring(0, 4)), s.substring(5));
		}
	}

	private static final long CODE_INTERVAL = 60_000, CODE_LIFE = 600_000;
	private static final int PAY_TRIES = 5;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Build> builds = new LinkedHashMap<>();
	/** recharge records: phone, type (huafei/liuliang), item, cents, time */
	public final List<Map<String, Object>> records = new ArrayList<>();
	/** device number to phone (cover/deviceToAccount, bindLogin) */
	public final Map<String, String> devices = new HashMap<>();
	public final List<Map<String, Object>> downloads = new ArrayList<>();
	public String conduit = "1";
	private final Map<String, Sms> sms = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Map<String, Object>> covers = new ArrayList<>(), versions = new ArrayList<>(), cards = new ArrayList<>(), pkgs = new ArrayList<>();
	private final Map<String, String[]> areas = new LinkedHashMap<>(); // id -> {id, parentId, areaType, areaName}
	private final Map<String, Object[]> hongbaos = new HashMap<>();   // id -> {key, owner phone, cents, used}
	private final Map<String, String> koulings = new HashMap<>(), securityKeys = new HashMap<>();
	private final Set<String> popupShown = new HashSet<>();
	private String popupLink, signTaskLink;

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	/** e.g. http://127.0.0.1:8089, the value for the yjs.backend system property */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ------------------------------------------------------------------ seeding

	public synchronized User addUser(String phone, String password) {
		User u = new User();
		u.phone = phone;
		u.password = password;
		u.accountId = String.valueOf(++seq);
		u.token = newToken();
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		users.put(phone, u);
		return u;
	}

	public synchronized User user(String phone) {
		return users.get(phone);
	}

	/** The SMS code last sent to this phone (the SMS gateway is a device, so it is kept here), or null. */
	public synchronized String lastCode(String phone) {
		Sms s = sms.get(phone);
		return s == null ? null : s.code;
	}

	/** Lets the SMS code last sent to this phone run out, as if its lifetime had passed. */
	public synchronized void expireCode(String phone) {
		sms.get(phone).time -= CODE_LIFE + 1;
	}

	/** A start-up ad; its image is generated at /img/cover/<id>.png. weight 1..3 picks the random group. */
	public synchronized void addCover(String id, int weight, String url) {
		String path = "/img/cover/" + id + ".png";
		files.put(path, png(id.hashCode(), 360, 640));
		covers.add(m("coverImge", path, "id", id, "weight", weight, "url", url));
	}

	/** appType "2" = Android; an APK file is generated at /download/app-<version>.apk. */
	public synchronized void addVersion(String appType, String appVersion, String minVersion, String updateDesc) {
		String path = "/download/app-" + appVersion + ".apk";
		files.put(path, apk(appVersion));
		versions.add(m("id", String.valueOf(++seq), "appType", appType, "appName", "app", "appVersion", appVersion, "minVersion", minVersion,
				"updateDesc", updateDesc, "weixinQRcode", "", "path", path, "date", LocalDate.now().toString()));
	}

	/** Withdraws every published version (files stay). */
	public synchronized void clearVersions() {
		versions.clear();
	}

	/** The home pop-up (shown once per device); picture generated at /img/popup.png. */
	public synchronized void setPopup(String link) {
		files.put("/img/popup.png", png(0xE04040, 300, 400));
		popupLink = link;
		popupShown.clear();
	}

	/** The sign-task pop-up, shown to a user who has not signed in today. */
	public synchronized void setSignTask(String link) {
		files.put("/img/sign.png", png(0x40A0E0, 300, 400));
		signTaskLink = link;
	}

	/** areaType 1 province (parentId "0"), 2 city (id = Baidu city code), 3 county */
	public synchronized void addArea(String id, String parentId, int areaType, String name) {
		areas.put(id, new String[]{id, parentId, String.valueOf(areaType), name});
	}

	/** A build; a user subscribing to it for the first time gets a red packet of hongbaoCents (0 = none). */
	public synchronized Build addBuild(String id, String name, long hongbaoCents) {
		Build b = new Build();
		b.id = id;
		b.name = name;
		b.hongbaoCents = hongbaoCents;
		files.put("/img/build/" + id + ".png", png(id.hashCode() * 31, 640, 360));
		builds.put(id, b);
		return b;
	}

	public synchronized void addHouseType(String buildId, String name, String huxingName) {
		Build b = builds.get(buildId);
		String path = "/img/build/" + buildId + "-" + b.houseTypes.size() + ".png";
		files.put(path, png(path.hashCode(), 400, 300));
		b.houseTypes.add(new String[]{name, huxingName, path});
	}

	/** A phone-credit card: face value in yuan, price in cents. */
	public synchronized void addHuafeiCard(String money, long realPoint, String cardname) {
		cards.add(m("money", money, "realPoint", realPoint, "cardname", cardname));
	}

	public synchronized void addFlowPackage(String pkgId, String dataValue, String price, long realPoint) {
		pkgs.add(m("pkgId", pkgId, "dataValue", dataValue, "price", price, "realPoint", String.valueOf(realPoint), "limitTimes", "1",
				"effectStartTime", "当月", "effectTime", "当月有效"));
	}

	// ------------------------------------------------------------------ HTTP

	private static class Req {
		final Map<String, String> p = new HashMap<>();
		byte[] file;
		String origin;
		User user;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		String need(String k) {
			if (p(k).isEmpty()) throw new Fail(8002);
			return p(k);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI(); // a path written with "//" (sendToMyFriend) arrives parsed as an authority
		String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("/+", "/");
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		Req r = new Req();
		try {
			r.origin = "http://" + ex.getRequestHeaders().getFirst("Host");
			parse(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.contains("multipart/form-data")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
			} else if (ct.contains("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), r.p);
			}
			Object res;
			try {
				res = files.containsKey(path) ? files.get(path) : route(path, r);
			} catch (Fail f) {
				res = m("status", "error", "code", f.code, "message", MESSAGES.getOrDefault(f.code, "error"));
			} catch (NumberFormatException e) {
				res = m("status", "error", "code", 8002, "message", MESSAGES.get(8002));
			}
			if (res instanceof byte[]) {
				out = (byte[]) res;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive";
			} else if (res == null) {
				status = 404;
				out = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				if (res instanceof Map) {
					@SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) res;
					map.putIfAbsent("status", "success");
					map.putIfAbsent("token", r.user != null ? r.user.token : r.p("token"));
				}
				out = json(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object route(String path, Req r) {
		return switch (path) {
			// login, register, codes, device
			case "/yjsAppService/user/getCode.htm" -> getCode(r);
			case "/yjsAppService/user/appRegist.htm" -> register(r);
			case "/yjsAppService/user/checkUsername.htm" -> m("hasExist", users.containsKey(r.need("username")) ? "1" : "0");
			case "/yjsAppService/user/login.htm" -> login(r);
			case "/yjsAppService/user/login2.htm" -> login2(r);
			case "/yjsWebService/weixin/auth/authLogin" -> authLogin(r);
			case "/yjsWebService/weixin/auth/bindLogin" -> bindLogin(r);
			case "/yjsWebService/cover/deviceToAccount.htm" -> { devices.put(r.need("deviceNo"), me(r).phone); yield m(); }
			// passwords
			case "/yjsAppService/user/getBackPassword.htm" -> getBackPassword(r);
			case "/yjsAppService/user/resetPassword.htm" -> resetPassword(r);
			case "/yjsAppService/user/verifyPayPassword.htm" -> payResult(me(r).payPassword != null && me(r).payPassword.equals(r.p("payPassword")));
			case "/yjsAppService/user/updatePayPassword.htm" -> updatePayPassword(r);
			case "/yjsAppService/user/resetPayPassword.htm" -> resetPayPassword(r);
			case "/yjsAppService/user/savePayPassword.htm" -> savePayPassword(r);
			// profile
			case "/yjsAppService/user/getUserInfoDetails.htm" -> loginReply(me(r), r);
			case "/yjsAppService/user/resetUserInfo.htm" -> resetUserInfo(r);
			case "/yjsAppService/user/resetUserImage.htm" -> resetUserImage(r);
			case "/yjsAppService/image/addImage.htm" -> addImage(r);
			case "/yjsAppService/user/getUserInfoByUsername.htm" -> { me(r); yield m("userInfo", userInfo(find(r.need("username")), r)); }
			case "/yjsAppService/app/userIdentity/getUserIdentityStatus.htm" -> m("status", me(r).identityStatus);
			case "/yjsAppService/user/getUserSecurityInfo.htm" -> m("securityInfo", m("createdPayPassword", me(r).payPassword != null));
			case "/yjsAppService/active/dailySignIn.htm" -> { if (!me(r).signDays.add(LocalDate.now().toString())) throw new Fail(8001); yield m(); }
			// friends, contacts
			case "/yjsAppService/subscribe/subscribeForUser.htm" -> subscribe(r, find(r.need("accountId")));
			case "/yjsAppService/subscribe/subscribeForSales.htm" -> subscribe(r, sales(r.need("accountId")));
			case "/yjsAppService/user/getMyFriendContent.htm" -> friendContent(r);
			case "/yjsWebService/friend/sendToMyFriend.htm" -> sendToMyFriend(r);
			// recharge
			case "/yjsAppService/web/chognzhi/getMyHuafeiList.htm" -> huafeiList(r);
			case "/yjsAppService/web/chognzhi/addHuaFei.htm" -> recharge(r, "huafei", cards, "money");
			case "/yjsAppService/web/chognzhi/getMyLiuliangTaocanList.htm" -> flowList(r);
			case "/yjsAppService/web/chognzhi/addLiuliang.htm" -> recharge(r, "liuliang", pkgs, "pkgId");
			// builds, red packets, share codes
			case "/yjsWebService/build/getBuildInfoDetail.htm" -> buildDetail(r);
			case "/yjsAppService/subscribe/addUserSubcribeToBuild.htm" -> subscribeBuild(r);
			case "/yjsAppService/subscribe/useHongbaoKey.htm" -> openHongbao(r);
			case "/yjsAppService/web/security/getManagerStartSecurity.htm" -> managerSecurity(r);
			case "/yjsAppService/mod/getModSecurity.htm" -> modSecurity(r);
			case "/yjsAppService/mod/decodeModSecurity.htm" -> decodeModSecurity(r);
			// versions
			case "/yjsAppService/version/getIOSVersionB.htm" -> versionList(r);
			case "/yjsWebService/versionApp/getAppVerison.htm" -> { Map<String, Object> v = newest(r.need("appType")); yield m("data", v == null ? "" : v.get("appVersion")); }
			case "/yjsAdminService/userAppVersion/getNewAppVersion" -> newAppVersion(r);
			case "/yjsAdminService/userAppVersion/downloadApp" -> downloadApp(r);
			// ads, pop-ups
			case "/yjsAppService/cover/getCoverList.htm" -> m("data", covers);
			case "/yjsWebService/popup/getNeedPopups.htm" -> needPopups(r);
			case "/yjsWebService/usersign/getSignTaskStatus.htm" -> signTask(r);
			// location
			case "/yjsAppService/meta/getAllLocation.htm" -> List.of(m("subList", areaTree("0")));
			case "/yjsAppService/meta/getCityList.htm" -> cityList();
			case "/yjsAppService/user/postUserLocation.htm" -> postLocation(r);
			case "/yjsAppService/customerInstall/saveCustomerInstall.htm" -> { User u = me(r); u.adress = r.p("adress"); u.notice = r.p("notice"); yield m(); }
			// steps
			case "/yjsAppService/step/uploadStep.htm" -> uploadStep(r);
			// missions
			case "/yjsAppService/mission/shareForSysMission.htm" -> m("shareTimes", ++me(r).missionShares);
			default -> null;
		};
	}

	// ------------------------------------------------------------------ endpoints

	/** The caller: by token, else by userId + password (both sent by the app on relative endpoints). */
	private User me(Req r) {
		if (r.user != null) return r.user;
		String t = r.p("token");
		for (User u : users.values()) {
			if (!t.isEmpty() && t.equals(u.token)) return r.user = u;
		}
		User u = users.get(r.p("userId"));
		if (u != null && u.password.equals(r.p("password"))) return r.user = u;
		throw new Fail(8003);
	}

	/** A user by phone or account id. */
	private User find(String key) {
		for (User u : users.values()) {
			if (u.phone.equals(key) || u.accountId.equals(key)) return u;
		}
		throw new Fail(8009);
	}

	private User sales(String salesId) {
		for (User u : users.values()) {
			if (!"0".equals(u.salesId) && u.salesId.equals(salesId)) return u;
		}
		throw new Fail(8202);
	}

	private Object getCode(Req r) {
		String phone = r.need("userId"), type = r.p("smsType");
		if (!phone.matches("1\\d{10}")) throw new Fail(8002);
		if (Arrays.asList("1", "SAPP_REGISTER_CODE").contains(type) && users.containsKey(phone)) throw new Fail(8008);
		if (Arrays.asList("3", "SAPP_FORGET_PASSWROD", "SAPP_PASSWORD_CODE", "APP_FORGET_PAY_PASSWROD").contains(type) && !users.containsKey(phone)) throw new Fail(8009);
		Sms last = sms.get(phone);
		if (last != null && System.currentTimeMillis() - last.time < CODE_INTERVAL) throw new Fail(8005);
		Sms s = new Sms();
		s.type = type;
		s.code = String.format("%06d", random.nextInt(1_000_000));
		sms.put(phone, s);
		return m("key", s.code);
	}

	/** Uses up the code sent to phone, or fails with 8006 (wrong) / 8007 (expired). */
	private void useCode(String phone, String code) {
		Sms s = sms.get(phone);
		if (s == null || s.used || !s.code.equals(code)) throw new Fail(8006);
		if (System.currentTimeMillis() - s.time > CODE_LIFE) throw new Fail(8007);
		s.used = true;
	}

	private Object register(Req r) {
		String phone = r.need("userId"), password = r.need("password");
		if (users.containsKey(phone)) throw new Fail(8008);
		useCode(phone, r.p("identCode"));
		User u = addUser(phone, password);
		u.recommend = Integer.parseInt(r.p("recommend").isEmpty() ? "0" : r.p("recommend"));
		r.user = u;
		return m();
	}

	private Object login(Req r) {
		User u = users.get(r.need("userId"));
		if (u == null) throw new Fail(8009);
		if (!u.password.equals(r.p("password"))) throw new Fail(8004);
		u.token = newToken();
		return loginReply(r.user = u, r);
	}

	@SuppressWarnings("unchecked")
	private Object login2(Req r) {
		String phone = r.need("userId");
		useCode(phone, r.p("identityCode"));
		User u = users.get(phone);
		boolean isNew = u == null;
		if (isNew) u = addUser(phone, newToken());
		u.token = newToken();
		Map<String, Object> res = loginReply(r.user = u, r);
		((Map<String, Object>) res.get("userInfo")).put("isNew", isNew);
		return res;
	}

	private Object authLogin(Req r) {
		String code = r.p("code");
		if (code.isEmpty()) return m("success", false, "msg", "授权失败");
		for (User u : users.values()) {
			if (("union-" + code).equals(u.unionId)) {
				r.user = u;
				return m("success", true, "type", "1", "userName", u.phone, "password", u.password);
			}
		}
		return m("success", true, "type", "0", "unionId", "union-" + code, "openId", "open-" + code);
	}

	private Object bindLogin(Req r) {
		String unionId = r.need("unionId"), phone = r.need("phone");
		for (User u : users.values()) {
			if (unionId.equals(u.unionId)) throw new Fail(2202);
		}
		User u = users.get(phone);
		if (u == null) u = addUser(phone, r.need("password"));
		else if (u.unionId != null) throw new Fail(2201);
		u.unionId = unionId;
		u.openId = r.p("openId");
		if (!r.p("deviceId").isEmpty()) devices.put(r.p("deviceId"), phone);
		u.token = newToken();
		r.user = u;
		return m("userName", u.phone, "password", u.password);
	}

	private Object getBackPassword(Req r) {
		User u = users.get(r.need("userId"));
		if (u == null) throw new Fail(8009);
		useCode(u.phone, r.p("identCode"));
		u.password = r.need("password");
		r.user = u;
		return m();
	}

	private Object resetPassword(Req r) {
		User u = me(r);
		if (!u.password.equals(r.p("oldPassword"))) throw new Fail(8004);
		u.password = r.need("newPassword");
		return m();
	}

	/** Pay-password screens read "code": "200" = done, "8011" = refused. */
	private Map<String, Object> payResult(boolean ok) {
		return ok ? m("code", "200") : m("status", "fail", "code", "8011");
	}

	private Object updatePayPassword(Req r) {
		User u = me(r);
		boolean ok = u.payPassword != null && u.payPassword.equals(r.p("oldPayPassword")) && r.p("newPayPassword").matches("\\d{6}");
		if (ok) u.payPassword = r.p("newPayPassword");
		return payResult(ok);
	}

	/** Allowed only with the forget-pay-password code sent to the user (identCode), while it is fresh and unused. */
	private Object resetPayPassword(Req r) {
		User u = me(r);
		Sms s = sms.get(u.phone);
		boolean ok = s != null && !s.used && "APP_FORGET_PAY_PASSWROD".equals(s.type) && System.currentTimeMillis() - s.time <= CODE_LIFE
				&& s.code.equals(r.p("identCode")) && r.p("payPassword").matches("\\d{6}");
		if (ok) {
			s.used = true;
			u.payPassword = r.p("payPassword");
			u.payFails = 0;
		}
		return payResult(ok);
	}

	private Object savePayPassword(Req r) {
		User u = me(r);
		boolean ok = u.payPassword == null && u.phone.equals(r.p("userName")) && r.p("payPassword").matches("\\d{6}");
		if (ok) u.payPassword = r.p("payPassword");
		return payResult(ok);
	}

	private Map<String, Object> userInfo(User u, Req r) {
		return m("imageUrl", u.imageRoot.isEmpty() ? "" : r.origin + u.imageRoot, "type", u.type, "recommend", String.valueOf(u.recommend),
				"level", u.level, "name", u.name, "status", u.memberStatus, "vantages", String.valueOf(u.balance), "rankImage", "",
				"hxAccount", "yjs" + u.phone, "salesId", u.salesId, "tel", u.phone, "sex", u.sex, "accountStatus", u.locked ? 1 : 0,
				"validVantages", String.valueOf(u.balance));
	}

	private Map<String, Object> loginReply(User u, Req r) {
		Map<String, Object> res = m("token", u.token, "golds", String.valueOf(u.golds), "cardNumber", "8800" + u.accountId,
				"indentityStatus", u.identityStatus, "userAccountId", u.accountId, "userInfo", userInfo(u, r));
		if (!u.buildId.isEmpty()) res.put("companyInfo", m("buildId", u.buildId));
		return res;
	}

	private Object resetUserInfo(Req r) {
		User u = me(r);
		if (!r.p("name").isEmpty()) u.name = r.p("name");
		if (!r.p("sex").isEmpty()) u.sex = Integer.parseInt(r.p("sex"));
		if (!r.p("address").isEmpty()) u.address = r.p("address");
		return m();
	}

	private Object addImage(Req r) {
		me(r);
		if (r.file == null || r.file.length == 0) throw new Fail(8101);
		String path = "/img/upload/" + (++seq) + ".jpg";
		files.put(path, r.file);
		return m("imageUrl", r.origin + path, "imageRoot", path);
	}

	private Object resetUserImage(Req r) {
		User u = me(r);
		String root = r.p("imageRoot");
		if (!root.startsWith("/img/upload/") || !files.containsKey(root)) throw new Fail(8101);
		u.imageRoot = root;
		return m();
	}

	private Object subscribe(Req r, User other) {
		User u = me(r);
		if (other == u) throw new Fail(8002);
		boolean had = !u.friends.add(other.phone);
		return m("subcribeInfo", m("hasSubcribe", String.valueOf(had)));
	}

	private List<Map<String, Object>> page(List<Map<String, Object>> all, Req r) {
		int from = Math.min(all.size(), Integer.parseInt(r.p("pageOffset").isEmpty() ? "0" : r.p("pageOffset")));
		int size = Integer.parseInt(r.p("pageSize").isEmpty() ? "20" : r.p("pageSize"));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private String[] area(String id) {
		String[] a = areas.get(id);
		return a == null ? new String[]{"", "", "", ""} : a;
	}

	private Object friendContent(Req r) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (String phone : me(r).friends) {
			User f = users.get(phone);
			String[] county = area(f.cityCode), city = area(county[1]), province = area(city[1]);
			if ("2".equals(county[2])) { province = city; city = county; county = area(""); }
			all.add(m("address", f.address, "birthday", "", "cityDisplay", city[3], "countryDisplay", county[3], "email", "",
					"imageUrl", f.imageRoot.isEmpty() ? "" : r.origin + f.imageRoot, "name", f.name, "recommend", f.recommend, "sex", f.sex,
					"tel", f.phone, "accountId", f.accountId, "cityId", city[0], "username", f.phone, "weixin", "", "provinceId", province[0],
					"provinceDisplay", province[3], "countryId", county[0], "status", String.valueOf(f.memberStatus), "nationDisplay", "中国",
					"suggest", "", "nationId", "86", "content", "", "hxAccount", "yjs" + f.phone));
		}
		return m("userInfoList", page(all, r));
	}

	private Object sendToMyFriend(Req r) {
		me(r).posts.add(m("content", r.p("content"), "url", r.p("url"), "urlTitle", r.p("urlTitle"), "equipment", r.p("equipment"),
				"imgs", r.p("imgs"), "time", now()));
		return m("success", true);
	}

	private static String provider(String phone) {
		String p = phone.length() < 3 ? "" : phone.substring(0, 3);
		if ("134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198".contains(p)) return "中国移动";
		if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) return "中国联通";
		return "中国电信";
	}

	private Object huafeiList(Req r) {
		User u = me(r);
		return m("gameArea", provider(u.phone), "vantages", String.valueOf(u.balance), "validVantages", String.valueOf(u.balance),
				"checkedVantage", u.balance, "userAccountId", u.accountId, "conduit", conduit, "list", cards);
	}

	private Object flowList(Req r) {
		User u = me(r);
		return m("userAccountId", u.accountId, "rechargeCode", u.phone, "vantages", String.valueOf(u.balance), "validVantages", String.valueOf(u.balance),
				"checkedVantage", String.valueOf(u.balance), "conduit", conduit, "info", m("providerName", provider(u.phone), "list", pkgs));
	}

	/** Pays for an item of the catalog with the pay password; errors carry a readable "code" and the tries left in "fail". */
	private Object recharge(Req r, String kind, List<Map<String, Object>> catalog, String key) {
		User u = me(r);
		Map<String, Object> item = null;
		for (Map<String, Object> c : catalog) if (c.get(key).equals(r.p(key))) item = c;
		if (item == null || !conduit.equals(r.p("conduit"))) throw new Fail(8002);
		long cents = Long.parseLong(item.get("realPoint").toString());
		String pwd = r.p("payPassword");
		if (u.payPassword == null) return payError("请先设置支付密码", 0);
		if (u.payFails >= PAY_TRIES) return payError("支付密码错误次数过多，请找回支付密码", 0);
		if (pwd.isEmpty()) return payError("请输入支付密码", 0);
		if (!u.payPassword.equals(pwd)) {
			u.payFails++;
			return payError("支付密码错误，还可以输入" + (PAY_TRIES - u.payFails) + "次", PAY_TRIES - u.payFails);
		}
		u.payFails = 0;
		if (u.balance < cents) return payError(MESSAGES.get(1401), 0);
		u.balance -= cents;
		records.add(m("phone", u.phone, "type", kind, "item", r.p(key), "cents", cents, "time", now()));
		return m("status", "success");
	}

	private Map<String, Object> payError(String text, int triesLeft) {
		return m("status", "error", "code", text, "fail", triesLeft);
	}

	private Object buildDetail(Req r) {
		Build b = builds.get(r.need("buildId"));
		if (b == null) throw new Fail(8501);
		List<Map<String, Object>> types = new ArrayList<>();
		for (String[] t : b.houseTypes) types.add(m("name", t[0], "huxingName", t[1], "img", r.origin + t[2]));
		return m("buildInfo", m("buildId", b.id, "name", b.name, "buildImage", r.origin + "/img/build/" + b.id + ".png", "vedioUrl", b.video),
				"buildTypeImgList", types);
	}

	private Object subscribeBuild(Req r) {
		User u = me(r);
		Build b = builds.get(r.need("buildId"));
		if (b == null) throw new Fail(8501);
		String key = r.p("securityKey");
		if (!key.isEmpty() && !securityKeys.containsKey(key)) throw new Fail(8002);
		boolean first = !u.builds.containsKey(b.id);
		u.builds.put(b.id, key.isEmpty() ? "manager:" + r.p("managerId") : "account:" + r.p("accountId"));
		Map<String, Object> res = m();
		if (first && b.hongbaoCents > 0) {
			String id = String.valueOf(++seq), hk = newToken().substring(0, 12);
			hongbaos.put(id, new Object[]{hk, u.phone, b.hongbaoCents, false});
			res.put("hongbaokey", hk);
			res.put("hongbaoId", id);
		}
		return res;
	}

	private Object openHongbao(Req r) {
		User u = me(r);
		Object[] h = hongbaos.get(r.p("hongbaoId"));
		if (h == null || !h[0].equals(r.p("hongbaoKey")) || !h[1].equals(u.phone)) throw new Fail(2101);
		if ((Boolean) h[3]) throw new Fail(2102);
		h[3] = true;
		long cents = (Long) h[2];
		u.balance += cents;
		return m("hongBao", m("hongbao", String.format("%d.%02d", cents / 100, cents % 100)));
	}

	private Object managerSecurity(Req r) {
		User u = me(r);
		String key = newToken().substring(0, 16);
		securityKeys.put(key, r.need("type") + ":" + r.need("activeId") + ":" + u.phone);
		return m("securityKey", key);
	}

	private Object modSecurity(Req r) {
		me(r);
		String code;
		do {
			code = Long.toString((random.nextLong() >>> 1) % 2821109907456L, 36).toUpperCase();
		} while (koulings.containsKey(code));
		koulings.put(code, r.need("string"));
		return m("kouling", code);
	}

	private Object decodeModSecurity(Req r) {
		me(r);
		String url = koulings.get(r.need("kouling"));
		if (url == null) throw new Fail(8402);
		return m("str", url);
	}

	private Map<String, Object> version(Map<String, Object> v, Req r) {
		return m("id", v.get("id"), "appType", v.get("appType"), "appName", v.get("appName"), "appVersion", v.get("appVersion"),
				"minVersion", v.get("minVersion"), "updateDesc", v.get("updateDesc"), "weixinQRcode", v.get("weixinQRcode"), "appFile", r.origin + v.get("path"));
	}

	private static long versionNumber(Object v) {
		return Long.parseLong(v.toString().replace(".", ""));
	}

	private Map<String, Object> newest(String appType) {
		Map<String, Object> best = null;
		for (Map<String, Object> v : versions) {
			if (v.get("appType").equals(appType) && (best == null || versionNumber(v.get("appVersion")) > versionNumber(best.get("appVersion")))) best = v;
		}
		return best;
	}

	/** Oldest first, so the client's "last Android entry wins" picks the newest. */
	private Object versionList(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> v : versions) list.add(version(v, r));
		list.sort(Comparator.comparingLong(v -> versionNumber(v.get("appVersion"))));
		return m("list", list);
	}

	private Object newAppVersion(Req r) {
		Map<String, Object> v = newest(r.need("appType"));
		if (v == null || versionNumber(v.get("appVersion")) <= versionNumber(r.need("appVersion"))) return m("code", "201", "message", "已是最新版本");
		Map<String, Object> data = version(v, r);
		data.put("appPath", data.get("appFile"));
		data.put("LAST_USER", "admin");
		data.put("CREATER", "admin");
		data.put("lastDate", v.get("date"));
		data.put("createDate", v.get("date"));
		return m("code", "200", "message", "有新版本", "data", data);
	}

	private Object downloadApp(Req r) {
		User u = users.get(r.need("userId"));
		if (u == null || !u.token.equals(r.p("user_token"))) throw new Fail(8003);
		r.user = u;
		downloads.add(m("phone", u.phone, "appName", r.p("appName"), "appFilePath", r.p("appFilePath"), "appVersion", r.p("appVersion"), "time", now()));
		return m();
	}

	private Object needPopups(Req r) {
		boolean need = popupLink != null && popupShown.add(r.need("deviceId"));
		return m("needPopups", need, "PopupConfig", m("link", popupLink == null ? "" : popupLink, "picture", popupLink == null ? "" : r.origin + "/img/popup.png"));
	}

	private Object signTask(Req r) {
		boolean need = signTaskLink != null && !me(r).signDays.contains(LocalDate.now().toString());
		return m("needPopups", need, "PopupConfig", m("link", need ? signTaskLink : "", "picture", need ? r.origin + "/img/sign.png" : ""));
	}

	private List<Map<String, Object>> areaTree(String parentId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] a : areas.values()) {
			if (!a[1].equals(parentId)) continue;
			Map<String, Object> node = m("id", a[0], "parentId", a[1], "areaType", Integer.parseInt(a[2]), "areaName", a[3]);
			List<Map<String, Object>> sub = areaTree(a[0]);
			if (!sub.isEmpty() || "1".equals(a[2])) node.put("subList", sub);
			list.add(node);
		}
		return list;
	}

	private Object cityList() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] a : areas.values()) list.add(m("id", a[0], "level", a[2], "name", a[3], "parentId", a[1]));
		return m("regionList", list);
	}

	private Object postLocation(Req r) {
		User u = me(r);
		u.address = r.p("address");
		u.cityCode = r.p("cityCode");
		u.longitude = r.p("longitude");
		u.latitude = r.p("latitude");
		return m();
	}

	/** Stores the steps when date is the server's today (yyyy-MM-dd); otherwise success=false with currentDate. */
	private Object uploadStep(Req r) {
		User u = me(r);
		String today = LocalDate.now().toString();
		boolean ok = today.equals(r.p("date"));
		if (ok) {
			u.steps.put(today, r.need("todayStep"));
			u.steps.put(LocalDate.now().minusDays(1).toString(), r.need("yesterdayStep"));
		}
		return m("success", ok, "currentDate", today);
	}

	// ------------------------------------------------------------------ helpers

	private String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go into the parameters; the (last) file part into r.file. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			Matcher mt = name.matcher(headers);
			if (!mt.find()) continue;
			if (headers.contains("filename=")) r.file = value;
			else r.p.put(mt.group(1), new String(value, StandardCharsets.UTF_8));
		}
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.length() > 1) b.append(',');
				b.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object e : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(json(e));
			return b.append(']').toString();
		}
		if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	/** A one-colour PNG image. */
	static byte[] png(int rgb, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A small zip standing for the APK of a version. */
	static byte[] apk(String version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
