/*
 * Declares what a request exposes to a sender: the addressing and .NET flag, ordered parameters, a
 * listener and a slot for the transport. It also covers an optional cached result, a cancel flag,
 * two parsing entry points (SoapObject or raw text) and the retry settings.
 */
package com.easy.cn.request;

import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.result.IResultEntity;
import com.easy.cn.ws.result.RequestResult;
import com.easy.cn.ws.sender.HttpTransportSE;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 请求接口：Sender 从这里取得调用的地址、方法名和参数，并把返回的内容交回解析
 */
public interface IRequest<T extends IResultEntity> {

	/** 命名空间 */
	String getNameSpace();

	/** 调用的方法名 */
	String getFunctionName();

	/** 服务地址 */
	String getConnectionAddr();

	/** 是否是 .Net 的服务 */
	boolean isDotNet();

	/** 调用的参数，按放入的顺序 */
	Map<String, Object> getParemeters();

	void setMessageListener(RequestListener<?> messageListener);

	RequestListener<?> getMessageListener();

	/** Sender 创建连接后交给请求 */
	void setHttpTransportSE(HttpTransportSE httpTransportSE);

	/** 缓存的结果，没有时为 null */
	RequestResult<T> getCacheData();

	boolean isCanceled();

	RequestResult<T> createResults(SoapObject soapObject);

	/** 解析服务器返回的文本 */
	BaseResultEntity<T> results(String str);

	boolean getAutoRetry();

	int getAutoRetryTime();

	/**
	 * This is the only setter among the retry members, so the remaining count is the one retry
	 * value that can change after construction.
	 */
	void setAutoRetryTime(int autoRetryTime);

	long getAutoRetryLatency();
}
