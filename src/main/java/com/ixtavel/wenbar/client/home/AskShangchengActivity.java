/*
 * Runs a shop screen that loads purchasable items for the current user, shows them in a list,
 * keeps a running total of the selected items, and places an order for them. loadDatas fills
 * askList in place and gives a new adapter the handler; the adapter's message 22 makes the handler
 * add up the entries whose getisIsrecommend flag is set and write the sum into tv_zongjine. The
 * buy button reads the same askList and tv_zongjine to build the order request, then opens the
 * payment screen with the returned order id. A "getnewgift" broadcast closes the screen.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskshangchengAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetShangchengListRequest;
import com.ixtavel.wenbar.request.MakeOrderRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.StringUtil;
import com.ixtavel.wenbar.util.alipay.AliPayActivity;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AskShangchengActivity extends Activity {

	private PullToRefreshListView listview_layout;
	private View loadingView;
	private ListView data_list;
	/**
	 * This one list object is shared by every adapter, the handler and the buy button, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<AsklabelEntity> askList = new ArrayList<AsklabelEntity>();
	private AskshangchengAdapter adapter;
	private NoDatasLayout no_datas_layout;
	/**
	 * Holds the formatted total. The buy button parses this text with Double.valueOf, so it must
	 * always hold numeric text such as "0.00".
	 */
	private TextView tv_zongjine;
	// "0" shows the "my props" button in the title bar
	private String lb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to come
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shangcheng_ask);

		IntentFilter filter = new IntentFilter("jason.broadcast.action");
		// The receiver lets another screen close this one. See onReceive below.
		AskbarApplication.getInstance().registerappreceiver(this, broadcastReceiver, filter);

		lb = getIntent().getStringExtra("lb");
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("商城");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button title_action = (Button) findViewById(R.id.title_action);
		// Comparing the literal first keeps the check null-safe, so a missing "lb" extra simply
		// hides the button.
		if ("0".equals(lb)){
			title_action.setVisibility(View.VISIBLE);
			title_action.setText("我的道具");
			title_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AskbarApplication.getInstance().isLogin()) {
						// The props screen is opened with empty fuid and pid values and lb set to
						// "1".
						Intent i = new Intent(AskShangchengActivity.this, AskMyDaoju_sel_Activity.class);
						i.putExtra("fuid", "");
						i.putExtra("pid", "");
						i.putExtra("lb", "1");
						AskShangchengActivity.this.startActivity(i);
					} else {
						Intent i = new Intent(AskShangchengActivity.this, LoginActivity.class);
						AskShangchengActivity.this.startActivity(i);
					}
				}
			});
		}else{
			title_action.setVisibility(View.GONE);
		}
		tv_zongjine = (TextView) findViewById(R.id.tv_zongjine);
		Button MessageButton = (Button) findViewById(R.id.MessageButton);
		MessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AskbarApplication.getInstance().isLogin()) {

					// Each flagged entry adds {"count":...,"productid":...}, with a comma after
					// it. For example, if item A (count 2, id 7) is flagged and B is the last item
					// and not flagged, the string becomes [{"count":"2","productid":"7"}]. An
					// empty list skips the loop and yields [].
					String products = "[";
					for (int i = 0; i < askList.size(); i++) {
						AsklabelEntity entity = askList.get(i);
						if (entity.getisIsrecommend()) {
							products += "{\"count\":\"" + entity.getIsfollow() + "\",\"productid\":\"" + entity.getTagid()
									+ "\"},";
						}
						// On the last index, the final character is dropped. This removes the
						// comma left by the last flagged entry.
						if (i == (askList.size() - 1)) {
							products = products.substring(0, products.length() - 1);
						}
					}
					products += "]";

					// A total of zero shows a toast instead of sending an order.
					if (Double.valueOf(tv_zongjine.getText().toString()) != 0) {

						// 调商城支付
						MakeOrderRequest request = new MakeOrderRequest("{\"uid\":\""
								+ AskbarApplication.getInstance().getUid() + "\",\"username\":\""
								+ StringUtil.escapeJson(AskbarApplication.getInstance().getUserName())
								+ "\",\"products\":" + products + "}");
						Sender s = new Sender();
						s.send(request, new RequestListener<AsklabelEntity>() {

							@Override
							public void onReceived(final BaseResultEntity<AsklabelEntity> result, IRequest<?> message) {

								// Like every request callback in this file, the UI work is wrapped
								// in MyPost.post rather than done directly in the listener.
								MyPost.post(new Runnable() {
									@Override
									public void run() {
										List<AsklabelEntity> list = result.getRespResult();
										Intent i = new Intent(AskShangchengActivity.this, AliPayActivity.class);
										i.putExtra("zifujie", tv_zongjine.getText());
										// The order id is the tagid of the first returned entity.
										// The displayed total text goes along as "zifujie".
										i.putExtra("orderid", list.get(0).getTagid());
										AskShangchengActivity.this.startActivity(i);
									}
								});

							}

							@Override
							public void onError(final Exception e, IRequest<?> message) {
								MyPost.post(new Runnable() {
									public void run() {

										ErrorInfo errinfo = new ErrorInfo(AskShangchengActivity.this, e.getMessage(),
												1);
										errinfo.editerrorinfo();
									}
								});
							}
						});

					} else {
						Toast.makeText(AskShangchengActivity.this, "请选择要购买的道具", Toast.LENGTH_LONG).show();
					}

				} else {
					Intent i = new Intent(AskShangchengActivity.this, LoginActivity.class);
					AskShangchengActivity.this.startActivity(i);
				}

			}
		});

		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		// 触摸列表时隐藏虚拟键盘
		data_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the soft keyboard if any view has focus.
				InputMethodManager imm = (InputMethodManager) AskShangchengActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = AskShangchengActivity.this.getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
				// Returning false leaves the touch event to the list, so scrolling and item clicks
				// still work.
				return false;
			}
		});

		// 禁用下拉刷新
		listview_layout.setMode(PullToRefreshBase.Mode.DISABLED);
		loadingView = findViewById(R.id.loading_view);
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		// Tapping the empty-state layout runs loadDatas again as a retry.
		no_datas_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas();
			}
		});
		loadDatas();
	}

	@Override
	protected void onDestroy() {
		// 取消注册广播
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Extras
			String action = intent.getExtras().getString("data");
			// Any other "data" value is ignored.
			if ("getnewgift".equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Resets the total to "0.00" before the request, because the reloaded list gets a new adapter.
	 * The request sends only the uid.
	 */
	private void loadDatas() {

		tv_zongjine.setText("0.00");

		GetShangchengListRequest request = new GetShangchengListRequest("{\"uid\":\""
				+ AskbarApplication.getInstance().getUid() + "\"}");
		Sender s = new Sender();
		s.send(request, new RequestListener<AsklabelEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<AsklabelEntity> result, IRequest<?> message) {

				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AsklabelEntity> list = result.getRespResult();
						// Clearing before adding makes a reload replace the old items instead of
						// appending to them.
						if (askList != null)
							askList.clear();
						for (AsklabelEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						// 显示无数据
						if (askList.isEmpty()) {
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
						} else {
							no_datas_layout.setVisibility(View.GONE);
							listview_layout.setVisibility(View.VISIBLE);
						}
						// Each load builds a new adapter around the shared askList and passes it
						// the handler, which is how selection changes reach message 22.
						adapter = new AskshangchengAdapter(AskShangchengActivity.this, askList, handler);
						data_list.setAdapter(adapter);

						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
						no_datas_layout.setVisibility(askList.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});

			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(AskShangchengActivity.this, e.getMessage());
						errinfo.editerrorinfo();
						// On failure, the empty-state layout is shown so the user can tap to
						// retry. The list's visibility is left as it was.
						no_datas_layout.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Recomputes the total price of the selected items on message 22.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:

				// The total is recomputed from scratch over the whole list on every message, so it
				// never drifts from the current flags.
				Double zongje = 0.0;
				// 设置精度。
				DecimalFormat df = new DecimalFormat("#0.00");

				for (int i = 0; i < askList.size(); i++) {
					AsklabelEntity entity = askList.get(i);
					if (entity.getisIsrecommend()) {
						// getDisplayorder is taken as the item's price text. For example, flagged
						// items "3.5" and "2" sum to 5.5 and display as "5.50". Text that is not a
						// number makes parseDouble throw NumberFormatException.
						zongje += Double.parseDouble(entity.getDisplayorder());
					}
				}

				tv_zongjine.setText(df.format(zongje));

				break;
			default:
				break;
			}
		}
	};
}
