/*
 * Base for the requests in this package: each subclass inherits the fixed endpoint address, fills
 * the parameter map in its constructor and parses the string reply in results.
 */
package com.ixtavel.wenbar.request;

import com.easy.cn.request.AbstractRequest;
import com.easy.cn.ws.result.IResultEntity;
import com.easy.cn.ws.result.RequestResult;

import org.ksoap2.serialization.SoapObject;

public abstract class BaseRequest<T extends IResultEntity> extends AbstractRequest<T> {
	private final String ADDRESS = "http://askbar.example/phoneapi/main.php";
	@Override
	public String getConnectionAddr() {
		return ADDRESS;
	}
	@Override
	public RequestResult<T> createResults(SoapObject soapObject) {
		return null;
	}

}
