package com.easy.cn.ws.sender;

import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;

/**
 * Sender returns at once; results arrive only through the listener.
 */
public interface ISender {
	/**
	 * <p>
	 * 方法说明：发送请求<br>
	 * 
	 * @param request
	 *            请求类
	 * @param messageListener 请求结果的监听器
	 */
	void send(IRequest request, RequestListener<?> messageListener);
}
