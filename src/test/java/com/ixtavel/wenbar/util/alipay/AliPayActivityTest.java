package com.ixtavel.wenbar.util.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.ixtavel.wenbar.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An unpaid order keeps the payment screen open; a paid one tells the shop and closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliPayActivityTest {

	@Test
	public void onlyAPaidOrderClosesTheScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliPayActivity.class);
		intent.putExtra("zifujie", (CharSequence) "3.50");
		intent.putExtra("orderid", "order-h6-1");
		AliPayActivity activity = Robolectric.buildActivity(AliPayActivity.class, intent).setup().get();
		View pay = activity.findViewById(R.id.pay);

		pay.performClick();
		waitUntilEnabled(pay);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.pay_result_tip), ShadowToast.getTextOfLatestToast());

		PayTask.setPaid("order-h6-1");
		pay.performClick();
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("getnewgift", sent.get(sent.size() - 1).getStringExtra("data"));
	}

	private static void waitUntilEnabled(View pay) throws InterruptedException {
		for (int i = 0; i < 250 && !pay.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
