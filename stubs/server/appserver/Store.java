/*
 * Replacement of the app's server for local runs and tests: the in-memory store, seeded from
 * data.json, and the work behind each request (accounts, cars, businesses, orders, favourites,
 * evaluations, messages, maintenance, weather, oil prices, nearby places). A refused request
 * throws Refusal with the message the app shows.
 */
package appserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each table is a list of row maps parsed from the seed, alongside single objects such as version,
 * wechat and upkeepSchedules. Lookups return the live rows, so a caller that puts into one changes
 * the store. Every id comparison goes through id, so Long, Double and numeric-string ids match one
 * another. The class holds no lock of its own.
 */
@SuppressWarnings("unchecked")
class Store {

	/**
	 * Unchecked, so it passes through any method to AppServer, which sends its message in a
	 * success:false reply.
	 */
	static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	/**
	 * orderStatus indexes this array: createOrder sets 0, cancelOrder allows only 0 and sets 3,
	 * and comment allows only 2.
	 */
	static final String[] ORDER_STATUS = { "待确认", "已确认", "已完成", "已取消" };

	private final Map<String, Object> db;
	/** The server's own address, put before seed paths such as /img/x.png. */
	String base = "";
	/**
	 * Highest id handed out per table, so deleting the last row does not free its id. With cars 1
	 * to 3, deleting 3 and then inserting gives 4, not 3.
	 */
	private final Map<String, Long> seq = new HashMap<String, Long>();

	Store(Map<String, Object> seed) {
		db = seed;
		// Seed times may be written as "yyyy-MM-dd HH:mm" or "yyyy-MM-dd": keep them as epoch milliseconds.
		for (Object table : db.values()) {
			if (table instanceof List) {
				for (Object row : (List<Object>) table) {
					for (Map.Entry<String, Object> e : ((Map<String, Object>) row).entrySet()) {
						if (e.getValue() instanceof String && (e.getKey().endsWith("Time") || e.getKey().endsWith("Date"))) {
							e.setValue(time((String) e.getValue()));
						}
					}
				}
			}
		}
	}

	// ---- helpers

