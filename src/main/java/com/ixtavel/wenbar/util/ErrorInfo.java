/*
 * Reacts to an error string according to how it begins. Strings starting with "9903" are reported
 * to the server through a FeedbackRequest, and may first open the login screen. Strings starting
 * with the network-failure text only show a short toast, and only while the application-wide
 * isnetconnect flag is true. Every other string sets that flag back to true, is reported the same
 * way, and then shows a generic message.
 */
package com.ixtavel.wenbar.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.FeedbackRequest;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

public class ErrorInfo {

	private String errinfos;
	private Context context;
	private int lb=0;

	public ErrorInfo(Context context, String errinfo) {
		this.context = context;
		this.errinfos = errinfo;
	}

	public ErrorInfo(Context context, String errinfo,int lb) {
		this.context = context;
		this.errinfos = errinfo;
		this.lb=lb;
	}

	/**
	 * Checks the branches in order and uses only the first prefix that matches, so a "9903" string
	 * never reaches the flag logic.
	 */
	public void editerrorinfo() {
		if (errinfos.startsWith("9903")) {
			// The login screen is started before the feedback is sent, and the feedback is sent
			// either way.
			if (errinfos.indexOf("重新登录") >= 0) {
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
			}
			FeedbackRequest request = new FeedbackRequest(errinfos, "");
			Sender sender = new Sender();
			sender.send(request,
					new RequestListener<BaseResultEntity<?>>() {
						
						@Override
						public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
								IRequest<?> message) {
							MyPost.post(new Runnable() {

								@Override
								public void run() {
									// Shows only the text after the last "]". For example,
									// "9903[x]请重新登录" shows "请重新登录". With no "]", lastIndexOf gives
									// -1, so the whole string is shown.
									String errinfo = errinfos.substring(errinfos
											.lastIndexOf("]") + 1);
									Toast.makeText(context, errinfo,
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(final Exception e,
								IRequest<?> message) {
							MyPost.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
		} else if(errinfos.startsWith("网络访问失败！")) {
			// The flag limits this toast to the first failure in a row. Later failures show
			// nothing until another error clears the flag.
			if(AskbarApplication.getInstance().isIsnetconnect()){
				Toast.makeText(context, "网络访问失败，请查看网络是否正常连接", Toast.LENGTH_SHORT).show();
				AskbarApplication.getInstance().setIsnetconnect(false);
			}
		}else{
			// Any other error counts as proof the network works, so the next network failure can
			// show its toast again.
			AskbarApplication.getInstance().setIsnetconnect(true);
			FeedbackRequest request = new FeedbackRequest(errinfos, "");
			Sender sender = new Sender();
			sender.send(request,
					new RequestListener<BaseResultEntity<?>>() {
						
						@Override
						public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
								IRequest<?> message) {
							MyPost.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "数据查询出错，请尽快和管理员联系",
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(final Exception e,
								IRequest<?> message) {
							MyPost.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
		}

	}
}
