// Stand-in for the app's back end LogisticalMgr: an HTTP server whose state lives in memory, loaded from stubs/backend/logisticalmgr.json.
package logisticalmgr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /LogisticalMgr/<member|main|order>/<name>.do with JSON answers ({@code code} 100 = ok,
 * {@code msg}), and any other /LogisticalMgr/<path> as a file from stubs/backend/files or from
 * the uploads. Paths are relative to the working directory (the project root).
 */
public class LogisticalMgr {

	static final String DATA_FILE = "stubs/backend/logisticalmgr.json";
	static final String FILES_DIR = "stubs/backend/files";
	static final String PREFIX = "/LogisticalMgr/";
	static final String[] USER_KEYS = { "userId", "name", "icon", "myIntegral",
			"businessName", "businessPhone", "auditState", "idCard", "empNo", "cardIconFront",
			"cardIconOpposite" };
	static final String[] ORDER_KEYS = { "orderId", "state", "orderNum", "startAddress",
			"endAddress", "orderTime", "AuditPassDate", "safeSignDate", "driverSignDate",
			"goodsStartDate", "goodsSendDate", "goodsPayOrderNo" };

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File uploadDir;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();
	private JSONObject db;
	private int uploads;

	private LogisticalMgr(int port) throws IOException {
		uploadDir = Files.createTempDirectory("logisticalmgr-upload").toFile();
		load();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public static LogisticalMgr start(int port) throws IOException {
		return new LogisticalMgr(port);
	}

	/** Reloads the state from the data file and forgets SMS codes, the request log and uploads. */
	public synchronized void reset() {
		try {
			load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		clearUploads();
		uploadDir.delete();
	}

	/** The last SMS code the app asked to send to this phone (nothing is sent). */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** The request lines served, method and URI, as a server's access log keeps them. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The stored row of the array whose key has the value, or null (tests read and set state). */
	public synchronized JSONObject row(String array, String key, String value) throws JSONException {
		return find(array, key, value);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		start(port);
		System.out.println("LogisticalMgr listening on http://localhost:" + port + PREFIX);
		Thread.currentThread().join();
	}

	private synchronized void load() throws IOException {
		String text = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8);
		try {
			db = new JSONObject(text);
		} catch (JSONException e) {
			throw new IOException(DATA_FILE + ": " + e.getMessage(), e);
		}
		codes.clear();
		requests.clear();
		clearUploads();
	}

	private void clearUploads() {
		File[] list = uploadDir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			list[i].delete();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		synchronized (this) {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		}
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (!path.startsWith(PREFIX)) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String rel = path.substring(PREFIX.length());
			if (!rel.endsWith(".do")) {
				serveFile(ex, rel);
				return;
			}
			String name = rel.substring(rel.lastIndexOf('/') + 1, rel.length() - 3);
			Req r = new Req(ex);
			JSONObject out;
			synchronized (this) {
				try {
					out = call(name, r);
				} catch (NumberFormatException e) {
					out = res(102, "参数错误");
				}
			}
			int status = out == null ? 404 : 200;
			if (out == null) {
				out = res(404, "no such endpoint: " + name);
			}
			send(ex, status, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		File f = null;
		if (!Arrays.asList(rel.split("/")).contains("..")) {
			f = rel.startsWith("upload/") ? new File(uploadDir, rel.substring(7)) : new File(FILES_DIR, rel);
		}
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg")
				? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** Request parameters from the URL query and a form or multipart body, UTF-8. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
				if (m.find()) {
					multipart(body, m.group(1));
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** The parameter, or "" when it was not sent. */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				if (!k.isEmpty()) {
					p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}

		private void multipart(byte[] b, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(b, delim, start);
				int headEnd = indexOf(b, crlf2, start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (name != null && fileName != null) {
					fileNames.put(name, fileName);
					files.put(name, data);
				} else if (name != null) {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] pat, int from) {
			outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (b[i + j] != pat[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	// ---------------------------------------------------------------- endpoints

	/** Answers one .do request; null for an unknown name. Runs under the instance lock. */
	private JSONObject call(String name, Req r) throws JSONException, IOException {
		JSONObject u, o, s, a;
		switch (name) {
		// ---------- account
		case "login":
			u = find("users", "loginName", r.s("loginName"));
			if (u == null || !u.optString("password").equals(r.s("passWord"))
					|| !u.optString("type").equals(r.s("type"))) {
				return res(101, "用户名或密码错误");
			}
			if ("deleted".equals(u.optString("status"))) {
				return res(103, "账号被删除");
			}
			if ("disabled".equals(u.optString("status"))) {
				return res(102, "账号被禁用");
			}
			return res(100, "登录成功").put("result", pick(u, USER_KEYS));
		case "resgisterUser":
			if (!r.s("loginName").matches("1\\d{10}") || r.s("passWord").isEmpty()) {
				return res(102, "手机号或密码无效");
			}
			if (find("users", "loginName", r.s("loginName")) != null) {
				return res(101, "该手机号已注册");
			}
			u = pick(null, USER_KEYS);
			u.put("userId", nextId("users", "userId")).put("loginName", r.s("loginName"))
					.put("name", r.s("loginName")).put("password", r.s("passWord"))
					.put("type", toInt(r.s("type"), 1)).put("status", "enabled").put("myIntegral", 0)
					.put("auditState", 0).put("lat", 0).put("lng", 0).put("address", JSONObject.NULL);
			db.getJSONArray("users").put(u);
			return res(100, "注册成功");
		case "sendCodeRegister":
		case "sendfindPassWord":
			if (!r.s("mobile").matches("1\\d{10}") || r.s("code").isEmpty()) {
				return res(102, "手机号或验证码无效");
			}
			if (name.equals("sendfindPassWord") && liveUser("loginName", r.s("mobile")) == null) {
				return res(101, "手机号码不存在");
			}
			codes.put(r.s("mobile"), r.s("code"));
			return res(100, "验证码已发送");
		case "findPassWord":
		case "resetPassWord":
			u = name.equals("findPassWord") ? liveUser("loginName", r.s("mobile")) : liveUser("userId", r.s("userId"));
			if (u == null) {
				return res(101, "用户不存在");
			}
			if (r.s("newPassWord").isEmpty()) {
				return res(102, "密码不能为空");
			}
			u.put("password", r.s("newPassWord"));
			return res(100, "修改成功");
		case "getAuditState":
			u = liveUser("userId", r.s("userId"));
			return u == null ? res(101, "用户不存在") : res(100, "ok").put("state", u.getInt("auditState"));
		case "updateLocation":
			u = liveUser("userId", r.s("userId"));
			if (u == null) {
				return res(101, "用户不存在");
			}
			u.put("lat", toDouble(r.s("lat"))).put("lng", toDouble(r.s("lng"))).put("address", nz(r.s("address")));
			return res(100, "ok");
		case "verification":
			return verification(r);
		case "addBusiness":
			u = liveUser("userId", r.s("userId"));
			if (u == null) {
				return res(101, "用户不存在");
			}
			if (r.s("name").isEmpty() || r.s("phone").isEmpty()) {
				return res(102, "姓名和电话不能为空");
			}
			u.put("businessName", r.s("name")).put("businessPhone", r.s("phone"));
			return res(100, "添加成功");
		case "addfeedBack":
			if (liveUser("userId", r.s("userId")) == null) {
				return res(101, "用户不存在");
			}
			if (r.s("content").isEmpty()) {
				return res(102, "内容不能为空");
			}
			db.getJSONArray("feedbacks").put(new JSONObject().put("userId", r.s("userId"))
					.put("content", r.s("content")).put("createDate", now()));
			return res(100, "提交成功");
		// ---------- plain lists
		case "getBanner":
			return res(100, "ok").put("results", db.getJSONArray("banners"));
		case "getQrcode":
			return res(100, "ok").put("url", db.getString("qrcode"));
		case "getArea":
			return res(100, "ok").put("results", db.getJSONArray("areas"));
		case "getCarType":
			return res(100, "ok").put("results", db.getJSONArray("carTypes"));
		case "getGooodsType":
			return res(100, "ok").put("results", db.getJSONArray("goodsTypes"));
		case "getSafeMoney":
			return res(100, "ok").put("results", db.getJSONArray("insurance"));
		case "getIntegralGoods":
			return res(100, "ok").put("results", db.getJSONArray("integralGoods"));
		// ---------- addresses
		case "getMyAddressList":
			JSONArray list = new JSONArray();
			for (JSONObject x : where("addresses", "userId", r.s("userId"))) {
				list.put(pick(x, "userAddressId", "name", "phone", "addressInfo", "detailsAddress", "lat", "lng"));
			}
			return res(100, "ok").put("results", list);
		case "addUserAddress":
			if (liveUser("userId", r.s("userId")) == null) {
				return res(101, "用户不存在");
			}
			if (r.s("address").isEmpty()) {
				return res(102, "详细地址不能为空");
			}
			a = new JSONObject().put("userAddressId", nextId("addresses", "userAddressId"))
					.put("userId", toInt(r.s("userId"), 0)).put("name", r.s("name")).put("phone", r.s("phone"))
					.put("addressInfo", region(r)).put("detailsAddress", r.s("address"))
					.put("lat", toDouble(r.s("lat"))).put("lng", toDouble(r.s("lng")));
			db.getJSONArray("addresses").put(a);
			return res(100, "添加成功");
		case "editUserAddress":
			a = find("addresses", "userAddressId", r.s("userAddressId"));
			if (a == null) {
				return res(101, "地址不存在");
			}
			if (!region(r).isEmpty()) {
				a.put("addressInfo", region(r));
			}
			String[][] edits = { { "name", "name" }, { "phone", "phone" }, { "address", "detailsAddress" } };
			for (String[] e : edits) {
				if (set(r.s(e[0]))) {
					a.put(e[1], r.s(e[0]));
				}
			}
			if (set(r.s("lat")) && set(r.s("lng"))) {
				a.put("lat", toDouble(r.s("lat"))).put("lng", toDouble(r.s("lng")));
			}
			return res(100, "修改成功");
		case "deleteUserAddress":
			return remove("addresses", "userAddressId", r.s("userAddressId")) ? res(100, "删除成功") : res(101, "地址不存在");
		// ---------- orders
		case "createOrder":
			return createOrder(r);
		case "getOrderList":
			List<JSONObject> orders = new ArrayList<JSONObject>();
			boolean finished = "2".equals(r.s("type"));
			for (JSONObject x : where("orders", "userId", r.s("userId"))) {
				if ((x.getInt("state") >= 6) == finished) {
					orders.add(x);
				}
			}
			sortDesc(orders, "orderTime");
			JSONArray rows = new JSONArray();
			for (JSONObject x : page(orders, r.s("PageSize"), r.s("PageNum"))) {
				rows.put(orderRow(x));
			}
			return res(100, "ok").put("results", rows);
		case "getPriceByOrder":
			o = find("orders", "orderId", r.s("orderId"));
			if (o == null) {
				return res(101, "订单不存在");
			}
			JSONArray quotes = new JSONArray();
			for (int i = 0; i < o.getJSONArray("quotes").length(); i++) {
				JSONObject q = o.getJSONArray("quotes").getJSONObject(i);
				JSONObject d = find("drivers", "driverUserId", q.optString("driverUserId"));
				quotes.put(pick(d, "driverUserId", "driverUserName", "driverPhone", "starLeve").put("price", q.get("price")));
			}
			return res(100, "ok").put("results", quotes);
		case "getOrderDetail":
			o = find("orders", "orderId", r.s("orderId"));
			return o == null ? res(101, "订单不存在") : res(100, "ok").put("result", orderDetail(o));
		case "createSafe":
			return createSafe(r);
		case "resetOrderState":
			o = find("orders", "orderId", r.s("orderId"));
			if (o == null || o.getInt("state") > 3) {
				return res(102, "订单状态不符");
			}
			remove("safes", "orderId", o.getString("orderId"));
			o.put("state", 2).put("driverUserId", JSONObject.NULL).put("safeSignDate", JSONObject.NULL);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < o.getJSONArray("quotes").length(); i++) {
				JSONObject q = o.getJSONArray("quotes").getJSONObject(i);
				if (busyOn(q.getString("driverUserId"), o) == null) {
					kept.put(q);
				}
			}
			o.put("quotes", kept);
			return res(100, "订单已重新派单");
		case "goodsStartSend":
			return step(r.s("orderId"), 4, 5, "goodsStartDate", "开始发货");
		case "goodsSendtoAdd":
			return step(r.s("orderId"), 5, 6, "goodsSendDate", "货物已送达");
		case "driverEvaluate":
			o = find("orders", "orderId", r.s("orderId"));
			if (o == null || o.getInt("state") < 4 || o.getInt("state") > 6) {
				return res(102, "订单状态不符");
			}
			o.put("state", 7).put("attitudeStarLeve", toInt(r.s("attitudeStarLeve"), 0))
					.put("speedStarLeve", toInt(r.s("speedStarLeve"), 0)).put("remark", r.s("remark"));
			return res(100, "评价成功");
		// ---------- contract (safe)
		case "getSafeDetail":
			s = find("safes", "orderId", r.s("orderId"));
			return s == null ? res(101, "暂无合同") : res(100, "ok").put("result", safeDetail(s));
		case "updateSafeDetail":
			s = find("safes", "safeId", r.s("safeId"));
			if (s == null) {
				return res(101, "合同不存在");
			}
			if (r.s("YFCost").isEmpty()) {
				return res(102, "已付费用不能为空");
			}
			s.put("YFCost", r.s("YFCost")).put("SJWeight", r.s("SJWeight")).put("BCSign", 1);
			return res(100, "补充协议已保存");
		// ---------- points
		case "exchangeGoods":
			u = liveUser("userId", r.s("userId"));
			JSONObject g = find("integralGoods", "exchangeGoodsId", r.s("exchangeGoodsId"));
			a = find("addresses", "userAddressId", r.s("userAddressId"));
			if (u == null || g == null || a == null || !a.optString("userId").equals(u.optString("userId"))) {
				return res(102, "参数错误");
			}
			int balance = u.getInt("myIntegral");
			if (balance < g.getInt("integralNum")) {
				return res(101, "积分不足");
			}
			u.put("myIntegral", balance - g.getInt("integralNum"));
			db.getJSONArray("exchanges").put(new JSONObject().put("exchangeId", nextId("exchanges", "exchangeId"))
					.put("userId", u.get("userId")).put("exchangeGoodsId", g.get("exchangeGoodsId"))
					.put("userAddressId", a.get("userAddressId")).put("contacts", r.s("contacts"))
					.put("phone", r.s("phone")).put("state", 1).put("exchangeDate", now()));
			return res(100, "兑换成功");
		case "exchangeGoodsRecord":
			List<JSONObject> records = where("exchanges", "userId", r.s("userId"));
			sortDesc(records, "exchangeDate");
			JSONArray recs = new JSONArray();
			for (JSONObject x : records) {
				JSONObject gx = find("integralGoods", "exchangeGoodsId", x.optString("exchangeGoodsId"));
				recs.put(pick(gx, "exchangeGoodsId", "goodsName", "thumb").put("state", x.get("state"))
						.put("exchangeDate", x.get("exchangeDate")));
			}
			return res(100, "ok").put("results", recs);
		// ---------- messages
		case "getMessageList":
			List<JSONObject> msgs = where("messages", "userId", r.s("userId"));
			sortDesc(msgs, "createDate");
			JSONArray mrows = new JSONArray();
			for (JSONObject x : page(msgs, r.s("pageSize"), r.s("pageNum"))) {
				mrows.put(pick(x, "userMessageId", "title", "content", "createDate", "state"));
			}
			return res(100, "ok").put("results", mrows);
		case "getMessageDetail":
			JSONObject m = find("messages", "userMessageId", r.s("userMessageId"));
			if (m == null) {
				return res(101, "消息不存在");
			}
			m.put("state", 1);
			return res(100, "ok").put("result", pick(m, "userMessageId", "title", "content", "createDate", "state"));
		default:
			return null;
		}
	}

	private JSONObject verification(Req r) throws JSONException, IOException {
		JSONObject u = liveUser("userId", r.s("userId"));
		if (u == null) {
			return res(101, "用户不存在");
		}
		if (r.s("realName").isEmpty() || r.s("idCard").isEmpty()) {
			return res(102, "姓名和身份证号不能为空");
		}
		if ((!r.files.containsKey("Img0") && u.isNull("cardIconFront"))
				|| (!r.files.containsKey("Img1") && u.isNull("cardIconOpposite"))) {
			return res(102, "请上传证件照片");
		}
		String[][] imgs = { { "Img0", "cardIconFront" }, { "Img1", "cardIconOpposite" } };
		for (String[] img : imgs) {
			if (r.files.containsKey(img[0])) {
				String fn = r.fileNames.get(img[0]);
				String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
				String stored = "u" + u.get("userId") + "_" + img[0] + "_" + (++uploads) + ext;
				Files.write(new File(uploadDir, stored).toPath(), r.files.get(img[0]));
				u.put(img[1], "upload/" + stored);
			}
		}
		u.put("name", r.s("realName")).put("idCard", r.s("idCard")).put("empNo", nz(r.s("empNo"))).put("auditState", 1);
		return res(100, "提交成功，等待审核").put("result", pick(u, USER_KEYS));
	}

	private JSONObject createOrder(Req r) throws JSONException {
		JSONObject u = liveUser("userId", r.s("userId"));
		if (u == null) {
			return res(101, "用户不存在");
		}
		if (u.getInt("auditState") != 2) {
			return res(102, "未通过实名认证");
		}
		JSONObject from = find("addresses", "userAddressId", r.s("startAddress"));
		JSONObject to = find("addresses", "userAddressId", r.s("endAddress"));
		if (from == null || to == null || !r.s("startDate").matches("\\d{4}-\\d{2}-\\d{2}")
				|| !r.s("endDate").matches("\\d{4}-\\d{2}-\\d{2}")) {
			return res(102, "地址或日期无效");
		}
		long id = nextId("orders", "orderId");
		String num = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
		JSONObject o = new JSONObject().put("orderId", id).put("orderNum", "WL" + num)
				.put("userId", u.get("userId")).put("state", 1)
				.put("startAddress", from.getString("addressInfo") + from.getString("detailsAddress"))
				.put("endAddress", to.getString("addressInfo") + to.getString("detailsAddress"))
				.put("orderTime", now())
				.put("startDateTime", (r.s("startDate") + " " + r.s("startDate_startTime")).trim())
				.put("endDateTime", (r.s("endDate") + " " + r.s("endDate_startTime")).trim())
				.put("goodsWeight", r.s("goodsWeight")).put("goodsCategoryId", nz(r.s("goodsType")))
				.put("carTypeId", nz(r.s("carType"))).put("carLengthId", nz(r.s("carLengthId")))
				.put("quotation", r.s("quotation")).put("goodsPayOrderNo", "PAY" + num)
				.put("quotes", new JSONArray());
		for (String k : new String[] { "driverUserId", "AuditPassDate", "safeSignDate", "driverSignDate",
				"goodsStartDate", "goodsSendDate" }) {
			o.put(k, JSONObject.NULL);
		}
		db.getJSONArray("orders").put(o);
		return res(100, "发布成功");
	}

	private JSONObject createSafe(Req r) throws JSONException {
		JSONObject o = find("orders", "orderId", r.s("orderId"));
		JSONObject d = find("drivers", "driverUserId", r.s("driverUserId"));
		if (o == null || d == null || o.getInt("state") != 2 || !o.optString("userId").equals(r.s("userId"))) {
			return res(102, "订单状态不符");
		}
		if (busyOn(d.getString("driverUserId"), o) != null) {
			return res(101, "该司机已与其他货主签订合同");
		}
		JSONObject s = new JSONObject().put("safeId", nextId("safes", "safeId")).put("orderId", o.get("orderId"))
				.put("state", 1).put("freight", toDouble(r.s("freight"))).put("safeAmount", toDouble(r.s("safeAmount")))
				.put("insuranceCost", toDouble(r.s("insuranceCost")))
				.put("policy_holderType", Integer.parseInt(r.s("policy_holderType")))
				.put("JHPhone", r.s("JHPhone")).put("informationExpense", db.getDouble("informationExpense"))
				.put("goodsSignDate", now()).put("carSignDate", JSONObject.NULL).put("BCSign", 0)
				.put("YFCost", JSONObject.NULL).put("SJWeight", JSONObject.NULL).put("remark", "");
		remove("safes", "orderId", o.getString("orderId"));
		db.getJSONArray("safes").put(s);
		o.put("state", 3).put("driverUserId", d.get("driverUserId")).put("safeSignDate", s.get("goodsSignDate"));
		return res(100, "合同已发起");
	}

	/** Moves an order from one state to the next and stamps the date of that step. */
	private JSONObject step(String orderId, int from, int to, String dateKey, String msg) throws JSONException {
		JSONObject o = find("orders", "orderId", orderId);
		if (o == null || o.getInt("state") != from) {
			return res(102, "订单状态不符");
		}
		o.put("state", to).put(dateKey, now());
		return res(100, msg);
	}

	/** Another order of this driver under contract and not yet delivered (states 3 to 5). */
	private JSONObject busyOn(String driverUserId, JSONObject except) throws JSONException {
		for (JSONObject x : where("orders", "driverUserId", driverUserId)) {
			int st = x.getInt("state");
			if (st >= 3 && st <= 5 && !x.optString("orderId").equals(except.optString("orderId"))) {
				return x;
			}
		}
		return null;
	}

	/** A row of getOrderList: the order's keys and its driver's name, phone and location. */
	private JSONObject orderRow(JSONObject o) throws JSONException {
		JSONObject d = find("drivers", "driverUserId", o.optString("driverUserId"));
		JSONObject row = pick(o, ORDER_KEYS);
		pick(d, row, "driverUserName", "driverPhone", "driveLocation");
		return row.put("lat", d == null ? 0 : d.get("lat")).put("lng", d == null ? 0 : d.get("lng"));
	}

	/** getOrderDetail's result, also the orderDetail inside getSafeDetail's result. */
	private JSONObject orderDetail(JSONObject o) throws JSONException {
		JSONObject row = orderRow(o);
		pick(o, row, "startDateTime", "endDateTime", "goodsWeight", "quotation");
		pick(find("goodsTypes", "goodsCategoryId", o.optString("goodsCategoryId")), row, "goodsName");
		pick(find("carTypes", "carTypeId", o.optString("carTypeId")), row, "carName");
		row.put("goodsUserName", find("users", "userId", o.optString("userId")).get("name"));
		JSONObject s = find("safes", "orderId", o.optString("orderId"));
		row.put("freight", s == null ? 0 : s.get("freight")).put("safeAmount", s == null ? 0 : s.get("safeAmount"))
				.put("safeCost", s == null ? 0 : s.get("insuranceCost"))
				.put("informationExpense", s == null ? 0 : s.get("informationExpense"));
		return row;
	}

	/** getSafeDetail's result; the premium is split by who bears it (1 car owner, 2 goods owner, 3 half each). */
	private JSONObject safeDetail(JSONObject s) throws JSONException {
		JSONObject out = pick(s, "safeId", "state", "BCSign", "YFCost", "SJWeight", "remark", "safeAmount",
				"policy_holderType", "freight", "informationExpense", "goodsSignDate", "carSignDate", "JHPhone");
		double cost = s.getDouble("insuranceCost");
		int type = s.getInt("policy_holderType");
		double goodsPart = type == 2 ? cost : type == 3 ? cost / 2 : 0;
		double carPart = type == 1 ? cost : type == 3 ? cost / 2 : 0;
		out.put("safeCost", s.get("insuranceCost")).put("goodsInsuranceCost", goodsPart).put("carInsuranceCost", carPart);
		return out.put("orderDetail", orderDetail(find("orders", "orderId", s.optString("orderId"))));
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject res(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** Copies the keys into a new object; a key src lacks (or a null src) becomes JSON null. */
	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		return pick(src, new JSONObject(), keys);
	}

	private static JSONObject pick(JSONObject src, JSONObject out, String... keys) throws JSONException {
		for (String k : keys) {
			out.put(k, src == null || src.isNull(k) ? JSONObject.NULL : src.get(k));
		}
		return out;
	}

	/** Records of a data array whose key matches the value (all records when key is null). */
	private List<JSONObject> where(String array, String key, String value) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (key != null && !set(value)) {
			return out;
		}
		JSONArray a = db.getJSONArray(array);
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			if (key == null || (!x.isNull(key) && x.getString(key).equals(value))) {
				out.add(x);
			}
		}
		return out;
	}

	private JSONObject find(String array, String key, String value) throws JSONException {
		List<JSONObject> l = where(array, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A user who is not deleted. */
	private JSONObject liveUser(String key, String value) throws JSONException {
		JSONObject u = find("users", key, value);
		return u == null || "deleted".equals(u.optString("status")) ? null : u;
	}

	private boolean remove(String array, String key, String value) throws JSONException {
		JSONArray a = db.getJSONArray(array);
		boolean found = false;
		for (int i = a.length() - 1; i >= 0; i--) {
			if (set(value) && a.getJSONObject(i).optString(key).equals(value)) {
				a.remove(i);
				found = true;
			}
		}
		return found;
	}

	private long nextId(String array, String key) throws JSONException {
		long max = 0;
		JSONArray a = db.getJSONArray(array);
		for (int i = 0; i < a.length(); i++) {
			max = Math.max(max, a.getJSONObject(i).optLong(key));
		}
		return max + 1;
	}

	/** One page, pageNum counted from 1 (pageSize 10 when missing). */
	private static List<JSONObject> page(List<JSONObject> l, String size, String num) {
		int s = toInt(size, 10) < 1 ? 10 : toInt(size, 10);
		int from = (Math.max(1, toInt(num, 1)) - 1) * s;
		return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + s));
	}

	private static void sortDesc(List<JSONObject> l, final String key) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	/** Province, city and area names joined as the app shows them; "" when none was chosen. */
	private static String region(Req r) {
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "privanceId", "cityId", "areaId" }) {
			if (set(r.s(k))) {
				sb.append(r.s(k));
			}
		}
		return sb.toString();
	}

	/** Sent and not the text the app makes of a null ("" + null). */
	private static boolean set(String s) {
		return s != null && !s.isEmpty() && !s.equals("null");
	}

	private static Object nz(String s) {
		return set(s) ? s : JSONObject.NULL;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double toDouble(String s) {
		return set(s) ? Double.parseDouble(s) : 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
