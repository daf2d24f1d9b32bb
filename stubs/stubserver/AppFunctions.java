// Part of the server stand-in (the app's own server can't be had): checkupdate (newest version from
// the data file's <version> rows). The unread counts (getnotification) are in MessageFunctions.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppFunctions {

	private final Store store;

	public AppFunctions(Store store) {
		this.store = store;
	}

	public void addTo(Map<String, SoapFunction> functions) {
		functions.put("checkupdate", new SoapFunction() {
			public String call(Map<String, String> args) {
				return checkupdate(args.get("version"), args.get("client"));
			}
		});
	}

	/** Data holds the newest version for the client when it is newer than the one sent, else nothing. */
	String checkupdate(String version, String client) {
		List<Object> data = new ArrayList<Object>();
		for (Map<String, String> v : store.content("version")) {
			if (v.get("client").equals(client == null ? "android" : client)
					&& compareVersions(v.get("version"), version == null ? "" : version) > 0) {
				data.add(Json.obj("client", v.get("client"), "isneedupdate", v.get("isneedupdate"),
						"updatemessage", v.get("text"), "updateurl", v.get("updateurl"), "version", v.get("version")));
			}
		}
		return Json.ok(data);
	}

	/** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
			long na = k < pa.length && !pa[k].isEmpty() ? Long.parseLong(pa[k]) : 0;
			long nb = k < pb.length && !pb[k].isEmpty() ? Long.parseLong(pb[k]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
