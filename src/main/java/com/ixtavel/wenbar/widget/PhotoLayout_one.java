/*
 * Shows the same camera/album bottom dialog as a one-picture chooser, without checking any count
 * limit. Both buttons hand control back to the hosting Activity through startActivityForResult.
 * Camera capture returns under request code 10 with its output written to camera.jpg, and the
 * system image picker returns under code 11, so the Activity's onActivityResult must tell them
 * apart by those codes. show() must run before any click, because onClick() dismisses the dialog
 * it creates.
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

import com.ixtavel.wenbar.R;

import java.io.File;

/**
 * 显示相机和相册的工具(仅一张图片)
 *
 */
public class PhotoLayout_one extends LinearLayout implements View.OnClickListener {

	private View view;
	private Button btnCamera, btnPhoto, btnCancle;
	private Dialog popDialog;
	private Context context;
	public PhotoLayout_one(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
		this.context=context;
	}
	public PhotoLayout_one(Context context)
	{
		super(context);
		initView();
		this.context=context;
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
		// Detaching first lets show() be called repeatedly. The inflated view keeps its parent
		// from the previous Dialog, and addContentView fails on a view that already has one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		popDialog = new Dialog(getContext(), R.style.alert_dialog);
		Window window = popDialog.getWindow();
		LayoutParams lp = new LayoutParams(window.getWindowManager()
				.getDefaultDisplay().getWidth(), LayoutParams.MATCH_PARENT);
		popDialog.addContentView(view, lp);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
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
				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File("/sdcard/wenbar/image", "camera.jpg"));
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				((Activity) context).startActivityForResult(
						cameraintent, 10);
				
				break;
			case R.id.button_photoButton:
				// Picks from the external image store, limited to image types. The chosen item's
				// URI comes back in the result data for code 11.
				Intent pickintent = new Intent(Intent.ACTION_PICK, null);
				pickintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				((Activity) context).startActivityForResult(pickintent,
						11);
				break;
		default:
			break;
		}
		// Runs for every button, including cancel, which has no case of its own.
		popDialog.dismiss();

	}
	
	
	public void close() {
		if (popDialog != null) {
			popDialog.dismiss();
		}

	}


}
