/*
 * Downloads a file over HTTP into the Const.ROOT directory while a modal dialog shows progress,
 * then hands a finished .apk to MyService to install it. downLoadAndInstall keeps the context,
 * URL, file name and caller's Handler in fields, shows the dialog and starts an AsyncTask. The
 * task's read loop posts message 0 to the inner handler, which turns downDataLength and
 * contentLength into a whole percentage. onPostExecute passes the task's result string to
 * installApp, where "1" and "2" are error codes and anything else is the saved path. Cancels and
 * failures send message 1 to the caller's Handler, and a second call overwrites the first call's
 * fields.
 */
package com.android.microradio.utils.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.utils.Const;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadUtil {

	private Context mcontext;
	private ProgressBar progressBar;
	private TextView loadAllSize;
	private boolean isFinish;
	private boolean isCancel;
	private int downDataLength;
	private Handler mhandler;
	private String url, filePath;
	/**
	 * Replaced each time installApp starts MyService with a complete download.
	 */
	public static Intent myServiceIntent;// 升级程序安装

	/**
	 * The holder class is initialised on the first call, so the JVM builds the single instance
	 * exactly once.
	 */
	public static DownloadUtil getInstance() {
		return DownloadUtilInstance.instance;
	}

	private static class DownloadUtilInstance {
		private DownloadUtilInstance() {
		}

		private final static DownloadUtil instance = new DownloadUtil();
	}

	private BufferedInputStream resourceBis;
	private InputStream resourceIs;

	/**
	 * Closes whichever stream is non-null; if the first close throws, the second is not attempted
	 * and the exception is only printed.
	 */
	public void closeNet() {
		try {
			if (resourceBis != null) {
				resourceBis.close();
			}
			if (resourceIs != null) {
				resourceIs.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void downLoadAndInstall(Context context, String url, Handler mhandler) {
		if (url != null) {
			String filePath = url.substring(url.lastIndexOf("/") + 1);
			this.downLoadAndInstall(context, url, filePath, mhandler);
		}
	}

	public void downLoadAndInstall(final Context context, final String url, final String filePath, final Handler mhandler) {
		this.mcontext = context;
		this.mhandler = mhandler;
		this.url = url;
		this.filePath = filePath;
		// The singleton keeps these flags from the previous run, including a retry started from
		// installApp, so they must be cleared before the new task reads them.
		isCancel = false;
		isFinish = false;

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.updating)
				.setIcon(android.R.drawable.ic_dialog_info);
		View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressBar.setMax(100);
		loadAllSize = (TextView) v.findViewById(R.id.loadallsize);
		builder.setView(v);
		builder.setCancelable(false);
		// isFinish stops the read loop at its next chunk, isCancel makes onPostExecute skip
		// installing, and message 1 tells the caller the update ended.
		builder.setNegativeButton(R.string.cancel_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;

				isFinish = true;
				mhandler.sendEmptyMessage(1);
				dialog.cancel();
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();

		new AsyncTask<String, Integer, String>() {
			File file = null;

			@Override
			protected String doInBackground(String... params) {
				// If initFile fails it returns null, the FileOutputStream constructor then throws,
				// and the catch below yields "2".
				file = initFile(params[1]);
				String status = "1";
				try {
					URL url = new URL(params[0]);
					HttpURLConnection httpURLCon = (HttpURLConnection) url
							.openConnection();
					downDataLength = 0;
					// This is -1 when the server sends no length; computeDownLoadRate then reports
					// 0 and installApp's size check always passes.
					contentLength = httpURLCon.getContentLength();
					InputStream is = httpURLCon.getInputStream();
					
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = new FileOutputStream(file);
					size = contentLength;
					byte[] buf = new byte[1024];
					httpURLCon.connect();
					if (httpURLCon.getResponseCode() < 400) {
						int numRead = 0;
						// The loop ends on cancel (isFinish) or when read returns -1 at end of
						// stream.
						while (!isFinish && is != null
								&& (numRead = is.read(buf)) > 0) {
							fos.write(buf, 0, numRead);
							downDataLength += numRead;
							// Each chunk of up to 1024 bytes posts message 0, so the progress
							// views are updated on the handler's thread rather than here.
							handler.sendEmptyMessage(0);
						}
						dialog.dismiss();
					} else {
						Toast.makeText(mcontext, "timeout", Toast.LENGTH_SHORT)
								.show();
					}
					isFinish = true;
					httpURLCon.disconnect();
					fos.close();
					is.close();
				} catch (FileNotFoundException e) {
					status = "1";
					return status;
				} catch (Exception e) {
					status = "2";
					return status;
				}
				// A cancelled download also reaches this point and returns the path, but
				// onPostExecute skips installApp when isCancel is set.
				status = file.toString();
				return status;
			}

			protected void onPostExecute(String result) {
				dialog.dismiss();
				if(!isCancel)
					installApp(result);
				super.onPostExecute(result);
			};

		}.execute(url, filePath);
	}

	/**
	 * Bound to the looper of the thread that first called getInstance, since the no-argument
	 * Handler constructor uses the current thread's looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				int downRate = computeDownLoadRate(downDataLength,
						contentLength);
				progressBar.setProgress(downRate);
				// downRate is already whole, so the scale only adds a decimal: 42 is shown as
				// "42.0%".
				BigDecimal rateValue = new BigDecimal(downRate).setScale(1,
						BigDecimal.ROUND_CEILING);
				loadAllSize.setText(rateValue + "%");
				break;
			}
			super.handleMessage(msg);
		}

	};
	private int contentLength;
	public long size;
         
	/**
	 * For example, 512000 of 2048000 bytes gives 25.0, truncated to 25; a length of zero or less
	 * gives 0.
	 */
	public int computeDownLoadRate(float downDataLength, float contentAllLength) {
		int result = 0;
		if (contentAllLength > 0) {
			float rate = downDataLength / contentAllLength * 100;
			int intPart = (int) rate;// 取整数部分

			result = intPart;

		}
		return result;
	}

	/**
	 * createNewFile leaves an existing file in place, and the FileOutputStream opened later
	 * truncates it. Any exception makes this return null.
	 */
	private File initFile(String filePath) {
		File file = null;
		try {
			File dir = new File(Const.ROOT);
			if (!dir.exists()) {
				dir.mkdirs(); // 创建文件目录
			}
			file = new File(dir + "/" + filePath);
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
			
		}

		return file;
	}

	/**
	 * Non-.apk downloads only show a toast and send no message to the caller's Handler.
	 */
	private void installApp(String filePath) {
		if("1".equals(filePath)){
			Toast.makeText(mcontext, "file not exist", Toast.LENGTH_SHORT).show();
			mhandler.sendEmptyMessage(1);
		}else if("2".equals(filePath)){// 下载出错
			Toast.makeText(mcontext, R.string.load_faild, Toast.LENGTH_SHORT).show();
			mhandler.sendEmptyMessage(1);
		}else if (filePath.endsWith(".apk")) {
			installApp(mcontext, filePath);
		} else {
			Toast.makeText(mcontext, "donwloaded!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 安装应用程序
	 * 
	 * @param context
	 * @param apkPath
	 *            安装应用程序路径
	 */
	public void installApp(final Context context, String apkPath) {
		// A file shorter than the expected length offers a retry that reruns downLoadAndInstall
		// with the stored url, filePath and mhandler.
		File file = new File(apkPath);
		long fileSize = file.length();
		if (fileSize < size) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.update_app_error)
					.setTitle(R.string.prompt)
					.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(R.string.retry_download),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downLoadAndInstall(context, url, filePath, mhandler);
						}
					}).setNegativeButton(
					R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mhandler.sendEmptyMessage(1);
						}
					}).show();
		} else {
			myServiceIntent = new Intent(context, MyService.class);
			myServiceIntent.putExtra("filePath", apkPath);
			context.startService(myServiceIntent);
		}
	}
}
