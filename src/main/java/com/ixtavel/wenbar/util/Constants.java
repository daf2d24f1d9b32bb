package com.ixtavel.wenbar.util;

/**
 * Fixed values shared by the screens.
 */
public class Constants {

	// 道具兑换的最低总额（元）
	public static final Double MINTIXIANJINE = 10.0;
}
