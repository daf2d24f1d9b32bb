/*
 * Thin static wrapper that forwards info messages to android.util.Log.
 */
package com.easy.cn.ws.util;

import android.util.Log;

/**
 * 日志输出
 */
public class PrintLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
