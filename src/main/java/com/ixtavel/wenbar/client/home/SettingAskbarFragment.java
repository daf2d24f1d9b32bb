/*
 * Builds the signed-in user's home tab and keeps it in step with the login state held by
 * AskbarApplication. onCreateView inflates the layout, sets up avatar image options, registers the
 * broadcast receiver, wires the fixed menu rows and then calls loaddata. loaddata refreshes the
 * badges through hasnew, picks which rows to show from the room-creator flag, and then either
 * fetches the user's info or switches to the logged-out screen through nologin. The receiver calls
 * these same three methods again, so each of them must be safe to repeat on an already built view.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.widget.CircleImageView;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Shows the user's own page: either login_view with avatar, name and menu rows, or nologin_view
 * with a login button. It refreshes itself when a broadcast with action "jason.broadcast.action"
 * arrives.
 */
public class SettingAskbarFragment extends Fragment{
	/**
	 * Looked up again on every loaddata call and filled from the user-info response, or given the
	 * default picture when there is no avatar.
	 */
	CircleImageView my_image;
	TextView my_name;
	/**
	 * The inflated root; every helper finds its widgets through it, so none of them may run before
	 * onCreateView has assigned it.
	 */
	private View view;
	/**
	 * Set in onAttach, which runs before onCreateView, and used as the context for every Intent
	 * and for registering the receiver.
	 */
	private Activity mActivity;
	private DisplayImageOptions options;
	/**
	 * The shared ImageLoader instance, used only to load the avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
		// The layout is not attached to container here; the returned view is handed back to the
		// fragment framework.
		view = inflater.inflate(R.layout.item_setting_my, container,false);

        // While the avatar loads it shows a stub picture, and it shows loading_pic_default_03 for
        // an empty URI or a failed load. Results are cached in memory and on disk, decoded as
        // RGB_565 and faded in over 100 ms.
        options = new DisplayImageOptions.Builder()  
        .showStubImage(R.drawable.loading_pic_default_loginout)
        .showImageForEmptyUri(R.drawable.loading_pic_default_03)
        .showImageOnFail(R.drawable.loading_pic_default_03)
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(100))
        .build();
        // The receiver only gets intents with this action; onReceive then dispatches on their
        // "data" extra.
        IntentFilter filter = new IntentFilter("jason.broadcast.action");  
        AskbarApplication.getInstance().registerappreceiver(mActivity, broadcastReceiver, filter);
        
        
        // Kept invisible until an avatar finishes loading; onLoadingComplete in loaddata is the
        // only code that shows it again.
        view.findViewById(R.id.user_content).setVisibility(View.INVISIBLE);		
        
        
        view.findViewById(R.id.ask_my_shaishai).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,AskshaishaiOnepeopleActivity.class);
				// The uid and user name are read from the application when the row is tapped, not
				// when the fragment is created.
				i.putExtra("uid", AskbarApplication.getInstance().getUid());
				i.putExtra("username", AskbarApplication.getInstance().getUserName());
				startActivity(i);
			}
	    });
        view.findViewById(R.id.ask_my_qianbao).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,AskMyDaojuActivity.class);
				startActivity(i);
			}
	    });
        
        view.findViewById(R.id.ask_my_message).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,AskMyMessageActivity.class);
				startActivity(i);
			}
	    });
		
		view.findViewById(R.id.ask_my_setting).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,SettingActivity.class);
				startActivity(i);
			}
	    });
		
		view.findViewById(R.id.ask_my_help).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,AskHelpActivity.class);
				startActivity(i);
			}
	    });
        
        
        // Must be assigned before loaddata runs, because loaddata sets its visibility and its
        // text.
        my_name = (TextView) view.findViewById(R.id.my_name);
		
		
		loaddata();
		return view;
	}
	@Override  
	public void onDestroy() {  
		// Undoes the registration made in onCreateView, so the receiver stops calling into this
		// fragment's view.
		mActivity.unregisterReceiver(broadcastReceiver);  
		super.onDestroy();  
	}
	/**
	 * Dispatches on the "data" extra. "logining" and "userinfo" run a full loaddata, "nologin"
	 * switches to the logged-out view, and "hasnewmessage" or "deleteask" refresh only the badges.
	 * A missing or unknown value does nothing, because each check calls equals on the string
	 * constant.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			if("logining".equals(intent.getStringExtra("data")))
			{
				loaddata();
			}
			if("nologin".equals(intent.getStringExtra("data")))
				{
					nologin();
				}
			if("userinfo".equals(intent.getStringExtra("data")))
				{
					loaddata();
				}
			if("hasnewmessage".equals(intent.getStringExtra("data")) || "deleteask".equals(intent.getStringExtra("data")))
				{
					hasnew();
				}
		}
	};  
	
	/**
	 * Each of the three rows has a "new" badge and a plain flag, and exactly one of the two is
	 * shown. The badge appears only when the user is logged in and the matching counter from the
	 * application is not the string "0". For example, a logged-in user with getPriletter()
	 * returning "2" sees has_news and not message_flag, while a logged-out user always sees the
	 * plain flags.
	 */
	private void hasnew()
	{
		if(AskbarApplication.getInstance().isLogin() && !"0".equals(AskbarApplication.getInstance().getPriletter()))
		{
			view.findViewById(R.id.has_news).setVisibility(View.VISIBLE);
			view.findViewById(R.id.message_flag).setVisibility(View.GONE);
		}else
		{
			view.findViewById(R.id.has_news).setVisibility(View.GONE);
			view.findViewById(R.id.message_flag).setVisibility(View.VISIBLE);
		}
		
		if(AskbarApplication.getInstance().isLogin() && !"0".equals(AskbarApplication.getInstance().getBacktoanswer()))
		{
			view.findViewById(R.id.has_myaskasknews).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_askaskflag).setVisibility(View.GONE);
		}else
		{
			view.findViewById(R.id.has_myaskasknews).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_askaskflag).setVisibility(View.VISIBLE);
		}
		
		if(AskbarApplication.getInstance().isLogin() && !"0".equals(AskbarApplication.getInstance().getReplyquestion()))
		{
			view.findViewById(R.id.has_myanswernews).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_askanswerflag).setVisibility(View.GONE);
		}else
		{
			view.findViewById(R.id.has_myanswernews).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_askanswerflag).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Badges are refreshed first, then the row set is chosen, then login_view is shown. After
	 * that, the network fetch fills in the name and avatar, or nologin hides login_view again.
	 */
	private void loaddata()
	{
		hasnew();
		// When getIsroomcreater() is "1", the ask, answer and collection rows and their separators
		// are hidden and only the askask row is shown. Any other value, including null, gives the
		// reverse set. Click listeners are set again on each call and replace the previous ones.
		if("1".equals(AskbarApplication.getInstance().getIsroomcreater()))
		{
			view.findViewById(R.id.ask_my_askjgx).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_ask).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_askanswer).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_askanswergx).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_shoucang).setVisibility(View.GONE);
			view.findViewById(R.id.ask_my_shoucanggx).setVisibility(View.GONE);
			
			view.findViewById(R.id.ask_my_askask).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_askaskgx).setVisibility(View.VISIBLE);
			 view.findViewById(R.id.ask_my_askask).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mActivity,MessageAnswerActivity.class);
						startActivity(i);
					}
			    });
		}else
		{
			view.findViewById(R.id.ask_my_askjgx).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_ask).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ask_my_ask).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity,AskMyAskActivity.class);
					startActivity(i);
				}
		    });
            view.findViewById(R.id.ask_my_askanswer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_askanswergx).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_askanswer).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity,MessageAskmeActivity.class);
					startActivity(i);
				}
		    });	
			view.findViewById(R.id.ask_my_shoucang).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_shoucanggx).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ask_my_shoucang).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity,AskMyShoucangActivity.class);
					startActivity(i);
				}
		    });	
	            view.findViewById(R.id.ask_my_askask).setVisibility(View.GONE);
				view.findViewById(R.id.ask_my_askaskgx).setVisibility(View.GONE);
		}
		
		
		// login_view is shown and scrolled to the top before the user-info request is sent, so a
		// refresh starts from the top of the page.
		ScrollView login_view = (ScrollView)view.findViewById(R.id.login_view);
		 view.findViewById(R.id.nologin_view).setVisibility(View.GONE);
		 login_view.setVisibility(View.VISIBLE);
		 login_view.fullScroll(ScrollView.FOCUS_UP);
        
    	my_image = (CircleImageView)view.findViewById(R.id.my_image);
    	
    	if(AskbarApplication.getInstance().isLogin())
    	{
    		// The current uid is passed as both of the first two arguments.
    		GetUserInfoRequest request = new GetUserInfoRequest(AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUid(),0);
    		new Sender().send(request,new RequestListener<UserEntity>() {						
    			@Override
    			public void onReceived(final BaseResultEntity<UserEntity> result,IRequest<?> message) {
    				
    				MyPost.post(new Runnable() {					
    					@Override
    					public void run() {
    						// The response is saved into the application first, so the avatar and
    						// name below are read back from there rather than from result.
    						AskbarApplication.getInstance().saveUserInfo(result.getRespSingResult());
    						String ls_useravater = AskbarApplication.getInstance().getUserAvater();
    		    	    	if(ls_useravater!=null && !"".equals(ls_useravater))
    		    	    	{
    		    	    		ImageLoadingListener imgloadlistener = new ImageLoadingListener() {									
    		    					@Override
    		    					public void onLoadingStarted(String imageUri, View view) {
    		    						
    		    					}									
    		    					@Override
    		    					public void onLoadingFailed(String imageUri, View view,
    		    							FailReason failReason) {
    		    						
    		    					}									
    		    					@Override
    		    					public void onLoadingComplete(String imageUri,
    		     							View view, Bitmap loadedImage) {
    		    						SettingAskbarFragment.this.view.findViewById(R.id.user_content).setVisibility(View.VISIBLE);
    		    					}
    		    					@Override
    		    					public void onLoadingCancelled(String imageUri, View view) {
    		    						
    		    					}
    		    				};
    		    				
    		    	    		// An absolute avatar URL keeps its path, and only the local-host
    		    	    		// prefix is swapped for the public server. Any other value is
    		    	    		// treated as a path under the server root; for example,
    		    	    		// "upload/a.jpg" becomes the server root followed by
    		    	    		// "/upload/a.jpg".
    		    	    		if(ls_useravater.startsWith("http"))
    		    	    		{
    		    	    			imageLoader.displayImage(ls_useravater.replace("http://localhost", "http://stockqa.example"), my_image, options,imgloadlistener);
    		    	    		}else
    		    				{
    		    					imageLoader.displayImage("http://stockqa.example/"+ls_useravater, my_image, options,imgloadlistener);
    		    				}									
    		    				
    		    			}else
    		    			{
    		    				// With no avatar path, the default picture is set directly and the
    		    				// image loader is not used.
    		    				my_image.setImageResource(R.drawable.loading_pic_default_03);
    		    			}	    
    		    	    	
    		    	    	String ls_username = AskbarApplication.getInstance().getUserName();
    		    	    	my_name.setText(ls_username);
    					}
    				});    		    						
    			}						
    			@Override
    			public void onError(final Exception e, IRequest<?> message) {
    				MyPost.post(new Runnable() {						
    					@Override
    					public void run() {
    						// The exception message is passed to ErrorInfo, which presents it in
    						// mActivity.
    						ErrorInfo errinfo = new ErrorInfo(mActivity,e.getMessage());
    		        		errinfo.editerrorinfo();								
    					}
    				});
    			}
    		});
    	}
    	else{
    		nologin();
    	}
		
		// Runs in both branches; the text itself is set only after a successful user-info
		// response.
		my_name.setVisibility(View.VISIBLE);
	}
	
	
	private void nologin()
	{
		// The mirror image of the end of loaddata: nologin_view is shown with its button leading
		// to LoginActivity, and login_view is hidden.
		view.findViewById(R.id.nologin_view).setVisibility(View.VISIBLE);
		view.findViewById(R.id.nologin_view_loginbutton).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mActivity,LoginActivity.class);
				startActivity(i);
				
			}			
		});
		
		view.findViewById(R.id.login_view).setVisibility(View.GONE);
	}
	
	
	
	
	@Override  
	public void onAttach(Activity activity) {  
	    // Stored before super.onAttach so it is available when onCreateView runs later.
	    mActivity = activity;  
	    super.onAttach(activity);  
	}  
}
