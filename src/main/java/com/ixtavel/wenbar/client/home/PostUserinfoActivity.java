/*
 * Screen for editing the signed-in user's profile. On creation it fetches the current profile with
 * GetUserInfoRequest and fills in name, sex, age and avatar. Sex is picked from a full-screen
 * popup, and the "完成" button checks that the age is between 3 and 120 before sending
 * PostuserinfoRequest. A new avatar comes back through onActivityResult (camera 10, gallery 11,
 * crop 13), is decoded from imageUri and uploaded by uploadpic on a background thread. Network
 * callbacks hand their view work to MyPost.post as Runnables, and `dialog` is created in the click
 * handler and later dismissed by postaskanswer's callbacks.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.request.GetUserInfoRequest;
import com.ixtavel.wenbar.request.PostuserinfoRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.widget.CircleImageView;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户信息修改
 */

public class PostUserinfoActivity extends Activity {
	private TextView username;
	private TextView usersex;
	private EditText userage;
	
	/**
	 * Set after a crop result is decoded (or in setPicToView) and read by the upload thread in
	 * uploadpic; stays null if decoding failed.
	 */
	private Bitmap uploadBitmap;
	private String pic;
	private View view;
	private PopupWindow pop;

	private CircleImageView pic_upload;
	private ProgressDialog dialog;

