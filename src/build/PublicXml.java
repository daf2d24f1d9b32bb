import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step (run by maven-antrun before aapt): pins every resource that res/ defines to the id
 * that the given R.java files hold, by writing res/values/public.xml (and public_ids.xml for the
 * ids that only layouts or attrs declare). Usage: java PublicXml.java RES_DIR R.java...
 */
public class PublicXml {
	static final Pattern CLASS = Pattern.compile("class (\\w+) \\{");
	static final Pattern FIELD = Pattern.compile("int (\\w+)\\s*=\\s*(0x7f[0-9a-fA-F]{6});");
	static final Pattern NAMED = Pattern.compile("<(string-array|string|color|dimen|style|integer-array|array|bool|integer|attr|drawable|plurals|item|declare-styleable|enum|flag)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	static final Pattern TYPE = Pattern.compile("type=\"(\\w+)\"");
	static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws Exception {
		File res = new File(args[0]);
		Map<String, String> ids = new TreeMap<>(); // "type/javaName" -> id
		for (int i = 1; i < args.length; i++) {
			String type = null;
			for (String line : Files.readAllLines(new File(args[i]).toPath(), StandardCharsets.UTF_8)) {
				Matcher c = CLASS.matcher(line);
				if (c.find()) type = c.group(1);
				Matcher f = FIELD.matcher(line);
				if (type != null && f.find()) {
					String old = ids.put(type + "/" + f.group(1), f.group(2).toLowerCase());
					if (old != null && !old.equals(f.group(2).toLowerCase())) throw new IllegalStateException("two ids for " + type + "/" + f.group(1));
				}
			}
		}
		Map<String, String> defined = new TreeMap<>(); // "type/javaName" -> xml name
		Set<String> declaredIds = new TreeSet<>(), otherIds = new TreeSet<>();
		File[] dirs = res.listFiles();
		if (dirs == null) dirs = new File[0];
		for (File dir : dirs) {
			String dtype = dir.getName().split("-")[0];
			File[] files = dir.listFiles();
			if (files == null) continue;
			for (File f : files) {
				if (f.getName().startsWith("public")) continue;
				String text = f.getName().endsWith(".xml") ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
				if (dtype.equals("values")) {
					Matcher m = NAMED.matcher(text);
					while (m.find()) {
						String tag = m.group(1), attrs = m.group(2) + m.group(4), name = m.group(3);
						String type = tag.endsWith("array") ? "array" : tag;
						if (tag.equals("item")) {
							Matcher t = TYPE.matcher(attrs);
							if (!t.find()) continue; // an item of a style or array
							type = t.group(1);
							if (type.equals("id")) declaredIds.add(name);
						}
						if (tag.equals("enum") || tag.equals("flag")) { otherIds.add(name); continue; }
						if (tag.equals("declare-styleable")) continue;
						if (name.startsWith("android:")) continue;
						defined.put(type + "/" + name.replace('.', '_'), name);
					}
				} else {
					String name = f.getName().replaceFirst("\\..*$", "");
					defined.put(dtype + "/" + name, name);
					Matcher m = NEW_ID.matcher(text);
					while (m.find()) otherIds.add(m.group(1));
				}
			}
		}
		otherIds.removeAll(declaredIds);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by src/build/PublicXml.java at each build: do not edit. -->\n<resources>\n");
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by src/build/PublicXml.java at each build: do not edit. -->\n<resources>\n");
		for (String id : otherIds) if (ids.containsKey("id/" + id)) {
			defined.put("id/" + id, id);
			idx.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String id = ids.get(e.getKey());
			if (id == null) continue;
			String type = e.getKey().substring(0, e.getKey().indexOf('/'));
			pub.append("    <public type=\"").append(type).append("\" name=\"").append(e.getValue()).append("\" id=\"").append(id).append("\"/>\n");
		}
		Files.write(new File(res, "values/public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(res, "values/public_ids.xml").toPath(), (idx + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}
}