	List<Map<String, Object>> rows(String table) {
		// A missing table is created empty and stored in db, so an insert into it is kept.
		if (!db.containsKey(table)) {
			db.put(table, new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) db.get(table);
	}

	Map<String, Object> version() {
		return (Map<String, Object>) db.get("version");
	}

	/**
	 * Numbers are truncated, so 2.7 gives 2. Strings are parsed as doubles, so "12.0" gives 12.
	 * Null or unparsable text lands in the catch and gives -1.
	 */
	static long id(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return (long) Double.parseDouble(((String) o).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Linear scan that returns the first row whose id matches. With a null failMsg, a miss gives
	 * null instead of a Refusal.
	 */
	private Map<String, Object> find(String table, Object id, String failMsg) {
		for (Map<String, Object> r : rows(table)) {
			if (id(r.get("id")) == id(id)) {
				return r;
			}
		}
		if (failMsg != null) {
			throw new Refusal(failMsg);
		}
		return null;
	}

	private List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows(table)) {
			if (id(r.get(key)) == id(value)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Adds a row with the table's next id (ids of deleted rows are not reused). */
	private Map<String, Object> insert(String table, Map<String, Object> row) {
		// The new id is one more than the larger of the remembered maximum and the ids now
		// present. The given row itself gets the id and is returned.
		long max = seq.containsKey(table) ? seq.get(table) : 0;
		for (Map<String, Object> r : rows(table)) {
			max = Math.max(max, id(r.get("id")));
		}
		seq.put(table, max + 1);
		row.put("id", max + 1);
		rows(table).add(row);
		return row;
	}

	private static Long time(String s) {
		if (empty(s)) {
			return null;
		}
		try {
			// A trimmed text longer than ten characters is parsed with hours and minutes, a
			// shorter one as a date only, in the default time zone. Unparsable text gives null,
			// and SimpleDateFormat.parse ignores text after a match.
			return new SimpleDateFormat(s.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s.trim()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// The digest is given as lowercase hex padded to 32 digits, so a digest with leading
			// zero bytes still has full length.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String abs(Object url) {
		// Only strings starting with / get base in front, so /img/x.png becomes base followed by
		// /img/x.png. Full URLs and null pass through unchanged.
		return url instanceof String && ((String) url).startsWith("/") ? base + url : (String) url;
	}

	private static Comparator<Map<String, Object>> newest(final String key) {
		return new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Sorts by key descending, then by id descending. A missing key reads as -1 and
				// sorts last.
				int c = Long.compare(id(b.get(key)), id(a.get(key)));
				return c != 0 ? c : Long.compare(id(b.get("id")), id(a.get("id")));
			}
		};
	}

	/** Name match that ignores a trailing 市, so "台州" finds "台州市". */
	private static boolean sameCity(Object a, String b) {
		// a must be a String, and only one trailing 市 is removed on each side.
		return a != null && b != null && ((String) a).replaceAll("市$", "").equals(b.trim().replaceAll("市$", ""));
	}

	/** Haversine distance in metres, or -1 when the position is missing. */
	static double metres(String lon, String lat, Object lon2, Object lat2) {
		double x, y;
		try {
			x = Double.parseDouble(lon);
			y = Double.parseDouble(lat);
		} catch (RuntimeException e) {
			return -1;
		}
		if (x == 0 && y == 0) {
			return -1;
		}
		// lon2 and lat2 must be Numbers. 6371000 is the Earth's radius in metres, so a shift of
		// 0.01 degree in latitude gives about 1112 m.
		double la1 = Math.toRadians(y), la2 = Math.toRadians(((Number) lat2).doubleValue());
		double dla = la2 - la1, dlo = Math.toRadians(((Number) lon2).doubleValue() - x);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- users

	Map<String, Object> user(String uid) {
		if (empty(uid)) {
			throw new Refusal("请先登录");
		}
		return find("users", uid, "用户不存在");
	}

	/**
	 * The password is never copied. Brand names of the user's cars are joined by commas, without
	 * repeats and in first-seen order; a user without cars gets an empty string.
	 */
	Map<String, Object> userMap(Map<String, Object> u, boolean withCar) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.get("id"));
		m.put("avatar", abs(u.get("avatar")));
		for (String k : new String[] { "nickname", "email", "name", "mobile", "cityName" }) {
			m.put(k, u.get(k));
		}
		Set<String> brands = new LinkedHashSet<String>();
		for (Map<String, Object> c : where("cars", "userId", u.get("id"))) {
			brands.add((String) carMap(c).get("carBrandName"));
		}
		m.put("userCarBrandNames", String.join(",", brands));
		if (withCar) {
			m.put("userDefaultCar", defaultCar(u.get("id")));
		}
		return m;
	}

	Map<String, Object> login(String username, String password) {
		for (Map<String, Object> u : rows("users")) {
			// Takes the first user with this exact username and compares the password with the
			// stored value, ignoring case. register stores an MD5 hex digest, so such an account
			// logs in with that digest in either case, not with the plain password.
			if (username != null && username.equals(u.get("username")) && password != null && password.equalsIgnoreCase((String) u.get("password"))) {
				return userMap(u, true);
			}
		}
		throw new Refusal("用户名或密码错误");
	}

	Map<String, Object> register(Map<String, String> p) {
		String username = p.get("username");
		// Duplicates are checked with the trimmed username against stored names, which register
		// also stores trimmed.
		if (empty(username) || empty(p.get("password"))) {
			throw new Refusal("请输入用户名和密码");
		}
		for (Map<String, Object> u : rows("users")) {
			if (username.trim().equals(u.get("username"))) {
				throw new Refusal("用户名已存在");
			}
		}
		Map<String, Object> u = newUser(p);
		u.put("username", username.trim());
		u.put("password", md5(p.get("password")));
		return userMap(insert("users", u), false);
	}

	private Map<String, Object> newUser(Map<String, String> p) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "nickname", "email", "name", "mobile" }) {
			u.put(k, p.get(k) == null ? "" : p.get(k));
		}
		u.put("avatar", "/img/avatar.png");
		u.put("cityName", "");
		return u;
	}

