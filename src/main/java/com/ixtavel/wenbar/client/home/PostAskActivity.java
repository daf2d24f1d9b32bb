/*
 * Lets a logged-in user write a question, attach photos from the camera or gallery, and post it.
 * Photos live in the shared static Bimp lists (bmp for bitmaps, drr for file paths), which
 * delimg(1) empties when the screen opens and again when it is destroyed. onResume and each photo
 * pick redraw a horizontal thumbnail strip from Bimp.bmp. Posting copies the bitmap list, uploads
 * each bitmap on a worker thread, builds a "pics" text fragment from the returned addresses, then
 * sends a PostaskRequest whose callbacks defer their UI work through MyPost.post. A user who is
 * not logged in is sent to LoginActivity and none of this is set up.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostaskRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.util.testpic.PhotoActivity;
import com.ixtavel.wenbar.util.testpic.TestPicActivity;
import com.ixtavel.wenbar.widget.PhotoLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostAskActivity extends Activity
{
	private EditText content;//帖子内容
	private ProgressDialog dialog;//等待视图
	private Button title_action;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Read from the "wid" intent extra; it is null if the extra is absent, and it is passed as the
	 * last argument of PostaskRequest.
	 */
	private String wid;//专家ID
	private String username;//专家用户名
	/**
	 * uploadBitmap is decoded with the larger of the two limits passed to BitmapUtil.decodeFile
	 * and goes into Bimp.bmp; displayBitmap is decoded with the smaller limit and is only kept in
	 * this field.
	 */
	private Bitmap uploadBitmap, displayBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_post_askpost);
		//3.初始化页面元素
		content = (EditText)findViewById(R.id.post_content);
		// Keeps the soft keyboard closed when the screen first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Intent intent = getIntent();
        wid = intent.getStringExtra("wid");
        username = intent.getStringExtra("username");
        
		//判断是否登录
		if(AskbarApplication.getInstance().isLogin())
		{
			findViewById(R.id.tv_action_pic).setOnClickListener(showAddPicListener);        
			// Records this activity class in shared Bimp state; Init repeats the same assignment.
			Bimp.getclass = PostAskActivity.class;
			mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.id_horizontalScrollView);
			//存在图片就显示/不存在就隐藏
			mHorizontalScrollView.setVisibility(View.GONE);

			TextView tv_title_text=(TextView)findViewById(R.id.title_text);	
			tv_title_text.setText(R.string.ask_add_title);
			
        	title_action = (Button)findViewById(R.id.title_action);
        	title_action.setText(R.string.ask_post_btn_post);
        	title_action.setOnClickListener(new OnClickListener()  
        	{
        	    public void onClick(View v)
        	    {
        		    String postContent = content.getText().toString();       		    
        		    postd(postContent);
        	    }
        	});
        	
			Init();
			// Starts with empty shared photo lists, so bitmaps left by an earlier screen do not
			// appear here.
			delimg(1);
		}
		else
		{
			// This path skips the listeners and the gallery setup, so mHorizontalScrollView stays
			// null and onResume returns early.
			Intent i = new Intent(PostAskActivity.this, LoginActivity.class);
			startActivity(i);
			Toast.makeText(this, getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	public void Init()
	{
		Bimp.getclass = PostAskActivity.class;
	}


	

	
	
	/**
	 * Guards against double taps. While true, postd returns at once. The two validation
	 * failures and a failed request set it back to false.
	 */
	private boolean posting = false;
	//开始发帖
	private void postd(String str)
	{
		if (!posting)
		{
			posting = true;
		}
		else
		{
			return;
		}
		//检查发帖内容
		if(ValidateUtil.isNull(str))
		{			
			Toast.makeText(this, R.string.please_input_content, Toast.LENGTH_LONG).show();
			posting = false;
			return;
		}
		else if (str.length()<2)
		{
			Toast.makeText(this, R.string.please_input_min_content, Toast.LENGTH_LONG).show();
			posting = false;
			return;
		}
		else
		{
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.postingask));
			dialog.show();
			// Snapshot of the shared list, so the worker thread iterates a fixed set even if
			// Bimp.bmp changes on the UI thread during the upload.
			final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
			new Thread(){				
            	public void run() {
		             // With no bitmaps the result is "pics":[""]; with two uploads returning u1
		             // and u2 it is "pics":["u1","u2"].
		             String pics = "\"pics\":[";
		             if(bmps.size()==0)
		            	 pics = pics + "\"\"]";
		             else {
		     			for(int i=0; i<bmps.size(); i++)
		    			{
		     				// A blocking network call, one per bitmap in list order, which is why
		     				// it runs on this thread and not the UI thread.
		     				String result = FileUtils.uploadFile(bmps.get(i), "http://askhost.example/source/editor/upload.php");
		     				// A non-empty response is rewritten onto the fixed public host and
		     				// stripped of "<br />"; an empty response is appended unchanged.
		     				if(!StringUtils.isEmpty(result))
		     				{
		     					if(result.startsWith("http"))
		     					{
		     						result = result.replace("http://localhost", "http://askhost.example").replaceAll("<br />", "").replaceAll("/", "\\/");
		     					}
		     					else
		     					{
		     						result = "http://askhost.example" + result.replaceAll("<br />", "").replaceAll("/", "\\/");
		     					}
		     				}
		     				
		     				// Only the last element closes the array with "]"; every earlier one
		     				// ends with a comma.
		     				if(i==(bmps.size()-1))
		     				{
		     					pics = pics + "\""+result+"\"]";
		     				}
		     				else
		     				{
		     					pics = pics + "\""+result+"\",";
		     				}
		    			}
		     		}
					 
					 //组织参数，发送发帖请求
					 postaskanswer(pics, str);
				}
			}.start();
		}
	}
	
	
	/**
	 * 显示水平滚动条
	 */
	private void updatehscroll()
	{
		// Removes all existing views first, so repeated calls from onResume and after each pick do
		// not duplicate thumbnails.
		LinearLayout id_gallery =(LinearLayout)findViewById(R.id.id_gallery);
		id_gallery.removeAllViews();
		for (int i=0; i<Bimp.bmp.size(); i++)
		{
			Bitmap bm= Bimp.bmp.get(i);
			View view = View.inflate(getBaseContext(), R.layout.activity_index_gallery_item, null);
			ImageView img = (ImageView)view.findViewById(R.id.id_index_gallery_item_image);
			img.setImageBitmap(bm);
			// The index becomes the view id, so the click handler can find its bitmap; an id equal
			// to the current count opens TestPicActivity, and any other id opens PhotoActivity
			// with extras "ID" set to the index and "LB" set to 0.
			img.setId(i);
			img.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(v.getId() == Bimp.bmp.size())
					{
						Intent intent = new Intent(PostAskActivity.this, TestPicActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(PostAskActivity.this, PhotoActivity.class);
		                intent.putExtra("ID", v.getId());
		                intent.putExtra("LB", 0);
		                startActivity(intent);
					}
				}
			});
			id_gallery.addView(view);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// delimg(1) calls testpic FileUtils.deleteDir and resets the shared Bimp state before the
		// activity goes away.
		delimg(1);
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		// Null means onCreate took the not-logged-in branch and the strip was never looked up.
		if(mHorizontalScrollView == null)
		{
			super.onResume();
			return;
		}
		if(Bimp.bmp.size()>0)
		{
			mHorizontalScrollView.setVisibility(View.VISIBLE);
			updatehscroll();
		}
		else mHorizontalScrollView.setVisibility(View.GONE);
		super.onResume();
	}
	
	/**
	 * 发送发帖请求
	 */
	private void postaskanswer(String pics, String posts)
	{
		// Tags and experts are always sent as empty strings.
		String experts = "";
		String tags = "";
		PostaskRequest request = new PostaskRequest(
				AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUserName(),pics,posts,tags,experts,wid);
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result, final IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(PostAskActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
						dialog.dismiss();
						// On success it broadcasts "demo.broadcast.action" with data "addask",
						// resets the application expert count to 0, and finishes, so posting is
						// never cleared on this path.
						Intent intent = new Intent("demo.broadcast.action");
		 	        	intent.putExtra("data", "addask");
		 	        	sendBroadcast(intent);
		 	        	AskbarApplication.getInstance().setExpertcount(0);
		 	        	finish();
					}
				});
			}
			
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						// The exception message is shown through ErrorInfo and posting is cleared
						// for a retry; the Bimp lists are kept, so the attached photos remain.
						ErrorInfo errinfo = new ErrorInfo(PostAskActivity.this, e.getMessage(), 1);
						errinfo.editerrorinfo();
						dialog.dismiss();
						posting = false;
					}
				});
			}
		});
	}
	
	
    // 显示添加图片菜单window
	View.OnClickListener showAddPicListener = new android.view.View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The chooser's camera result (code 10) and gallery result (code 11) are handled in
			// onActivityResult.
			PhotoLayout pl = new PhotoLayout(PostAskActivity.this, 5);
	    	pl.show();
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 10 && resultCode == Activity.RESULT_OK)  //camera
		{
			// Reads the fixed file camera.jpg, which must already have been written by the camera
			// flow; its path is also recorded in Bimp.drr.
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			
		    Bimp.drr.add(bitmapFile.getAbsolutePath());
		    
		    // A positive degree rotates both decoded copies; zero or less leaves them as decoded.
		    int degree = BitmapUtil.readPicDegree(bitmapFile.getAbsolutePath());   //旋转角度
		    if (degree > 0)  //需要旋转
		    {
		        uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 480000);  //上传用图片
		        uploadBitmap = BitmapUtil.rotateBitmap(degree, uploadBitmap);
		        
		        displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 16000);  //显示在输入框的图片
		        displayBitmap = BitmapUtil.rotateBitmap(degree, displayBitmap);
		    }
		    else
		    {
			    uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 480000);  //上传用图片
			    
			    displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 16000);  //显示在输入框的图片
		    }
		    
		    Bimp.bmp.add(uploadBitmap);
            updatehscroll();
		}
		else if (requestCode == 11 && resultCode == Activity.RESULT_OK) //从相册选择
		{
			// The content Uri is turned into a file path through the MediaStore DATA column of the
			// first row.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			
		    Bimp.drr.add(picturePath);
		    
			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 480000);  //上传用图片
			    
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 16000);  //显示在输入框的图片
			
			Bimp.bmp.add(uploadBitmap);
            updatehscroll();
		}else if(requestCode == 19 && resultCode ==Activity.RESULT_OK){
			delimg(1);
			this.finish();
		}
	}
	
	
	@SuppressWarnings({"rawtypes", "unused"})
	private void delimg(int lb)
	{
		// Only lb 1 runs testpic FileUtils.deleteDir; every value then clears both lists, sets max
		// to 0 and sets act_bool to true.
		if(lb == 1)
		{
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Bimp.drr.size(); i++)
			{
				String name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + name + ".JPEG");	
			}
			com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		}
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
	}
}
