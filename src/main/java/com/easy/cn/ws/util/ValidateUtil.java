/*
 * Static emptiness check; trimming first makes " NULL " and "   " count as empty.
 */
package com.easy.cn.ws.util;

/**
 * 校验工具
 */
public class ValidateUtil {

	/**
	 * 为 null、空白字符串或文本 "null"（JSON 的空值取成字符串时）都算空
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		String str = obj.toString().trim();
		return str.length() == 0 || "null".equalsIgnoreCase(str);
	}
}
