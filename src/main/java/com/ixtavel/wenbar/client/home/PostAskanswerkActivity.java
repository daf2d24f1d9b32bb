/*
 * Lets a user answer the question whose id arrives in the "aid" extra, with photos placed inline
 * in the text. Each picked photo appends a placeholder "[OUPOnIMgN]" to the EditText, shown as an
 * ImageSpan; the placeholder is recorded in picarray and its upload bitmap is added to Bimp.bmp,
 * and the two lists stay index-aligned. On send, photos whose placeholder was deleted from the
 * text are dropped. The rest are uploaded on a worker thread, and each placeholder is replaced by
 * an img tag before a PostaskanswerRequest is sent. Success returns RESULT_OK and finishes;
 * failure strips the placeholders and discards all photos.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostaskanswerRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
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

/**
 * 专家回复
 */
public class PostAskanswerkActivity extends Activity
{
	private EditText content;//帖子内容
	private ProgressDialog dialog;//等待视图
	/**
	 * Read from the "aid" intent extra and sent with every PostaskanswerRequest.
	 */
	private String aid;//提问ID
	
	private Button open_menu;
	private TextView tv_action;
	private Bitmap uploadBitmap, displayBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_askanswer);
		//3.初始化页面元素
		content = (EditText)findViewById(R.id.post_content);
		
		// Despite its name, this button only closes the screen.
		open_menu = (Button)findViewById(R.id.open_menu);
        open_menu.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				finish();
			}
		});
		
        Intent intent = getIntent();
        aid = intent.getStringExtra("aid");
        
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox1);
        checkBox.setChecked(false);
        
        findViewById(R.id.tv_action_pic).setOnClickListener(showAddPicListener);
        
		tv_action = (TextView)findViewById(R.id.tv_action);
		tv_action.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Declared final so the upload thread can read the text captured at the moment of
				// the tap.
				final String postContent = content.getText().toString();
				
				if(ValidateUtil.isNull(postContent))
				{
					Toast.makeText(PostAskanswerkActivity.this, R.string.please_input_content, Toast.LENGTH_LONG).show();
				}
				else if (postContent.length()<2)
				{
					Toast.makeText(PostAskanswerkActivity.this, R.string.please_input_min_content, Toast.LENGTH_LONG).show();
				}
				else
				{	
        			// Login is checked only after the content passes validation; a user who is not
        			// logged in is sent to LoginActivity and nothing is uploaded.
        			if(AskbarApplication.getInstance().isLogin())
        			{
        				dialog = new ProgressDialog(PostAskanswerkActivity.this);
        				dialog.setMessage(getString(R.string.postingaskanswer));
        				dialog.show();
			
        				//去掉内容中已删除的图片
        				for(int i=0; i<picarray.size(); i++)
        				{
        					if(postContent.indexOf(picarray.get(i)) < 0)
        					{
        						Bimp.bmp.remove(i);
        						picarray.remove(i);
        						i--;
        					}
        				}
        				
        				// Snapshot of the shared list, so the worker thread iterates the bitmaps
        				// that remained after pruning.
        				final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
        				new Thread(){				
        	            	public void run() {
        	            		 String contenqt = postContent;
        	            		 
        	            		 for(int i=0; i<bmps.size(); i++)
        	            		 {
        	     					// The upload for bitmap i is matched to picarray.get(i), which
        	     					// relies on the alignment kept by the pruning loop.
        	     					String result = FileUtils.uploadFile(bmps.get(i), "http://askhost.example/source/editor/upload.php");
        	     					// An empty response leaves that placeholder text in the
        	     					// content.
        	     					if(!StringUtils.isEmpty(result))
        	     					{
        	     						if(result.startsWith("http"))
        	     						{
        	     							result = result.replace("http://localhost", "http://askhost.example");
        	     						}
        	     						else
        	     						{
        	     							result = "http://askhost.example" + result;
        	     						}
        	     						
        	     						// String.replace is literal, so "[OUPOnIMg0]" becomes <img
        	     						// src=\"address\" /> with a backslash before each quote,
        	     						// after any "<br />" has been stripped from the address.
        	     						contenqt = contenqt.replace(picarray.get(i), "<img src=\\\"" + result.replaceAll("<br />", "").replaceAll("/", "\\/") + "\\\" />");
        	     					}
        	            		 }
        						 
        						 //组织参数，发送发帖请求
        						 postaskanswer("\"pics\":[]", contenqt);
        					}
        				}.start();
        			}
        			else
        			{
        				Intent i = new Intent(PostAskanswerkActivity.this, LoginActivity.class);
        				startActivity(i);
        				Toast.makeText(PostAskanswerkActivity.this, getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
        				return;
        			}
				}
			}
		});
        Init();
	}
	
	/**
	 * 初始化数据
	 */
	public void Init()
	{
		Bimp.getclass = PostAskanswerkActivity.class;
	}
	
	protected void postaskanswer(String pics, String posts)
	{
		
		PostaskanswerRequest request = new PostaskanswerRequest(AskbarApplication.getInstance().getUid(),AskbarApplication.getInstance().getUserName(),pics,posts,aid,"");
   	    new Sender().send(request, new RequestListener<BaseResultEntity<?>>(){

			@Override
			public void onReceived(final BaseResultEntity<BaseResultEntity<?>> result, final IRequest<?> message)
			{
				MyPost.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						Toast.makeText(PostAskanswerkActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
						//释放所有存储图片的对象，释放存储空间
						delimg();
						//清除记录图片位置数组
						picarray.clear();
						
						dialog.dismiss();
 
						// The caller receives only RESULT_OK from setResult, with no data intent.
						Intent answerInent = new Intent();   
				        answerInent.putExtra("postflag", "16");   
				        //设置返回结果
				        PostAskanswerkActivity.this.setResult(RESULT_OK); 
						finish();
						//隐藏软键盘
				        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN ); 
					}
				});
			}
			
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(PostAskanswerkActivity.this, e.getMessage(), 1);
						errinfo.editerrorinfo();
						//释放所有存储图片的对象，释放存储空间
						delimg();
						//从内容中移除对应的图片占位符
						for (String p : picarray)
						{
							// Only the first occurrence of each placeholder is removed.
							int at = content.getText().toString().indexOf(p);
							if (at >= 0)
							{
								content.getText().delete(at, at + p.length());
							}
						}
						//清除记录图片位置数组
						picarray.clear();
						
						dialog.dismiss();
					}
				});
			}
		});
	}
	
    /**
     * Placeholder strings in insertion order; index i names the bitmap at Bimp.bmp index i.
     */
    private List<String> picarray = new ArrayList<String>();  //记录要上传到服务器的图片的位置

	
    // 显示添加图片菜单window
	View.OnClickListener showAddPicListener = new android.view.View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The chooser's camera result (code 10) and gallery result (code 11) are handled in
			// onActivityResult.
			PhotoLayout_one pl = new PhotoLayout_one(PostAskanswerkActivity.this);
	    	pl.show();
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 10 && resultCode == Activity.RESULT_OK)  //camera
		{
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			// Rotation is read from the new photo itself.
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
		    
		    // Numbered by the bitmap count before the add, so the first photo gets "[OUPOnIMg0]"
		    // and the second gets "[OUPOnIMg1]".
		    String tmp = "[OUPOnIMg" + Bimp.bmp.size() + "]";
			// The span draws the small bitmap over the placeholder, but getText().toString() still
			// returns the placeholder string, which is what the send check searches for.
			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(tmp.substring(0, tmp.length()));
			picarray.add(tmp);
			// With exclusive-exclusive bounds, text typed at either edge of the placeholder does
			// not extend the image span.
			spannableString.setSpan(imageSpan, 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			content.append(spannableString);
			
			// Added after picarray.add, so both lists grow to the same length and share the new
			// index.
			Bimp.bmp.add(uploadBitmap);
		}
		else if (requestCode == 11 && resultCode == Activity.RESULT_OK) //从相册选择
		{
			// The gallery path applies no rotation, unlike the camera path.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			
			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 480000);  //上传用图片
			    
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(), 16000);  //显示在输入框的图片
			
			String tmp = "[OUPOnIMg" + Bimp.bmp.size() + "]";
			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(tmp.substring(0, tmp.length()));
			picarray.add(tmp);
			spannableString.setSpan(imageSpan, 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			content.append(spannableString);
			
			Bimp.bmp.add(uploadBitmap);
		}
	}
	
	/**
	 * Always runs testpic FileUtils.deleteDir, then resets the shared Bimp state; picarray is
	 * cleared by the callers.
	 */
	@SuppressWarnings({"rawtypes", "unused"})
	private void delimg()
	{		
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < Bimp.drr.size(); i++)
		{
			String name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
			list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + name + ".JPEG");	
		}
		com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		// Resets the shared photo state so the next screen that uses Bimp starts empty.
		delimg();
		super.onDestroy();
	}
}