	/**
	 * Opens the PhotoLayout_one chooser; its results are expected back in onActivityResult under
	 * request codes 10 or 11.
	 */
	OnClickListener showAddPicListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final PhotoLayout_one pl = new PhotoLayout_one(PostUserinfoActivity.this);
			pl.show();
		}
	};
	private boolean userpassedit = false;
	/**
	 * 显示图片
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();// 获取实例化对象
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Replaced wholesale by the server's list on each profile load; only element 0 is read.
	 */
	List<UserEntity> userList = new ArrayList<UserEntity>();
	/**
	 * Fixed file that serves as both the camera capture target and the crop output, so each crop
	 * overwrites the previous picture.
	 */
	Uri imageUri = Uri.fromFile(new File("/sdcard/wenbar/image",
			"camera.jpg"));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_userinfoedit);
		/***************** 初始化显示图片设置 ********************/
		options = new DisplayImageOptions.Builder()
				// 在图片加载过程中显示的图片
				.showStubImage(R.drawable.loading_pic_default)
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default_03)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.loading_pic_default_03)
				// 是否图片加载前重置视图
				.resetViewBeforeLoading(true)
				.cacheInMemory(false) // 是否缓存到内存
				.cacheOnDisc(false) // 是否保存到ROM SDcard
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1000)).build(); // 构建完成

		username = (TextView) findViewById(R.id.post_username);
		usersex = (TextView) findViewById(R.id.post_usersex);
		userage = (EditText) findViewById(R.id.post_userage);
		userage.setFocusable(true);
		userage.setFocusableInTouchMode(true);
		userage.requestFocus();
		view = View.inflate(this, R.layout.activity_post_usersexedit, null);
		// Full-screen popup holding the two sex choices; it is created once here and only shown
		// and dismissed afterwards.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		findViewById(R.id.usersex_update).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.showAtLocation(v, Gravity.CENTER, 0, 0);
						// A transparent background combined with setFocusable(true) and update()
						// lets the popup receive clicks; outside touches do not close it.
						pop.setBackgroundDrawable(new ColorDrawable(
								0x00000000));
						pop.setOutsideTouchable(false);
						pop.setFocusable(true);
						pop.update();
						pop.setContentView(view);
					}
				});
		view.findViewById(R.id.sex_man).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						usersex.setText("男");
						pop.dismiss();
					}
				});
		view.findViewById(R.id.sex_women).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						usersex.setText("女");
						pop.dismiss();
					}
				});
		GetUserInfoRequest request = new GetUserInfoRequest(AskbarApplication.getInstance().getUid(), AskbarApplication.getInstance().getUid(), 0);
		new Sender().send(request, new RequestListener<UserEntity>() {

			@Override
			public void onReceived(final BaseResultEntity<UserEntity> result, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						if (userList != null) {
							userList.clear();
						}
						userList = result.getRespResult();
						// Assumes the response holds at least one entity; an empty list makes
						// get(0) throw.
						final UserEntity entity = userList.get(0);
						if (entity.getAvater() == null || "".equals(entity.getAvater())) {
							pic_upload.setImageResource(R.drawable.loading_pic_default_03);
							
						} else {
							if (entity.getAvater().startsWith("http")) {
								imageLoader.displayImage(entity.getAvater().replace("http://localhost", "http://askapp.example"), pic_upload, options);
							} else {
								imageLoader.displayImage("http://askapp.example/" + entity.getAvater().replace("http://localhost", "http://askapp.example"), pic_upload, options);
								
							}
							
						}
						
						username.setText(entity.getUsername());
						// The server code "1" shows as 男 and any other value as 女; postaskanswer
						// maps the label back to "1" or "2".
						if ("1".equals(entity.getSex())) {
							usersex.setText("男");
						} else {
							usersex.setText("女");
						}

						userage.setText(entity.getAge());
						// Moves the cursor to the end of the loaded age, e.g. after "25" it sits
						// at position 2.
						userage.setSelection(userage.getText().toString().length());
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						// ErrorInfo is built from the exception message alone; postaskanswer's
						// error path passes an extra argument 1.
						ErrorInfo errinfo = new ErrorInfo(PostUserinfoActivity.this, e.getMessage());
						errinfo.editerrorinfo();
					}
				});
			}
		});
		pic_upload = (CircleImageView) findViewById(R.id.friend_image);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("个人信息设置");
		findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.userimg_upload).setOnClickListener(
				showAddPicListener);

		Button title_action = (Button) findViewById(R.id.title_action);
		title_action.setText("完成");
		title_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text must parse as an int or parseInt throws before any check. With "2" or
				// "121" a toast is shown and nothing is sent, while "3" through "120" go on to the
				// login check.
				int age = Integer.parseInt(AskbarApplication.getInstance().strnull(userage.getText().toString()));
				if (age > 120 || age < 3) {
		            Toast.makeText(PostUserinfoActivity.this, "用户年龄不合法，只能在3-120之间选择", Toast.LENGTH_LONG).show();
				} else {
			            // The progress dialog is created only on this path, and postaskanswer's
			            // callbacks dismiss it, so postaskanswer must not run without it.
			            if (AskbarApplication.getInstance().isLogin()) {
			    			dialog = new ProgressDialog(PostUserinfoActivity.this);
			    			dialog.setMessage("用户信息修改中");
			    			dialog.show();
			    			postaskanswer();
			            } else {
			            	Intent i=new Intent(PostUserinfoActivity.this, LoginActivity.class);
			        		startActivity(i);
			                Toast.makeText(PostUserinfoActivity.this,
			                        getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
			            }
				}
				
			}
		});
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Sends the edited age and sex with the stored uid and an empty second argument. On success it
	 * copies age and sex into AskbarApplication, broadcasts "jason.broadcast.action" with data
	 * "userinfo", sets RESULT_OK and finishes; on error it shows the message and leaves the screen
	 * open.
	 */
	protected void postaskanswer() {
		String sexstr;
		if ("女".equals(usersex.getText().toString())) {
			sexstr = "2";
		} else {
			sexstr = "1";
		}
		PostuserinfoRequest request = new PostuserinfoRequest(AskbarApplication.getInstance().getUid(), "", 
                userage.getText().toString(), sexstr);
		// The sex code is copied into a final local so the anonymous callback can read it.
		final String s = sexstr;
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {

			@Override
			public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PostUserinfoActivity.this, "用户信息修改成功", Toast.LENGTH_LONG)
						.show();
						dialog.dismiss();
						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						AskbarApplication.getInstance().setAge(userage.getText().toString());
						AskbarApplication.getInstance().setSex(s);
						// The broadcast with data "userinfo" notifies receivers registered for
						// this action that the profile changed.
						final Intent intent=new Intent("jason.broadcast.action");
						intent.putExtra("data", "userinfo");
						sendBroadcast(intent);
						final Intent mintent = new Intent();
						mintent.putExtra("postflag", "1");
						setResult(RESULT_OK);
						userpassedit = false;
						finish();
					}
				});
			}

			@Override
			public void onError(Exception e, IRequest<?> message) {
				 final Exception mException=e;
 			        MyPost.post(new Runnable(){

 						@Override
 						public void run() {
 							ErrorInfo errinfo=new ErrorInfo(PostUserinfoActivity.this, mException.getMessage(),1);
 						    errinfo.editerrorinfo();
 							dialog.dismiss();
 							
 						}});
			}
		});
	}
	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 600x600 JPEG. Because return-data is false,
		// the result is written to imageUri rather than returned in the Intent, and it arrives
		// under request code 13.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 1);// 裁剪宽高比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);// 裁剪后的宽高
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //将剪切的图片保存到目标Uri中
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 13); // 剪切
	}

	/**
	 * 剪切图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			uploadBitmap = extras.getParcelable("data");
			pic_upload.setImageBitmap(uploadBitmap);
			pic_upload.setVisibility(View.VISIBLE);
			uploadpic();
		}
	}
	/** 这个函数是根据Uri得到bitmap的函数 */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }       
        return bitmap;
    }

	/** 10: 拍照, 11: 相册选图, 13: 剪切 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for all three codes, so a cancelled camera,
		// gallery or crop leaves the current avatar unchanged.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// The camera result is read from the same file that imageUri points at, then sent on
			// to cropping.
			File temp = new File("/sdcard/wenbar/image",
					"camera.jpg");
			startPhotoZoom(Uri.fromFile(temp));
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			startPhotoZoom(uri);
		} else if (requestCode == 13 && resultCode == RESULT_OK) {
			if (imageUri != null) {
                // The cropped image is read back from imageUri because the crop was asked to write
                // there instead of returning the data.
                Bitmap bitmap = decodeUriAsBitmap(imageUri);  //decode bitmap
                uploadBitmap = bitmap;
    			pic_upload.setImageBitmap(uploadBitmap);
    			pic_upload.setVisibility(View.VISIBLE);
                uploadpic();
            }
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadpic() {
		// When not logged in, nothing is uploaded and the user is sent to LoginActivity.
		if (AskbarApplication.getInstance().isLogin()) {
			new Thread() {
				public void run() {
					// If the bitmap is null the upload is skipped, but the caches are still
					// cleared and the broadcast still sent.
					if (uploadBitmap != null) {
						pic = "\"pic\":";
						// The call blocks on the network, which is why it runs on this separate
						// thread; the trimmed response is expected to hold the avatar's location.
						String uploadresult = FileUtils.uploadFile_head(
								uploadBitmap, "http://askapp.example/source/editor/upload_head.php?uid="
										+ AskbarApplication.getInstance().getUid()).trim();
						if (!StringUtils.isEmpty(uploadresult)) {
							if (uploadresult.startsWith("http")) {
								uploadresult = uploadresult.replace("http://localhost", "http://askapp.example");
							} else {
								if (uploadresult.substring(1).startsWith("http")) {
							        uploadresult = uploadresult.substring(1);
								} else {
									uploadresult = "http://askapp.example" + uploadresult;
								}
							}
							// Wraps the cleaned location, with "<br />" removed, into the "pic":
							// key as a quoted value.
							pic += "\""
									+ uploadresult
											.replaceAll("<br />", "")
											.replaceAll("/","\\/") + "\"";
							AskbarApplication
									.getInstance()
									.setUserAvater(
											uploadresult
													.replaceAll("<br />", "")
													.replaceAll("/","\\/"));
						} else {
							pic = "\"pic\":\"\"";
						}
					}
					// Clears the loader's memory and disc caches so later displays fetch the
					// avatar again rather than reusing a stored copy.
					imageLoader.clearMemoryCache();// 清理缓存
					imageLoader.clearDiscCache();
					final Intent intent=new Intent("jason.broadcast.action");
					intent.putExtra("data", "userinfo");
					sendBroadcast(intent);
					final Intent mintent = new Intent();
					mintent.putExtra("postflag", "1");
					setResult(RESULT_OK);
				}
			}.start();
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			Toast.makeText(this,
					getString(R.string.please_login_first), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
