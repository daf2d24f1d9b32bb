// Part of the server stand-in (the app's own server can't be had): the message centre, private
// letters and the unread counts.
// - What other users do to one's things is recorded by the other functions in the table "news":
//   rows {uid (receiver), fuid (actor), type, id (the thing acted on), text, dateline, isread};
//   getNewBox lists them per type, one entry per (type, id) with its unread count, and
//   deleteCouplenews / deleteSinglenews remove them.
// - System notices are staff content (<notice pmid subject dateline> in the data file); what a
//   user has read or deleted of them is kept in "noticeread" / "noticedel" {uid, pmid}.
// - Private letters live in "letter" {pmid, uid (sender), fuid (receiver), message, pics (JSON
//   array), did, dateline, isread, uiddel, fuiddel}.
// - getnotification counts what is unread for a user.
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.text;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.timetext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageFunctions {

	/** The news types the app counts; the answer key is type + "count". */
	private static final String[] NEWS_TYPES = { "backtoanswer", "priletter", "replyquestion", "askfor",
			"systemnotification", "replyshaishai", "replyevent", "replynews" };

	/** Where the thing a news type is about is kept: type, table, id field, title field, pictures field. */
	private static final String[][] TARGETS = { { "replyshaishai", "shaishai", "sid", "message", "pic" },
			{ "replynews", "duanping", "sid", "message", "pic" } };

	private static final int PAGE = 10;

	private final Store store;

	public MessageFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("getnotification", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getnotification(text(Json.parseObject(args.get("notificationstring")), "uid"));
			}
		});
		functions.put("getNewBox", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getNewBox(Json.parseObject(args.get("getnewboxstring")));
			}
		});
		functions.put("deleteCouplenews", new SoapFunction() {
			public String call(Map<String, String> args) {
				return deleteCouplenews(Json.parseObject(args.get("addreportstring")));
			}
		});
		functions.put("deleteSinglenews", new SoapFunction() {
			public String call(Map<String, String> args) {
				return deleteSinglenews(Json.parseObject(args.get("addreportstring")));
			}
		});
		functions.put("delSystemnotification", new SoapFunction() {
			public String call(Map<String, String> args) {
				return delSystemnotification(Json.parseObject(args.get("addreportstring")));
			}
		});
		functions.put("getSystemnotification", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getSystemnotification(Json.parseObject(args.get("getweilundetailstring")));
			}
		});
		functions.put("getMyMessagelist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getMyMessagelist(Json.parseObject(args.get("getmymessagestring")));
			}
		});
		functions.put("getMyMessagefromone", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getMyMessagefromone(Json.parseObject(args.get("querymessagestring")));
			}
		});
		functions.put("deletepriletterfromone", new SoapFunction() {
			public String call(Map<String, String> args) {
				return deletepriletterfromone(Json.parseObject(args.get("addreportstring")));
			}
		});
		functions.put("sendmessage", new SoapFunction() {
			public String call(Map<String, String> args) {
				return sendmessage(Json.parseObject(args.get("sendmessagestring")));
			}
		});
	}

	private String field(String table, String idField, String id, String field) {
		Map<String, String> row = store.find(table, idField, id);
		return row == null || row.get(field) == null ? "" : row.get(field);
	}

	private String userName(String uid) {
		return field("user", "uid", uid, "username");
	}

	private String userAvater(String uid) {
		return field("user", "uid", uid, "avater");
	}

	// ---- unread counts

	String getnotification(String uid) {
		Map<String, Object> counts = new LinkedHashMap<String, Object>();
		for (String type : NEWS_TYPES) {
			int n = 0;
			if ("priletter".equals(type)) {
				n = unreadLetters(uid, null);
			} else if ("systemnotification".equals(type)) {
				n = unreadNotices(uid);
			} else {
				n = unreadNews(uid, type);
			}
			counts.put(type + "count", String.valueOf(n));
		}
		return Json.ok(counts);
	}

	private int unreadNews(String uid, String type) {
		int n = 0;
		for (Map<String, String> news : store.findAll("news", "uid", uid)) {
			if (type.equals(news.get("type")) && !"1".equals(news.get("isread"))) {
				n++;
			}
		}
		return n;
	}

	// ---- the message centre

	/** One entry per (type, id) of the user's news, newest first; system notices for that type. */
	String getNewBox(Map<String, Object> a) {
		String uid = text(a, "uid");
		String type = text(a, "type");
		int start = number(a, "startpage", 0);
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		List<Map<String, Object>> items = "systemnotification".equals(type) ? notices(uid) : newsItems(uid, type);
		String count = String.valueOf("systemnotification".equals(type) ? unreadNotices(uid) : unreadNews(uid, type));
		Map<String, Object> data = Json.obj("list", page(items, start, start + PAGE));
		data.put("backtoanswer".equals(type) ? "backtomecount" : type + "count", count);
		return Json.ok(data);
	}

	private List<Map<String, Object>> newsItems(String uid, String type) {
		// groups by id, the newest news first
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> rows = store.findAll("news", "uid", uid);
		for (int k = rows.size() - 1; k >= 0; k--) {
			Map<String, String> news = rows.get(k);
			if (type.equals(news.get("type"))) {
				List<Map<String, String>> group = groups.get(news.get("id"));
				if (group == null) {
					group = new ArrayList<Map<String, String>>();
					groups.put(news.get("id"), group);
				}
				group.add(news);
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (List<Map<String, String>> group : groups.values()) {
			items.add(newsItem(uid, type, group));
		}
		return items;
	}

	private Map<String, Object> newsItem(String uid, String type, List<Map<String, String>> group) {
		Map<String, String> last = group.get(0);
		int unread = 0;
		for (Map<String, String> news : group) {
			if (!"1".equals(news.get("isread"))) {
				unread++;
			}
		}
		String id = last.get("id");
		String title = last.containsKey("title") ? last.get("title") : "";
		String pic = last.containsKey("pic") ? last.get("pic") : "[]";
		for (String[] t : TARGETS) {
			if (t[0].equals(type) && store.find(t[1], t[2], id) != null) {
				title = field(t[1], t[2], id, t[3]);
				pic = field(t[1], t[2], id, t[4]);
			}
		}
		String target = last.containsKey("aid") ? last.get("aid") : id;
		Map<String, Object> item = Json.obj("id", id, "uid", uid, "authorid", last.get("fuid"), "author",
				userName(last.get("fuid")), "authoravater", userAvater(last.get("fuid")), "type", type, "new",
				String.valueOf(unread), "newcount", String.valueOf(unread), "replynum", String.valueOf(group.size()),
				"dateline", last.get("dateline"), "timetext", timetext(last.get("dateline")));
		item.put("note", last.get("text"));
		item.put("answermessage", last.get("text"));
		item.put("title", title);
		item.put("asktitle", title);
		item.put("pic", pic.isEmpty() ? "[]" : pic);
		item.put("askaid", target);
		item.put("tid", target);
		item.put("sid", target);
		return item;
	}

	/** Removes all of one type of the user's news (system notices: marks them deleted). */
	String deleteCouplenews(Map<String, Object> a) {
		String uid = text(a, "uid");
		String type = text(a, "type");
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		if ("systemnotification".equals(type)) {
			for (Map<String, Object> notice : notices(uid)) {
				delNotice(uid, notice.get("pmid").toString());
			}
		}
		for (Iterator<Map<String, String>> it = store.table("news").iterator(); it.hasNext();) {
			Map<String, String> news = it.next();
			if (uid.equals(news.get("uid")) && type.equals(news.get("type"))) {
				it.remove();
			}
		}
		return Json.ok(Json.obj());
	}

	/** Removes the user's news of one type about one thing (one entry of getNewBox). */
	String deleteSinglenews(Map<String, Object> a) {
		String uid = text(a, "uid");
		String type = text(a, "type");
		String id = text(a, "id");
		boolean found = false;
		for (Iterator<Map<String, String>> it = store.table("news").iterator(); it.hasNext();) {
			Map<String, String> news = it.next();
			if (uid.equals(news.get("uid")) && type.equals(news.get("type")) && id.equals(news.get("id"))) {
				it.remove();
				found = true;
			}
		}
		return found ? Json.ok(Json.obj()) : Json.fail(1, "该消息已被删除");
	}

	// ---- system notices

	private boolean hasRow(String table, String uid, String pmid) {
		for (Map<String, String> row : store.findAll(table, "uid", uid)) {
			if (pmid.equals(row.get("pmid"))) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> notice(String pmid) {
		for (Map<String, String> n : store.content("notice")) {
			if (n.get("pmid").equals(pmid)) {
				return n;
			}
		}
		return null;
	}

	/** The notices the user has not deleted, newest first. */
	private List<Map<String, Object>> notices(String uid) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> all = store.content("notice");
		for (int k = all.size() - 1; k >= 0; k--) {
			Map<String, String> n = all.get(k);
			if (!hasRow("noticedel", uid, n.get("pmid"))) {
				String isnew = hasRow("noticeread", uid, n.get("pmid")) ? "0" : "1";
				items.add(Json.obj("id", n.get("pmid"), "pmid", n.get("pmid"), "uid", uid, "type", "systemnotification",
						"subject", n.get("subject"), "message", n.get("text"), "isnew", isnew, "new", isnew,
						"dateline", n.get("dateline"), "timetext", timetext(n.get("dateline"))));
			}
		}
		return items;
	}

	private int unreadNotices(String uid) {
		int n = 0;
		for (Map<String, Object> notice : notices(uid)) {
			if ("1".equals(notice.get("isnew"))) {
				n++;
			}
		}
		return n;
	}

	private void delNotice(String uid, String pmid) {
		if (!hasRow("noticedel", uid, pmid)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("uid", uid);
			row.put("pmid", pmid);
			store.insert("noticedel", row);
		}
	}

	String delSystemnotification(Map<String, Object> a) {
		String uid = text(a, "uid");
		String pmid = text(a, "pmid");
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		if (notice(pmid) == null || hasRow("noticedel", uid, pmid)) {
			return Json.fail(1, "该通知已被删除");
		}
		delNotice(uid, pmid);
		return Json.ok(Json.obj());
	}

	/** One notice (getweilundetailstring: uid, pmid); reading it marks it read for the user. */
	String getSystemnotification(Map<String, Object> a) {
		String uid = text(a, "uid");
		String pmid = text(a, "pmid");
		Map<String, String> n = notice(pmid);
		if (n == null || hasRow("noticedel", uid, pmid)) {
			return Json.fail(1, "该通知已被删除");
		}
		String isnew = "0";
		if (store.find("user", "uid", uid) != null && !hasRow("noticeread", uid, pmid)) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("uid", uid);
			row.put("pmid", pmid);
			store.insert("noticeread", row);
			isnew = "1";
		}
		return Json.ok(Json.obj("pmid", pmid, "subject", n.get("subject"), "message", n.get("text"), "new", isnew,
				"dateline", n.get("dateline"), "timetext", timetext(n.get("dateline"))));
	}

	// ---- private letters

	/** The letters between uid and other that uid has not deleted, newest first. */
	private List<Map<String, String>> letters(String uid, String other) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		List<Map<String, String>> all = store.table("letter");
		for (int k = all.size() - 1; k >= 0; k--) {
			Map<String, String> l = all.get(k);
			if (uid.equals(l.get("uid")) && (other == null || other.equals(l.get("fuid"))) && !"1".equals(l.get("uiddel"))
					|| uid.equals(l.get("fuid")) && (other == null || other.equals(l.get("uid"))) && !"1".equals(l.get("fuiddel"))) {
				out.add(l);
			}
		}
		return out;
	}

	/** Letters to uid (from other, or from anyone) not read yet. */
	private int unreadLetters(String uid, String other) {
		int n = 0;
		for (Map<String, String> l : letters(uid, other)) {
			if (uid.equals(l.get("fuid")) && !"1".equals(l.get("isread"))) {
				n++;
			}
		}
		return n;
	}

	String sendmessage(Map<String, Object> a) {
		Map<String, String> from = store.find("user", "uid", text(a, "uid"));
		if (from == null) {
			return Json.fail(1, "用户未登录");
		}
		Map<String, String> to = store.find("user", "uid", text(a, "fuid"));
		if (to == null) {
			return Json.fail(1, "该用户不存在");
		}
		if (to == from) {
			return Json.fail(1, "不能给自己发私信");
		}
		Object pics = a.get("pics");
		List<?> picList = pics instanceof List ? (List<?>) pics : new ArrayList<Object>();
		if (text(a, "message").isEmpty() && picList.isEmpty()) {
			return Json.fail(1, "信息不能为空");
		}
		Map<String, String> l = new LinkedHashMap<String, String>();
		l.put("pmid", store.nextId("letter"));
		l.put("uid", from.get("uid"));
		l.put("fuid", to.get("uid"));
		// emoticons ("[em_3]") become pictures, as the chat screen shows them while sending
		l.put("message", text(a, "message").replaceAll("\\[em_(\\d+)\\]",
				"<img src=\"http://chat-server.example/source/arclist/$1.gif\"/>"));
		l.put("pics", Json.write(picList));
		l.put("did", text(a, "did"));
		l.put("dateline", now());
		l.put("isread", "0");
		store.insert("letter", l);
		return Json.ok(Json.obj("pmid", l.get("pmid")));
	}

	/** One entry per user the user has letters with, the newest conversation first. */
	String getMyMessagelist(Map<String, Object> a) {
		String uid = text(a, "uid");
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		Map<String, Map<String, String>> newest = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> l : letters(uid, null)) {
			String other = uid.equals(l.get("uid")) ? l.get("fuid") : l.get("uid");
			if (!newest.containsKey(other)) {
				newest.put(other, l);
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, String>> e : newest.entrySet()) {
			Map<String, String> l = e.getValue();
			String unread = String.valueOf(unreadLetters(uid, e.getKey()));
			String note = l.get("message").isEmpty() ? "[图片]" : l.get("message");
			items.add(Json.obj("id", l.get("pmid"), "uid", uid, "username", userName(uid), "avater", userAvater(uid),
					"authorid", e.getKey(), "author", userName(e.getKey()), "favater", userAvater(e.getKey()), "note",
					note, "new", unread, "newcount", unread, "type", "priletter", "tid", l.get("pmid"), "dateline",
					l.get("dateline"), "timetext", timetext(l.get("dateline"))));
		}
		int start = number(a, "startpage", 0);
		return Json.ok(page(items, start, number(a, "endpage", start + PAGE)));
	}

	/** The letters between uid and touid, newest first, ten from startpage; those to uid become read. */
	String getMyMessagefromone(Map<String, Object> a) {
		String uid = text(a, "uid");
		String touid = text(a, "touid");
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, String> l : letters(uid, touid)) {
			if (uid.equals(l.get("fuid"))) {
				l.put("isread", "1");
			}
			List<?> pics = (List<?>) Json.parse(l.get("pics"));
			items.add(Json.obj("cid", l.get("pmid"), "subject", "", "uid", l.get("uid"), "username",
					userName(l.get("uid")), "avater", userAvater(l.get("uid")), "fuid", l.get("fuid"), "fusername",
					userName(l.get("fuid")), "favater", userAvater(l.get("fuid")), "message", l.get("message"), "pic",
					pics.isEmpty() ? "" : l.get("pics"), "dateline", timetext(l.get("dateline")), "ignoreuid", "", "nid", "",
					"reply", ""));
		}
		int start = number(a, "startpage", 0);
		return Json.ok(page(items, start, start + PAGE));
	}

	/** Deletes the conversation with authorid for the user (the other side keeps it). */
	String deletepriletterfromone(Map<String, Object> a) {
		String uid = text(a, "uid");
		List<Map<String, String>> found = letters(uid, text(a, "authorid"));
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		if (found.isEmpty()) {
			return Json.fail(1, "该私信已被删除");
		}
		for (Map<String, String> l : found) {
			l.put(uid.equals(l.get("uid")) ? "uiddel" : "fuiddel", "1");
		}
		return Json.ok(Json.obj());
	}
}
