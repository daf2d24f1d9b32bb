/*
 * Lets the user draw straight strokes on a copy of the image at the first path in Bimp.drr and
 * save the result. loadbitmap decodes that file, downsampled to fit the screen and rotated by the
 * degree read from it, then paints it onto a new mutable bitmap that the image view shows, so
 * strokes drawn on its canvas appear in the view. Two spinners rebuild the paint from the chosen
 * colour and width. Clear reloads the file and drops every stroke; save writes a JPEG to the media
 * store, puts the edited bitmap as the only entry in Bimp.bmp and closes the screen.
 */
package com.ixtavel.wenbar.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.util.BitmapUtil;
import com.ixtavel.wenbar.util.testpic.Bimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class ImageTuyaActivity extends Activity implements OnClickListener,
		OnTouchListener {
	private ImageView imageView;
	private Bitmap alteredBitmap, bitmap;
	private Canvas canvas;
	private Paint paint;
	private Button saveButton;
	private Button clearButton;
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	private Matrix matrix;
	

	/**
	 * Label order must match the index cases in the colour listener, 0 through 4.
	 */
	private static final String[] mcolor = new String[] { "红色", "白色", "蓝色", "黄色",
			"黑色" };
	/**
	 * Label order must match the width cases, which give 5, 10 and 15.
	 */
	private static final String[] mline = new String[] { "细", "中", "粗" };
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterline;
	private Spinner spinner;
	private Spinner spinnerline;

	/**
	 * The defaults match the first entry of each spinner: red, width 5.
	 */
	private int paintcolor = Color.RED;
	private int paintline = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetuya_main);

		imageView = (ImageView) this.findViewById(R.id.imageView);
		saveButton = (Button) this.findViewById(R.id.save);
		clearButton = (Button) this.findViewById(R.id.clear);

		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		imageView.setOnTouchListener(this);

		// Stays disabled until loadbitmap has built the canvas.
		saveButton.setEnabled(false);
		clearButton.setEnabled(false);
		// 实现颜色的选择
		spinner = (Spinner) findViewById(R.id.Spinnercolor);
		spinnerline = (Spinner) findViewById(R.id.Spinnerline);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mcolor);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch (arg2) {
				case 0:
					paintcolor = Color.RED;
					break;
				case 1:
					paintcolor = Color.WHITE;
					break;
				case 2:
					paintcolor = Color.BLUE;
					break;
				case 3:
					paintcolor = Color.YELLOW;
					break;
				case 4:
					paintcolor = Color.BLACK;
					break;
				default:
					paintcolor = Color.RED;
					break;
				}
				// A new Paint is built on each choice, so strokes already drawn keep their colour
				// and only later strokes use the new one.
				paint = new Paint();
				paint.setColor(paintcolor);
				paint.setStrokeWidth(paintline);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 设置显示
		spinner.setVisibility(View.VISIBLE);
		// 实现线宽的选择
		adapterline = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mline);
		adapterline
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinnerline.setAdapter(adapterline);
		// 添加事件Spinner事件监听
		spinnerline.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch (arg2) {
				case 0:
					paintline = 5;
					break;
				case 1:
					paintline = 10;
					break;
				case 2:
					paintline = 15;
					break;
				default:
					paintline = 5;
					break;
				}
				// The width listener reuses the current paintcolor, so changing one spinner keeps
				// the other's setting.
				paint = new Paint();
				paint.setColor(paintcolor);
				paint.setStrokeWidth(paintline);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 设置显示
		spinnerline.setVisibility(View.VISIBLE);
		// Runs after the views and spinners are set up, because it fills the image view and
		// enables the buttons.
		loadbitmap();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.clear:
			// Reloading builds a fresh bitmap and canvas from the file, which discards every
			// stroke.
			loadbitmap();

			break;
		case R.id.save:
			if (alteredBitmap != null) {
				// Inserts an empty media-store row, then writes a JPEG at quality 90 into the
				// stream opened for it.
				Uri imageFileUri = getContentResolver().insert(
						Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				try {
					OutputStream imageFileOS = getContentResolver()
							.openOutputStream(imageFileUri);
					alteredBitmap
							.compress(Bitmap.CompressFormat.JPEG, 90, imageFileOS);
					// Bimp.bmp is cleared first, so afterwards it holds only the edited bitmap.
					Bimp.bmp.clear();
					Bimp.bmp.add(alteredBitmap);
					Toast.makeText(ImageTuyaActivity.this, "图片编辑保存成功",
							Toast.LENGTH_LONG).show();
					finish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ImageTuyaActivity.this, "没有需要保存的图片",
						Toast.LENGTH_LONG).show();

			}

			break;

		default:
			break;
		}
	}

	private void loadbitmap() {
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		// dw and dh bound the decoded size: the full display width, and the display height less
		// 168 pixels.
		int dh = currentDisplay.getHeight() - 168;
		// Load up the image's dimensions not the image itself
		BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight; no pixels are loaded.
		bmFactoryOptions.inJustDecodeBounds = true;
		// Bimp.drr must hold at least one path, and only the first is edited.
		int degree = BitmapUtil.readPicDegree(Bimp.drr.get(0));
		File bitmapFile = new File(Bimp.drr.get(0));
		Uri uri = Uri.fromFile(bitmapFile);

		try {
			bitmap = BitmapFactory.decodeStream(this.getContentResolver()
					.openInputStream(uri), null, bmFactoryOptions);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Example: a 2000×4000 image on a 1080×1752 area gives widthRatio ceil(1.85)=2 and
		// heightRatio ceil(2.28)=3, so inSampleSize becomes 3.
		int heightRatio = (int) Math
				.ceil(bmFactoryOptions.outHeight / (float) dh);
		int widthRatio = (int) Math.ceil(bmFactoryOptions.outWidth / (float) dw);

		// The larger ratio is used so that both sides fit; if both are 1 or less, no sample size
		// is set.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmFactoryOptions.inSampleSize = widthRatio;
			}
		}

		// The second pass decodes the pixels at the chosen sample size, then rotates them if the
		// degree read earlier is positive.
		bmFactoryOptions.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeStream(this.getContentResolver()
					.openInputStream(uri), null, bmFactoryOptions);
			if (degree > 0 && bitmap != null) {
				bitmap = BitmapUtil.rotateBitmap(degree, bitmap);
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		// A failed decode shows a toast and closes the activity before any canvas is built.
		if (bitmap == null) {
			Toast.makeText(ImageTuyaActivity.this, "没有需要保存的图片",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Create a new bitmap with the same dimensions
		alteredBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), bitmap.getConfig());

		// Associate a Canvas for drawing onto the bitmap
		canvas = new Canvas(alteredBitmap);

		// This is the paint style
		paint = new Paint();
		paint.setColor(paintcolor);
		paint.setStrokeWidth(paintline);
		// This is the matrix that will be used for drawing the bitmap original
		// bitmap
		matrix = new Matrix();
		// Drawing the source with an identity matrix makes the editable copy start as an exact
		// copy of the decoded image.
		canvas.drawBitmap(bitmap, matrix, paint);
		// Set the ImageView to contain the alteredBitmap
		imageView.setImageBitmap(alteredBitmap);
		// Save and clear become usable only once a canvas exists.
		saveButton.setEnabled(true);
		clearButton.setEnabled(true);
		imageView.setOnClickListener(this);

	}

	/**
	 * Touch points are used directly as canvas coordinates, and returning true keeps the rest of
	 * the gesture coming.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			// On release, the last segment runs from the previous point to the lift point.
			canvas.drawLine(downX, downY, upX, upY, paint);
			imageView.invalidate();
			break;

		// Each move draws a segment from the previous point, then makes the current point the next
		// start, so a drag leaves a connected line.
		case MotionEvent.ACTION_MOVE:
			upX = event.getX();
			upY = event.getY();
			canvas.drawLine(downX, downY, upX, upY, paint);
			imageView.invalidate();
			downX = upX;
			downY = upY;
			break;

		default:
			break;
		}

		return true;
	}

}
