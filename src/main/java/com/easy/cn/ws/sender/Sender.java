/*
 * Runs each request on a new thread. It builds a SoapSender from the request's namespace, function
 * name, address and dotNet flag, copies in its parameters, and sends unless cached data can be
 * used. request.results parses the reply; status 0 goes to onReceived, while faults, other
 * statuses and exceptions go to onError with codes 9901 to 9905. isTestMode is static, shared by
 * all senders, and swaps the network call for a two-second sleep.
 */
package com.easy.cn.ws.sender;

import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.result.RequestResult;
import com.easy.cn.ws.util.PrintLog;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

/**
 * 发送器
 */
public class Sender implements ISender {

	/* 测试模式 */
	public static boolean isTestMode = false;

	/** TAG */
	private static final String TAG = Sender.class.getSimpleName();

	@Override
	public void send(final IRequest request, final RequestListener<?> messageListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestListener<?> theMessageListener = null;
				String functionname = "";
				String functionparam = "";
				try {
					// The listener is read back from the request below, and that value is the one
					// that gets callbacks.
					request.setMessageListener(messageListener);
					SoapSender sender = new SoapSender(request.getNameSpace(),
							request.getFunctionName(), request.getConnectionAddr(),request.isDotNet());
					request.setHttpTransportSE(sender.getHttpTransportSE());
					sender.setParemeters(request.getParemeters());
					
					
					theMessageListener = request.getMessageListener();
					// 先尝试读取缓存数据
					RequestResult requestResult = request.getCacheData();

					// The network path runs when there is no cache, no listener, or the request is
					// canceled. Only cached data with a live listener skips it.
					if (requestResult == null || theMessageListener == null || request.isCanceled()) {
						functionname = request.getFunctionName();
						// Only parameter names, such as userName and userPwd, go into error texts,
						// never their values.
						functionparam = request.getParemeters().keySet().toString();

						// 如果是测试模式就等待2秒，否则真正去请求
						if (isTestMode) {
							Thread.sleep(2 * 1000);
							request.createResults(null);
						} else {
							Object soap = sender.send();
							// The reply is dropped without a callback if the listener is gone, the
							// request was canceled while sending, or the reply is null.
							if (theMessageListener != null
									&& !request.isCanceled() && soap != null) {
								if (soap instanceof SoapFault
										&& !request.isCanceled()) {
									PrintLog.i(TAG, "请求 SoapFault"+ soap);

									theMessageListener.onError(new RuntimeException("网络访问失败！9904"+ "["+ functionname+ "]"+ "["+ functionparam+ "]"), request);
								} else {
									PrintLog.i(TAG, "返回数据(这个日志要删除):"+ soap);

									// Any reply that is not a fault is cast to SoapObject, and its
									// first property holds the text that results parses.
									SoapObject so = (SoapObject) soap;
									// 取出返回内容
									Object ob = so.getProperty(0);
									//发消息之前，先得到返回的码，以决定返回ok,还是error,这里还要包括一个详细错误
									BaseResultEntity response = request.results(ob.toString());
									if (request!=null && response.getStatus()==0) {
										theMessageListener.onReceived(response, request);
									}else if(response.getRespMessage().indexOf("您") >= 0
											|| response.getRespMessage().indexOf("该") >= 0
											|| response.getRespMessage().indexOf("邮箱") >= 0
											|| response.getRespMessage().indexOf("用户") >= 0
											|| response.getRespMessage().indexOf("失败") >= 0
											|| response.getRespMessage().indexOf("设备") >= 0
											|| response.getRespMessage().indexOf("服务器") >= 0){
										theMessageListener.onError(new Exception("9903[" + functionname + "]"+ "[" + functionparam + "]" + response.getRespMessage()), request);
									}else {
										theMessageListener.onError(new Exception("9901[" + functionname + "]"+ "[" + functionparam + "]" + response.getRespMessage()), request);
									}

								}
							}
						}// if(isTestMode) end
					} else {
						PrintLog.i(TAG, "得到了缓存数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (theMessageListener != null && !request.isCanceled()) {
						// A message containing 9999 is replaced by a fixed notice. IOExceptions
						// become 9905, and anything else becomes 9902 with the original message
						// appended.
						if(e.getMessage() != null && e.getMessage().contains("9999")){
							theMessageListener.onError(new Exception("您的账号已在其他地方登录,是否密码以被泄露,请尽快重置密码!"), request);
						}else if(e instanceof IOException){
							theMessageListener.onError(new Exception("网络访问失败！9905"+ "[" + functionname + "]" + "[" + functionparam + "]"), request);
						}else {
							theMessageListener.onError(new Exception("9902[" + functionname + "]" + "[" + functionparam + "]" + e.getMessage()), request);
						}
					}
					// The listener has already had onError for this attempt. A retry waits for the
					// latency, starts a fresh send thread with the same listener, then lowers the
					// remaining count by one.
					if(request.getAutoRetry() && request.getAutoRetryTime() > 0){
						try {
							PrintLog.i(TAG, request.getFunctionName()
									+ "进入Sender自动" + (request.getAutoRetryLatency()/1000) + "重试发送请求！");
							Thread.sleep(request.getAutoRetryLatency());
							Sender.this.send(request, messageListener);
							request.setAutoRetryTime(request.getAutoRetryTime() - 1);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
