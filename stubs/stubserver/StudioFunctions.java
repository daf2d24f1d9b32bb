// Part of the server stand-in (the app's own server can't be had): studios, their talk and live
// posts, questions and answers, favourites. Tables:
// - "workroom" {wid, wname, description, pic, creatorid, creatorname, realname, qqnum, phonenum,
//   reason, viewpoint, HablaMiCorazon, thanksnum, isclose, dateline}; creating one marks the user
//   isCreateor "1" (the stand-in does no staff review: a new studio is listed at once).
// - "roomjoin" {key (uid, else the device id), wid}: the studio a reader is in; the studio list
//   answers that studio's page instead until the reader leaves it (removeJoin "1").
// - "say" {sayid, wid, uid, username, message, dateline}: a studio's talk.
// - "weilun" {wid, uid, username, title, message, type, roomid, cover, displayorder, viewnum,
//   dateline}: posts; type "normal" is a forum post, "" a studio live post and "shouping" a
//   studio review (roomid = the poster's studio), displayorder "1" marks an elite post.
// - "question" {aid, wid, uid, username, touid, tousername, message, pics (JSON array), tags,
//   expertslist, isclose, dateline}; "answer" {pid, aid, uid, username, message, pics, dateline};
//   "answerdetail" {cid, pid, aid, uid, username, message, pics, dateline}: the talk under an
//   answer; "report" {uid, username, aid, pid, type, dateline}.
// - "collect" {uid, type, id, dateline}: favourite posts (written by collectWeilun).
// What one user's action causes for another goes to "news" {nid, uid (receiver), fuid (actor),
// type, id, aid, title, pic, text, dateline, isread}: askfor (id = question), replyquestion and
// backtoanswer (id = answer, aid = question).
package stubserver;

