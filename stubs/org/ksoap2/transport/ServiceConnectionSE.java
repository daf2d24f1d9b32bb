// Stand-in for the ksoap2 library's org.ksoap2.transport.ServiceConnectionSE (the library can't be had):
// a ServiceConnection over java.net.HttpURLConnection, so the JVM's proxy settings apply.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceConnectionSE implements ServiceConnection {

	private final HttpURLConnection connection;

	public ServiceConnectionSE(String url, int timeout) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	@Override
	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}
}
