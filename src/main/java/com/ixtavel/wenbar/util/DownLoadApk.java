/*
 * Runs as an AsyncTask. onPreExecute builds the non-cancelable progress dialog on the UI thread,
 * doInBackground streams the download to the file and publishes percentages, and onPostExecute
 * closes the dialog and starts the installer. The dialog and progress bar fields are created in
 * onPreExecute and used by the later steps, so the task must be started with execute. The callback
 * should be set before that. All exits that do not reach the installer go through finished.
 */
package com.ixtavel.wenbar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package on its own thread while a dialog (update_progress) shows the
 * update message and the progress, then hands the file to the package installer. execute takes
 * the download address and the path to save to. Cancelling, or a failed download, calls the
 * DownloadCallBack's cancle so the screen can go on.
 */
public class DownLoadApk extends AsyncTask<String, Integer, File> {

	/**
	 * cancle is called on user cancel, on a failed download and when the installer cannot be
	 * started, but not after the installer opens.
	 */
	public interface DownloadCallBack {
		void cancle();
	}

	private Context context;
	private String updatemsg;
	private DownloadCallBack downloadCallBack;
	private AlertDialog dialog;
	private ProgressBar progressBar;

	public DownLoadApk(Context context, String updatemsg) {
		this.context = context;
		this.updatemsg = updatemsg;
	}

	public void setDownloadCallBack(DownloadCallBack downloadCallBack) {
		this.downloadCallBack = downloadCallBack;
	}

	@Override
	protected void onPreExecute() {
		View view = View.inflate(context, R.layout.update_progress, null);
		TextView msg = (TextView) view.findViewById(R.id.update_msg);
		msg.setText(updatemsg);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		// setCancelable(false) keeps the back key from closing the dialog, so closing always goes
		// through the button that also stops the task and notifies the callback.
		dialog = new AlertDialog.Builder(context).setTitle("正在下载新版本")
				.setView(view).setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// A cancelled AsyncTask does not reach onPostExecute, so finished is
						// called here to close the dialog and notify the callback.
						cancel(true);
						finished();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		File file = new File(params[1]);
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 answer returns before the output file is opened, so there is nothing to
			// delete.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength is -1 when the server sends no length; then no progress is
			// published and the bar stays at 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					// Cancelling is checked once per 8 KB chunk, which stops the copy at the next
					// chunk.
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// done is a long, so done * 100 cannot overflow: 4,096,000 of 8,192,000
						// bytes gives 50.
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancelled download leaves a partial file, which is deleted so it is never
			// installed.
			if (isCancelled()) {
				file.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			Log.e("DownLoadApk", "download failed", e);
			// Any failure, including a dropped connection, deletes the partial file and returns
			// null, which onPostExecute treats as failure.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The value is a percentage, matching the bar's maximum of 100.
		progressBar.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (file == null) {
			finished();
			return;
		}
		// 安装下载的新版本
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive type is what the system installer opens; NEW_TASK is
		// needed because the context may not be an Activity.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("DownLoadApk", "install failed", e);
			finished();
		}
	}

	/**
	 * Shared end path: closes the dialog if it is still open and tells the callback, if one is
	 * set.
	 */
	private void finished() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (downloadCallBack != null) {
			downloadCallBack.cancle();
		}
	}
}
