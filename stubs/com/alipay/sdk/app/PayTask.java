// Stand-in for the payment SDK's com.alipay.sdk.app.PayTask (the SDK can't be had).
// pay() answers like the SDK, "resultStatus={...};memo={...};result={...}", but no money ever
// moves here: every order is answered unpaid (4000) unless a test's own call to setPaid() named
// its out_trade_no, and then it is answered paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	private static final Set<String> paidOrders = new HashSet<String>();

	public PayTask(Activity activity) {
	}

	/** For tests only: the order with this out_trade_no counts as paid from now on. */
	public static synchronized void setPaid(String outTradeNo) {
		paidOrders.add(outTradeNo);
	}

	/** Like the SDK, this blocks, so call it off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
		String outTradeNo = m.find() ? m.group(1) : null;
		boolean paid;
		synchronized (PayTask.class) {
			paid = outTradeNo != null && paidOrders.contains(outTradeNo);
		}
		// Answered at once from out_trade_no alone, with no pay screen; the SDK may also answer
		// 6001 when the user cancels.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
