// Part of the server stand-in (the app's own server can't be had): the forum (live posts) read side,
// getWeilunlist, getOneWeilunlist, getOneweilundetail, and its marks, setWeiluntech (elite, by the
// post's author) and collectWeilun (favourite). Posts are the rows of the table "weilun" that
// postWeilun keeps (wid, uid, username, title, message, type, dateline, ...); elite is the row's
// displayorder "1", views its viewnum. Favourites are rows {uid, type "weilun", id (wid), dateline}
// in the table "collect"; the row's collectnum follows them.
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.text;
import static stubserver.Store.field;
import static stubserver.Store.newestFirst;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.timetext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumFunctions {

	private static final String WEILUN = "weilun";
	private static final String COLLECT = "collect";

	/** The address of each picture a post's text holds (its img tags, quotes escaped or not). */
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src=\\\\?[\"']([^\"'\\\\]+)");

	private final Store store;

	public ForumFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("getWeilunlist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(Json.parseObject(args.get("gethotqastring")), false);
			}
		});
		functions.put("getOneWeilunlist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(Json.parseObject(args.get("gethotqastring")), true);
			}
		});
		functions.put("getOneweilundetail", new SoapFunction() {
			public String call(Map<String, String> args) {
				return detail(Json.parseObject(args.get("getweilundetailstring")));
			}
		});
		functions.put("setWeiluntech", new SoapFunction() {
			public String call(Map<String, String> args) {
				return elite(Json.parseObject(args.get("eliteweilunstring")));
			}
		});
		functions.put("collectWeilun", new SoapFunction() {
			public String call(Map<String, String> args) {
				return collect(Json.parseObject(args.get("careweilunstring")));
			}
		});
	}

	/** Newest first, rows startpage (inclusive) to endpage (exclusive); one user's only if asked. */
	String list(Map<String, Object> a, boolean onePeople) {
		List<Map<String, String>> rows = newestFirst(onePeople ? store.findAll(WEILUN, "uid", text(a, "uid")) : store.table(WEILUN));
		int start = Math.max(number(a, "startpage", 0), 0);
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> row : page(rows, start, number(a, "endpage", start + 10))) {
			data.add(item(row));
		}
		return Json.ok(data);
	}

	/** One post as the reader sees it; each opening counts as a view. */
	String detail(Map<String, Object> a) {
		Map<String, String> row = store.find(WEILUN, "wid", text(a, "wid"));
		if (row == null) {
			return Json.fail(1, "该内容已被删除");
		}
		row.put("viewnum", String.valueOf(number(field(row, "viewnum"), 0) + 1));
		Map<String, Object> data = item(row);
		List<Object> pics = new ArrayList<Object>();
		for (String url : pictures(row)) {
			pics.add(Json.obj("filepath", url));
		}
		data.put("pics", pics);
		data.put("iscollect", collected(text(a, "uid"), row.get("wid")) != null ? "1" : "0");
		return Json.ok(data);
	}

	/** The post's author marks it elite, or takes the mark off again. */
	String elite(Map<String, Object> a) {
		Map<String, String> row = store.find(WEILUN, "wid", text(a, "wid"));
		if (row == null) {
			return Json.fail(1, "该内容已被删除");
		}
		if (store.find("user", "uid", text(a, "uid")) == null || !text(a, "uid").equals(row.get("uid"))) {
			return Json.fail(1, "只有发布者可以设置精华");
		}
		row.put("displayorder", "1".equals(row.get("displayorder")) ? "0" : "1");
		return Json.ok(Json.obj("displayorder", row.get("displayorder")));
	}

	/** A signed-in user adds the post to the favourites, or takes it out again. */
	String collect(Map<String, Object> a) {
		String uid = text(a, "uid");
		Map<String, String> row = store.find(WEILUN, "wid", text(a, "wid"));
		if (store.find("user", "uid", uid) == null) {
			return Json.fail(1, "用户未登录");
		}
		if (row == null) {
			return Json.fail(1, "该内容已被删除");
		}
		Map<String, String> mine = collected(uid, row.get("wid"));
		if (mine != null) {
			store.table(COLLECT).remove(mine);
		} else {
			mine = new LinkedHashMap<String, String>();
			mine.put("uid", uid);
			mine.put("type", WEILUN);
			mine.put("id", row.get("wid"));
			mine.put("dateline", now());
			store.insert(COLLECT, mine);
		}
		int count = 0;
		for (Map<String, String> c : store.findAll(COLLECT, "id", row.get("wid"))) {
			if (WEILUN.equals(c.get("type"))) {
				count++;
			}
		}
		row.put("collectnum", String.valueOf(count));
		return Json.ok(Json.obj("iscollect", store.table(COLLECT).contains(mine) ? "1" : "0"));
	}

	private Map<String, String> collected(String uid, String wid) {
		for (Map<String, String> c : store.findAll(COLLECT, "uid", uid)) {
			if (WEILUN.equals(c.get("type")) && wid.equals(c.get("id"))) {
				return c;
			}
		}
		return null;
	}

	private static List<String> pictures(Map<String, String> row) {
		List<String> urls = new ArrayList<String>();
		Matcher m = IMG.matcher(field(row, "message"));
		while (m.find()) {
			urls.add(m.group(1));
		}
		return urls;
	}

	/**
	 * A post as the lists read it, with the quotes the app escapes in its picture tags (\") plain
	 * again; its cover is its first picture unless it names one.
	 */
	private Map<String, Object> item(Map<String, String> row) {
		Map<String, String> user = store.find("user", "uid", row.get("uid"));
		String dateline = field(row, "dateline");
		List<String> pics = pictures(row);
		String cover = field(row, "cover").isEmpty() && !pics.isEmpty() ? pics.get(0) : field(row, "cover");
		String message = field(row, "message").replace("\\\"", "\"");
		return Json.obj("wid", field(row, "wid"), "dateline", dateline, "title", field(row, "title"),
				"message", message, "pic", field(row, "pic"), "uid", field(row, "uid"),
				"username", field(row, "username"), "timetext", timetext(dateline),
				"avater", user == null ? "" : field(user, "avater"), "type", field(row, "type"),
				"collectnum", field(row, "collectnum").isEmpty() ? "0" : row.get("collectnum"),
				"viewnum", field(row, "viewnum").isEmpty() ? "0" : row.get("viewnum"),
				"displayorder", field(row, "displayorder").isEmpty() ? "0" : row.get("displayorder"),
				"cover", cover);
	}
}
