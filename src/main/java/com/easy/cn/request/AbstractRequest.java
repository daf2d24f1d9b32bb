/*
 * Supplies the shared half of every web-service request. The namespace and .NET flag come from
 * WebServiceConfig, and parameters sit in an insertion-ordered map that subclasses fill. The
 * listener, cancel flag and retry settings are plain fields behind the IRequest getters.
 * Subclasses still supply the function name, address, transport hook and parsing.
 */
package com.easy.cn.request;

import com.easy.cn.ws.result.IResultEntity;
import com.easy.cn.ws.result.RequestResult;
import com.easy.cn.ws.util.WebServiceConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的基类：子类在构造时把参数放进 paremeters，并给出方法名、地址和解析
 */
public abstract class AbstractRequest<T extends IResultEntity> implements IRequest<T> {

	/** 调用的参数，按放入的顺序发送 */
	protected Map<String, Object> paremeters = new LinkedHashMap<String, Object>();

	private RequestListener<?> messageListener;

	private boolean canceled = false;

	/** 失败后是否自动重试、剩余次数和间隔（毫秒） */
	private boolean autoRetry = false;
	private int autoRetryTime = 0;
	/**
	 * 3 * 1000 ms is three seconds between attempts. autoRetryTime starts at 0, so no attempts
	 * remain until setAutoRetryTime raises it.
	 */
	private long autoRetryLatency = 3 * 1000;

	@Override
	public String getNameSpace() {
		return WebServiceConfig.NAMESPACE;
	}

	@Override
	public boolean isDotNet() {
		return WebServiceConfig.DOTNET;
	}

	@Override
	public Map<String, Object> getParemeters() {
		return paremeters;
	}

	@Override
	public void setMessageListener(RequestListener<?> messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public RequestListener<?> getMessageListener() {
		return messageListener;
	}

	/**
	 * 没有缓存，每次都请求网络
	 */
	@Override
	public RequestResult<T> getCacheData() {
		return null;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public boolean getAutoRetry() {
		return autoRetry;
	}

	@Override
	public int getAutoRetryTime() {
		return autoRetryTime;
	}

	@Override
	public void setAutoRetryTime(int autoRetryTime) {
		this.autoRetryTime = autoRetryTime;
	}

	@Override
	public long getAutoRetryLatency() {
		return autoRetryLatency;
	}
}
