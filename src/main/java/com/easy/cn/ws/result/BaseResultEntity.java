/*
 * Common envelope for parsed replies: a status code, a message and a typed list of results.
 * getRespSingResult serves replies that carry a single object.
 */
package com.easy.cn.ws.result;

import java.util.List;

/**
 * 请求结果实体的基类：服务器返回的状态码、消息和结果列表
 */
public class BaseResultEntity<T> implements IResultEntity {

	private static final long serialVersionUID = 1L;

	/** 返回码，0 表示成功 */
	private int status;

	/** 返回的消息（错误信息） */
	private String respMessage;

	/** 返回的结果列表 */
	private List<T> respResult;

	/** 成功与否（旧接口用） */
	private boolean state;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRespMessage() {
		return respMessage;
	}

	public void setRespMessage(String respMessage) {
		this.respMessage = respMessage;
	}

	public List<T> getRespResult() {
		return respResult;
	}

	public void setRespResult(List<T> respResult) {
		this.respResult = respResult;
	}

	/**
	 * 单个结果：结果列表的第一个，没有时为 null
	 */
	public T getRespSingResult() {
		// Null and empty lists both give null. A list of two entries gives the first one.
		if (respResult == null || respResult.isEmpty()) {
			return null;
		}
		return respResult.get(0);
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
