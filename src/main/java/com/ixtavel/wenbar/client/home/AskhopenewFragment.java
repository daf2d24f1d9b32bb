/*
 * Builds the discovery home screen. It inflates the layout, wires each entry row to open its
 * screen, and keeps the new-item badges in step with counters held by AskbarApplication. A
 * broadcast receiver listens on the "jason.broadcast.action" action and calls setnews when its
 * "data" extra reports a new message, shaishai or huodong. setnews also runs once at view
 * creation. mActivity comes from onAttach, which the fragment lifecycle runs before onCreateView,
 * where the click handlers and receiver registration use it.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;

public class AskhopenewFragment extends Fragment{
	View view;
	/**
	 * Both branches call the same setnews, so any of the three "data" values refreshes every
	 * badge, not only the matching one.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到新消息通知，更新UI
			if ("hasnewmessage".equals(intent.getExtras().getString("data"))) {
				setnews();
			}		
			if ("hasnewshaishai".equals(intent.getExtras().getString("data"))||
					"hasnewhuodong".equals(intent.getExtras().getString("data"))) {
				setnews();
			}	
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		// The root is kept in a field because setnews looks up badge views through it after
		// onCreateView has returned.
		view = inflater.inflate(R.layout.activity_waityounew, container, false);
		((TextView) view.findViewById(R.id.title_text))
		.setText(R.string.discoverasktitle);		
		view.findViewById(R.id.home_message_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logged-in user goes to the message screen; otherwise the login screen
						// opens instead.
						if(AskbarApplication.getInstance().isLogin()){
							Intent i = new Intent(mActivity, AskMessageActivity.class);
							mActivity.startActivity(i);
						}else{
							Intent i = new Intent(mActivity, LoginActivity.class);
							startActivity(i);
						}
					}
				});
		// Only intents carrying this action reach the receiver, which is registered through the
		// application helper with the host activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jason.broadcast.action");
		AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);
		
		huodongask_layout = (LinearLayout) view
				.findViewById(R.id.huodongask_layout);
		huodongask_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AskbarApplication.getInstance().isLogin()) {
					Intent i = new Intent(mActivity,
							AskHuodongListActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(mActivity, LoginActivity.class);
					startActivity(i);
				}
			}

		});

		shangcheng_layout = (LinearLayout) view
				.findViewById(R.id.shangcheng_layout);
		shangcheng_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AskbarApplication.getInstance().isLogin()) {
					Intent i = new Intent(mActivity,AskShangchengActivity.class);
					// Passes the extra "lb" as the string "0" to the shop screen.
					i.putExtra("lb", "0");
					startActivity(i);
				} else {
					Intent i = new Intent(mActivity, LoginActivity.class);
					startActivity(i);
				}
			}

		});
		shaishaiask_layout = (LinearLayout) view.findViewById(R.id.shaishaiask_layout);
		// Unlike the message, huodong and shop rows, this row and the zhishi row open their
		// screens without a login check.
		shaishaiask_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent i = new Intent(mActivity,AskshaishaiListActivity.class);
					startActivity(i);	
			}
		});
		zhishiask_layout = (LinearLayout) view.findViewById(R.id.zhishiask_layout);
		zhishiask_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,AskZhishiActivity.class);
				startActivity(i);	
			}
			
		});
		// Sets badge state from the current counters, so the screen is right before any broadcast
		// arrives.
		setnews();
		return view;
	}
	@Override
	public void onDestroy() {
		// Unregisters the receiver from the host activity before the fragment is torn down.
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/**
	 * The general dot is shown when any of four counters is not "0": reply, huodong, system
	 * notification and shaishai. If all four are "0" it becomes INVISIBLE and keeps its space; a
	 * replynew of "2", or a null value, shows it. For shaishai and huodong, a value other than "0"
	 * shows the news marker and hides the plain flag with GONE, and "0" swaps them back. So one
	 * view of each pair is visible at a time.
	 */
	private void setnews(){
		if("0".equals(AskbarApplication.getInstance().getReplynew())
				&&"0".equals(AskbarApplication.getInstance().getHuodongcount())
				&&"0".equals(AskbarApplication.getInstance().getSystemnotificationcount())
				&&"0".equals(AskbarApplication.getInstance().getShaishaicount())){
			view.findViewById(R.id.home_newmessage).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.home_newmessage).setVisibility(View.VISIBLE);
		}
		if(!"0".equals(AskbarApplication.getInstance().getIsnewshaishai())){
			view.findViewById(R.id.has_shaishainews).setVisibility(View.VISIBLE);
			view.findViewById(R.id.shaishai_flag).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.has_shaishainews).setVisibility(View.GONE);
			view.findViewById(R.id.shaishai_flag).setVisibility(View.VISIBLE);
		}
		if(!"0".equals(AskbarApplication.getInstance().getHasnewhuodong())){
			view.findViewById(R.id.has_huodongnews).setVisibility(View.VISIBLE);
			view.findViewById(R.id.huodong_flag).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.has_huodongnews).setVisibility(View.GONE);
			view.findViewById(R.id.huodong_flag).setVisibility(View.VISIBLE);
		}
	}
	// activity
	private Activity mActivity;
	private LinearLayout huodongask_layout;
	private LinearLayout shaishaiask_layout;
	private LinearLayout shangcheng_layout;
	private LinearLayout zhishiask_layout;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);

	}
}
