/*
 * Static, non-final settings naming the web service namespace, address and .NET flag.
 */
package com.easy.cn.ws.util;

public class WebServiceConfig {
	public static String NAMESPACE = "http://api.example/";
	public static String CONNECTIONADDR = "http://203.0.113.10:8231/EBookService.asmx";
	public static boolean DOTNET = true;
}
