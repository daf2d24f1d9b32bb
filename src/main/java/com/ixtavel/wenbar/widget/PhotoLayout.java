/*
 * Shows a bottom dialog with camera, album and cancel buttons and starts the matching picture
 * source, but refuses once the count in Bimp.drr has reached the limit. A constructor inflates the
 * button layout and stores the limit. show() wraps that layout in a new Dialog. onClick() either
 * launches the camera for result code 10 or opens TestPicActivity, then closes the dialog. The
 * hosting context must be an Activity, since both show() and onClick() cast it.
 */
package com.ixtavel.wenbar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.testpic.Bimp;
import com.ixtavel.wenbar.util.testpic.TestPicActivity;

import java.io.File;

/**
 * 显示相机和相册的工具
 * 
 */
public class PhotoLayout extends LinearLayout implements View.OnClickListener {

	private View view;
	private Button btnCamera, btnPhoto, btnCancle;
	private Dialog popDialog;
	private Context context;
	private int maxpics=5;
	/**
	 * Also hands the limit to the AskbarApplication singleton, so the same maximum is held outside
	 * this widget.
	 */
	public PhotoLayout(Context context, AttributeSet attrs,int picmax)
	{
		super(context, attrs);
		initView();
		this.context=context;
		maxpics=picmax;
		AskbarApplication.getInstance().setSelectpicsmax(picmax);
	}
	public PhotoLayout(Context context,int picmax)
	{
		super(context);
		initView();
		this.context=context;
		maxpics=picmax;
		AskbarApplication.getInstance().setSelectpicsmax(picmax);
	}

	/**
	 * 初始化定义控件
	 */
	private void initView() {

		view = inflate(getContext(), R.layout.layout_photo, null);
		btnCamera = (Button) view.findViewById(R.id.button_cameraButton);
		btnPhoto = (Button) view.findViewById(R.id.button_photoButton);
		btnCancle = (Button) view.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnCamera.setOnClickListener(this);

	}

	/** 显示对话框 */
	public void show() {
		// A new Dialog is built on every call, so the inflated view may still belong to an earlier
		// dialog. It is detached below because a view can have only one parent.
		popDialog = new Dialog(getContext(), R.style.alert_dialog);
		Window window = popDialog.getWindow();
		LayoutParams lp = new LayoutParams(window.getWindowManager()
				.getDefaultDisplay().getWidth(), LayoutParams.MATCH_PARENT);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		popDialog.addContentView(view, lp);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is the full display height, which pushes the window toward the
		// bottom of the screen.
		wl.y = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getHeight();
		popDialog.onWindowAttributesChanged(wl);
		popDialog.show();

	}

	@Override
	public void onClick(View v) {
		// 获取图片
		switch (v.getId()) {

		case R.id.button_cameraButton:
			
			// Opens the camera only while the count is below maxpics. With maxpics 5 and 5
			// entries, the toast is shown instead.
			if(Bimp.drr.size()<maxpics)
			{
				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Every capture writes to the same camera.jpg, so the caller's onActivityResult
				// for request 10 must use the file before the next capture overwrites it.
				File mTempPhotoPath=new File("/sdcard/wenbar/image","camera.jpg");
				Uri imageUri = Uri.fromFile(mTempPhotoPath);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				cameraintent.putExtra("path",mTempPhotoPath.getPath());

				cameraintent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				((Activity) context).startActivityForResult(
						cameraintent, 10);
			}
			else
			{
				Toast.makeText(context, "最多选择"+maxpics+"张图片", 400).show();
			}
			break;
		case R.id.button_photoButton:
			if(Bimp.drr.size()<maxpics)
			{
				Intent pickintent= new Intent(context,TestPicActivity.class);
				((Activity)context).startActivity(pickintent);
			}
			else
			{
				Toast.makeText(context, "最多选择"+maxpics+"张图片", 400).show();

			}
			break;

		// The cancel button lands here, so only the dismissal below runs.
		default:
			break;
		}
		popDialog.dismiss();

	}
	
	
	public void close() {
		if (popDialog != null) {
			popDialog.dismiss();
		}

	}


}
