// Part of the server stand-in (the app's own server can't be had): the account functions
// register, login, checkotherlogin and findpassword. Users live in the table "user" (passwords
// as sent), their tags in "usertag", password mails in "mail".
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountFunctions {

	/** The profile fields a user answer carries, in the app's names. */
	private static final String[] PROFILE = { "uid", "username", "email", "birthday", "birthmonth", "birthyear",
			"qq", "residecity", "resideprovince", "sex", "avater", "friendnum", "threadnum", "age", "friends",
			"labels", "note", "answercount", "circlecount", "questioncount", "saycount" };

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
	}

	static String text(Map<String, Object> json, String key) {
		Object v = json.get(key);
		return v == null ? "" : v.toString().trim();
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
		u.put("deviceid", text(a, "deviceid"));
		u.put("type", text(a, "type"));
		store.insert("user", u);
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
		u.put("deviceid", text(a, "deviceid"));
		u.put("type", text(a, "type"));
		return Json.ok(userData(u));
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
		u.put("deviceid", text(a, "deviceid"));
		u.put("type", text(a, "type"));
		return Json.ok(userData(u));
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
}
