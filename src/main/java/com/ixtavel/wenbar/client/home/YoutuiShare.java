/*
 * Prepares share text and opens a YtTemplate share panel for four platforms. The constructor
 * cleans the title and content and resolves the image URL, and youtuishare then builds two
 * ShareData objects and shows the panel. The WeChat Moments entry gets its own object that always
 * carries the real title; the other platforms share the second object. The setters let callers
 * change the fields before youtuishare, but they clean their input differently from the
 * constructor.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;

import cn.pelrito.youtui_template.YtTemplate;
import cn.pelrito.ytcore.YtShareListener;
import cn.pelrito.ytcore.data.ShareData;
import cn.pelrito.ytcore.data.YtPlatform;
import cn.pelrito.ytcore.util.HttpUtils;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.util.DateUtils;
import com.easy.cn.ws.util.ValidateUtil;

public class YoutuiShare{
	
	/**
	 * These defaults matter only for the image URL, which keeps its default when the constructor
	 * gets a null image. The title, content and URL are always replaced in the constructor.
	 */
	private String share_title = "分享自股票问吧";
	private String share_content;
	private String share_url="http://stockqa.example";
	private String share_imgurl="http://stockqa.example/template/default/image/Icon_180.png";
	
	private Activity shareactivity;
	ShareData viewShareData;
	public YoutuiShare(String share_title,String share_content,String share_url,String share_imgurl,Activity shareactivity)
	{
		// The title and content must be non-null. Img tags, "&nbsp;" and "<br>" are removed, then
		// the text is cut to 20 characters; e.g. "<img src=x>Hi&nbsp;there" becomes "Hithere".
		String share_title_tmp = share_title.replaceAll("(<(img)[^>]*>|&nbsp;|<br>)", "");
		if(share_title_tmp.length()>20)
		{
		    this.share_title = share_title_tmp.substring(0,20);
		}
		else
		{
			this.share_title = share_title_tmp;
		}
		
		String share_content_tmp = share_content.replaceAll("(<(img)[^>]*>|&nbsp;|<br>)", "");
		if(share_content_tmp.length()>20)
		{
		    this.share_content = share_content_tmp.substring(0,20);
		}
		else
		{
			this.share_content = share_content_tmp;
		}
		
		// The URL is stored as given, without any cleanup.
		this.share_url = share_url;
		
		// When ValidateUtil.isNull reports the image as null, the default icon is kept. An
		// absolute URL is stored as is, and a relative one is joined to the server root without
		// adding a slash. For example, "/img/a.png" becomes the root followed by "/img/a.png", so
		// relative paths need a leading slash.
		if(!ValidateUtil.isNull(share_imgurl))
		{
			if(share_imgurl.startsWith("http"))
			{
				this.share_imgurl = share_imgurl;
			}else
			{
				this.share_imgurl = "http://stockqa.example"+share_imgurl;
			}
		}
		
		this.shareactivity = shareactivity;
	}
	
	/**
	 * Passed both to the YtTemplate constructor and to setHasAct; nothing in this class changes
	 * it.
	 */
	private boolean usePointSys = false;
	
	private YtTemplate shareTemplate;
	/**
	 * Nothing in this class sets this to true, so onPreShare always dismisses the panel.
	 */
	private boolean isShowSharePop = false; 
	
	public void youtuishare(boolean istitle)
	{
		// When strnull maps the content to "0", a fixed default text is used. Otherwise "..." is
		// appended to mark the 20-character cut made earlier.
		if("0".equals(AskbarApplication.getInstance().strnull(this.share_content)))
		{
			this.share_content = "分享自股票问吧";
		}else
		{
			this.share_content = this.share_content+"...";
		}
		
		viewShareData = new ShareData();
		viewShareData.setAppShare(false);
		viewShareData.setDescription(share_title);
		// With istitle false, the main share data uses the fixed default title and keeps the real
		// title only as the description.
		if(istitle)
		{
		    viewShareData.setTitle(share_title);
		}else
		{
			viewShareData.setTitle("分享自股票问吧");
		}
		viewShareData.setText(share_content);
		viewShareData.setTargetUrl(share_url);
		viewShareData.setPublishTime(DateUtils.getTodayDate());
		viewShareData.setTargetId("100");
		
		
		viewShareData.setImage(ShareData.IMAGETYPE_INTERNET, share_imgurl);
		
		// A copy of the main data except that its title is always share_title; it is registered
		// only for WeChat Moments.
		ShareData momentsShareData = new ShareData();
		momentsShareData.setAppShare(false);
		momentsShareData.setDescription(share_title);
		momentsShareData.setTitle(share_title);		
		momentsShareData.setText(share_content);
		momentsShareData.setTargetUrl(share_url);
		momentsShareData.setPublishTime(DateUtils.getTodayDate());
		momentsShareData.setTargetId("100");
		
		momentsShareData.setImage(ShareData.IMAGETYPE_INTERNET, share_imgurl);
		
		
		YtTemplate.init(shareactivity);
	    // Created with template type 3, but showTemplate then resets the type to 0.
	    shareTemplate = new YtTemplate(shareactivity, 3, usePointSys);
	    // Must run after shareTemplate has been created.
	    showTemplate(0);
		
	    shareTemplate.setShareData(viewShareData);
		shareTemplate.setCapData(viewShareData);
		YtShareListener shareListener = new YtShareListener() {
			
			@Override
			public void onSuccess(YtPlatform platform, String result) {				
				// Success and cancel both delete the image file whose path the main share data
				// reports, even when Moments was the platform used.
				HttpUtils.deleteImage(viewShareData.getImagePath());
			}
			
			@Override
			public void onPreShare(YtPlatform platform) {
				if(!isShowSharePop)
				{
		    	    YtTemplate.dismiss();
				}
			}
			
			@Override
			public void onError(YtPlatform platform, String error) {
			
			}
			
			@Override
			public void onCancel(YtPlatform platform) {
				HttpUtils.deleteImage(viewShareData.getImagePath());
			}
		};
		shareTemplate.addListener(YtPlatform.PLATFORM_QZONE, shareListener);
		shareTemplate.addListener(YtPlatform.PLATFORM_SINAWEIBO, shareListener);
		shareTemplate.addListener(YtPlatform.PLATFORM_WECHAT, shareListener);
		shareTemplate.addListener(YtPlatform.PLATFORM_WECHATMOMENTS, shareListener);
		
		shareTemplate.addData(YtPlatform.PLATFORM_QZONE, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_SINAWEIBO, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_WECHAT, viewShareData);
		shareTemplate.addData(YtPlatform.PLATFORM_WECHATMOMENTS, momentsShareData);
		shareTemplate.show();
	}
	
	/**
	 * Adjusts the new template before any data is attached: popup height 0, the given template
	 * type, the points flag from usePointSys, and screenshot capture shown.
	 */
	private void showTemplate(int type) {
		
		shareTemplate.setPopwindowHeight(0);
		shareTemplate.setTemplateType(type);
        shareTemplate.setHasAct(this.usePointSys);
		shareTemplate.setScreencapVisible(true);
	}
	
	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		
		// Unlike the constructor, this keeps "<br>" and removes only img tags and "&nbsp;". For
		// example, "a<br>b" stays "a<br>b" here, while the constructor would make it "ab". The
		// result is then cut to 20 characters.
		String share_title_tmp = share_title.replaceAll("(<(img)[^>]*>|&nbsp;)", "");
		if(share_title_tmp.length()>20)
		{
		    this.share_title = share_title_tmp.substring(0,20);
		}
		else
		{
			this.share_title = share_title_tmp;
		}
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		// Same cleanup as setShare_title: img tags and "&nbsp;" are removed, "<br>" is kept, and
		// the text is cut to 20 characters.
		String share_content_tmp = share_content.replaceAll("(<(img)[^>]*>|&nbsp;)", "");
		if(share_content_tmp.length()>20)
		{
		    this.share_content = share_content_tmp.substring(0,20);
		}
		else
		{
			this.share_content = share_content_tmp;
		}
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_imgurl() {
		return share_imgurl;
	}

	/**
	 * Stored raw; a relative path given here is not prefixed with the server root, as the
	 * constructor would do.
	 */
	public void setShare_imgurl(String share_imgurl) {
		this.share_imgurl = share_imgurl;
	}

	public Activity getShareactivity() {
		return shareactivity;
	}

	public void setShareactivity(Activity shareactivity) {
		this.shareactivity = shareactivity;
	}
}
