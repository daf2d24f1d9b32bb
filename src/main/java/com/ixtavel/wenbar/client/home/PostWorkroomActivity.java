/*
 * Lets a logged-in user apply for a workroom. Six text fields and one picture are checked, the
 * picture is uploaded on a background thread, and postroom sends the application with the
 * resulting address. A picture picked through PhotoLayout_one comes back in onActivityResult,
 * which previews a small decode in post_roompic and appends a larger decode to the shared Bimp.bmp
 * list. delimg resets that shared state on success and when the screen is destroyed.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostworkroomRequest;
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

public class PostWorkroomActivity extends Activity{
	private Button title_action;
	private ProgressDialog dialog;
	private Bitmap uploadBitmap;
	private Bitmap displayBitmap;
	private ImageView post_roompic;
	OnClickListener showAddPicListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(PostWorkroomActivity.this);
			pl.show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_workroom);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回键
				finish();
			}
		});
		post_roompic=(ImageView) findViewById(R.id.post_roompic);
		// Without a login no send or picture handler is attached; the screen opens LoginActivity
		// and stays underneath it.
		if (AskbarApplication.getInstance().isLogin()) {
			findViewById(R.id.post_roompicall).setOnClickListener(showAddPicListener);
			Bimp.getclass = PostWorkroomActivity.class;
			((TextView) findViewById(R.id.title_text))
					.setText("创建工作室");
			this.title_action = (Button) findViewById(R.id.title_action);
			this.title_action.setText(R.string.ask_post_btn_post);
			this.title_action.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Fields are looked up and read on each click, so every press checks the
					// current text.
					final EditText post_realname=(EditText) findViewById(R.id.post_realname);
					final EditText post_qqnumber=(EditText) findViewById(R.id.post_qqnumber);
					final EditText post_dianhua=(EditText) findViewById(R.id.post_dianhua);
					final EditText post_roomreason=(EditText) findViewById(R.id.post_roomreason);
					final EditText post_roomname=(EditText) findViewById(R.id.post_roomname);
					
					final EditText post_roomjieshao=(EditText) findViewById(R.id.post_roomjieshao);
					final String post_realnamestr=post_realname.getText().toString();
					final String post_qqnumberstr=post_qqnumber.getText().toString();
					final String post_dianhuastr=post_dianhua.getText().toString();
					final String post_roomreasonstr=post_roomreason.getText().toString();
					final String post_roomnamestr=post_roomname.getText().toString();
					final String post_roomjieshaostr=post_roomjieshao.getText().toString();
					// Checks run in order and only the first failure is shown. The one-line
					// introduction may be at most 15 characters, so 16 is rejected, and at least
					// one picture must have been added to Bimp.bmp.
					if(ValidateUtil.isNull(post_realnamestr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入真实姓名", Toast.LENGTH_LONG).show();
					}else if(ValidateUtil.isNull(post_qqnumberstr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入QQ号码", Toast.LENGTH_LONG).show();
					}else if(ValidateUtil.isNull(post_dianhuastr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入联系电话", Toast.LENGTH_LONG).show();
					}else if(ValidateUtil.isNull(post_roomreasonstr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入建立工作室的理由", Toast.LENGTH_LONG).show();
					}else if(ValidateUtil.isNull(post_roomnamestr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入工作室名称", Toast.LENGTH_LONG).show();
					}else if(ValidateUtil.isNull(post_roomjieshaostr)){
						Toast.makeText(PostWorkroomActivity.this, "请输入一句话介绍", Toast.LENGTH_LONG).show();
					}else if(post_roomjieshaostr.length()>15){
						Toast.makeText(PostWorkroomActivity.this, "介绍内容太多了，请重新输入一句话介绍", Toast.LENGTH_LONG).show();
						post_roomjieshao.setFocusable(true);
					}else if(Bimp.bmp.size()<=0){
						Toast.makeText(PostWorkroomActivity.this, "请选择工作室图片", Toast.LENGTH_LONG).show();
					}else{
						dialog = new ProgressDialog(PostWorkroomActivity.this);
						dialog.setMessage(getString(R.string.postingworkroom));
						dialog.show();
						// The upload thread iterates this snapshot rather than the shared list
						// itself.
						final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
						new Thread() {
							public void run() {
								// Declared outside the loop, so postroom receives the processed
								// result of the last bitmap only, or an empty string if that last
								// upload returned nothing.
								String uploadresult = "";
								for (int i = 0; i < bmps.size(); i++) {
									uploadresult = FileUtils.uploadFile(bmps.get(i),
											"http://askhost.example/source/editor/upload.php");
									
									if (!StringUtils.isEmpty(uploadresult)) {
										// A full URL has its localhost host rewritten to the
										// public host; a relative path gets the public host
										// prefixed.
										if (uploadresult.startsWith("http")) {
											uploadresult = uploadresult
													.replace("http://localhost",
															"http://askhost.example");
										} else {
											uploadresult = "http://askhost.example"
													+ uploadresult;
										}

										uploadresult = (uploadresult
												.replaceAll("<br />", "").replaceAll(
														"/", "\\/"));

									}
								}
								// Runs on the worker thread; both callbacks route their UI work
								// through MyPost.post.
								postroom(post_realnamestr,post_qqnumberstr,post_dianhuastr,post_roomreasonstr,post_roomnamestr,post_roomjieshaostr,uploadresult);
							}
						}.start();
					}
				}
			});
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			Toast.makeText(this, getString(R.string.please_login_first),
					Toast.LENGTH_LONG).show();

		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared picture state even if nothing was submitted, so the next screen that
		// uses Bimp starts empty.
		delimg(1);
		super.onDestroy();
	}
	
	
	private void postroom(String postname,String postqq,String postdianhua,String postreason,String postroomname,String postdescribe,String postpic){
		// The request constructor takes the room name before the reason, the reverse of this
		// method's parameter order.
		PostworkroomRequest request=new PostworkroomRequest(AskbarApplication.getInstance().getUid(), AskbarApplication
				.getInstance().getUserName(), postname, postqq, postdianhua, postroomname, postreason, postdescribe, postpic);
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				// On success, the shared pictures are cleared before finish and a broadcast with
				// data addworkroom is sent on demo.broadcast.action.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PostWorkroomActivity.this, "提交成功，我们将在两个工作日内进行审核", Toast.LENGTH_LONG).show();
						delimg(1);
						dialog.dismiss();
						Intent intent = new Intent("demo.broadcast.action");
						intent.putExtra("data", "addworkroom");
						sendBroadcast(intent);
						finish();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				// On failure only the dialog closes; the fields and chosen picture remain, so
				// pressing submit again retries.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								PostWorkroomActivity.this, e.getMessage(),
								Toast.LENGTH_LONG);
						errinfo.editerrorinfo();
						dialog.dismiss();
					}
				});				
			}
			
		}); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each pick appends another bitmap to Bimp.bmp, while the preview shows only the latest;
		// the 480000 decode is kept for upload and the 16000 decode is only previewed.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			Bimp.drr.add(bitmapFile.getAbsolutePath());
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					480000);
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					16000);
			post_roompic.setImageBitmap(displayBitmap);
			Bimp.bmp.add(uploadBitmap);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// Gallery pick: the returned Uri is resolved to a file path through the media DATA
			// column, then decoded like the camera file.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			Bimp.drr.add(picturePath);
			File bitmapFile = new File(picturePath);
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					480000);
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					16000);
			post_roompic.setImageBitmap(displayBitmap);
			Bimp.bmp.add(uploadBitmap);
		} 
	}
	
	/** 删除临时文件
	 */
	@SuppressWarnings("static-access")
	private void  delimg(int lb){
		// With lb equal to 1, the temporary picture directory is also deleted; in every case the
		// shared Bimp lists and counters are reset.
		if(lb==1){
			List<String> list = new ArrayList<String>();
			for(int i=0;i<Bimp.drr.size();i++){
				String name = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH+name+ ".JPEG");
			}

			com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		}
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
	}
}
