package com.easy.cn.request;

import com.easy.cn.ws.result.BaseResultEntity;

/**
 * 请求结果的监听器；Sender 在它自己的线程上回调
 */
public interface RequestListener<T> {

	/**
	 * 服务器返回成功（Status 为 0）时回调
	 */
	void onReceived(BaseResultEntity<T> result, IRequest<?> message);

	/**
	 * 请求失败或服务器返回错误时回调
	 */
	void onError(Exception errorCode, IRequest<?> message);
}
