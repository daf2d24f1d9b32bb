/*
 * Shows the signed-in user's item list from GetMyDaojuListRequest and, when getIsroomcreater()
 * returns "1", lets the user select items and submit them for exchange together with an account
 * typed into a popup. askList is the shared state: loadDatas clears and refills it, the adapter
 * renders it, and the select-all box, the handler and the popup's confirm button all read the
 * isrecommend flag on each entry. The running total is kept as text in tv_zongjine, which
 * MessageButton parses and GiftToMoneyRequest sends unchanged. Network callbacks are wrapped in
 * MyPost.post before they touch views.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskMyDaojuAdapter;
import com.ixtavel.wenbar.entity.AsklabelEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetMyDaojuListRequest;
import com.ixtavel.wenbar.request.GiftToMoneyRequest;
import com.ixtavel.wenbar.util.Constants;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AskMyDaojuActivity extends Activity {
	private ListView data_list;
	/**
	 * One list shared by the adapter, the select-all box, the handler and the exchange confirm
	 * button; loadDatas refills it in place rather than replacing it.
	 */
	private List<AsklabelEntity> askList = new ArrayList<AsklabelEntity>();
	private PullToRefreshListView listview_layout;
	/**
	 * Rebuilt on every successful load, so it is null until the first one finishes.
	 */
	private AskMyDaojuAdapter adapter;
	private View loadingView;
	private NoDatasLayout no_datas_layout;
	private Button MessageButton;
	private LinearLayout reply_layout;
	/**
	 * Set by this class to "0.00" or to #0.00-formatted text, so MessageButton can parse it back
	 * with Double.valueOf.
	 */
	private TextView tv_zongjine;
	private CheckBox checkBox1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydaoju_ask);

		TextView post_title = (TextView) findViewById(R.id.title_text);
		post_title.setText("我的道具");

		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reply_layout =(LinearLayout) findViewById(R.id.reply_layout);
		Button title_action = (Button) findViewById(R.id.title_action);
		//显示右边按钮
		title_action.setText("打赏记录");
		title_action.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i =new Intent(AskMyDaojuActivity.this,AskDashangListActivity.class);
				startActivity(i);
			}

		});
		tv_zongjine = (TextView) findViewById(R.id.tv_zongjine);
		
		// The popup and its account field are built once and reused each time MessageButton opens
		// it, so the field keeps its last text between openings.
		final View view = View.inflate(AskMyDaojuActivity.this,R.layout.activity_tixian_account, null);
		final PopupWindow pop = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		final EditText zhifuaccount=(EditText) view.findViewById(R.id.zhifuaccount);
		view.findViewById(R.id.post_btqd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ValidateUtil.isNull(zhifuaccount.getText().toString())){
					// Builds the JSON array by hand from the selected entries, with count from
					// getIsfollow() and productid from getDescription(); with both entries
					// selected as 2/A and 1/B the loop yields
					// [{"count":"2","productid":"A"},{"count":"1","productid":"B"}, and the last
					// index trims that trailing comma before the bracket is closed.
					String products = "[";
					for (int i = 0; i < askList.size(); i++) {
						AsklabelEntity entity = askList.get(i);
						if(entity.getisIsrecommend()){
							products+="{"+"\"count\":"+"\""+entity.getIsfollow()+"\""+","
									+"\"productid\":"+"\""+entity.getDescription()+"\""+"},";
						}
						if(i==(askList.size()-1)){
							products=products.substring(0, products.length()-1);
						}
					}
					products+="]";
					// Sends the typed account, an empty second argument, the uid, user name and
					// client id from AskbarApplication, the product array and the displayed total.
					GiftToMoneyRequest request=new GiftToMoneyRequest(zhifuaccount.getText().toString(),
							"",AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUserName(),AskbarApplication.getInstance().getClientid(),
							products,tv_zongjine.getText().toString());
					new Sender().send(request, new RequestListener<BaseResultEntity<?>>(){
						@Override
						public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result,IRequest<?> message) {
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AskMyDaojuActivity.this, "您已成功申请兑换道具，客服会在一个工作日内私信联系您！", Toast.LENGTH_LONG).show();
									// Reloading resets the total to 0.00, unchecks the select-all
									// box and shows the list as the server now returns it.
									loadDatas();
								}
							});
						}
						@Override
						public void onError(final Exception e,IRequest<?> message) {
							MyPost.post(new Runnable() {
								@Override
								public void run() {
									ErrorInfo errinfo=new ErrorInfo(AskMyDaojuActivity.this,e.getMessage(),1);
									errinfo.editerrorinfo();
								}
							});
						}});
					// Dismisses right after sending without waiting for the reply; the toast or
					// error shows later from the callback.
					pop.dismiss();
				}else{
					// An empty account leaves the popup open.
					Toast.makeText(AskMyDaojuActivity.this, "请输入兑换用支付宝帐号", Toast.LENGTH_LONG).show();
				}
			}
		});
		view.findViewById(R.id.post_btqx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		MessageButton=(Button) findViewById(R.id.MessageButton);
		checkBox1 =(CheckBox) findViewById(R.id.checkBox1);
		// The bottom bar and the listeners on MessageButton and checkBox1 are set up only in this
		// case; otherwise the bar is hidden and both views keep no listener.
		if("1".equals(AskbarApplication.getInstance().getIsroomcreater())){
			reply_layout.setVisibility(View.VISIBLE);
			MessageButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Double zonge=Double.valueOf(tv_zongjine.getText().toString());
					// A total of 0.00 asks the user to select items, a positive total below
					// Constants.MINTIXIANJINE is refused, and anything else opens the account
					// popup.
					if(zonge.compareTo(Double.valueOf(0))>0){
						if(zonge.compareTo(Constants.MINTIXIANJINE)<0){
							Toast.makeText(AskMyDaojuActivity.this, "您兑换的总额需要高于10元", Toast.LENGTH_LONG).show();
						}else{
							pop.showAtLocation(v,Gravity.CENTER, 0, 0);
							pop.setBackgroundDrawable(new ColorDrawable(0));
							pop.setOutsideTouchable(false);
							// Focus is switched on after showing and applied by update(), so the
							// account field can take keyboard input.
							pop.setFocusable(true);
							pop.update();
							pop.setContentView(view);
						}
					}else{
						Toast.makeText(AskMyDaojuActivity.this, "请选择要兑换的道具", Toast.LENGTH_LONG).show();
					}
				}
			});
			checkBox1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so checked selects and totals every
					// item, rows that are off screen too, and unchecked deselects every item and
					// resets the total to 0.00.
					Double zongje=0.00;
					DecimalFormat df=new DecimalFormat("#0.00");
					if(!checkBox1.isChecked()){
						checkBox1.setChecked(false);
						for (AsklabelEntity entity : askList) {
							entity.setIsrecommend(false);
						}
					}else{
						checkBox1.setChecked(true);
						for (int i = 0; i < askList.size(); i++) {
							AsklabelEntity entity = askList.get(i);
							entity.setIsrecommend(true);
							// Each entry's getDisplayorder() is parsed as the amount to add; text
							// that is not a number throws NumberFormatException.
							zongje+=Double.parseDouble(entity.getDisplayorder());
						}
					}
					// Rows re-render from the flags just set.
					adapter.notifyDataSetChanged();
					tv_zongjine.setText(df.format(zongje));
				}
			});
		}else{
			reply_layout.setVisibility(View.GONE);
		}

		// 下拉刷新
		listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
		data_list = listview_layout.getRefreshableView();
		// Pulling stays off here; reloads come from the empty-state tap and from a successful
		// exchange.
		listview_layout.setMode(Mode.DISABLED);

		loadingView = findViewById(R.id.loading_view);
		no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
		no_datas_layout.setText(false);
		no_datas_layout.setImgres(R.drawable.ask_nodaoju_img2);
		no_datas_layout.setHintMsg("", true);
		// Tapping the empty-state view retries the load, which is the way back after an error.
		no_datas_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas();
			}
		});

		loadDatas();
	}

	/*
	 * 选中道具变化后更新兑换总额及全选状态
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Recomputes the total from the flags and syncs the select-all box: entries worth 3.5
			// and 12 selected out of three give 15.50 with the box unchecked; with an empty list
			// countsel and size are both 0, so the box ends up checked.
			case 23:
				Double zongje=0.00;
				DecimalFormat df=new DecimalFormat("#0.00");
				int countsel=0;
				for (int i = 0; i < askList.size(); i++) {
					AsklabelEntity entity = askList.get(i);
					if(entity.getisIsrecommend()){
						zongje+=Double.parseDouble(entity.getDisplayorder());
						countsel++;
					}
				}
				if(countsel==askList.size()){
					checkBox1.setChecked(true);
				}else{
					checkBox1.setChecked(false);
				}
				tv_zongjine.setText(df.format(zongje));
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// Reset before the request because the list is refilled with fresh entries from the
		// response.
		tv_zongjine.setText("0.00");
		checkBox1.setChecked(false);
		// The body is a hand-built JSON object, e.g. {"uid":"42"} for uid 42.
		GetMyDaojuListRequest request=new GetMyDaojuListRequest("{\"uid\":" + "\"" + AskbarApplication.getInstance()
				.getUid() + "\"}");
		new Sender().send(request, new RequestListener<AsklabelEntity>(){
			@Override
			public void onReceived(final BaseResultEntity<AsklabelEntity> result,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						List<AsklabelEntity> list = result.getRespResult();
						if (askList != null) {
							askList.clear();
						}
						for (AsklabelEntity topicEntity : list) {
							askList.add(topicEntity);
						}
						if(askList.isEmpty()){
							no_datas_layout.setVisibility(View.VISIBLE);
							listview_layout.setVisibility(View.GONE);
							// Hidden when there is nothing to exchange; the else branch shows it
							// again only in the "1" getIsroomcreater() case.
							reply_layout.setVisibility(View.GONE);
						}else{
							no_datas_layout.setVisibility(View.GONE);
							listview_layout.setVisibility(View.VISIBLE);
							if("1".equals(AskbarApplication.getInstance().getIsroomcreater())){
								reply_layout.setVisibility(View.VISIBLE);
							}
						}
						// A new adapter is created on each load and handed the handler and
						// checkBox1.
						adapter = new AskMyDaojuAdapter(AskMyDaojuActivity.this,askList,handler,checkBox1);
						data_list.setAdapter(adapter);
						listview_layout.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public void onError(final Exception e,IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo=new ErrorInfo(AskMyDaojuActivity.this,e.getMessage());
						errinfo.editerrorinfo();
						// The empty-state view is shown so that tapping it can retry; the list
						// view is left as it was.
						no_datas_layout.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						reply_layout.setVisibility(View.GONE);
					}
				});
			}});
	}
}
