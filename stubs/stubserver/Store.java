// Part of the server stand-in (the app's own server can't be had): its in-memory state.
// Everything the app sends is kept as rows (field name to text) in named tables; what one call
// stores, the next reads. Staff-only content (newest app version etc.) comes from the data file.
package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Store {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<Map<String, String>>> content = new HashMap<String, List<Map<String, String>>>();

	/**
	 * Loads the staff content: each element under the root is one row of the kind named by its
	 * tag; its attributes are the fields and its text is the field "text".
	 */
	public Store(File dataFile) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				NamedNodeMap attrs = n.getAttributes();
				for (int k = 0; k < attrs.getLength(); k++) {
					row.put(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
				}
				row.put("text", n.getTextContent().trim());
				content(n.getNodeName()).add(row);
			}
		}
	}

	/** The staff content rows of one kind (e.g. "version"), in file order. */
	public List<Map<String, String>> content(String kind) {
		List<Map<String, String>> rows = content.get(kind);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			content.put(kind, rows);
		}
		return rows;
	}

	/** All rows of a table, oldest first. */
	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The next id of a table: "1", "2", ... */
	public String nextId(String table) {
		Integer last = lastIds.get(table);
		int next = last == null ? 1 : last + 1;
		lastIds.put(table, next);
		return String.valueOf(next);
	}

	/** Adds a row to a table and returns it. */
	public Map<String, String> insert(String table, Map<String, String> row) {
		table(table).add(row);
		return row;
	}

	/** The first row whose field equals value, or null. */
	public Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose field equals value. */
	public List<Map<String, String>> findAll(String table, String field, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * Records for the user uid what the user fuid did (type, about id, in the question aid) in the
	 * table "news" that the message centre reads; nothing when uid is no user or is fuid.
	 */
	void news(String uid, String fuid, String type, String id, String aid, String title, String text) {
		if (find("user", "uid", uid) == null || uid.equals(fuid)) {
			return;
		}
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("nid", nextId("news"));
		n.put("uid", uid);
		n.put("fuid", fuid);
		n.put("type", type);
		n.put("id", id);
		n.put("aid", aid);
		n.put("title", title);
		n.put("pic", "[]");
		n.put("text", text);
		n.put("dateline", now());
		n.put("isread", "0");
		insert("news", n);
	}

	/** Marks the user's news of one type about id read. */
	void readNews(String uid, String type, String id) {
		for (Map<String, String> n : findAll("news", "uid", uid)) {
			if (type.equals(n.get("type")) && id.equals(n.get("id"))) {
				n.put("isread", "1");
			}
		}
	}

	/** Keeps an uploaded file under its path (e.g. /data/attachment/pic1.jpg). */
	public void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public byte[] getFile(String path) {
		return files.get(path);
	}

	/** A row's field, "" when it is missing. */
	static String field(Map<String, String> row, String key) {
		String v = row.get(key);
		return v == null ? "" : v;
	}

	/** The time now as a dateline (seconds). */
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** "刚刚", "5分钟前", "3小时前", then the date. */
	static String timetext(String dateline) {
		long then = Long.parseLong(dateline);
		long ago = System.currentTimeMillis() / 1000 - then;
		if (ago < 60) {
			return "刚刚";
		}
		if (ago < 3600) {
			return ago / 60 + "分钟前";
		}
		if (ago < 86400) {
			return ago / 3600 + "小时前";
		}
		return date(dateline);
	}

	/** A dateline (seconds) as its date and time. */
	static String date(String dateline) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(dateline) * 1000));
	}

	/** A copy of rows, the last first (tables keep their rows oldest first). */
	static <T> List<T> newestFirst(List<T> rows) {
		List<T> copy = new ArrayList<T>(rows);
		Collections.reverse(copy);
		return copy;
	}

	/** Rows start (inclusive) to end (exclusive) of a list. */
	static <T> List<T> page(List<T> items, int start, int end) {
		List<T> out = new ArrayList<T>();
		for (int k = Math.max(start, 0); k < Math.min(end, items.size()); k++) {
			out.add(items.get(k));
		}
		return out;
	}
}
