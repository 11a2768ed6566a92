package com.android.microradio.utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * The handler binds to the Looper of the thread that creates the instance, so every listener
 * callback runs on that thread.
 */
public class DownloadUtils {

	OnDownListener onDownListener;

	/**
	 * start to download
	 * 
	 * @param urlPath
	 *            url path
	 * @param filePath
	 *            file dir which you want to download,like :
	 *            Environment.getExternalStorageDirectory().getPath()+
	 *            "/download"
	 * @param fileName
	 *            file name without extension, like : "image"; the extension
	 *            is taken from the url
	 * @param onDownListener
	 *            the listener of download
	 */
	public void downLoadFile(final String urlPath, final String filePath,
			final String fileName, final OnDownListener onDownListener) {
		// The listener field is replaced on each call. Overlapping downloads on one instance all
		// report to the latest listener.
		this.onDownListener = onDownListener;
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
							urlPath).openConnection();
					int downLoadFileSize = 0;
					// This is -1 when the server sends no length.
					int fileSize = httpURLConnection.getContentLength();
					is = httpURLConnection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// initFile returns null on failure. The FileOutputStream constructor then
					// throws, and the catch below reports failure.
					File file = initFile(filePath, fileName, urlPath);
					fos = new FileOutputStream(file);
					// The buffer is never smaller than 1024 bytes.
					byte[] buf = new byte[Math.max(bis.available(), 1024)];
					httpURLConnection.connect();
					if (httpURLConnection.getResponseCode() >= 400) {
						handler.obtainMessage(-1, urlPath).sendToTarget();
						sendMsg(urlPath, 0, 0, fileName, -1);
					} else {
						int i = 0;
						// 循环读取
						while (i != -1 && is != null) {
							i = is.read(buf);
							if (i > 0) {
								fos.write(buf, 0, i);
								downLoadFileSize += i;
								Message message = handler.obtainMessage(0,
										fileSize, downLoadFileSize, urlPath);
								message.getData().putString("fileName",
										fileName);
								message.sendToTarget();
								sendMsg(urlPath, fileSize, downLoadFileSize,
										fileName, 0);
							} else {
								break;
							}
						}
					}
					httpURLConnection.disconnect();
					// This is reached once read returns -1 or 0, and it posts completion (what =
					// 1).
					sendMsg(urlPath, 0, 0, fileName, 1);
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(urlPath, 0, 0, fileName, -1);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	private void sendMsg(String urlPath, int fileSize, int downLoadFileSize,
			String fileName, int what) {
		Message message = handler.obtainMessage(what, fileSize,
				downLoadFileSize, urlPath);
		message.getData().putString("fileName", fileName);
		message.sendToTarget();
	}

	/**
	 * Message codes: 0 is progress (arg1 total bytes, arg2 bytes so far), 1 is complete, -1 is
	 * failed. obj holds the url, and the data bundle holds "fileName".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String fileName = msg.getData().getString("fileName");
			switch (msg.what) {
			case 0:
				String url = msg.obj.toString();
				int fileSize = msg.arg1;
				int downLoadFileSize = msg.arg2;
				int rate = computeDownLoadRate(downLoadFileSize, fileSize);
				BigDecimal rateValue = new BigDecimal(rate);
				// rate is already whole, so the ceiling at scale 1 leaves it unchanged. For
				// example, 512 of 2048 bytes gives 25.
				rate = rateValue.setScale(1, BigDecimal.ROUND_CEILING).intValue();
				if (onDownListener != null) {
					onDownListener.onDownProgress(url, rate, fileName);
				}
				break;
			case 1:
				if (onDownListener != null) {
					onDownListener.onDownComplate(msg.obj.toString(), fileName);
				}
				break;
			case -1:
				if (onDownListener != null) {
					onDownListener.onDownFaild(msg.obj.toString(), fileName);
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The percentage is truncated, and a zero or unknown (-1) total gives 0. For example, 1023 of
	 * 2048 gives 49.
	 */
	public int computeDownLoadRate(float downLoadFileSize, float fileSize) {
		int result = 0;

		if (fileSize > 0) {
			float rate = downLoadFileSize / fileSize * 100;
			result = (int) rate;
		}
		return result;
	}

	/**
	 * @param urlStr
	 * @return URL
	 */
	public static String decode(String urlStr) {
		String returnStr = "";
		try {
			returnStr = URLDecoder.decode(urlStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * The extension of the url's last path segment, dot included, or "" when it has none; the
	 * query and fragment are left out. The download list finds its files by the same rule.
	 */
	public static String extension(String urlPath) {
		String name = urlPath.replaceFirst("[?#].*", "");
		name = name.substring(name.lastIndexOf("/") + 1);
		return name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
	}

	private static File initFile(String filePath, String fileName,
			String urlPath) {
		File file = null;
		try {
			File fileDir = new File(filePath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The extension is the url's, as extension gives it. For example, ".../a.mp3?t=1" with
			// "song" gives filePath/song.mp3.
			file = new File(filePath + "/" + fileName
					+ extension(urlPath));
			// An existing file is left in place here, but FileOutputStream truncates it.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	public static boolean checkFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	
	public interface OnDownListener {
		public void onDownProgress(String url, int progress, String fileName);

		public void onDownComplate(String url, String fileName);

		public void onDownFaild(String url, String fileName);
	}
}
