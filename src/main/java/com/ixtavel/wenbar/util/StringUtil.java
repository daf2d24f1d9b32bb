/*
 * Escapes text character by character for use inside a JSON string; quotes, backslashes and
 * control characters are replaced.
 */
package com.ixtavel.wenbar.util;

public class StringUtil {

	/**
	 * 转义字符串，使其可以放进 JSON 字符串的双引号之间：反斜杠、双引号和控制字符。
	 * null 原样返回 "null"，与直接拼接时一致。
	 */
	public static String escapeJson(String str) {
		if (str == null) {
			return "null";
		}
		// Sixteen extra chars of capacity leave room for a few escapes before the builder must
		// grow.
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
