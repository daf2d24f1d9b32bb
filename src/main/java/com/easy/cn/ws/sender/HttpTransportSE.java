/*
 * Sends one POST per call through a fresh ServiceConnectionSE built from the stored URL and
 * timeout, which is 20000 ms unless one is given. The reply body is read fully into memory,
 * checked against the HTTP status, and then parsed into the same envelope the request came from.
 * Callers read the outcome from envelope.bodyIn after call returns.
 */
package com.easy.cn.ws.sender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

/**
 * 通过 HTTP POST 发送 SOAP 请求，并把返回解析到 envelope.bodyIn
 */
public class HttpTransportSE {

	/** 默认超时（毫秒） */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	protected String url;
	protected int timeout;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * 发送一次调用；服务器返回的 soap:Fault 放在 envelope.bodyIn 里，不抛出
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// Serializing before opening the connection means an envelope that fails to write never
		// reaches the network.
		byte[] requestData = envelope.createRequestData();
		ServiceConnection connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", "ksoap2-android");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestMethod("POST");
		OutputStream os = connection.openOutputStream();
		os.write(requestData);
		os.flush();
		os.close();

		int code = connection.getResponseCode();
		// Statuses of 400 and up carry their body on the error stream, so a 500 fault body is read
		// from there.
		InputStream is = code >= 400 ? connection.getErrorStream() : connection.openInputStream();
		if (is == null) {
			throw new IOException("HTTP request failed, HTTP status: " + code);
		}
		// The body is drained and its stream closed before the status check, so failing statuses
		// also release the stream.
		byte[] answer = readAll(is);
		// 500 带 soap:Fault 时仍按 SOAP 解析，其他错误码直接失败
		if (code >= 400 && code != 500) {
			throw new IOException("HTTP request failed, HTTP status: " + code);
		}
		envelope.parse(new ByteArrayInputStream(answer));
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}

	/**
	 * 每次调用打开一个新的连接
	 */
	protected ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, timeout);
	}

	/**
	 * 这里不保留连接，没有要重置的；子类在这里断开它保存的连接
	 */
	public void reset() {
	}
}
