/*
 * Keeps one lazily created instance for the whole process, synchronized so concurrent first calls
 * share it; addActivity appends in call order and keeps duplicates.
 */
package com.ixtavel.wenbar.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the list of open screens that registered themselves (login and register).
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	// 添加Activity到列表
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
