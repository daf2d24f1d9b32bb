// Part of the server stand-in (the app's own server can't be had): the store, props and gifts
// (getStorelist, makeOrder, getMyProductlist, gift2money, sendGift, getGiftLog).
// - Products are staff content (<product proId proName salePrice saleCount> in the data file, text =
//   decript); mycount is how many of it the user owns.
// - makeOrder keeps an unpaid order in "order" {orderid, uid, username, products (JSON text),
//   total, ispay, dateline}. Nothing the app sends after paying tells the server an order was paid
//   (the payment screen only broadcasts to the app), so an order credits its props only when the
//   payment provider tells the server itself: paid(orderid), which only a test's own call makes.
//   getMyProductlist's ispay is "1" once one of the user's orders is paid.
// - Props a user owns are rows of "prop" {id, uid, proId, count, dateline}; sendGift moves props
//   from the giver to the receiver and logs it in "giftlog" {did, uid, touid, proid, count, pid,
//   dateline}; gift2money takes the chosen props away and keeps the request in "exchange".
package stubserver;

import static stubserver.Json.text;
import static stubserver.Store.date;
import static stubserver.Store.now;
import static stubserver.Store.page;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PropFunctions {

	private final Store store;

	public PropFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("getStorelist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getStorelist(text(Json.parseObject(args.get("getshangchengstring")), "uid"));
			}
		});
		functions.put("makeOrder", new SoapFunction() {
			public String call(Map<String, String> args) {
				return makeOrder(Json.parseObject(args.get("makeorderstring")));
			}
		});
		functions.put("getMyProductlist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getMyProductlist(text(Json.parseObject(args.get("getdaojustring")), "uid"));
			}
		});
		functions.put("gift2money", new SoapFunction() {
			public String call(Map<String, String> args) {
				return gift2money(Json.parseObject(args.get("gifttomoneystring")));
			}
		});
		functions.put("sendGift", new SoapFunction() {
			public String call(Map<String, String> args) {
				return sendGift(Json.parseObject(args.get("sendgiftstring")));
			}
		});
		functions.put("getGiftLog", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getGiftLog(Json.parseObject(args.get("getdashangstring")));
			}
		});
	}

	/**
	 * The payment provider's notice to the server that an order was paid (it reaches the site's
	 * server directly, not through the app): marks the order of the server that
	 * StandInServer.startForTests started paid and credits its props once. Only a test's own call
	 * makes it. False if there is no such unpaid order.
	 */
	public static boolean paid(String orderid) {
		PropFunctions f = new PropFunctions(StandInServer.testStore());
		synchronized (f.store) {
			Map<String, String> order = f.store.find("order", "orderid", orderid);
			if (order == null || "1".equals(order.get("ispay"))) {
				return false;
			}
			order.put("ispay", "1");
			for (Object p : (List<?>) Json.parse(order.get("products"))) {
				Map<?, ?> item = (Map<?, ?>) p;
				f.addProps(order.get("uid"), String.valueOf(item.get("productid")), count(item.get("count")));
			}
			return true;
		}
	}

	private static int count(Object v) {
		return v == null ? 0 : Json.number(v.toString(), 0);
	}

	private Map<String, String> product(String proId) {
		for (Map<String, String> p : store.content("product")) {
			if (p.get("proId").equals(proId)) {
				return p;
			}
		}
		return null;
	}

	private Map<String, String> prop(String uid, String proId) {
		for (Map<String, String> row : store.findAll("prop", "uid", uid)) {
			if (proId.equals(row.get("proId"))) {
				return row;
			}
		}
		return null;
	}

	private int owned(String uid, String proId) {
		Map<String, String> row = prop(uid, proId);
		return row == null ? 0 : Integer.parseInt(row.get("count"));
	}

	/** Adds (or with a negative n takes away) n of a product to the user's props. */
	private void addProps(String uid, String proId, int n) {
		Map<String, String> row = prop(uid, proId);
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("id", store.nextId("prop"));
			row.put("uid", uid);
			row.put("proId", proId);
			row.put("count", "0");
			store.insert("prop", row);
		}
		row.put("count", String.valueOf(Integer.parseInt(row.get("count")) + n));
		row.put("dateline", now());
	}

	private String userName(String uid) {
		Map<String, String> u = store.find("user", "uid", uid);
		return u == null ? "" : u.get("username");
	}

	String getStorelist(String uid) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> p : store.content("product")) {
			list.add(Json.obj("proId", p.get("proId"), "proName", p.get("proName"), "decript", p.get("text"),
					"mycount", String.valueOf(owned(uid, p.get("proId"))), "salePrice", p.get("salePrice"),
					"saleCount", p.get("saleCount"), "pic", ""));
		}
		return Json.ok(Json.obj("proplist", list));
	}

	/** Each item {count, productid}: a known product and at least one of it; null if any is not. */
	private List<Object> items(Object products) {
		if (!(products instanceof List) || ((List<?>) products).isEmpty()) {
			return null;
		}
		List<Object> items = new ArrayList<Object>();
		for (Object p : (List<?>) products) {
			if (!(p instanceof Map)) {
				return null;
			}
			Map<?, ?> item = (Map<?, ?>) p;
			String id = String.valueOf(item.get("productid"));
			int n = count(item.get("count"));
			if (n < 1 || product(id) == null) {
				return null;
			}
			items.add(Json.obj("count", String.valueOf(n), "productid", id));
		}
		return items;
	}

	String makeOrder(Map<String, Object> a) {
		String uid = text(a, "uid");
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户不存在");
		}
		List<Object> items = items(a.get("products"));
		if (items == null) {
			return Json.fail(1, "请选择要购买的道具");
		}
		double total = 0;
		for (Object o : items) {
			Map<?, ?> item = (Map<?, ?>) o;
			total += count(item.get("count")) * Double.parseDouble(product((String) item.get("productid")).get("salePrice"));
		}
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("orderid", store.nextId("order"));
		order.put("uid", uid);
		order.put("username", text(a, "username"));
		order.put("products", Json.write(items));
		order.put("total", String.format(Locale.US, "%.2f", total));
		order.put("ispay", "0");
		order.put("dateline", now());
		store.insert("order", order);
		return Json.ok(order.get("orderid"));
	}

	String getMyProductlist(String uid) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : store.findAll("prop", "uid", uid)) {
			Map<String, String> p = product(row.get("proId"));
			if (p != null && Integer.parseInt(row.get("count")) > 0) {
				list.add(Json.obj("id", row.get("id"), "proName", p.get("proName"), "proId", row.get("proId"),
						"dateline", row.get("dateline"), "salePrice", p.get("salePrice"), "count", row.get("count"),
						"pic", ""));
			}
		}
		boolean paid = false;
		for (Map<String, String> order : store.findAll("order", "uid", uid)) {
			paid |= "1".equals(order.get("ispay"));
		}
		Map<String, Object> answer = Json.obj("Status", 0, "Data", list, "ispay", paid ? "1" : "0");
		return Json.write(answer);
	}

	String gift2money(Map<String, Object> a) {
		String uid = text(a, "uid");
		if (text(a, "account").isEmpty()) {
			return Json.fail(1, "请输入兑换用支付宝帐号");
		}
		List<Object> items = items(a.get("products"));
		if (items == null) {
			return Json.fail(1, "请选择要兑换的道具");
		}
		for (Object o : items) {
			Map<?, ?> item = (Map<?, ?>) o;
			if (count(item.get("count")) > owned(uid, (String) item.get("productid"))) {
				return Json.fail(1, "您的道具数量不足");
			}
		}
		for (Object o : items) {
			Map<?, ?> item = (Map<?, ?>) o;
			addProps(uid, (String) item.get("productid"), -count(item.get("count")));
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", store.nextId("exchange"));
		row.put("uid", uid);
		row.put("account", text(a, "account"));
		row.put("products", Json.write(items));
		row.put("money", text(a, "money"));
		row.put("dateline", now());
		store.insert("exchange", row);
		return Json.ok("");
	}

	String sendGift(Map<String, Object> a) {
		String uid = text(a, "uid");
		String fuid = text(a, "fuid");
		String proId = text(a, "productId");
		int n = count(a.get("productCount"));
		if (store.find("user", "uid", fuid) == null) {
			return Json.fail(1, "该用户不存在");
		}
		if (n < 1 || product(proId) == null) {
			return Json.fail(1, "请输入感谢的道具数量");
		}
		if (n > owned(uid, proId)) {
			return Json.fail(1, "您的道具数量不足");
		}
		addProps(uid, proId, -n);
		addProps(fuid, proId, n);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("did", store.nextId("giftlog"));
		row.put("uid", uid);
		row.put("touid", fuid);
		row.put("proid", proId);
		row.put("count", String.valueOf(n));
		row.put("pid", text(a, "pid"));
		row.put("dateline", now());
		store.insert("giftlog", row);
		return Json.ok("");
	}

	/** The gifts the user gave or was given, newest first, from startpage to endpage. */
	String getGiftLog(Map<String, Object> a) {
		String uid = text(a, "uid");
		List<Map<String, String>> rows = store.table("giftlog");
		List<Object> list = new ArrayList<Object>();
		for (int k = rows.size() - 1; k >= 0; k--) {
			Map<String, String> g = rows.get(k);
			if (uid.equals(g.get("uid")) || uid.equals(g.get("touid"))) {
				list.add(Json.obj("did", g.get("did"), "proName", product(g.get("proid")).get("proName"), "uid",
						g.get("uid"), "username", userName(g.get("uid")), "timetext", date(g.get("dateline")),
						"touid", g.get("touid"), "tousername", userName(g.get("touid")), "count", g.get("count"),
						"proid", g.get("proid"), "pid", g.get("pid")));
			}
		}
		return Json.ok(page(list, count(a.get("startpage")), count(a.get("endpage"))));
	}
}
