// Part of the server stand-in (the app's own server can't be had): events (getEventlist,
// getOneEventdetail, commentEvent) and the help and knowledge texts (getHelp). Events and texts are
// staff content from the data file (<event eventid uid username title cover dateline>message</event>,
// <help id type title>message</help>, type "normal" for help, "knowledge" for the knowledge
// screen); an event's views are counted on its row. Comments live in the table "eventcomment"; a
// comment on someone's comment (or on an event a user entered) is recorded for its receiver in the
// table "news" (type replyevent, id = the eventid).
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.text;
import static stubserver.Store.field;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.timetext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventFunctions {

	private static final String COMMENT = "eventcomment";
	private static final int PAGE = 10;

	private final Store store;

	public EventFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("getEventlist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(Json.parseObject(args.get("gethotqastring")));
			}
		});
		functions.put("getOneEventdetail", new SoapFunction() {
			public String call(Map<String, String> args) {
				return detail(Json.parseObject(args.get("getweilundetailstring")));
			}
		});
		functions.put("commentEvent", new SoapFunction() {
			public String call(Map<String, String> args) {
				return comment(Json.parseObject(args.get("replyshaishaistring")));
			}
		});
		functions.put("getHelp", new SoapFunction() {
			public String call(Map<String, String> args) {
				return help(Json.parseObject(args.get("gethelpstring")));
			}
		});
	}

	/** The events, newest first, rows startpage (inclusive) to endpage (exclusive). */
	String list(Map<String, Object> a) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.content("event"));
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> x, Map<String, String> y) {
				return Long.compare(Long.parseLong(field(y, "dateline")), Long.parseLong(field(x, "dateline")));
			}
		});
		int start = Math.max(number(a, "startpage", 0), 0);
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> row : page(rows, start, number(a, "endpage", start + PAGE))) {
			data.add(item(row));
		}
		return Json.ok(data);
	}

	/** One event with all its comments, oldest first; opened from a notice (nid), its notices are read. */
	String detail(Map<String, Object> a) {
		Map<String, String> event = event(text(a, "eventid"));
		if (event == null) {
			return Json.fail(1, "该活动不存在");
		}
		if (number(text(a, "startpage"), 0) == 0) {
			event.put("viewnum", String.valueOf(number(field(event, "viewnum"), 0) + 1));
		}
		if (!text(a, "nid").isEmpty() && !"null".equals(text(a, "nid"))) {
			store.readNews(text(a, "uid"), "replyevent", event.get("eventid"));
		}
		List<Object> comments = new ArrayList<Object>();
		for (Map<String, String> c : store.findAll(COMMENT, "eventid", event.get("eventid"))) {
			comments.add(commentItem(c));
		}
		Map<String, Object> answer = Json.obj("Status", 0, "Data", item(event), "comment", comments);
		return Json.write(answer);
	}

	/** A signed-in user's comment on an event, or (cid given) an answer to one of its comments. */
	String comment(Map<String, Object> a) {
		Map<String, String> user = store.find("user", "uid", text(a, "uid"));
		if (user == null) {
			return Json.fail(1, "用户未登录");
		}
		Map<String, String> event = event(text(a, "eventid"));
		if (event == null) {
			return Json.fail(1, "该活动不存在");
		}
		if (text(a, "message").length() < 2) {
			return Json.fail(1, "回复的内容不能少于两个字符");
		}
		Map<String, String> to = null;
		if (!text(a, "cid").isEmpty()) {
			to = store.find(COMMENT, "cid", text(a, "cid"));
			if (to == null || !event.get("eventid").equals(to.get("eventid"))) {
				return Json.fail(1, "回复失败，该评论已被删除");
			}
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cid", store.nextId(COMMENT));
		c.put("eventid", event.get("eventid"));
		c.put("uid", user.get("uid"));
		c.put("username", text(a, "username").isEmpty() ? user.get("username") : text(a, "username"));
		c.put("message", text(a, "message"));
		c.put("touid", to == null ? "" : to.get("uid"));
		c.put("tousername", to == null ? "" : to.get("username"));
		c.put("tocid", to == null ? "" : to.get("cid"));
		c.put("dateline", now());
		store.insert(COMMENT, c);
		store.news(to == null ? field(event, "uid") : to.get("uid"), c.get("uid"), "replyevent", event.get("eventid"),
				event.get("eventid"), field(event, "title"), c.get("message"));
		return Json.ok(commentItem(c));
	}

	/** The help (type normal) or knowledge texts of the data file, ten from startpage on. */
	String help(Map<String, Object> a) {
		String type = text(a, "type").isEmpty() ? "normal" : text(a, "type");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : store.content("help")) {
			if (type.equals(h.get("type"))) {
				rows.add(h);
			}
		}
		int start = Math.max(number(text(a, "startpage"), 0), 0);
		List<Object> data = new ArrayList<Object>();
		for (int k = start; k < Math.min(start + PAGE, rows.size()); k++) {
			Map<String, String> h = rows.get(k);
			data.add(Json.obj("id", field(h, "id"), "title", field(h, "title"), "message", field(h, "text"),
					"pic", field(h, "pic")));
		}
		return Json.ok(data);
	}

	private Map<String, String> event(String eventid) {
		for (Map<String, String> e : store.content("event")) {
			if (eventid.equals(e.get("eventid"))) {
				return e;
			}
		}
		return null;
	}

	private Map<String, Object> item(Map<String, String> event) {
		Map<String, String> user = store.find("user", "uid", field(event, "uid"));
		return Json.obj("eventid", event.get("eventid"), "uid", field(event, "uid"),
				"username", user == null ? field(event, "username") : user.get("username"),
				"avater", user == null ? "" : field(user, "avater"), "title", field(event, "title"),
				"message", field(event, "text"), "cover", field(event, "cover"),
				"viewnum", field(event, "viewnum").isEmpty() ? "0" : event.get("viewnum"),
				"replynum", String.valueOf(store.findAll(COMMENT, "eventid", event.get("eventid")).size()),
				"dateline", field(event, "dateline"), "timetext", timetext(field(event, "dateline")));
	}

	private static Map<String, Object> commentItem(Map<String, String> c) {
		return Json.obj("cid", c.get("cid"), "eventid", c.get("eventid"), "uid", c.get("uid"),
				"username", c.get("username"), "touid", c.get("touid"), "tousername", c.get("tousername"),
				"tocid", c.get("tocid"), "message", c.get("message"), "dateline", c.get("dateline"),
				"timetext", timetext(c.get("dateline")));
	}
}
