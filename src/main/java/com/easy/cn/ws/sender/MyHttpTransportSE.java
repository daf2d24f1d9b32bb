/*
 * HttpTransportSE subclass that keeps the connection each call opens, so that reset can also
 * disconnect it. reset uses the stored connection, so getServiceConnection has to have run first.
 */
package com.easy.cn.ws.sender;

import java.io.IOException;

import org.ksoap2.transport.ServiceConnection;

/**
 * 重写自定义的HttpTransportSE类
 */
public class MyHttpTransportSE extends HttpTransportSE {

    private ServiceConnection serviceConnection;
    boolean debug = true;
    final String TAG = MyHttpTransportSE.class.getSimpleName();

	public MyHttpTransportSE(String url) {
		super(url);
	}
	
	public MyHttpTransportSE(String url, int timeout) throws IOException {
		super(url, timeout);
	}

    @Override
    protected ServiceConnection getServiceConnection() throws IOException {
        // Each call replaces the stored connection, so reset closes only the most recent one.
        serviceConnection = super.getServiceConnection();
        return this.serviceConnection;
    }

    @Override
    public void reset() {
        super.reset();
        try {
            // 重置时同时断开当前连接
            serviceConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
