// Part of the server stand-in (the app's own server can't be had): the account functions
// register, login, checkotherlogin, otherlogin, findpassword, getuserprofile and updateuserprofile.
// Users live in the table "user" (passwords as sent), their tags in "usertag", password mails in
// "mail". A profile lists the user's questions, photo posts and forum posts from the tables of
// the functions that keep them.
package stubserver;

import static stubserver.Json.text;
import static stubserver.Store.field;
import static stubserver.Store.newestFirst;
import static stubserver.Store.timetext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountFunctions {

	/** The profile fields a user answer carries, in the app's names. */
	private static final String[] PROFILE = { "uid", "username", "email", "birthday", "birthmonth", "birthyear",
			"qq", "residecity", "resideprovince", "sex", "avater", "friendnum", "threadnum", "age", "friends",
			"labels", "note", "answercount", "circlecount", "questioncount", "saycount" };

	/** The tables of questions, their answers and forum posts, kept by the functions of those screens. */
	private static final String ASK = "question";
	private static final String ANSWER = "answer";
	private static final String WEILUN = "weilun";

	private final Store store;

	public AccountFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("register", new SoapFunction() {
			public String call(Map<String, String> args) {
				return register(Json.parseObject(args.get("loginstring")));
			}
		});
		functions.put("login", new SoapFunction() {
			public String call(Map<String, String> args) {
				return login(Json.parseObject(args.get("loginstring")));
			}
		});
		functions.put("checkotherlogin", new SoapFunction() {
			public String call(Map<String, String> args) {
				return checkotherlogin(Json.parseObject(args.get("checkotherloginstring")));
			}
		});
		functions.put("findpassword", new SoapFunction() {
			public String call(Map<String, String> args) {
				return findpassword(Json.parseObject(args.get("findpassstring")));
			}
		});
		functions.put("otherlogin", new SoapFunction() {
			public String call(Map<String, String> args) {
				return otherlogin(Json.parseObject(args.get("otherloginstring")));
			}
		});
		functions.put("getuserprofile", new SoapFunction() {
			public String call(Map<String, String> args) {
				return getuserprofile(args.get("uid"), args.get("lookuid"), args.get("startpage"));
			}
		});
		functions.put("updateuserprofile", new SoapFunction() {
			public String call(Map<String, String> args) {
				return updateuserprofile(Json.parseObject(args.get("updateuserstring")));
			}
		});
	}

	/** A new user row with every profile field present. */
	private Map<String, String> newUser(String name) {
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (String field : PROFILE) {
			u.put(field, "");
		}
		u.put("uid", store.nextId("user"));
		u.put("username", name);
		for (String count : new String[] { "friendnum", "threadnum", "answercount", "circlecount", "questioncount", "saycount" }) {
			u.put(count, "0");
		}
		u.put("isCreateor", "0");
		return u;
	}

	/** Data of a signed-in answer: the profile, whether the user created a studio, and the user's tags. */
	Map<String, Object> userData(Map<String, String> u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String field : PROFILE) {
			info.put(field, u.get(field));
		}
		List<Object> tags = new ArrayList<Object>();
		for (Map<String, String> tag : store.findAll("usertag", "uid", u.get("uid"))) {
			tags.add(Json.obj("tagid", tag.get("tagid"), "tagname", tag.get("tagname")));
		}
		return Json.obj("userinfo", info, "isCreateor", u.get("isCreateor"), "tagarr", tags);
	}

	String register(Map<String, Object> a) {
		String name = text(a, "name");
		String email = text(a, "email");
		if (name.isEmpty() || text(a, "password").isEmpty()) {
			return Json.fail(1, "用户名和密码不能为空");
		}
		if (store.find("user", "username", name) != null) {
			return Json.fail(1, "该用户名已被注册");
		}
		if (!email.isEmpty() && store.find("user", "email", email) != null) {
			return Json.fail(1, "该邮箱已被注册");
		}
		Map<String, String> u = newUser(name);
		u.put("password", text(a, "password"));
		u.put("email", email);
		u.put("resideprovince", text(a, "province"));
		u.put("residecity", text(a, "city"));
		store.insert("user", u);
		return signedIn(u, a);
	}

	/** The answer to a sign-in: the user keeps the device it came from (deviceid, type), then their data. */
	private String signedIn(Map<String, String> u, Map<String, Object> a) {
		u.put("deviceid", text(a, "deviceid"));
		u.put("type", text(a, "type"));
		return Json.ok(userData(u));
	}

	String login(Map<String, Object> a) {
		String name = text(a, "name");
		Map<String, String> u = store.find("user", "username", name);
		if (u == null && !name.isEmpty()) {
			u = store.find("user", "email", name);
		}
		if (u == null || u.get("password") == null || !u.get("password").equals(text(a, "password"))) {
			return Json.fail(1, "用户名或密码错误");
		}
		return signedIn(u, a);
	}

	/** Sign-in through another site: the user bound to the openid, made on its first visit. */
	String checkotherlogin(Map<String, Object> a) {
		String openid = text(a, "openid");
		if (openid.isEmpty()) {
			return Json.fail(1, "登录失败");
		}
		Map<String, String> u = store.find("user", "openid", openid);
		if (u == null) {
			String name = text(a, "username");
			u = newUser(name);
			if (name.isEmpty() || store.find("user", "username", name) != null) {
				u.put("username", name + "_" + u.get("uid"));
			}
			u.put("openid", openid);
			store.insert("user", u);
		}
		return signedIn(u, a);
	}

	/** Mails the password to the registered address (kept in the table "mail"). */
	String findpassword(Map<String, Object> a) {
		String email = text(a, "email");
		Map<String, String> u = email.isEmpty() ? null : store.find("user", "email", email);
		if (u == null) {
			return Json.fail(1, "该邮箱未注册");
		}
		Map<String, String> mail = new LinkedHashMap<String, String>();
		mail.put("to", email);
		mail.put("username", u.get("username"));
		mail.put("password", u.get("password"));
		store.insert("mail", mail);
		return Json.ok(Json.obj());
	}

	/**
	 * Registers a user who signed in through another site under the name chosen, bound to the
	 * openid; an openid already bound logs its user in. Failures carry the codes the app names.
	 */
	String otherlogin(Map<String, Object> a) {
		String openid = text(a, "openid");
		String name = text(a, "nickname");
		if (openid.isEmpty()) {
			return Json.fail(100017, "注册错误");
		}
		Map<String, String> u = store.find("user", "openid", openid);
		if (u == null) {
			if (name.length() < 2 || name.length() > 20) {
				return Json.fail(100011, "用户名不合法");
			}
			if (store.find("user", "username", name) != null) {
				return Json.fail(100013, "用户名已经存在");
			}
			u = newUser(name);
			u.put("openid", openid);
			store.insert("user", u);
		}
		return signedIn(u, a);
	}

	/** One page (10 rows from startpage) of a user's rows in a table, newest first. */
	private List<Map<String, String>> page(String table, String uid, int start) {
		return Store.page(newestFirst(store.findAll(table, "uid", uid)), start, start + 10);
	}

	/**
	 * The profile of uid as lookuid sees it, with one page of the user's questions, photo posts
	 * and forum posts.
	 */
	String getuserprofile(String uid, String lookuid, String startpage) {
		Map<String, String> u = store.find("user", "uid", uid);
		if (u == null) {
			return Json.fail(1, "该用户不存在");
		}
		int start = startpage == null ? 0 : Json.number(startpage, 0);
		Map<String, Object> info = Json.obj("uid", u.get("uid"), "username", u.get("username"), "email", u.get("email"),
				"birthday", u.get("birthday"), "birthmonth", u.get("birthmonth"), "birthyear", u.get("birthyear"),
				"qq", u.get("qq"), "residecity", u.get("residecity"), "resideprovince", u.get("resideprovince"),
				"sex", u.get("sex"), "avater", u.get("avater"), "age", u.get("age"), "note", u.get("note"),
				"interesttag", u.get("labels"), "followednum", u.get("friendnum"),
				"answernum", String.valueOf(store.findAll(ANSWER, "uid", uid).size()),
				"questioncount", String.valueOf(store.findAll(ASK, "uid", uid).size()),
				"circlecount", String.valueOf(store.findAll(WEILUN, "uid", uid).size()),
				"isfollow", "0");
		List<Object> asks = new ArrayList<Object>();
		for (Map<String, String> q : page(ASK, uid, start)) {
			asks.add(Json.obj("aid", field(q, "aid"), "uid", field(q, "uid"), "username", field(q, "username"),
					"timetext", timetext(field(q, "dateline")), "replynum", String.valueOf(store.findAll(ANSWER, "aid", q.get("aid")).size()),
					"attachment", field(q, "pics"), "message", field(q, "message")));
		}
		List<Object> shaishai = new ArrayList<Object>();
		for (Map<String, String> s : page("shaishai", uid, start)) {
			shaishai.add(Json.obj("sid", field(s, "sid"), "dateline", field(s, "dateline"),
					"pic", s.get("pic") == null ? new ArrayList<Object>() : Json.parse(s.get("pic")),
					"message", field(s, "message"), "uid", field(s, "uid"), "username", field(s, "username"),
					"timetext", timetext(field(s, "dateline")), "avater", u.get("avater")));
		}
		List<Object> weilun = new ArrayList<Object>();
		for (Map<String, String> w : page(WEILUN, uid, start)) {
			weilun.add(Json.obj("wid", field(w, "wid"), "dateline", field(w, "dateline"), "title", field(w, "title"),
					"message", field(w, "message"), "pic", field(w, "pic"), "uid", field(w, "uid"),
					"username", field(w, "username"), "timetext", timetext(field(w, "dateline")), "avater", u.get("avater"),
					"type", field(w, "type"), "collectnum", field(w, "collectnum"),
					"displayorder", field(w, "displayorder"), "cover", field(w, "cover")));
		}
		return Json.ok(Json.obj("userinfo", info, "isCreateor", u.get("isCreateor"), "myask", asks,
				"myshaishai", shaishai, "weilun", weilun));
	}

	/** Saves the profile fields the app edits (sex, age; the city when one is sent). */
	String updateuserprofile(Map<String, Object> a) {
		Map<String, String> u = store.find("user", "uid", text(a, "uid"));
		if (u == null) {
			return Json.fail(1, "用户未登录");
		}
		String age = text(a, "age");
		if (!age.matches("\\d{1,3}") || Integer.parseInt(age) < 3 || Integer.parseInt(age) > 120) {
			return Json.fail(1, "用户年龄不合法");
		}
		String sex = text(a, "sex");
		if (!sex.equals("1") && !sex.equals("2")) {
			return Json.fail(1, "性别不合法");
		}
		u.put("age", age);
		u.put("sex", sex);
		if (!text(a, "city").isEmpty()) {
			u.put("residecity", text(a, "city"));
		}
		return Json.ok(Json.obj());
	}
}
