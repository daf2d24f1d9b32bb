/*
 * Shows a recommended post in a full-screen WebView and lets the user share it. onCreate reads the
 * post URL, title and picture from the launching intent, and init loads the page and replaces the
 * default share fields with these values. The header button closes the screen, and the popup
 * button opens a YtTemplate share panel for four platforms. YtTemplate.init in init is paired with
 * YtTemplate.release in onDestroy.
 */
package com.ixtavel.wenbar.client.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cn.pelrito.youtui_template.YtTemplate;
import cn.pelrito.ytcore.YtShareListener;
import cn.pelrito.ytcore.data.ShareData;
import cn.pelrito.ytcore.data.YtPlatform;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.BaseActivity;

public class ToppostActivity extends BaseActivity{
	
	private WebView toppostcotent;
	private Button open_menu;
	private String topposturl;
	private String topposttitle;
	private String toppostpic;
	
	/**
	 * A suffix that init appends to the post title; for a title "Market notes" the shared title
	 * becomes "Market notes" followed by this suffix.
	 */
	private String share_title = "_分享自偶旁网";
	private String share_content;
	/**
	 * This default and the image default below are both overwritten in init by the intent's URL
	 * and picture.
	 */
	private String share_url="http://stockqa.example/space.php?do=topposts&uid=";
	private String share_imgurl="http://stockqa.example/template/default/image/images/oupun_logo_09.png";
	
	@Override
	public void onCreate(Bundle savedInstanceState)    
    {    
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_toppostmain);
        
        // All three extras must be read before init, which uses them for the page and for the
        // share data.
        topposturl = getIntent().getStringExtra("topposturl");
	    topposttitle = getIntent().getStringExtra("topposttitle");
	    toppostpic = getIntent().getStringExtra("toppostpic");
	    
	    init();
		    
    }
	
	private void init()
    {
		open_menu = (Button)this.findViewById(R.id.open_menu);
		// The header button is relabelled and only finishes the activity, acting as a back button.
		open_menu.setText("推荐帖");
		open_menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}			
		});
		
		toppostcotent = (WebView)this.findViewById(R.id.webView1);
		// JavaScript is enabled before loading so that script-driven post pages render.
		toppostcotent.getSettings().setJavaScriptEnabled(true);		
		toppostcotent.loadUrl(topposturl);
		
		this.share_title = topposttitle+share_title;
		this.share_imgurl = toppostpic;
		this.share_url = topposturl;
		this.share_content = topposttitle;
		// Must run before a YtTemplate is built in youtuishare; onDestroy releases it.
		YtTemplate.init(this);

		Button popupBt = (Button) findViewById(R.id.popup_bt);
		popupBt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				youtuishare();
			}
		});
    }
	
    @Override
    protected void onDestroy() {
    	YtTemplate.release(this);
    	super.onDestroy();
    }
	
	/**
	 * Builds one ShareData from the fields set in init and gives that same object to all four
	 * platforms. Success, pre-share and cancel each dismiss the panel, while an error leaves it
	 * open.
	 */
	private void youtuishare()
	{
		ShareData viewShareData = new ShareData();
		viewShareData.setDescription(share_title);
		viewShareData.setTitle(share_title);		
		viewShareData.setText(share_content);
		
		viewShareData.setImageUrl(share_imgurl);
		viewShareData.setTargetUrl(share_url);
		
		// Template type 0 with the points option turned off.
		YtTemplate shareTemplate = new YtTemplate(this, 0, false);
		shareTemplate.setShareData(viewShareData);
		shareTemplate.setCapData(viewShareData);
		YtShareListener listener = new YtShareListener() {
			
			@Override
			public void onSuccess(YtPlatform platform, String result) {
				YtTemplate.dismiss();
				
			}
			
			@Override
			public void onPreShare(YtPlatform platform) {
				YtTemplate.dismiss();
				
			}
			
			@Override
			public void onError(YtPlatform platform, String error) {
				
				
			}
			
			@Override
			public void onCancel(YtPlatform platform) {
				YtTemplate.dismiss();
				
			}
		};
		shareTemplate.addListener(YtPlatform.PLATFORM_QZONE, listener);
		shareTemplate.addListener(YtPlatform.PLATFORM_SINAWEIBO, listener);
		shareTemplate.addListener(YtPlatform.PLATFORM_WECHAT, listener);
		shareTemplate.addListener(YtPlatform.PLATFORM_WECHATMOMENTS, listener);
		
		shareTemplate.addData(YtPlatform.PLATFORM_QZONE, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_SINAWEIBO, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_WECHAT, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_WECHATMOMENTS, viewShareData);
		shareTemplate.show();
 
		
	}
}
