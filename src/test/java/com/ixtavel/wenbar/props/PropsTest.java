/*
 * Tests the prop store, one's own props, giving props and cashing in received gifts against the
 * server. PropFunctions.paid marks an order paid on the server, and PayTask.setPaid marks it paid
 * for the payment SDK. Each user name gets a nanoTime suffix, which keeps the tests' data on the
 * shared server apart. buyPaid() sets up owned props without any screen, and props() reads them
 * back through GetMyDaojuListRequest. In those answers getIsfollow carries the owned count.
 */
package com.ixtavel.wenbar.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.client.home.AskDashangListActivity;
import com.ixtavel.wenbar.client.home.AskMyDaojuActivity;
import com.ixtavel.wenbar.client.home.AskMyDaoju_sel_Activity;
import com.ixtavel.wenbar.client.home.AskShangchengActivity;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetMyDaojuListRequest;
import com.ixtavel.wenbar.request.MakeOrderRequest;
import com.ixtavel.wenbar.request.SendGiftRequest;
import com.ixtavel.wenbar.util.alipay.AliPayActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PropFunctions;

/** The store, one's props, giving them and turning received gifts into money. */
@RunWith(RobolectricTestRunner.class)
public class PropsTest {

	@Test
	public void anOrderCreditsItsPropsOnlyOncePaid() throws Exception {
		UserEntity me = signedIn("shop");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AskShangchengActivity.class).putExtra("lb", "0");
		AskShangchengActivity shop = Robolectric.buildActivity(AskShangchengActivity.class, open).setup().get();
		ListView list = StandIn.list(shop);
		// The store loads its list on another thread; waits for at least 3 data rows, not counting
		// headers and footers.
		StandIn.waitUntil(() -> StandIn.rows(list) >= 3);
		shop.findViewById(R.id.MessageButton).performClick();
		// Buying with nothing chosen only shows a toast.
		assertEquals("请选择要购买的道具", ShadowToast.getTextOfLatestToast());

		row(list, 1).findViewById(R.id.add_daoju).performClick(); // 咖啡 2.50 x 2
		// Two pieces at 2.50 make the total 5.00.
		StandIn.waitUntil(() -> "5.00".equals(StandIn.text(shop, R.id.tv_zongjine)));
		shop.findViewById(R.id.MessageButton).performClick();
		// Tapping buy first places the order on the server, and only then starts the payment
		// screen.
		StandIn.waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
		Intent payIntent = shadowOf(shop).getNextStartedActivity();
		// The payment intent carries the total in "zifujie" and the server's order id in
		// "orderid".
		assertEquals("5.00", payIntent.getCharSequenceExtra("zifujie").toString());
		String orderid = payIntent.getStringExtra("orderid");

		AliPayActivity pay = Robolectric.buildActivity(AliPayActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.pay).performClick();
		// While the order is unpaid, paying only shows a toast, keeps the store open and credits
		// no props.
		StandIn.waitUntil(() -> "支付未完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(shop.isFinishing());
		assertTrue(props(me).isEmpty());

		// Both the SDK and the server must see the order as paid before the second tap succeeds.
		PayTask.setPaid(orderid);
		PropFunctions.paid(orderid);
		pay.findViewById(R.id.pay).performClick();
		// A successful payment finishes both the payment screen and the store.
		StandIn.waitUntil(() -> pay.isFinishing() && shop.isFinishing());
		List<AsklabelEntity> mine = props(me);
		assertEquals("咖啡", mine.get(0).getTagname());
		// The single prop row holds the two pieces bought.
		assertEquals("2", mine.get(0).getIsfollow());
	}

