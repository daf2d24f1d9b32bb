/*
 * Base class for this package's requests. It gives every subclass the same service address and
 * returns null from createResults unless a subclass overrides it.
 */
package com.easy.cn.ws;

import com.easy.cn.request.AbstractRequest;
import com.easy.cn.ws.result.IResultEntity;
import com.easy.cn.ws.result.RequestResult;

import org.ksoap2.serialization.SoapObject;

public abstract class BaseRequest<T extends IResultEntity> extends AbstractRequest<T> {

	private static String address = "https://service.example/appService.asmx";

	@Override
	public RequestResult<T> createResults(SoapObject soapObject) {
		return null;
	}

	@Override
	public String getConnectionAddr() {
		return address;
	}

}
