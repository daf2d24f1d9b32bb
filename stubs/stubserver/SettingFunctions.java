// Part of the server stand-in (the app's own server can't be had): feedback (the feedback screens
// and the error reports of util.ErrorInfo; kept in the table "feedback") and UserLogin, the login of
// the request framework's demo (com.easy.cn.ws), which checks the users of the table "user".
package stubserver;

import static stubserver.Json.text;
import static stubserver.Store.now;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingFunctions {

	private final Store store;

	public SettingFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("feedback", new SoapFunction() {
			public String call(Map<String, String> args) {
				return feedback(Json.parseObject(args.get("feedbackstring")));
			}
		});
		functions.put("UserLogin", new SoapFunction() {
			public String call(Map<String, String> args) {
				return userLogin(args.get("userName"), args.get("userPwd"));
			}
		});
	}

	String feedback(Map<String, Object> a) {
		String content = text(a, "content");
		if (content.isEmpty()) {
			return Json.fail(1, "反馈内容不能为空");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", store.nextId("feedback"));
		row.put("uid", text(a, "uid"));
		row.put("username", text(a, "username"));
		row.put("content", content);
		row.put("dateline", now());
		store.insert("feedback", row);
		return Json.ok(Json.obj("id", row.get("id")));
	}

	/** The demo's own answer shape: state, and the user's fields (empty when the login fails). */
	String userLogin(String name, String password) {
		Map<String, String> u = store.find("user", "username", name);
		boolean ok = u != null && password != null && password.equals(u.get("password"));
		return Json.write(Json.obj("state", ok, "username", ok ? name : "", "usersafety", "",
				"Email", ok ? u.get("email") : "", "hy_card", "", "hy_cardSore", "", "bank_card", ""));
	}
}