	/** Any code stands for the one local WeChat account: its user when bound, else its profile. */
	Map<String, Object> wxLogin(String code) {
		if (empty(code)) {
			throw new Refusal("微信授权失败");
		}
		// Needs a wechat object with an openid in the seed. The profile copy has no id key, which
		// is how AppServer tells it apart from a bound user.
		Map<String, Object> wx = (Map<String, Object>) db.get("wechat");
		for (Map<String, Object> u : rows("users")) {
			if (wx.get("openid").equals(u.get("openid"))) {
				return userMap(u, true);
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>(wx);
		m.put("headimgurl", abs(wx.get("headimgurl")));
		return m;
	}

	Map<String, Object> wxRegister(Map<String, String> p) {
		if (empty(p.get("openid"))) {
			throw new Refusal("微信授权失败");
		}
		for (Map<String, Object> u : rows("users")) {
			if (p.get("openid").equals(u.get("openid"))) {
				throw new Refusal("该微信账号已注册");
			}
		}
		Map<String, Object> u = newUser(p);
		u.put("openid", p.get("openid"));
		// A given headimgurl replaces the default avatar, and city fills cityName. The openid was
		// checked for uniqueness above.
		if (!empty(p.get("headimgurl"))) {
			u.put("avatar", p.get("headimgurl"));
		}
		u.put("cityName", p.get("city") == null ? "" : p.get("city"));
		return userMap(insert("users", u), false);
	}

	Map<String, Object> updateUser(Map<String, String> p) {
		Map<String, Object> u = user(p.get("userID"));
		for (String k : new String[] { "nickname", "email", "name", "mobile" }) {
			// Only fields present in the request are overwritten, so an empty value clears a field
			// while a missing one keeps it.
			if (p.get(k) != null) {
				u.put(k, p.get(k));
			}
		}
		return userMap(u, false);
	}

	void updatePassword(String uid, String password, String newPassword, String rePassword) {
		Map<String, Object> u = user(uid);
		// The old password is checked before the new pair, and both checks ignore case.
		if (password == null || !password.equalsIgnoreCase((String) u.get("password"))) {
			throw new Refusal("原密码错误");
		}
		if (newPassword == null || !newPassword.equalsIgnoreCase(rePassword)) {
			throw new Refusal("两次密码不一致");
		}
		u.put("password", newPassword.toLowerCase());
	}

	void feedback(String uid, String content) {
		if (empty(content)) {
			throw new Refusal("请输入反馈内容");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		// The user id is stored as the request string, with no check that the user exists.
		f.put("userId", uid);
		f.put("content", content);
		f.put("createTime", System.currentTimeMillis());
		insert("feedback", f);
	}

	List<Map<String, Object>> messages(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : where("messages", "userId", user(uid).get("id"))) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "title", "content", "createTime" }) {
				r.put(k, m.get(k));
			}
			out.add(r);
		}
		Collections.sort(out, newest("createTime"));
		return out;
	}

	private void message(Object userId, String title, String content) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", userId);
		m.put("title", title);
		m.put("content", content);
		m.put("createTime", System.currentTimeMillis());
		insert("messages", m);
	}

	// ---- cars

	List<Map<String, Object>> brands() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : rows("brands")) {
			// Copies each row so that sorting never reorders the stored table; initial must be a
			// String.
			out.add(new LinkedHashMap<String, Object>(b));
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = ((String) a.get("initial")).compareTo((String) b.get("initial"));
				return c != 0 ? c : Long.compare(id(a.get("id")), id(b.get("id")));
			}
		});
		return out;
	}

	List<Map<String, Object>> models(String brandId) {
		Map<String, Object> brand = find("brands", brandId, "品牌不存在");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// Models come out grouped by series, in table order.
		for (Map<String, Object> s : where("series", "brandId", brand.get("id"))) {
			for (Map<String, Object> m : where("models", "seriesId", s.get("id"))) {
				out.add(modelMap(m));
			}
		}
		return out;
	}

	private Map<String, Object> modelMap(Map<String, Object> m) {
		// Expects the model's series and that series' brand to exist; find answers null otherwise.
		Map<String, Object> s = find("series", m.get("seriesId"), null);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", m.get("id"));
		r.put("carSeriesID", s.get("id"));
		r.put("carSeriesName", s.get("name"));
		r.put("carBrandName", find("brands", s.get("brandId"), null).get("name"));
		r.put("name", m.get("name"));
		return r;
	}

	Map<String, Object> carMap(Map<String, Object> c) {
		Map<String, Object> m = modelMap(find("models", c.get("carModelId"), null));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", c.get("id"));
		r.put("carModelID", m.get("id"));
		r.put("carBrandName", m.get("carBrandName"));
		r.put("carSeriesName", m.get("carSeriesName"));
		r.put("carModelName", m.get("name"));
		r.put("carPlateNumber", c.get("carPlateNumber"));
		r.put("registerDate", c.get("registerDate"));
		// Only a stored Boolean true counts as default; a missing flag reads as false.
		r.put("isDefault", Boolean.TRUE.equals(c.get("isDefault")));
		return r;
	}

	List<Map<String, Object>> cars(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : where("cars", "userId", user(uid).get("id"))) {
			out.add(carMap(c));
		}
		return out;
	}

	private Map<String, Object> defaultCar(Object userId) {
		for (Map<String, Object> c : where("cars", "userId", userId)) {
			if (Boolean.TRUE.equals(c.get("isDefault"))) {
				return carMap(c);
			}
		}
		return null;
	}

	/** Adds a car (carId null) or updates one; answers the user's default car. */
	Map<String, Object> saveCar(Map<String, String> p, String carId) {
		Object userId = user(p.get("userID")).get("id");
		// The model is checked before anything changes. An update of another user's car refuses
		// with the same message as a missing car.
		find("models", p.get("carModelID"), "请选择车型");
		Map<String, Object> car = carId == null ? new LinkedHashMap<String, Object>() : find("cars", carId, "车辆不存在");
		if (id(car.get("userId")) != id(userId) && carId != null) {
			throw new Refusal("车辆不存在");
		}
		car.put("userId", userId);
		car.put("carModelId", id(p.get("carModelID")));
		car.put("carPlateNumber", p.get("carPlateNumber") == null ? "" : p.get("carPlateNumber"));
		car.put("registerDate", time(p.get("registerDateString")));
		// A new car is inserted first so that keepDefault below sees it among the user's cars.
		if (carId == null) {
			insert("cars", car);
		}
		boolean makeDefault = "1".equals(p.get("isDefault"));
		if (makeDefault) {
			for (Map<String, Object> c : where("cars", "userId", userId)) {
				c.put("isDefault", false);
			}
		}
		// A car saved without isDefault=1 loses its flag, and keepDefault restores one. With cars
		// A (default) and B, saving A without the flag makes B the default, while a user whose
		// only car is A keeps A as default.
		car.put("isDefault", makeDefault);
		keepDefault(userId, car);
		return defaultCar(userId);
	}

	Map<String, Object> delCar(String uid, String carId) {
		Object userId = user(uid).get("id");
		Map<String, Object> car = find("cars", carId, "车辆不存在");
		if (id(car.get("userId")) != id(userId)) {
			throw new Refusal("车辆不存在");
		}
		rows("cars").remove(car);
		// keepDefault flags the first remaining car when the deleted one held the default.
		keepDefault(userId, null);
		return defaultCar(userId);
	}

	/** A user with cars keeps one default: the first car other than the one just changed, else that one. */
	private void keepDefault(Object userId, Map<String, Object> changed) {
		List<Map<String, Object>> cars = where("cars", "userId", userId);
		// Does nothing when the user has no cars or already has a default, so an explicit default
		// set by saveCar is left alone.
		if (cars.isEmpty() || defaultCar(userId) != null) {
			return;
		}
		Map<String, Object> pick = cars.get(0);
		for (Map<String, Object> c : cars) {
			if (c != changed) {
				pick = c;
				break;
			}
		}
		pick.put("isDefault", true);
	}

	// ---- businesses

	Map<String, Object> businessMap(Map<String, Object> b, String lon, String lat, String uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "name", "address", "type", "content", "longitude", "latitude" }) {
			m.put(k, b.get(k));
		}
		double d = metres(lon, lat, b.get("longitude"), b.get("latitude"));
		// Distance text: 850.4 m gives 850m, 1234 m gives 1.2km, and an unknown position gives
		// null.
		m.put("distance", d < 0 ? null : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
		List<Object> pictures = (List<Object>) b.get("pictures");
		// Only the first picture is used, made absolute; no pictures give an empty string.
		m.put("businessPicture", pictures == null || pictures.isEmpty() ? "" : abs(pictures.get(0)));
		boolean favorite = false;
		for (Map<String, Object> f : where("favorites", "businessId", b.get("id"))) {
			// isFavorite is true only when a uid is given and one of the business's favourite rows
			// belongs to it.
			favorite |= uid != null && id(f.get("userId")) == id(uid);
		}
		m.put("isFavorite", favorite);
		return m;
	}

	/** The businesses of a city (all when none is given), nearest first when a position is given. */
	List<Map<String, Object>> businesses(String city, final String lon, final String lat) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : rows("businesses")) {
			// An empty city keeps every business; otherwise names are matched with sameCity.
			if (empty(city) || sameCity(b.get("city"), city)) {
				out.add(b);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Without a usable position every distance is -1, so the order falls back to
				// ascending id.
				int c = Double.compare(metres(lon, lat, a.get("longitude"), a.get("latitude")), metres(lon, lat, b.get("longitude"), b.get("latitude")));
				return c != 0 ? c : Long.compare(id(a.get("id")), id(b.get("id")));
			}
		});
		// Rows become reply maps only after sorting, because the comparator reads raw coordinates.
		// The list passes no uid, so isFavorite is always false here.
		for (int i = 0; i < out.size(); i++) {
			out.set(i, businessMap(out.get(i), lon, lat, null));
		}
		return out;
	}

	Map<String, Object> businessDetail(String uid, String businessId, String lon, String lat) {
		return businessMap(find("businesses", businessId, "商家不存在"), lon, lat, uid);
	}

	Map<String, Object> businessInfo(String businessId) {
		Map<String, Object> b = find("businesses", businessId, "商家不存在");
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		// Expects a pictures list on the row, unlike businessMap, which accepts none.
		for (Object url : (List<Object>) b.get("pictures")) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("picture", abs(url));
			pictures.add(pic);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("business", businessMap(b, null, null, null));
		d.put("businessPictureList", pictures);
		return d;
	}

	List<Map<String, Object>> evaluations(String businessId) {
		find("businesses", businessId, "商家不存在");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// The raw request id is compared through id, so "5" matches a stored 5.
		for (Map<String, Object> e : where("evaluations", "businessId", businessId)) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("id", e.get("id"));
			r.put("userAvatar", abs(e.get("userAvatar")));
			r.put("userNickname", e.get("userNickname"));
			r.put("content", e.get("content"));
			r.put("createTime", e.get("createTime"));
			out.add(r);
		}
		Collections.sort(out, newest("createTime"));
		return out;
	}

	/** Adds the business to the user's favourites; false when it was already there. */
	boolean favorite(String uid, String businessId) {
		Object userId = user(uid).get("id");
		Object bid = find("businesses", businessId, "商家不存在").get("id");
		// A duplicate is looked for only among the user's own favourites.
		for (Map<String, Object> f : where("favorites", "userId", userId)) {
			if (id(f.get("businessId")) == id(bid)) {
				return false;
			}
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", userId);
		f.put("businessId", bid);
		insert("favorites", f);
		return true;
	}

	List<Map<String, Object>> favorites(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : where("favorites", "userId", user(uid).get("id"))) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("id", f.get("id"));
			r.put("business", businessMap(find("businesses", f.get("businessId"), null), null, null, uid));
			// Inserting at the front lists favourites in reverse table order, so the latest added
			// comes first. uid is passed so that each one shows isFavorite true.
			out.add(0, r);
		}
		return out;
	}

	// ---- orders

	private Map<String, Object> orderMap(Map<String, Object> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "number", "createTime", "appointmentTime", "orderStatus", "appointmentMemo", "cancelMemo", "userName",
				"userMobile", "carPlateNumber" }) {
			r.put(k, o.get(k));
		}
		r.put("businessID", o.get("businessId"));
		// The business must still exist, while a missing car model only leaves the four model
		// fields null.
		r.put("businessName", find("businesses", o.get("businessId"), null).get("name"));
		// orderStatus must be 0 to 3, or the array index throws.
		r.put("orderStatusName", ORDER_STATUS[(int) id(o.get("orderStatus"))]);
		Map<String, Object> m = find("models", o.get("carModelId"), null);
		m = m == null ? new LinkedHashMap<String, Object>() : modelMap(m);
		r.put("carModelID", m.get("id"));
		r.put("carBrandName", m.get("carBrandName"));
		r.put("carSeriesName", m.get("carSeriesName"));
		r.put("carModelName", m.get("name"));
		return r;
	}

	List<Map<String, Object>> orders(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : where("orders", "userId", user(uid).get("id"))) {
			out.add(orderMap(o));
		}
		Collections.sort(out, newest("createTime"));
		return out;
	}

	private Map<String, Object> order(String uid, String orderId) {
		Object userId = user(uid).get("id");
		Map<String, Object> o = find("orders", orderId, "订单不存在");
		// Another user's order refuses with the same message as a missing order.
		if (id(o.get("userId")) != id(userId)) {
			throw new Refusal("订单不存在");
		}
		return o;
	}

	Map<String, Object> orderDetail(String uid, String orderId) {
		return orderMap(order(uid, orderId));
	}

	Map<String, Object> createOrder(Map<String, String> p) {
		Object userId = user(p.get("userID")).get("id");
		Map<String, Object> b = find("businesses", p.get("businessID"), "请选择商家");
		// orderDate must carry a time: a trimmed value of ten characters or fewer, a date alone,
		// is refused like a missing one.
		Long when = p.get("orderDate") == null || p.get("orderDate").trim().length() <= 10 ? null : time(p.get("orderDate"));
		if (when == null) {
			throw new Refusal("请选择预约时间");
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("userId", userId);
		o.put("businessId", b.get("id"));
		o.put("carModelId", id(p.get("carModelID")));
		o.put("createTime", System.currentTimeMillis());
		o.put("appointmentTime", when);
		o.put("orderStatus", 0);
		o.put("appointmentMemo", p.get("memo") == null ? "" : p.get("memo"));
		o.put("cancelMemo", "");
		o.put("userName", p.get("name"));
		o.put("userMobile", p.get("mobile"));
		o.put("carPlateNumber", p.get("carPlateNumber"));
		// Inserting first gives the id that the order number needs: today's date as yyyyMMdd
		// followed by the id padded to four digits. Id 7 ends in 0007, and id 12345 keeps all five
		// digits.
		insert("orders", o);
		o.put("number", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id(o.get("id"))));
		message(userId, "预约已提交", "您在" + b.get("name") + "的预约（订单号" + o.get("number") + "，" + p.get("orderDate").trim()
				+ "）已提交，请等待商家确认。");
		return orderMap(o);
	}

	void cancelOrder(String uid, String orderId, String cancelMemo) {
		Map<String, Object> o = order(uid, orderId);
		// Only a pending order (status 0) can be cancelled, and cancelling also posts a message to
		// the order's user.
		if (id(o.get("orderStatus")) != 0) {
			throw new Refusal("只能取消待确认的订单");
		}
		o.put("orderStatus", 3);
		o.put("cancelMemo", cancelMemo == null ? "" : cancelMemo);
		message(o.get("userId"), "预约已取消", "订单" + o.get("number") + "已取消" + (empty(cancelMemo) ? "。" : "，原因：" + cancelMemo));
	}

	void comment(String uid, String orderId, String content) {
		Map<String, Object> o = order(uid, orderId);
		// Status is checked before content. The evaluation copies the user's current nickname and
		// avatar, so later profile changes do not reach it.
		if (id(o.get("orderStatus")) != 2) {
			throw new Refusal("只能评价已完成的订单");
		}
		if (empty(content)) {
			throw new Refusal("请输入评价内容");
		}
		Map<String, Object> u = user(uid);
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("businessId", o.get("businessId"));
		e.put("userNickname", u.get("nickname"));
		e.put("userAvatar", u.get("avatar"));
		e.put("content", content);
		e.put("createTime", System.currentTimeMillis());
		insert("evaluations", e);
	}

	// ---- maintenance

	List<Map<String, Object>> upkeepRecords(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : where("upkeepRecords", "userId", user(uid).get("id"))) {
			// Each record is copied without userId. Records with no upkeepFinishTime read as -1
			// and come last.
			Map<String, Object> m = new LinkedHashMap<String, Object>(r);
			m.remove("userId");
			out.add(m);
		}
		Collections.sort(out, newest("upkeepFinishTime"));
		return out;
	}

	/**
	 * The model's schedule items that are due: kilometres since the last service (or since 0) reach the
	 * item's interval, or months since the last service date (else the purchase date) reach its interval.
	 * Grouped by kind, in the schedule's order.
	 */
	Map<String, Object> upkeepItems(Map<String, String> p) {
		Map<String, Object> model = find("models", p.get("carModelID"), "请选择车型");
		double mileage;
		// currentMileage is required, while lastTimeMileage falls back to 0 when missing or not a
		// number.
		try {
			mileage = Double.parseDouble(p.get("currentMileage").trim());
		} catch (RuntimeException e) {
			throw new Refusal("请输入当前里程");
		}
		double last = 0;
		try {
			last = Double.parseDouble(p.get("lastTimeMileage").trim());
		} catch (RuntimeException e) {
			last = 0;
		}
		// The last service date wins over the purchase date. With neither, months stays -1 and
		// only kilometres decide.
		Long since = time(p.get("lastTimeUpkeepDate"));
		if (since == null) {
			since = time(p.get("buyDate"));
		}
		int months = -1;
		if (since != null) {
			Calendar a = Calendar.getInstance(), now = Calendar.getInstance();
			a.setTimeInMillis(since);
			// Counts whole months passed, less one when today's day of the month is before the
			// start's: from the 20th to the 10th three calendar months later gives 3 - 1 = 2.
			months = (now.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - a.get(Calendar.MONTH)
					- (now.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
		}
		// A current mileage below the last one counts as 0 km rather than a negative distance.
		double km = Math.max(0, mileage - last);
		List<String> kinds = new ArrayList<String>();
		List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();
		// The model's schedule value names an entry in the seed's upkeepSchedules map, whose items
		// are walked in order.
		for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) db.get("upkeepSchedules")).get(model.get("schedule"))) {
			long everyKm = id(item.get("km")), everyMonths = id(item.get("months"));
			// An item is skipped only when both limits are unmet. With km 7000 and months 4, an
			// item of 5000 km or 6 months is due, and one of 10000 km or 12 months is not.
			if (km < everyKm && (months < 0 || months < everyMonths)) {
				continue;
			}
			// kinds and groups stay parallel: a kind's index in kinds is the index of its item
			// list in groups.
			if (!kinds.contains(item.get("kind"))) {
				kinds.add((String) item.get("kind"));
				groups.add(new ArrayList<Map<String, Object>>());
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("name", item.get("name"));
			r.put("info", "每" + everyKm + "公里或" + everyMonths + "个月一次，距上次已行驶" + Math.round(km) + "公里" + (months < 0 ? "" : "、" + months + "个月"));
			groups.get(kinds.indexOf(item.get("kind"))).add(r);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("generalsTypes", kinds);
		d.put("generals", groups);
		return d;
	}

	// ---- articles

	String encyclopediaHtml(String articleId) {
		Map<String, Object> a = find("encyclopedia", articleId, null);
		if (a == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(a.get("title"))).append("</title></head><body><h2>").append(esc(a.get("title"))).append("</h2>");
		// Each line of content becomes its own paragraph, escaped like the title.
		for (String para : ((String) a.get("content")).split("\n")) {
			html.append("<p>").append(esc(para)).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String esc(Object s) {
		// & is replaced first so that the entities added after it are not escaped again; null
		// becomes the text null.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- city data

	Map<String, Object> city(String name, String failMsg) {
		for (Map<String, Object> c : rows("cities")) {
			if (sameCity(c.get("name"), name)) {
				return c;
			}
		}
		throw new Refusal(failMsg);
	}

	/** The weather reply (no envelope): today's date, PM2.5 and the city's days from today on. */
	Map<String, Object> weather(String cityName) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		try {
			// The empty message is never shown: the Refusal is caught below and becomes the status
			// text, leaving results empty.
			Map<String, Object> c = city(cityName, "");
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			res.put("currentCity", c.get("name"));
			res.put("pm25", String.valueOf(id(c.get("pm25"))));
			res.put("weather_data", c.get("weather"));
			results.add(res);
			r.put("status", "success");
		} catch (Refusal e) {
			r.put("status", "No result available");
		}
		r.put("results", results);
		return r;
	}

	/**
	 * Gas stations or car parks (by kind or name) within 5 km of the position, nearest first. The position
	 * comes from the app's Baidu location (BD-09) and is turned into GCJ-02, the places' system.
	 */
	Map<String, Object> localList(String keyword, String lon, String lat) {
		String gcjLon = lon, gcjLat = lat;
		try {
			// An unparsable or missing longitude or latitude throws here and leaves the raw
			// values, which metres then reads as no position.
			double x = Double.parseDouble(lon) - 0.0065, y = Double.parseDouble(lat) - 0.006, k = Math.PI * 3000 / 180;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * k), t = Math.atan2(y, x) - 0.000003 * Math.cos(x * k);
			gcjLon = String.valueOf(z * Math.cos(t));
			gcjLat = String.valueOf(z * Math.sin(t));
		} catch (RuntimeException e) {
			// no position: nothing is near
		}
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : rows("places")) {
			double d = metres(gcjLon, gcjLat, p.get("lng"), p.get("lat"));
			// A place is kept only for a non-empty keyword equal to its kind or contained in its
			// name, and only with a known distance of at most 5000 m.
			if (!empty(keyword) && (keyword.equals(p.get("kind")) || ((String) p.get("name")).contains(keyword)) && d >= 0 && d <= 5000) {
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				Map<String, Object> loc = new LinkedHashMap<String, Object>();
				loc.put("lat", p.get("lat"));
				loc.put("lng", p.get("lng"));
				r.put("name", p.get("name"));
				r.put("address", p.get("address"));
				// The distance is kept as rounded metres in a string, and the sort below parses it
				// back.
				r.put("distance", String.valueOf(Math.round(d)));
				r.put("location", loc);
				points.add(r);
			}
		}
		Collections.sort(points, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(Long.parseLong((String) a.get("distance")), Long.parseLong((String) b.get("distance")));
			}
		});
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		// The status reads NoResult when nothing is in range, including when the keyword is empty.
		r.put("status", points.isEmpty() ? "NoResult" : "Success");
		r.put("pointList", points);
		return r;
	}
}