import static stubserver.Json.number;
import static stubserver.Json.text;
import static stubserver.Json.texts;
import static stubserver.Store.newestFirst;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.timetext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudioFunctions {

	private static final int PAGE = 10;

	private final Store store;

	public StudioFunctions(Store store) {
		this.store = store;
	}

	private interface Call {
		String run(Map<String, Object> a);
	}

	private void put(Map<String, SoapFunction> functions, String name, final String arg, final Call call) {
		functions.put(name, new SoapFunction() {
			public String call(Map<String, String> args) {
				return call.run(Json.parseObject(args.get(arg)));
			}
		});
	}

	public void addTo(Map<String, SoapFunction> functions) {
		put(functions, "getWorkroomList", "getroomliststring", new Call() {
			public String run(Map<String, Object> a) {
				return getWorkroomList(a);
			}
		});
		put(functions, "getWorkroomDetail", "getroomdetailstring", new Call() {
			public String run(Map<String, Object> a) {
				return getWorkroomDetail(a);
			}
		});
		put(functions, "createWorkroom", "addanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return createWorkroom(a);
			}
		});
		put(functions, "updateWorkroom", "addanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return updateWorkroom(a);
			}
		});
		put(functions, "getSayList", "getshuoshuoliststring", new Call() {
			public String run(Map<String, Object> a) {
				return getSayList(a);
			}
		});
		put(functions, "postSay", "postshuoshuotring", new Call() {
			public String run(Map<String, Object> a) {
				return postSay(a);
			}
		});
		put(functions, "postWeilun", "addanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return postWeilun(a);
			}
		});
		put(functions, "addQuestion", "addanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return addQuestion(a);
			}
		});
		put(functions, "getOnequestion", "getquestiondetailstring", new Call() {
			public String run(Map<String, Object> a) {
				return getOnequestion(a);
			}
		});
		put(functions, "deleteQa", "addreportstring", new Call() {
			public String run(Map<String, Object> a) {
				return deleteQa(a);
			}
		});
		put(functions, "reportQa", "addreportstring", new Call() {
			public String run(Map<String, Object> a) {
				return reportQa(a);
			}
		});
		put(functions, "answerQuestion", "addanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return answerQuestion(a);
			}
		});
		put(functions, "getAnswerdisucss", "getanswerdetailstring", new Call() {
			public String run(Map<String, Object> a) {
				return getAnswerdisucss(a);
			}
		});
		put(functions, "getAskforme", "gethotqastring", new Call() {
			public String run(Map<String, Object> a) {
				return questions(a, "touid");
			}
		});
		put(functions, "getMyquestion", "getmyqastring", new Call() {
			public String run(Map<String, Object> a) {
				return questions(a, "uid");
			}
		});
		put(functions, "getMyanswer", "getmyanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return getMyanswer(a);
			}
		});
		put(functions, "deleteAnswer", "addreportstring", new Call() {
			public String run(Map<String, Object> a) {
				return deleteAnswer(a);
			}
		});
		put(functions, "getCollectlist", "getmyanswerstring", new Call() {
			public String run(Map<String, Object> a) {
				return getCollectlist(a);
			}
		});
	}

	// ---- helpers

	private String avater(String uid) {
		Map<String, String> u = store.find("user", "uid", uid);
		return u == null || u.get("avater") == null ? "" : u.get("avater");
	}

	private static Map<String, String> row(String... keysAndValues) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
			r.put(keysAndValues[k], keysAndValues[k + 1]);
		}
		return r;
	}

	/** The picture addresses of a "pics" argument as a JSON array text, empty entries left out. */
	private static String pics(Map<String, Object> a) {
		return Json.write(texts(a, "pics"));
	}

	/** A picture list answered as its JSON text, or "" when there is none. */
	private static String picText(String pics) {
		return pics == null || "[]".equals(pics) ? "" : pics;
	}

	// ---- studios

	/** The reader's key for remembering the studio they are in: the uid, else the device id, else none. */
	private static String readerKey(Map<String, Object> a) {
		if (text(a, "uid").isEmpty()) {
			return text(a, "deviceID").isEmpty() ? null : "device:" + text(a, "deviceID");
		}
		return text(a, "uid");
	}

	String getWorkroomList(Map<String, Object> a) {
		String key = readerKey(a);
		Map<String, String> join = store.find("roomjoin", "key", key);
		if ("1".equals(text(a, "removeJoin"))) {
			store.table("roomjoin").remove(join);
			join = null;
		}
		if (join != null && store.find("workroom", "wid", join.get("wid")) != null) {
			return roomPage(store.find("workroom", "wid", join.get("wid")), a);
		}
		List<Object> list = new ArrayList<Object>();
		int start = number(a, "startpage", 0);
		for (Map<String, String> w : page(newestFirst(store.table("workroom")), start, start + PAGE)) {
			list.add(Json.obj("wid", w.get("wid"), "wname", w.get("wname"), "description", w.get("description"),
					"listenernum", listeners(w.get("wid")), "pic", w.get("pic"), "thanksnum", w.get("thanksnum")));
		}
		return Json.write(Json.obj("Status", 0, "roomList", list));
	}

	String getWorkroomDetail(Map<String, Object> a) {
		Map<String, String> w = store.find("workroom", "wid", text(a, "roomID"));
		if (w == null) {
			return Json.fail(1, "该工作室不存在");
		}
		String key = readerKey(a);
		if (key != null) {
			store.table("roomjoin").remove(store.find("roomjoin", "key", key));
			store.insert("roomjoin", row("key", key, "wid", w.get("wid")));
		}
		return roomPage(w, a);
	}

	private String listeners(String wid) {
		return String.valueOf(store.findAll("roomjoin", "wid", wid).size());
	}

	/** The studio's header and one page of its feed (type "displayorder": elite, "shouping": reviews). */
	private String roomPage(Map<String, String> w, Map<String, Object> a) {
		String wid = w.get("wid");
		List<Map<String, String>> questions = store.findAll("question", "wid", wid);
		int answered = 0;
		List<Object[]> feed = new ArrayList<Object[]>();
		String type = text(a, "type");
		for (Map<String, String> q : questions) {
			Map<String, String> ans = null;
			for (Map<String, String> an : store.findAll("answer", "aid", q.get("aid"))) {
				if (an.get("uid").equals(w.get("creatorid"))) {
					ans = an;
				}
			}
			if (ans != null) {
				answered++;
				if (type.isEmpty()) {
					feed.add(new Object[] { ans.get("dateline"), questionItem(q, ans) });
				}
			}
		}
		for (Map<String, String> p : store.findAll("weilun", "roomid", wid)) {
			if (type.isEmpty() || ("displayorder".equals(type) && "1".equals(p.get("displayorder")))
					|| ("shouping".equals(type) && "shouping".equals(p.get("type")))) {
				feed.add(new Object[] { p.get("dateline"), weilunItem(p) });
			}
		}
		Collections.sort(feed, new java.util.Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				return Long.compare(Long.parseLong((String) y[0]), Long.parseLong((String) x[0]));
			}
		});
		List<Object> list = new ArrayList<Object>();
		int start = number(a, "startpage", 0);
		for (Object[] item : page(feed, start, start + PAGE)) {
			list.add(item[1]);
		}
		long days = (System.currentTimeMillis() / 1000 - Long.parseLong(w.get("dateline"))) / 86400 + 1;
		Map<String, Object> des = Json.obj("wid", wid, "wname", w.get("wname"), "pic", w.get("pic"), "creatorid",
				w.get("creatorid"), "creatorname", w.get("creatorname"), "thanksnum", w.get("thanksnum"),
				"description", w.get("description"), "listenernum", listeners(wid), "answernum",
				String.valueOf(questions.size()), "helpusernum", String.valueOf(answered), "days", String.valueOf(days),
				"viewpoint", w.get("viewpoint"), "HablaMiCorazon", w.get("HablaMiCorazon"), "isclose", w.get("isclose"));
		return Json.write(Json.obj("Status", 0, "workroomdes", des, "list", list));
	}

	private Map<String, Object> questionItem(Map<String, String> q, Map<String, String> ans) {
		return Json.obj("aid", q.get("aid"), "type", "question", "asktitle", q.get("message"), "askmessage",
				q.get("message"), "askuid", q.get("uid"), "askusername", q.get("username"), "askpic", picText(q.get("pics")),
				"asktimetext", timetext(q.get("dateline")), "discussnum",
				String.valueOf(store.findAll("answer", "aid", q.get("aid")).size()), "isdelete", "0", "pid",
				ans.get("pid"), "answerpic", picText(ans.get("pics")), "answertimetext", timetext(ans.get("dateline")),
				"answermessage", ans.get("message"), "answeruid", ans.get("uid"), "answerusername", ans.get("username"));
	}

	private Map<String, Object> weilunItem(Map<String, String> p) {
		return Json.obj("aid", p.get("wid"), "type", "weilun", "asktitle", p.get("title"), "askmessage",
				p.get("message"), "askuid", p.get("uid"), "askusername", p.get("username"), "askpic", p.get("cover"),
				"asktimetext", timetext(p.get("dateline")), "answertype", p.get("type"), "isdelete", "0",
				"displayorder", p.get("displayorder"));
	}

	String createWorkroom(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		if (store.find("workroom", "creatorid", u.get("uid")) != null) {
			return Json.fail(1, "您已经创建过工作室了");
		}
		if (text(a, "wname").isEmpty() || text(a, "pic").isEmpty()) {
			return Json.fail(1, "请填写工作室名称并上传图片");
		}
		store.insert("workroom", row("wid", store.nextId("workroom"), "wname", text(a, "wname"), "description",
				text(a, "description"), "pic", text(a, "pic"), "creatorid", u.get("uid"), "creatorname",
				u.get("username"), "realname", text(a, "realname"), "qqnum", text(a, "qqnum"), "phonenum",
				text(a, "phonenum"), "reason", text(a, "reason"), "viewpoint", "", "HablaMiCorazon", "", "thanksnum", "0",
				"isclose", "0", "dateline", now()));
		u.put("isCreateor", "1");
		return Json.ok(Json.obj());
	}

	String updateWorkroom(Map<String, Object> a) {
		Map<String, String> w = store.find("workroom", "wid", text(a, "wid"));
		if (w == null) {
			return Json.fail(1, "该工作室不存在");
		}
		if (!w.get("creatorid").equals(text(a, "uid"))) {
			return Json.fail(1, "您不是该工作室的创建者");
		}
		w.put("description", text(a, "description"));
		if (!text(a, "pic").isEmpty()) {
			w.put("pic", text(a, "pic"));
		}
		w.put("viewpoint", text(a, "guandian"));
		w.put("HablaMiCorazon", text(a, "feifu"));
		return Json.ok(Json.obj());
	}

	// ---- a studio's talk and posts

	private static Map<String, Object> sayItem(Map<String, String> s) {
		return Json.obj("sayid", s.get("sayid"), "wid", s.get("wid"), "message", s.get("message"), "uid", s.get("uid"),
				"username", s.get("username"), "timetext", timetext(s.get("dateline")));
	}

	String getSayList(Map<String, Object> a) {
		List<Object> list = new ArrayList<Object>();
		int start = number(a, "startpage", 0);
		for (Map<String, String> s : page(newestFirst(store.findAll("say", "wid", text(a, "wid"))), start, start + PAGE)) {
			list.add(sayItem(s));
		}
		return Json.write(Json.obj("Status", 0, "saylist", list));
	}

	String postSay(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		if (store.find("workroom", "wid", text(a, "wid")) == null) {
			return Json.fail(1, "该工作室不存在");
		}
		if (text(a, "message").isEmpty()) {
			return Json.fail(1, "内容不能为空");
		}
		Map<String, String> s = store.insert("say", row("sayid", store.nextId("say"), "wid", text(a, "wid"), "uid",
				u.get("uid"), "username", u.get("username"), "message", text(a, "message"), "dateline", now()));
		return Json.ok(sayItem(s));
	}

	private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

	String postWeilun(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		String message = text(a, "message");
		if (message.isEmpty()) {
			return Json.fail(1, "内容不能为空");
		}
		String type = text(a, "type");
		Map<String, String> room = store.find("workroom", "creatorid", u.get("uid"));
		String roomid = "normal".equals(type) || room == null ? "" : room.get("wid");
		Matcher img = IMG.matcher(message.replace("\\\"", "\"").replace("\\/", "/"));
		store.insert("weilun", row("wid", store.nextId("weilun"), "uid", u.get("uid"), "username", u.get("username"),
				"title", text(a, "title"), "message", message, "type", type, "roomid", roomid, "cover",
				img.find() ? img.group(1) : "", "displayorder", "0", "viewnum", "0", "dateline", now()));
		return Json.ok(Json.obj());
	}

	String getCollectlist(Map<String, Object> a) {
		List<Object> data = new ArrayList<Object>();
		List<Map<String, String>> rows = newestFirst(store.findAll("collect", "uid", text(a, "uid")));
		for (Map<String, String> c : page(rows, number(a, "startpage", 0), number(a, "endpage", rows.size()))) {
			Map<String, String> p = store.find("weilun", "wid", c.get("id"));
			if (p == null || !"weilun".equals(c.get("type"))) {
				continue;
			}
			data.add(Json.obj("wid", p.get("wid"), "dateline", p.get("dateline"), "title", p.get("title"), "message",
					p.get("message"), "pic", p.get("cover"), "uid", p.get("uid"), "username", p.get("username"),
					"timetext", timetext(p.get("dateline")), "avater", avater(p.get("uid")), "type", p.get("type"),
					"collectnum", p.get("collectnum") == null ? "0" : p.get("collectnum"), "displayorder",
					p.get("displayorder"), "cover", p.get("cover")));
		}
		return Json.ok(data);
	}

	// ---- questions

	String addQuestion(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		String message = text(a, "title");
		if (message.isEmpty()) {
			return Json.fail(1, "问题内容不能为空");
		}
		Map<String, String> w = store.find("workroom", "wid", text(a, "wid"));
		if (!text(a, "wid").isEmpty() && w == null) {
			return Json.fail(1, "该工作室不存在");
		}
		if (w != null && w.get("creatorid").equals(u.get("uid"))) {
			return Json.fail(1, "您不能向自己提问");
		}
		Map<String, String> q = store.insert("question", row("aid", store.nextId("question"), "wid", text(a, "wid"),
				"uid", u.get("uid"), "username", u.get("username"), "touid", w == null ? "" : w.get("creatorid"),
				"tousername", w == null ? "" : w.get("creatorname"), "message", message, "pics", pics(a), "tags",
				text(a, "tags"), "expertslist", text(a, "expertslist"), "isclose", "0", "dateline", now()));
		store.news(q.get("touid"), u.get("uid"), "askfor", q.get("aid"), q.get("aid"), message, message);
		return Json.ok(Json.obj());
	}

	private static List<Object> picObjects(String pics) {
		List<Object> out = new ArrayList<Object>();
		int k = 0;
		for (Object p : (List<?>) Json.parse(pics)) {
			out.add(Json.obj("pid", String.valueOf(++k), "filepath", p, "thumbpath", p));
		}
		return out;
	}

	/** A question's answer of one user, or null. */
	private Map<String, String> answerOf(String aid, String uid) {
		for (Map<String, String> an : store.findAll("answer", "aid", aid)) {
			if (an.get("uid").equals(uid)) {
				return an;
			}
		}
		return null;
	}

	private Map<String, Object> detailItem(Map<String, String> d) {
		return Json.obj("cid", d.get("cid"), "message", d.get("message"), "avater", avater(d.get("uid")), "uid",
				d.get("uid"), "username", d.get("username"), "timetext", timetext(d.get("dateline")), "pic",
				picText(d.get("pics")));
	}

	String getOnequestion(Map<String, Object> a) {
		Map<String, String> q = store.find("question", "aid", text(a, "aid"));
		if (q == null) {
			return Json.fail(1, "该问题已被关闭。");
		}
		String uid = text(a, "uid");
		store.readNews(uid, "askfor", q.get("aid"));
		List<Map<String, String>> answers = store.findAll("answer", "aid", q.get("aid"));
		Map<String, Object> ask = Json.obj("aid", q.get("aid"), "message", q.get("message"), "uid", q.get("uid"),
				"username", q.get("username"), "avater", avater(q.get("uid")), "dateline", q.get("dateline"),
				"timetext", timetext(q.get("dateline")), "replynum", String.valueOf(answers.size()), "discussnum",
				String.valueOf(answers.size()), "isfollow", answerOf(q.get("aid"), uid) != null ? "1" : "0", "isclose",
				q.get("isclose"), "tags", q.get("tags"), "pic", picObjects(q.get("pics")));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> an : page(answers, number(a, "startpage", 0), number(a, "endpage", answers.size()))) {
			List<Object> details = new ArrayList<Object>();
			for (Map<String, String> d : newestFirst(store.findAll("answerdetail", "pid", an.get("pid")))) {
				details.add(detailItem(d));
			}
			list.add(Json.obj("pid", an.get("pid"), "aid", an.get("aid"), "uid", an.get("uid"), "username",
					an.get("username"), "avater", avater(an.get("uid")), "message", an.get("message"), "pic",
					picText(an.get("pics")), "timetext", timetext(an.get("dateline")), "discussnum",
					String.valueOf(details.size()), "replynum", String.valueOf(details.size()), "approvalnum", "0",
					"disapprovalnum", "0", "islike", "0", "answerdetail", details));
		}
		return Json.ok(Json.obj("ask", ask, "answer", list));
	}

	String deleteQa(Map<String, Object> a) {
		Map<String, String> q = store.find("question", "aid", text(a, "aid"));
		if (q == null) {
			return Json.fail(1, "该问题已被删除");
		}
		if (!q.get("uid").equals(text(a, "uid"))) {
			return Json.fail(1, "您只能删除自己的问题");
		}
		store.table("question").remove(q);
		for (Map<String, String> an : store.findAll("answer", "aid", q.get("aid"))) {
			removeAnswer(an);
		}
		return Json.ok(Json.obj());
	}

	private void removeAnswer(Map<String, String> an) {
		store.table("answer").remove(an);
		store.table("answerdetail").removeAll(store.findAll("answerdetail", "pid", an.get("pid")));
	}

	String reportQa(Map<String, Object> a) {
		if (store.find("user", "uid", text(a, "uid")) == null) {
			return Json.fail(1, "用户未登录");
		}
		for (Map<String, String> r : store.findAll("report", "uid", text(a, "uid"))) {
			if (r.get("aid").equals(text(a, "aid")) && r.get("pid").equals(text(a, "pid"))) {
				return Json.fail(1, "您已经举报过了");
			}
		}
		store.insert("report", row("uid", text(a, "uid"), "username", text(a, "username"), "aid", text(a, "aid"), "pid",
				text(a, "pid"), "type", text(a, "type"), "dateline", now()));
		return Json.ok(Json.obj());
	}

	// ---- answers and their talk

	/**
	 * Without a pid an answerer writes into their own answer (made on the first message); the
	 * asker writes into the newest answer. With a pid, into that answer's talk.
	 */
	String answerQuestion(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		Map<String, String> q = store.find("question", "aid", text(a, "aid"));
		if (q == null) {
			return Json.fail(1, "该问题已被关闭。");
		}
		String message = text(a, "message");
		String pics = pics(a);
		if (message.isEmpty() && "[]".equals(pics)) {
			return Json.fail(1, "回答内容不能为空");
		}
		String pid = text(a, "pid");
		boolean asker = q.get("uid").equals(u.get("uid"));
		Map<String, String> an = null;
		if (!pid.isEmpty() && !"0".equals(pid)) {
			an = store.find("answer", "pid", pid);
			if (an == null) {
				return Json.fail(1, "该回答已被删除");
			}
		} else if (asker) {
			List<Map<String, String>> answers = store.findAll("answer", "aid", q.get("aid"));
			if (answers.isEmpty()) {
				return Json.fail(1, "您不能回答自己的问题");
			}
			an = answers.get(answers.size() - 1);
		} else {
			an = answerOf(q.get("aid"), u.get("uid"));
			if (an == null) {
				an = store.insert("answer", row("pid", store.nextId("answer"), "aid", q.get("aid"), "uid", u.get("uid"),
						"username", u.get("username"), "message", message, "pics", pics, "dateline", now()));
				store.news(q.get("uid"), u.get("uid"), "replyquestion", an.get("pid"), q.get("aid"), q.get("message"), message);
				return Json.ok(Json.obj());
			}
		}
		store.insert("answerdetail", row("cid", store.nextId("answerdetail"), "pid", an.get("pid"), "aid", q.get("aid"),
				"uid", u.get("uid"), "username", u.get("username"), "message", message, "pics", pics, "dateline", now()));
		if (asker) {
			store.news(an.get("uid"), u.get("uid"), "backtoanswer", an.get("pid"), q.get("aid"), q.get("message"), message);
		} else {
			store.news(q.get("uid"), u.get("uid"), "replyquestion", an.get("pid"), q.get("aid"), q.get("message"), message);
		}
		return Json.ok(Json.obj());
	}

	/**
	 * The question, then the answer and its talk, oldest first; the answer from pid, else from the
	 * notice nid, else the reader's own (none yet: the question alone).
	 */
	String getAnswerdisucss(Map<String, Object> a) {
		String uid = text(a, "uid");
		String pid = text(a, "pid");
		Map<String, String> an = null;
		if (!pid.isEmpty() && !"0".equals(pid)) {
			an = store.find("answer", "pid", pid);
		} else if (!text(a, "nid").isEmpty()) {
			an = store.find("answer", "pid", text(a, "nid"));
		} else {
			an = answerOf(text(a, "aid"), uid);
		}
		Map<String, String> q = store.find("question", "aid", an == null ? text(a, "aid") : an.get("aid"));
		if (q == null) {
			return Json.fail(1, "该问题已被关闭。");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(q);
		if (an != null) {
			store.readNews(uid, "replyquestion", an.get("pid"));
			store.readNews(uid, "backtoanswer", an.get("pid"));
			rows.add(an);
			rows.addAll(store.findAll("answerdetail", "pid", an.get("pid")));
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> r : rows) {
			String type = q.get("uid").equals(r.get("uid")) ? "ask" : "answer";
			data.add(Json.obj("uid", r.get("uid"), "username", r.get("username"), "avater", avater(r.get("uid")), "type",
					type, "subject", type, "message", r.get("message"), "pic", picText(r.get("pics")), "date",
					timetext(r.get("dateline")), "dateline", timetext(r.get("dateline"))));
		}
		return Json.ok(data);
	}

	// ---- one user's lists

	private Map<String, Object> questionRow(Map<String, String> q, String readerUid) {
		Map<String, String> mine = answerOf(q.get("aid"), readerUid);
		List<Object> askfor = new ArrayList<Object>();
		if (!q.get("touid").isEmpty()) {
			askfor.add(Json.obj("touid", q.get("touid"), "tousername", q.get("tousername")));
		}
		return Json.obj("aid", q.get("aid"), "uid", q.get("uid"), "username", q.get("username"), "avater",
				avater(q.get("uid")), "message", q.get("message"), "pic", picText(q.get("pics")), "tags", q.get("tags"),
				"dateline", q.get("dateline"), "timetext", timetext(q.get("dateline")), "replynum",
				String.valueOf(store.findAll("answer", "aid", q.get("aid")).size()), "discussnum", "0", "isclose",
				q.get("isclose"), "pid", mine == null ? "" : mine.get("pid"), "isfollow", mine == null ? "0" : "1",
				"askfor", askfor);
	}

	/** The questions asked to (getAskforme: field touid) or by (getMyquestion: uid) the user, newest first. */
	String questions(Map<String, Object> a, String field) {
		String uid = text(a, "uid");
		List<Map<String, String>> rows = newestFirst(store.findAll("question", field, uid));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> q : page(rows, number(a, "startpage", 0), number(a, "endpage", rows.size()))) {
			data.add(questionRow(q, uid));
		}
		return Json.ok(data);
	}

	/** The questions the user answered, newest answer first; aid, uid and username are the question's. */
	String getMyanswer(Map<String, Object> a) {
		String uid = text(a, "uid");
		List<Map<String, String>> rows = newestFirst(store.findAll("answer", "uid", uid));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> an : page(rows, number(a, "startpage", 0), number(a, "endpage", rows.size()))) {
			Map<String, String> q = store.find("question", "aid", an.get("aid"));
			if (q != null) {
				Map<String, Object> item = questionRow(q, uid);
				item.put("timetext", timetext(an.get("dateline")));
				data.add(item);
			}
		}
		return Json.ok(data);
	}

	/** Removes the user's answer to the question aid, with its talk. */
	String deleteAnswer(Map<String, Object> a) {
		Map<String, String> an = answerOf(text(a, "aid"), text(a, "uid"));
		if (an == null) {
			return Json.fail(1, "该回答已被删除");
		}
		removeAnswer(an);
		return Json.ok(Json.obj());
	}
}
