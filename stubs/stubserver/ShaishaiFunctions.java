// Part of the server stand-in (the app's own server can't be had): photo posts (getNewShaishailist,
// getOnepeopleShaishailist, getShaidetail, postShaishai, CommentShaishai, delShaishai) and short
// reviews (getNewslist, getNewsdetail, postNews, commentNews). Posts live in the tables "shaishai"
// and "duanping", their comments in "shaishaicomment" and "duanpingcomment"; both kinds share one
// sid sequence, so delShaishai (which the app also calls for short reviews) finds either. A comment
// on someone else's post or comment is recorded for its receiver in the table "news"
// (uid, fuid, type replyshaishai/replynews, id = the post's sid, text, dateline, isread).
// A post's message is kept as the HTML the app shows it in, its emoticons ("[em_3]") as the
// pictures source/arclist/3.gif; a comment's as text, its emoticons as "[表情2]" (the app's index);
// the app has the emoticons 1 to 75. Every signed-up user may post short reviews (canpost).
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.text;
import static stubserver.Json.texts;
import static stubserver.Store.newestFirst;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.timetext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShaishaiFunctions {

	private static final String SHAISHAI = "shaishai";
	private static final String DUANPING = "duanping";

	private final Store store;

	public ShaishaiFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("getNewShaishailist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(SHAISHAI, Json.parseObject(args.get("gethotqastring")), false);
			}
		});
		functions.put("getOnepeopleShaishailist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(SHAISHAI, Json.parseObject(args.get("gethotqastring")), true);
			}
		});
		functions.put("getShaidetail", new SoapFunction() {
			public String call(Map<String, String> args) {
				return detail(SHAISHAI, Json.parseObject(args.get("gethotqastring")));
			}
		});
		functions.put("postShaishai", new SoapFunction() {
			public String call(Map<String, String> args) {
				return post(SHAISHAI, Json.parseObject(args.get("addanswerstring")));
			}
		});
		functions.put("CommentShaishai", new SoapFunction() {
			public String call(Map<String, String> args) {
				return comment(SHAISHAI, Json.parseObject(args.get("replyshaishaistring")));
			}
		});
		functions.put("delShaishai", new SoapFunction() {
			public String call(Map<String, String> args) {
				return delete(Json.parseObject(args.get("addreportstring")));
			}
		});
		functions.put("getNewslist", new SoapFunction() {
			public String call(Map<String, String> args) {
				return list(DUANPING, Json.parseObject(args.get("gethotqastring")), false);
			}
		});
		functions.put("getNewsdetail", new SoapFunction() {
			public String call(Map<String, String> args) {
				return detail(DUANPING, Json.parseObject(args.get("gethotqastring")));
			}
		});
		functions.put("postNews", new SoapFunction() {
			public String call(Map<String, String> args) {
				return post(DUANPING, Json.parseObject(args.get("postduanpingstring")));
			}
		});
		functions.put("commentNews", new SoapFunction() {
			public String call(Map<String, String> args) {
				return comment(DUANPING, Json.parseObject(args.get("replyduanpingstring")));
			}
		});
	}

	/** Newest first, rows startpage (inclusive) to endpage (exclusive); one user's only if asked. */
	String list(String kind, Map<String, Object> a, boolean onePeople) {
		List<Map<String, String>> rows = newestFirst(onePeople ? store.findAll(kind, "uid", text(a, "uid")) : store.table(kind));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> row : page(rows, number(a, "startpage", 0), number(a, "endpage", rows.size()))) {
			data.add(item(kind, row));
		}
		Map<String, Object> answer = Json.obj("Status", 0, "Data", data);
		if (DUANPING.equals(kind)) {
			answer.put("canpost", store.find("user", "uid", text(a, "uid")) != null ? "1" : "0");
		}
		return Json.write(answer);
	}

	/** One post; opened from a notice (nid given), the reader's notices about it are read. */
	String detail(String kind, Map<String, Object> a) {
		Map<String, String> row = store.find(kind, "sid", text(a, "sid"));
		if (row == null) {
			return Json.fail(1, "该内容已被删除");
		}
		if (!text(a, "nid").isEmpty() && !"null".equals(text(a, "nid"))) {
			store.readNews(text(a, "uid"), noticeType(kind), row.get("sid"));
		}
		return Json.ok(item(kind, row));
	}

	String post(String kind, Map<String, Object> a) {
		Map<String, String> user = store.find("user", "uid", text(a, "uid"));
		if (user == null) {
			return Json.fail(1, "用户未登录");
		}
		List<Object> pics = texts(a, "pics");
		if (text(a, "message").isEmpty() && pics.isEmpty()) {
			return Json.fail(1, "发布失败，内容不能为空");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("sid", store.nextId("sid"));
		row.put("uid", user.get("uid"));
		row.put("username", text(a, "username").isEmpty() ? user.get("username") : text(a, "username"));
		row.put("message", text(a, "message").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replaceAll("\\[em_([1-9]|[1-6][0-9]|7[0-5])\\]", "<img src=\"http://askbar.example/source/arclist/$1.gif\"/>"));
		row.put("pic", Json.write(pics));
		row.put("dateline", now());
		store.insert(kind, row);
		return Json.ok(Json.obj("sid", row.get("sid")));
	}

	/** A comment on a post, or (cid given) an answer to one of its comments. */
	String comment(String kind, Map<String, Object> a) {
		Map<String, String> user = store.find("user", "uid", text(a, "uid"));
		if (user == null) {
			return Json.fail(1, "用户未登录");
		}
		Map<String, String> post = store.find(kind, "sid", text(a, "sid"));
		if (post == null) {
			return Json.fail(1, "该内容已被删除");
		}
		if (text(a, "message").isEmpty()) {
			return Json.fail(1, "回复失败，内容不能为空");
		}
		Map<String, String> to = null;
		if (!text(a, "cid").isEmpty()) {
			to = store.find(kind + "comment", "cid", text(a, "cid"));
			if (to == null || !post.get("sid").equals(to.get("sid"))) {
				return Json.fail(1, "回复失败，该评论已被删除");
			}
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cid", store.nextId(kind + "comment"));
		c.put("sid", post.get("sid"));
		c.put("uid", user.get("uid"));
		c.put("username", text(a, "username").isEmpty() ? user.get("username") : text(a, "username"));
		Matcher em = Pattern.compile("\\[em_([1-9]|[1-6][0-9]|7[0-5])\\]").matcher(text(a, "message"));
		StringBuffer message = new StringBuffer();
		while (em.find()) {
			em.appendReplacement(message, "[表情" + (Integer.parseInt(em.group(1)) - 1) + "]");
		}
		c.put("message", em.appendTail(message).toString());
		c.put("touid", to == null ? "" : to.get("uid"));
		c.put("tousername", to == null ? "" : to.get("username"));
		c.put("tocid", to == null ? "" : to.get("cid"));
		c.put("dateline", now());
		store.insert(kind + "comment", c);
		store.news(to == null ? post.get("uid") : to.get("uid"), c.get("uid"), noticeType(kind), post.get("sid"),
				post.get("sid"), "", c.get("message"));
		return Json.ok(comment(c));
	}

	/** Deletes one's own photo post or short review, with its comments. */
	String delete(Map<String, Object> a) {
		for (String kind : new String[] { SHAISHAI, DUANPING }) {
			Map<String, String> row = store.find(kind, "sid", text(a, "sid"));
			if (row != null) {
				if (!row.get("uid").equals(text(a, "uid"))) {
					return Json.fail(1, "删除失败，只能删除自己发布的内容");
				}
				store.table(kind).remove(row);
				store.table(kind + "comment").removeAll(store.findAll(kind + "comment", "sid", row.get("sid")));
				return Json.ok(Json.obj());
			}
		}
		return Json.fail(1, "删除失败，该内容已被删除");
	}

	private static String noticeType(String kind) {
		return SHAISHAI.equals(kind) ? "replyshaishai" : "replynews";
	}

	/** A post as the app reads it: pictures as URLs (photo posts) or with their sizes (short reviews). */
	private Map<String, Object> item(String kind, Map<String, String> row) {
		Map<String, String> user = store.find("user", "uid", row.get("uid"));
		List<Object> pics = new ArrayList<Object>();
		for (Object url : (List<?>) Json.parse(row.get("pic"))) {
			if (SHAISHAI.equals(kind)) {
				pics.add(url);
			} else {
				int[] size = size(url.toString());
				pics.add(Json.obj("thumbpath", url, "width", String.valueOf(size[0]), "height", String.valueOf(size[1])));
			}
		}
		List<Object> comments = new ArrayList<Object>();
		for (Map<String, String> c : store.findAll(kind + "comment", "sid", row.get("sid"))) {
			comments.add(comment(c));
		}
		return Json.obj("sid", row.get("sid"), "uid", row.get("uid"), "username", row.get("username"),
				"avater", user == null ? "" : user.get("avater"), "message", row.get("message"), "pic", pics,
				"dateline", row.get("dateline"), "timetext", timetext(row.get("dateline")), "comment", comments);
	}

	private static Map<String, Object> comment(Map<String, String> c) {
		return Json.obj("cid", c.get("cid"), "sid", c.get("sid"), "uid", c.get("uid"), "username", c.get("username"),
				"touid", c.get("touid"), "tousername", c.get("tousername"), "tocid", c.get("tocid"),
				"message", c.get("message"), "dateline", c.get("dateline"), "timetext", timetext(c.get("dateline")));
	}

	/** Width and height of an uploaded picture, or 0 and 0 when it isn't one the stand-in keeps. */
	private int[] size(String url) {
		try {
			byte[] data = store.getFile(new URI(url).getPath());
			BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				return new int[] { image.getWidth(), image.getHeight() };
			}
		} catch (Exception e) {
			// not a picture the stand-in can read
		}
		return new int[] { 0, 0 };
	}
}
