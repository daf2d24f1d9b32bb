/*
 * Builds and sends one SOAP call per send(). Parameters become properties of a SoapObject named by
 * namespace and function, wrapped in a SOAP 1.1 envelope with the .NET flag. The envelope is
 * posted through the transport made in the constructor.
 */
package com.easy.cn.ws.sender;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

/**
 * 把一次方法调用包成 SOAP 请求发送，返回解析后的应答（SoapObject 或 SoapFault）
 */
public class SoapSender {

	private final String nameSpace;
	private final String functionName;
	private final boolean isDotNet;
	private final HttpTransportSE httpTransportSE;
	private Map<String, Object> paremeters;

	public SoapSender(String nameSpace, String functionName, String connectionAddr, boolean isDotNet) {
		this.nameSpace = nameSpace;
		this.functionName = functionName;
		this.isDotNet = isDotNet;
		this.httpTransportSE = new MyHttpTransportSE(connectionAddr);
	}

	public HttpTransportSE getHttpTransportSE() {
		return httpTransportSE;
	}

	public void setParemeters(Map<String, Object> paremeters) {
		this.paremeters = paremeters;
	}

	public Object send() throws IOException {
		SoapObject call = new SoapObject(nameSpace, functionName);
		// A null map sends the call with no properties; otherwise entries are added in the map's
		// iteration order.
		if (paremeters != null) {
			for (Map.Entry<String, Object> entry : paremeters.entrySet()) {
				call.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapEnvelope envelope = new SoapEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = isDotNet;
		envelope.setOutputSoapObject(call);
		// The action is the namespace and function name joined directly, so any separator must
		// already end the namespace.
		httpTransportSE.call(nameSpace + functionName, envelope);
		return envelope.bodyIn;
	}
}
