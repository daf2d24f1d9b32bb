/*
 * Lets a logged-in user write a titled post whose body can hold inline pictures, then uploads
 * those pictures and submits the post. A picture picked through PhotoLayout_one comes back in
 * onActivityResult. There it is decoded twice: a small copy is shown as an ImageSpan over a
 * bracketed token inserted at the cursor, and a larger copy is appended to the shared static list
 * Bimp.bmp, with the token appended to picarray so the two lists stay parallel. On send, tokens no
 * longer in the text are dropped from both lists, a background thread uploads each remaining
 * bitmap and swaps its token for an img tag, and postweilun sends the request. delimg resets the
 * shared Bimp state on success and in onDestroy.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.request.PostweilunRequest;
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

public class PostWeilunActivity extends Activity {

	private EditText content;
	private EditText title;
	private Button title_action;
	private ProgressDialog dialog;
	private Bitmap uploadBitmap;
	private Bitmap displayBitmap;
	OnClickListener showAddPicListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(PostWeilunActivity.this);
			pl.show();
		}
	};
	/**
	 * Placeholder tokens in insertion order, parallel to Bimp.bmp, so the token at index i names
	 * the bitmap at index i that will replace it.
	 */
	private List<String> picarray = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_weilunpost);
		content = (EditText) findViewById(R.id.post_content);
		title=(EditText) findViewById(R.id.post_title);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViewById(R.id.title_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回键
						finish();
					}
				});
		// Without a login no send handler is attached; the screen opens LoginActivity and stays
		// underneath it.
		if (AskbarApplication.getInstance().isLogin()) {
			findViewById(R.id.tv_action_pic).setOnClickListener(
					showAddPicListener);
			Bimp.getclass = PostWeilunActivity.class;
			((TextView) findViewById(R.id.title_text)).setText("发表微论");
			this.title_action = (Button) findViewById(R.id.title_action);
			this.title_action.setText(R.string.ask_post_btn_post);
			this.title_action.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String postContent = content.getText().toString();
							// Checks run in order and only the first failure is shown: content
							// non-empty and at least 2 characters, then title non-empty and 2 to
							// 30 characters inclusive, so a 31-character title is rejected.
							if (ValidateUtil.isNull(postContent)) {
								Toast.makeText(
										PostWeilunActivity.this,
										R.string.please_input_content,
										Toast.LENGTH_LONG).show();
							}else if(postContent.length()<2){
								Toast.makeText(
										PostWeilunActivity.this,
										R.string.please_input_min_content,
										Toast.LENGTH_LONG).show();
							} else {
								final String posttitle=title.getText().toString();
								if(ValidateUtil.isNull(posttitle)){
									Toast.makeText(
											PostWeilunActivity.this,
											R.string.please_input_title,
											Toast.LENGTH_LONG).show();
								}else{
									if(posttitle.length()<2||posttitle.length()>30){
										Toast.makeText(
												PostWeilunActivity.this,
												R.string.please_input_min_title,
												Toast.LENGTH_LONG).show();
									}else{
										// Drops pictures whose token the user deleted from the
										// text; i-- re-checks the same index because removal
										// shifts later entries left. With tokens [A, B] and only B
										// in the text, A is removed at i=0, i returns to 0, and B
										// is checked and kept.
										for(int i=0;i<picarray.size();i++){
											
											if(postContent.indexOf(picarray.get(i))<0){
												Bimp.bmp.remove(i);
												picarray.remove(i);
												i--;
											}
											
										}
										
										dialog = new ProgressDialog(
												PostWeilunActivity.this);
										dialog.setMessage(getString(R.string.postingweilun));
										dialog.show();
										// The upload thread iterates this snapshot rather than the
										// shared list itself.
										final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
										new Thread() {
											public void run() {
												// Newlines become <br/> before tokens are replaced,
												// so the body is sent with HTML line breaks.
												String sb1=postContent.replaceAll("\\n", "<br/>");
												for (int i = 0; i <bmps.size(); i++) {
													String uploadresult = "";
													uploadresult = FileUtils.uploadFile(
															bmps.get(i),
															"http://askhost.example/source/editor/upload.php"); 
													// An empty upload result leaves that picture's token
													// in the text unchanged.
													if (!StringUtils
															.isEmpty(uploadresult)) {
														// A full URL has its localhost host rewritten to the
														// public host; a relative path gets the public host
														// prefixed.
														if (uploadresult
																.startsWith("http")) {
															uploadresult = uploadresult
																	.replace(
																			"http://localhost",
																			"http://askhost.example");
														} else {
															uploadresult = "http://askhost.example"
																	+ uploadresult;
														}
										
														// bmps index i and picarray index i refer to the
														// same picture, so the i-th upload result replaces
														// the i-th token, inside an img tag whose quotes are
														// backslash-escaped, with any <br /> stripped from
														// the result.
														sb1=sb1.replace(
																picarray.get(i),
																"<img src=\\\""+(uploadresult.replaceAll(
																	"<br />", "")
																	.replaceAll(
																			"/", "\\/"))+"\\\" />");
														

													}
												}
												// Runs on the worker thread; both callbacks route
												// their UI work through MyPost.post.
												postweilun(posttitle,sb1);
											}
										}.start();
									}
								}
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
		// Clears the shared picture state even if nothing was sent, so the next screen that uses
		// Bimp starts empty.
		delimg(1);
		super.onDestroy();
	}

	/**
	 * Builds the request from the logged-in user's uid and name, the title, the HTML body and the
	 * fixed type "normal".
	 */
	private void postweilun(String posttitle, String postContent) {
		PostweilunRequest request = new PostweilunRequest(AskbarApplication
				.getInstance().getUid(), AskbarApplication.getInstance()
				.getUserName(), posttitle, postContent,"normal");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				// On success, the shared images and the tokens are cleared before finish so
				// nothing carries over to the next post.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PostWeilunActivity.this,
								R.string.post_success, Toast.LENGTH_LONG).show();
						delimg(1);
						picarray.clear();
						dialog.dismiss();
						Intent intent = new Intent("jason.broadcast.action");
						intent.putExtra("data", "addweilun");
						sendBroadcast(intent);
						AskbarApplication.getInstance().setExpertcount(0);
						finish();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				// On failure only the dialog closes; the text, tokens and bitmaps remain, so
				// pressing send again retries.
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo errinfo = new ErrorInfo(
								PostWeilunActivity.this, e.getMessage(),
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
		// Read before anything is inserted, so the new token lands where the user was typing.
		int contentindex=content.getSelectionStart();
		if (requestCode == 10 && resultCode == RESULT_OK) {
			File bitmapFile = new File("/sdcard/wenbar/image", "camera.jpg");
			Bimp.drr.add(bitmapFile.getAbsolutePath());
			// Two decodes of the same file: the 480000 decode is kept for upload and the 16000
			// decode is only shown inline.
			uploadBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					480000);
			displayBitmap = BitmapUtil.decodeFile(bitmapFile.getAbsolutePath(),
					16000);
			// The token number is Bimp.bmp's size taken before the bitmap is appended; with two
			// pictures already added, the new token is [WENBAIMg2].
			String index="[WENBAIMg"+Bimp.bmp.size()+"]";
			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(
					(index).substring(0, (index).length()));
			picarray.add(index);
			spannableString.setSpan(imageSpan, 0, (index).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.getText().insert(contentindex, spannableString);
			Bimp.bmp.add(uploadBitmap);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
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
			String index="[WENBAIMg"+Bimp.bmp.size()+"]";
			ImageSpan imageSpan = new ImageSpan(this, displayBitmap);
			SpannableString spannableString = new SpannableString(
					(index).substring(0, (index).length()));
			picarray.add(index);
			spannableString.setSpan(imageSpan, 0, (index).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.getText().insert(contentindex, spannableString);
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
