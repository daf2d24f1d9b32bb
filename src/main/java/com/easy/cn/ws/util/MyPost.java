/*
 * Runs a Runnable on the Android main thread, at once when the caller is already on it, otherwise
 * by queueing it on a Handler bound to the main Looper; the result reports whether it ran or was
 * queued.
 */
package com.easy.cn.ws.util;

import android.os.Handler;
import android.os.Looper;

public class MyPost {

	public static boolean post(Runnable r) {
		boolean flag = false;
		// 判断主线程消息列表
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// 如果已经在主线程中,
			r.run();
			flag = true;
		}else{
			//如果不在主线程中
			Handler mainHander = new Handler(Looper.getMainLooper());
			flag =  mainHander.post(r); //在主线程消息列表中加入该runnable
		}
		return flag;
	}

	public static boolean postDelayed(Runnable r, long delayMillis) {
		boolean flag = false;
		// 判断主线程消息列表
		if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
			System.out.println("你已经在主线程中了,就不要在继续往主线程post操作了。");
			r.run();
			flag = true;
		}else{
			//如果不在主线程中,或需要延时
			Handler mainHander = new Handler(Looper.getMainLooper());
			flag =  mainHander.postDelayed(r, delayMillis); //在主线程消息列表中加入该runnable
		}
		return flag;
	}
	
}
