/*
 * Replacement of the app's server for local runs and tests: HTTP plumbing, routing, parameter
 * parsing and the JSON envelope. The data and the work are in Store, seeded from data.json.
 * Serves /api/<path> (the app swaps the scheme and host of http://www.appserver.example for url()),
 * /img/<name>.png (a generated one-colour picture) and /apk/<name> (the APK of the newest version).
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * A request enters through the one context registered in start and reaches handle, which picks by
 * path between a generated picture, the APK bytes, an article page and the JSON API. Only the JSON
 * API branch holds the lock on store.
 */
public class AppServer {

	/**
	 * serializeNulls keeps keys such as data: null in replies, and disableHtmlEscaping leaves <, >
	 * and & in strings as they are. LONG_OR_DOUBLE makes an integral seed number such as 3 parse
	 * to Long 3 rather than Double 3.0.
	 */
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final HttpServer http;
	private final Store store;

	private AppServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
	}

	/** Starts on 127.0.0.1:port (0 = a free port), seeded from stubs/server/data.json or -Dserver.data. */
	@SuppressWarnings("unchecked")
	public static AppServer start(int port) {
		Map<String, Object> seed;
		HttpServer http;
		try {
			// The path is relative to the working directory unless the server.data property names
			// another file. The reader is closed in finally even when parsing throws.
			Reader in = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("server.data", "stubs/server/data.json"))),
					StandardCharsets.UTF_8);
			try {
				seed = GSON.fromJson(in, Map.class);
			} finally {
				in.close();
			}
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// base can only be set once the socket is bound, because url reads the actual port, which
		// the system chooses when port is 0. Store.abs puts it in front of seed paths such as
		// /img/x.png.
		final AppServer server = new AppServer(http, new Store(seed));
		server.store.base = server.url();
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				server.handle(ex);
			}
		});
		http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("App server at " + server.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			// The /api/encyclopediaDetail test must come before the general /api/ one because it
			// answers HTML rather than JSON.
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/apk/") && path.substring(5).equals(store.version().get("apk"))) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/api/encyclopediaDetail")) {
				// The parameter is read as encylopediaID, spelled exactly so; a missing or unknown
				// id makes Store answer null and the reply a 404 page.
				String html = store.encyclopediaHtml(params(ex).get("encylopediaID"));
				send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
						(html == null ? "<html><body>没有找到该文章</body></html>" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				Object reply;
				// API calls run one at a time on the store's monitor, and a Refusal becomes a
				// success:false reply with status 200 and the Refusal's message.
				synchronized (store) {
					try {
						reply = api(path.substring(5), params(ex));
					} catch (Store.Refusal e) {
						reply = fail(e.getMessage());
					}
				}
				// api answers null only for an unknown name, which becomes a 404 with a fail
				// envelope.
				json(ex, reply == null ? 404 : 200, reply == null ? fail("接口不存在") : reply);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 500, fail("服务器错误"));
		}
	}

	/** One request: answers the reply object, or null for an unknown path. */
	private Object api(String name, Map<String, String> p) {
		// userID is read once for every case, and a Refusal thrown inside any case leaves this
		// method for handle.
		String uid = p.get("userID");
		switch (name) {
		case "login":
			return data("登录成功", store.login(p.get("username"), p.get("password")));
		case "register":
			return data("注册成功", store.register(p));
		case "wxLogin": {
			// wxLogin answers a user map with an id when the WeChat account is already bound,
			// otherwise the bare profile, and the message tells the app which one it got.
			Map<String, Object> d = store.wxLogin(p.get("code"));
			return data(d.containsKey("id") ? "登录成功" : "请完善资料", d);
		}
		case "wxRegister":
			return data("注册成功", store.wxRegister(p));
		case "userDetail":
			return data("", store.userMap(store.user(uid), false));
		case "updateUser":
			return data("修改成功", store.updateUser(p));
		case "updatePassword":
			store.updatePassword(uid, p.get("password"), p.get("newPassword"), p.get("rePassword"));
			return data("修改成功", null);
		case "userMsgList":
			return page(store.messages(uid), p);
		case "userFavoriteList":
			return page(store.favorites(uid), p);
		case "favoriteBusiness":
			return data(store.favorite(uid, p.get("businessID")) ? "收藏成功" : "已收藏", null);
		case "userCarList":
			return list(store.cars(uid));
		case "addUserCar":
			return data("添加成功", store.saveCar(p, null));
		case "updateUserCar":
			return data("修改成功", store.saveCar(p, p.get("userCarID")));
		case "delUserCar":
			return data("删除成功", store.delCar(uid, p.get("userCarID")));
		case "carBrandList":
			return list(store.brands());
		case "carModelList":
			return list(store.models(p.get("carBrandID")));
		case "businessList":
			return page(store.businesses(p.get("cityName"), p.get("longitude"), p.get("latitude")), p);
		case "businessDetail":
			return data("", store.businessDetail(uid, p.get("businessID"), p.get("longitude"), p.get("latitude")));
		case "businessInfo":
			return data("", store.businessInfo(p.get("businessID")));
		case "businessEvaluateList":
			return page(store.evaluations(p.get("businessID")), p);
		case "encyclopediaList":
			return page(store.rows("encyclopedia"), p);
		case "trafficList":
			// Unlike the page replies, the traffic list is sliced by start and limit but carries
			// no pageable block.
			return list(slice(store.rows("traffic"), p));
		case "upkeepRecordList":
			return page(store.upkeepRecords(uid), p);
		case "listUpkeepItem":
			return data("", store.upkeepItems(p));
		case "orderList":
			return page(store.orders(uid), p);
		case "orderDetail":
			return data("", store.orderDetail(uid, p.get("orderID")));
		case "createOrder":
			return data("预约成功，请等待商家确认", store.createOrder(p));
		case "cancelOrder":
			store.cancelOrder(uid, p.get("orderID"), p.get("cancelMemo"));
			return data("取消成功", null);
		case "commentBusiness":
			store.comment(uid, p.get("orderID"), p.get("content"));
			return data("评价成功", null);
		case "cityOil": {
			// city refuses with the given message when no city matches, so an unknown name gives
			// success:false; the found city's name becomes msg.
			Map<String, Object> city = store.city(p.get("cityName"), "暂无该城市油价");
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("price93", city.get("price93"));
			d.put("price97", city.get("price97"));
			return data((String) city.get("name"), d);
		}
		case "weather":
			// weather and localList answer their own maps with no success/msg envelope.
			return store.weather(p.get("city"));
		case "localList":
			return store.localList(p.get("keyword"), p.get("longitude"), p.get("latitude"));
		case "feedback":
			store.feedback(uid, p.get("content"));
			return data("提交成功，谢谢您的反馈", null);
		case "checkVersion": {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("versionCode", store.version().get("versionCode"));
			d.put("versionName", store.version().get("versionName"));
			d.put("apkUrl", url() + "/apk/" + store.version().get("apk"));
			return data("", d);
		}
		default:
			return null;
		}
	}

	static Map<String, Object> data(String msg, Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("success", true);
		r.put("msg", msg);
		r.put("data", data);
		return r;
	}

	static Map<String, Object> list(List<Map<String, Object>> rows) {
		return data("", rows);
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("success", false);
		r.put("msg", msg);
		return r;
	}

	/**
	 * start is parsed but not clamped here, so a negative start is echoed back while slice treats
	 * it as 0. limit is at least 1, which keeps the division safe, and totalPage rounds up: 23
	 * rows with limit 10 give (23 + 9) / 10 = 3.
	 */
	static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p) {
		int start = num(p.get("start"), 0), limit = Math.max(1, num(p.get("limit"), 10));
		Map<String, Object> pageable = new LinkedHashMap<String, Object>();
		pageable.put("start", start);
		pageable.put("limit", limit);
		pageable.put("total", rows.size());
		pageable.put("totalPage", (rows.size() + limit - 1) / limit);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("success", true);
		r.put("msg", "");
		r.put("list", slice(rows, p));
		r.put("pageable", pageable);
		return r;
	}

	static List<Map<String, Object>> slice(List<Map<String, Object>> rows, Map<String, String> p) {
		int start = Math.max(0, num(p.get("start"), 0)), limit = Math.max(1, num(p.get("limit"), 10));
		// Both bounds are capped at the row count: 23 rows with start 20 and limit 10 give rows 20
		// to 22, and start 30 gives an empty list. The copy detaches the result from the store's
		// list, which subList only views.
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
	}

	/**
	 * A null string throws NullPointerException on trim and a non-numeric one
	 * NumberFormatException, and both yield dflt; padded digits such as " 5 " give 5.
	 */
	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Query-string parameters, then form-body ones (UTF-8, application/x-www-form-urlencoded). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		// Body pairs are decoded after the query ones, so a key present in both takes the body's
		// value.
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		// A pair without '=' or with an empty name is skipped. Only the first '=' splits, so a=1=2
		// gives a the value 1=2, and URLDecoder turns + into a space.
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void json(HttpExchange ex, int status, Object reply) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The exact byte length is sent up front. HttpServer reads a length of 0 as chunked
		// encoding, and closing the stream completes the exchange.
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 96x96 picture in one colour picked from the name. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low eight bits of the path's hashCode, so one path always gets
		// the same one of 256 hues: a low byte of 128 gives hue 0.5.
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 64 KiB of fixed bytes standing for the APK. */
	private static byte[] apk() {
		byte[] b = new byte[64 * 1024];
		new Random(2).nextBytes(b);
		return b;
	}
}