	@Test
	public void cancellingTheQuantityPopupTakesTheRowOutOfTheTotal() throws Exception {
		signedIn("undo");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AskShangchengActivity.class).putExtra("lb", "0");
		AskShangchengActivity shop = Robolectric.buildActivity(AskShangchengActivity.class, open).setup().get();
		ListView list = StandIn.list(shop);
		StandIn.waitUntil(() -> StandIn.rows(list) >= 3);
		// Checking the box alone chooses one piece.
		row(list, 1).findViewById(R.id.checkBox1).performClick(); // 咖啡 2.50
		StandIn.waitUntil(() -> "2.50".equals(StandIn.text(shop, R.id.tv_zongjine)));
		row(list, 1).findViewById(R.id.daoju_shuliang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the quantity popup leaves the total as it was.
		assertEquals("2.50", StandIn.text(shop, R.id.tv_zongjine));
		EditText quantity = (EditText) latestPopup().getContentView().findViewById(R.id.shuliang);
		quantity.setText(""); // cleared to type a new number, then the popup's own + and -
		latestPopup().getContentView().findViewById(R.id.delete).performClick();
		latestPopup().getContentView().findViewById(R.id.add).performClick();
		// After minus and then plus from an empty field, the popup shows 1.
		assertEquals("1", quantity.getText().toString());
		latestPopup().getContentView().findViewById(R.id.post_btqx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the popup unchecks the row and takes its 2.50 out, so the total falls to
		// 0.00.
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkBox1)).isChecked());
		assertEquals("0.00", StandIn.text(shop, R.id.tv_zongjine));
	}

	@Test
	public void aGivenPropShowsInTheReceiversGiftLog() throws Exception {
		UserEntity to = signedIn("to");
		UserEntity me = signedIn("giver");
		// The giver owns 3 pieces of product "3" before the gift screen opens.
		buyPaid(me, "3", 3);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AskMyDaoju_sel_Activity.class)
				.putExtra("fuid", to.getUid()).putExtra("pid", "7").putExtra("lb", "0");
		AskMyDaoju_sel_Activity sel = Robolectric.buildActivity(AskMyDaoju_sel_Activity.class, open).setup().get();
		ListView list = StandIn.list(sel);
		StandIn.waitUntil(() -> StandIn.rows(list) >= 1);
		// Clicking a row opens the popup for the gift count; one plus raises it to 2.
		row(list, 0).performClick();
		View pop = latestPopup().getContentView();
		pop.findViewById(R.id.add).performClick();
		// The value shown for the count of 2 is 20.00.
		assertEquals("20.00", ((TextView) pop.findViewById(R.id.jiazhi)).getText().toString());
		pop.findViewById(R.id.post_btqd).performClick();
		StandIn.waitUntil(() -> "道具赠送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && sel.isFinishing());
		// 3 bought − 2 given leaves 1.
		assertEquals("1", props(me).get(0).getIsfollow());

		// Switches to the receiver, whose gift log must name the giver and the count 2.
		AskbarApplication.getInstance().saveUserInfo(to);
		AskDashangListActivity log = Robolectric.buildActivity(AskDashangListActivity.class).setup().get();
		ListView logList = StandIn.list(log);
		StandIn.waitUntil(() -> StandIn.rows(logList) >= 1);
		View entry = row(logList, 0);
		assertEquals(me.getUsername(), ((TextView) entry.findViewById(R.id.topic_user_name)).getText().toString());
		assertEquals("打赏 " + to.getUsername() + " 奖杯 ×2", ((TextView) entry.findViewById(R.id.thanksomeone)).getText().toString());
	}

	@Test
	public void aStudioCreatorTurnsReceivedGiftsIntoMoney() throws Exception {
		UserEntity giver = signedIn("fan");
		// The giver owns 2 of product "3" and 1 of product "1", which are given next.
		buyPaid(giver, "3", 2);
		buyPaid(giver, "1", 1);
		UserEntity me = StandIn.studioOwner("creator" + System.nanoTime());
		AskbarApplication.getInstance().saveUserInfo(me);
		// Records two gifts between the two users through SendGiftRequest, for product "3" count 2
		// and product "1" count 1, leaving two rows to cash in.
		assertNull(StandIn.send(new SendGiftRequest(me.getUid(), giver.getUid(), "d", "3", "2", "1")).error);
		assertNull(StandIn.send(new SendGiftRequest(me.getUid(), giver.getUid(), "d", "1", "1", "1")).error);

		AskMyDaojuActivity screen = Robolectric.buildActivity(AskMyDaojuActivity.class).setup().get();
		ListView list = StandIn.list(screen);
		StandIn.waitUntil(() -> StandIn.rows(list) >= 2);
		row(list, 0).findViewById(R.id.checkBox1).performClick(); // one row: the header box stays unchecked
		// A row view rebuilt for the same position stays checked, so the checked state lives in
		// the adapter, not in the view.
		View again = list.getAdapter().getView(list.getHeaderViewsCount(), null, list); // scrolled off and back
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		screen.findViewById(R.id.reply_layout).findViewById(R.id.checkBox1).performClick(); // all
		// With all rows chosen, the total is 21.00.
		assertEquals("21.00", StandIn.text(screen, R.id.tv_zongjine));
		StandIn.waitUntil(() -> ((CheckBox) row(list, 0).findViewById(R.id.checkBox1)).isChecked()); // rows redrawn
		screen.findViewById(R.id.MessageButton).performClick();
		// The cash-out popup asks for a payment account before it is confirmed.
		View pop = latestPopup().getContentView();
		((EditText) pop.findViewById(R.id.zhifuaccount)).setText("me@pay.example");
		pop.findViewById(R.id.post_btqd).performClick();
		// Success shows the toast and the empty-list layout; the received props are then gone on
		// the server.
		StandIn.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您已成功申请兑换道具")
				&& screen.findViewById(R.id.no_datas_layout).getVisibility() == View.VISIBLE);
		assertTrue(props(me).isEmpty());
	}

	private static UserEntity signedIn(String name) throws Exception {
		UserEntity user = StandIn.signIn(name + System.nanoTime(), "pw");
		AskbarApplication.getInstance().saveUserInfo(user);
		return user;
	}

	/** Orders through the store's request and has the payment provider tell the server it was paid. */
	private static void buyPaid(UserEntity user, String productid, int count) throws Exception {
		// Builds the order JSON by string concatenation; the first result entry's tagid holds the
		// order id that is then marked paid.
		StandIn.Answer<AsklabelEntity> order = StandIn.send(new MakeOrderRequest("{\"uid\":\"" + user.getUid()
				+ "\",\"username\":\"x\",\"products\":[{\"count\":\"" + count + "\",\"productid\":\"" + productid + "\"}]}"));
		PropFunctions.paid(order.result.getRespResult().get(0).getTagid());
	}

	private static List<AsklabelEntity> props(UserEntity user) throws Exception {
		StandIn.Answer<AsklabelEntity> answer = StandIn.send(new GetMyDaojuListRequest("{\"uid\":\"" + user.getUid() + "\"}"));
		return answer.result.getRespResult();
	}

	private static View row(ListView list, int position) {
		// Maps a data position to a child view: headers + position − first visible. For example, 1
		// header, position 1 and first visible 0 give child 2. Null when the row is off screen.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static PopupWindow latestPopup() {
		// The latest popup shown anywhere in the application, not only on the current screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
