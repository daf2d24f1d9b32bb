/*
 * Shows a workroom's details taken from the launching intent and, when the viewer is its creator,
 * lets them edit the text fields and picture and submit the changes. onCreate fills the views from
 * intent extras and picks editable or read-only mode from the roomcreater flag. In editable mode
 * the post button copies the bitmaps queued in the shared Bimp lists, uploads them on a background
 * thread and then calls postroom with the resulting picture address. onActivityResult adds camera
 * or gallery picks to those same Bimp lists, and delimg empties them after a successful post and
 * again in onDestroy.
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
import com.ixtavel.wenbar.request.PostworkroomdeatilRequest;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.FileUtils;
import com.ixtavel.wenbar.util.quickviewpage.ImageDetailActivity;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.widget.PhotoLayout_one;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;
import com.easy.cn.ws.util.ValidateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PosteditWorkroomActivity extends Activity {

	private EditText post_realname;
	private EditText post_roomjieshao;
	private TextView recommand_text;
	private Button title_action;

	private ImageView topic_workroom_pic;
	private TextView room_questionnum;
	private TextView room_thanksnum;
	private TextView room_answernum;
	private TextView room_days;
	private EditText topic_workroom_describe;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoader imageLoader;
	/**
	 * Room id, creator flag, name, description and picture path or URL, copied from intent extras
	 * in onCreate; rooompic is also the picture value sent when no new image was picked.
	 */
	private String rooomid;
	private String roomcreater;
	private String rooomname;
	private String rooomdesc;
	private String rooompic;
	/**
	 * Positional detail strings: 0 fills post_realname, 1 post_roomjieshao, 2 the thanks count, 3
	 * the question count, 4 the answer count, 5 the days; onCreate reads all six indexes, so the
	 * array needs at least six entries.
	 */
	private String[] detailinfo;
	/**
	 * Created anew on each post click and dismissed by whichever postroom callback runs.
	 */
	private ProgressDialog dialog;
	/**
	 * Both bitmaps are decoded from the same file; uploadBitmap uses the larger limit 480000 and
	 * is queued in Bimp.bmp for upload, while displayBitmap uses 16000 and is only shown in
	 * topic_workroom_pic.
	 */
	private Bitmap uploadBitmap;
	private Bitmap displayBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_editworkroom);
		// Keeps the keyboard hidden on entry even though the screen opens with editable fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViewById(R.id.title_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						PosteditWorkroomActivity.this.finish();
					}
				});

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_pic_default) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.loading_pic_default) // 没有图片资源时的图片
				.showImageOnFail(R.drawable.loading_pic_default) // 加载失败时的图片
				.resetViewBeforeLoading(true) // 在加载之前是否重置ImageView
												// true代表重置ImageView
				.cacheInMemory(true) // 是否缓存图片到内存中
				.cacheOnDisc(false) // 是否缓存图片到硬盘中，存在手机上的sdcard上
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000)).build();

		rooomid = getIntent().getStringExtra("rooomid");
		roomcreater = getIntent().getStringExtra("roomcreater");
		rooomname = getIntent().getStringExtra("rooomname");
		rooomdesc = getIntent().getStringExtra("rooomdesc");
		rooompic = getIntent().getStringExtra("rooompic");
		// The extra key is "deatilsinfo"; without it detailinfo is null and the indexing below
		// throws.
		detailinfo = getIntent().getStringArrayExtra("deatilsinfo");
		((TextView) findViewById(R.id.title_text))
				.setText("工作室详情");
		title_action = (Button) findViewById(R.id.title_action);
		room_days = (TextView) findViewById(R.id.room_days);
		room_answernum = (TextView) findViewById(R.id.room_answernum);
		room_questionnum = (TextView) findViewById(R.id.room_questionnum);
		room_thanksnum = (TextView) findViewById(R.id.room_thanksnum);
		topic_workroom_pic = (ImageView) findViewById(R.id.topic_workroom_pic);
		recommand_text = (TextView) findViewById(R.id.recommand_text);
		topic_workroom_describe = (EditText) findViewById(R.id.topic_workroom_describe);
		post_realname = (EditText) findViewById(R.id.post_realname);
		post_roomjieshao = (EditText) findViewById(R.id.post_roomjieshao);
		Bimp.getclass = PosteditWorkroomActivity.class;
		TextView topic_workroom_name = (TextView) findViewById(R.id.topic_workroom_name);
		// Absolute URLs only get a localhost prefix rewritten to the app host; relative paths are
		// appended to the host after a slash, so "upload/a.jpg" becomes host + "/upload/a.jpg". A
		// null or empty value shows the default drawable.
		if (rooompic != null && !"".equals(rooompic)) {
			if (rooompic.startsWith("http")) {
				imageLoader.displayImage(
						rooompic.replace("http://localhost", "http://app-host.example"),
						topic_workroom_pic, options);
			} else {
				imageLoader.displayImage("http://app-host.example/" + rooompic,
						topic_workroom_pic, options);
			}
		} else
			topic_workroom_pic
					.setImageResource(R.drawable.loading_pic_default);
		topic_workroom_name.setText(rooomname);
		topic_workroom_describe.setText(rooomdesc);
		// Puts the cursor at the end of the text; rooomdesc must be non-null here because length()
		// is called on it.
		topic_workroom_describe.setSelection(rooomdesc.length());
		post_realname.setText(detailinfo[0]);
		post_realname.setSelection(detailinfo[0].length());
		post_roomjieshao.setText(detailinfo[1]);
		post_roomjieshao.setSelection(detailinfo[1].length());

		// Indexes are not in display order: thanks reads 2, answers 4, questions 3, days 5; each
		// value passes through strnull before formatting.
		room_thanksnum.setText(String.format(
				getString(R.string.room_thanksnum), AskbarApplication
						.getInstance().strnull(detailinfo[2])));
		room_answernum.setText(String.format(
				getString(R.string.room_answernum), AskbarApplication
						.getInstance().strnull(detailinfo[4])));
		room_questionnum.setText(String.format(
				getString(R.string.room_questionnum), AskbarApplication
						.getInstance().strnull(detailinfo[3])));
		room_days.setText(String.format(
				getString(R.string.room_days),
				AskbarApplication.getInstance().strnull(detailinfo[5])));

		// Editable mode needs roomcreater to be exactly "1"; any other value, including null,
		// gives the read-only branch.
		if ("1".equals(roomcreater)) {
			findViewById(R.id.post_roompicall).setOnClickListener(
					showAddPicListener);
			title_action.setVisibility(Button.VISIBLE);

			recommand_text.setVisibility(TextView.VISIBLE);
			topic_workroom_describe.setEnabled(true);
			post_realname.setEnabled(true);
			post_roomjieshao.setEnabled(true);

			topic_workroom_describe.setHint("输入内容");
			post_realname.setHint("输入内容");
			post_roomjieshao.setHint("输入内容");

			title_action.setText(R.string.ask_post_btn_post);
			title_action.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The texts are read on the UI thread and captured as finals, because the
					// upload thread below works only with these copies.
					final String post_realnamestr = post_realname.getText()
							.toString();
					final String post_roomjieshaostr = post_roomjieshao
							.getText().toString();
					final String topic_workroom_describestr = topic_workroom_describe
							.getText().toString();
					dialog = new ProgressDialog(PosteditWorkroomActivity.this);

					dialog.setMessage(getString(R.string.postingworkroomdetail));
					dialog.show();
					// Copies Bimp.bmp so the loop works on a fixed snapshot even if the shared
					// list changes during the upload.
					final List<Bitmap> bmps = new ArrayList<Bitmap>(Bimp.bmp);
					new Thread() {
						@Override
						public void run() {
							// Starts as the current picture, so with no queued bitmaps the
							// existing rooompic is posted unchanged; with several, each is
							// uploaded in turn and only the last result is kept, and an empty
							// result is passed on as-is.
							String uploadresult = rooompic;
							for (int i = 0; i < bmps.size(); i++) {
								uploadresult = FileUtils
										.uploadFile(bmps.get(i),
												"http://app-host.example/source/editor/upload.php");
								if (!StringUtils.isEmpty(uploadresult)) {
									if (uploadresult.startsWith("http"))
										uploadresult = uploadresult.replace(
												"http://localhost",
												"http://app-host.example");
									else
										uploadresult = "http://app-host.example"
												+ uploadresult;
									// Removes "<br />" markers from the upload response text.
									uploadresult = uploadresult.replaceAll(
											"<br />", "").replaceAll("/",
											"\\/");
								}

							}
							// postroom runs on this worker thread; its callbacks hand the UI work
							// to MyPost.
							postroom(post_realnamestr, post_roomjieshaostr,
									uploadresult, topic_workroom_describestr);
						}

					}.start();

				}
			});
		} else {
			// Read-only mode: no post button, fields disabled, and the picture picker is not
			// attached.
			title_action.setVisibility(Button.GONE);

			recommand_text.setVisibility(TextView.GONE);
			topic_workroom_describe.setEnabled(false);
			post_realname.setEnabled(false);
			post_roomjieshao.setEnabled(false);

			// The picture opens ImageDetailActivity only when rooompic is not empty.
			if (!ValidateUtil.isNull(rooompic)) {
				topic_workroom_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 图片单击事件
						Intent intent = new Intent(
								PosteditWorkroomActivity.this,
								ImageDetailActivity.class);
						intent.putExtra("extra_image", (Integer) v.getTag());
						intent.putExtra("lb", 1);
						// Passes the raw rooompic, not the host-prefixed URL used for display.
						intent.putExtra("imgurls", rooompic);
						intent.putExtra("bitmap", "".getBytes());
						startActivity(intent);
					}
				});
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared Bimp state and calls the picture-directory delete even when nothing
		// was posted.
		delimg(1);
		super.onDestroy();
	}

	// 修改工作室
	private void postroom(String postname, String postdescribe, String postpic,
			String topic_workroom_describestr) {

		// The request takes its arguments in a different order from postroom's parameters: uid,
		// room id, description, picture, then name and introduction.
		final PostworkroomdeatilRequest request = new PostworkroomdeatilRequest(
				AskbarApplication.getInstance().getUid(), rooomid,
				topic_workroom_describestr, postpic, postname, postdescribe);

		Sender sender = new Sender();
		sender.send(request, new RequestListener<BaseResultEntity<?>>() {

					@Override
					public void onReceived(BaseResultEntity<BaseResultEntity<?>> result,IRequest<?> message) {

						// Toast, broadcast, cleanup and dialog dismissal are handed to MyPost.post
						// instead of running inside the callback.
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PosteditWorkroomActivity.this,
										"修改成功",
										Toast.LENGTH_LONG).show();
								// Sends "haschangeroomdesc" on this action so receivers registered
								// for it learn that the room changed; the activity itself stays
								// open.
								Intent i = new Intent(
										"jason.broadcast.action");
								i.putExtra(
										"data",
										"haschangeroomdesc");
								PosteditWorkroomActivity.this.sendBroadcast(i);
								// Queued pictures are cleared only on success, before the dialog
								// is dismissed.
								delimg(1);
								dialog.dismiss();
							}

						});
					}

					@Override
					public void onError(final Exception e,
							IRequest<?> message) {
						MyPost.post(new Runnable() {

							@Override
							public void run() {
								// On failure the exception message goes to ErrorInfo; Bimp is left
								// as it is, so a retry posts the same picks.
								ErrorInfo errinfo = new ErrorInfo(
										PosteditWorkroomActivity.this,
										e.getMessage(), 1);
								errinfo.editerrorinfo();
								dialog.dismiss();
							}

						});
					}
				});
	}

	/**
	 * Attached only in creator mode; each click builds and shows a new PhotoLayout_one.
	 */
	View.OnClickListener showAddPicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			PhotoLayout_one pl = new PhotoLayout_one(PosteditWorkroomActivity.this);

			pl.show();
		}

	};
	/**
	 * Only request codes 10 and 11 with RESULT_OK are handled. Both append the path to Bimp.drr
	 * and a bitmap to Bimp.bmp, so picking twice queues two bitmaps, and both are uploaded.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 10 reads the camera output from a fixed file path.
		if (requestCode == 10 && resultCode == RESULT_OK) { // 照相
		
			File f = new File("/sdcard/wenbar/image", "camera.jpg");
			Bimp.drr.add(f.getAbsolutePath());
			uploadBitmap= BitmapUtil.decodeFile(f.getAbsolutePath(),480000);
			displayBitmap = BitmapUtil.decodeFile(
					f.getAbsolutePath(), 16000);
			topic_workroom_pic.setImageBitmap(displayBitmap);
			Bimp.bmp.add(uploadBitmap);

		} else if (requestCode == 11 && resultCode == RESULT_OK) { // 相册

			// The gallery URI is turned into a file path through the MediaStore DATA column; the
			// cursor must return a row for moveToFirst and getString to succeed.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			Bimp.drr.add(picturePath);
			File f = new File(picturePath);
			uploadBitmap= BitmapUtil.decodeFile(f.getAbsolutePath(),480000);
			displayBitmap = BitmapUtil.decodeFile(
					f.getAbsolutePath(), 16000);
			topic_workroom_pic.setImageBitmap(displayBitmap);
			Bimp.bmp.add(uploadBitmap);

		}
	}

	/**
	 * 删除图片
	 */
	private void delimg(int lb) {
		// With lb 1 the testpic directory delete also runs; any other value only resets the Bimp
		// state below.
		if (lb == 1) {
			List<String> list = new ArrayList<String>();
			// Turns each path into a file name: "/sdcard/wenbar/image/camera.jpg" gives "camera",
			// added as SDPATH + "camera.JPEG".
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String name = Bimp.drr.get(i).substring(
						Bimp.drr.get(i).lastIndexOf("/") + 1,
						Bimp.drr.get(i).lastIndexOf("."));
				list.add(com.ixtavel.wenbar.util.testpic.FileUtils.SDPATH + name + ".JPEG");
			}
			com.ixtavel.wenbar.util.testpic.FileUtils.deleteDir();
		}

		// Resets the shared static state for the next screen that uses Bimp: clears bitmaps and
		// paths, sets max to 0 and act_bool to true.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;

	}

}
