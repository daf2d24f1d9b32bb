/*
 * Reads the order number and amount from the intent, shows them, and pays through PayTask when the
 * pay button is tapped. PayTask.pay runs on a new thread. Its result string is passed through
 * MyPost.post to onPayResult. onPayResult turns the button back on and either broadcasts and
 * closes or shows a tip so the user can try again.
 */
package com.ixtavel.wenbar.util.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixtavel.wenbar.R;
import com.easy.cn.ws.util.MyPost;

/**
 * 商城订单支付：显示订单号"orderid"和金额"zifujie"，付款成功后发"getnewgift"广播并关闭
 */
public class AliPayActivity extends Activity {

	private static final String SUBJECT = "购买道具";

	private String orderid;
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);

		orderid = getIntent().getStringExtra("orderid");
		CharSequence zifujie = getIntent().getCharSequenceExtra("zifujie");
		// Read as a CharSequence so any text type works; a missing amount shows and pays "0.00".
		amount = zifujie == null ? "0.00" : zifujie.toString();

		((TextView) findViewById(R.id.product_subject)).setText(SUBJECT);
		((TextView) findViewById(R.id.product_description)).setText("订单号：" + orderid);
		((TextView) findViewById(R.id.product_price)).setText(getString(R.string.zonge_renmingbi, amount));
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays off until onPayResult, so a second payment cannot start while
				// one is running.
				v.setEnabled(false);
				pay();
			}
		});
	}

	private void pay() {
		// Builds key="value" pairs joined by &: order 123 for 25.00 gives
		// out_trade_no="123"&subject="购买道具"&body="购买道具"&total_fee="25.00".
		final String orderInfo = "out_trade_no=\"" + orderid + "\"&subject=\"" + SUBJECT
				+ "\"&body=\"" + SUBJECT + "\"&total_fee=\"" + amount + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay is called off the UI thread on its own thread, and its result is
				// handed back through MyPost.post.
				final String result = new PayTask(AliPayActivity.this).pay(orderInfo, true);
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		findViewById(R.id.pay).setEnabled(true);
		// Only a result starting with that status prefix counts as paid; null or any other result
		// shows the tip and keeps the screen open for another try.
		if (result != null && result.startsWith("resultStatus={9000}")) {
			Toast.makeText(this, R.string.getnewgift_success, Toast.LENGTH_LONG).show();
			// Uses the same broadcast action as the notification service, told apart by the
			// "getnewgift" data value.
			Intent intent = new Intent("jason.broadcast.action");
			intent.putExtra("data", "getnewgift");
			sendBroadcast(intent);
			finish();
		} else {
			Toast.makeText(this, R.string.pay_result_tip, Toast.LENGTH_LONG).show();
		}
	}
}
