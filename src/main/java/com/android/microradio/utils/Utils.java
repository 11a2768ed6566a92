/*
 * Static helpers used across the app for URL encoding, time and weekday formatting, dp-to-pixel
 * conversion, keyboard and toast shortcuts, copying a share image to a temp file, and storing
 * objects in app-private files with Java serialization. Most failures are caught and come back as
 * an empty string or null rather than as exceptions.
 */
package com.android.microradio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 公用的静态工具方法
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday as 1 through
	 * Saturday as 7.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * URL编码(UTF-8),用于q参数的JSON
	 */
	public static String encode(String str) {
		// Returned as the empty string if the encoding is refused; a null str makes URLEncoder
		// throw NullPointerException.
		String returnStr = "";
		try {
			returnStr = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * 补足两位,如 5 -> "05"
	 */
	public static String changeTime(int time) {
		// Values of 100 or more keep all their digits, e.g. 125 gives "125".
		return time < 10 ? "0" + time : String.valueOf(time);
	}

	/**
	 * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String changeTimestamp2Date(String timestamp) {
		// A new formatter on each call means no SimpleDateFormat is shared between threads; the
		// device's default time zone applies, and non-numeric input throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(timestamp)));
	}

	/**
	 * 秒数转为 mm:ss,满一小时为 HH:mm:ss
	 */
	public static String getTime(int second) {
		// Example: 3725 seconds gives hour 1, min 2, sec 5, so "01:02:05"; 125 gives "02:05".
		int hour = second / 3600;
		int min = second % 3600 / 60;
		int sec = second % 60;
		String time = changeTime(min) + ":" + changeTime(sec);
		return hour > 0 ? changeTime(hour) + ":" + time : time;
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 毫秒时间戳在当天中的秒数(0 - 86400)
	 */
	public static int getCurrentTime(String timestamp) {
		// Read in the device's default time zone, so the same timestamp can give different seconds
		// in different zones.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(timestamp));
		return getSecondOfDay(c);
	}

	/**
	 * 现在是当天的第几秒
	 */
	public static int getcurrentTimeSecond() {
		return getSecondOfDay(Calendar.getInstance());
	}

	private static int getSecondOfDay(Calendar c) {
		// Example: 13:05:20 gives 13*3600 + 5*60 + 20 = 47120; the largest value is 86399.
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	/**
	 * yyyy-MM-dd 的日期是星期几
	 */
	public static String getWeekOfDate(String date) {
		Calendar c = Calendar.getInstance();
		try {
			// Only unparseable text yields ""; parse stops after a valid date and ignores any
			// trailing text.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 是否是非负整数
	 */
	public static boolean validNum(String str) {
		// Needs at least one digit, so "" is false; signs and decimal points fail, and length is
		// unbounded, so a match can still be too large for Integer.parseInt.
		return str != null && str.matches("[0-9]+");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel, e.g. 7dp at density 1.5 gives
		// 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so the keyboard closes whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把要分享的图片(网络地址或本地路径)复制到临时文件夹,返回本地路径,失败返回null
	 */
	public static String copyFile(Context context, String image) {
		// Null or blank input returns null before any storage is touched.
		if (image == null || "".equals(image.trim())) {
			return null;
		}
		File dir = new File(Const.DEFAULT_TEMP_FOLDER);
		if (!dir.exists()) {
			// The mkdirs result isn't checked; if the folder can't be made, FileOutputStream
			// throws and the method returns null.
			dir.mkdirs();
		}
		// Fixed name: each call overwrites the last share.jpg, so a returned path holds that image
		// only until the next copy.
		File file = new File(dir, "share.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = image.startsWith("http") ? new URL(image).openStream() : new FileInputStream(image);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Returned from inside try; finally still closes both streams before the caller gets
			// the path.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从应用私有文件中读取序列化的对象,读不到返回null
	 */
	public static Object readObjectFromFile(Context context, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把对象序列化保存到应用私有文件
	 */
	public static void writeObjectToFile(Context context, String fileName, Object object) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file of that name; the object graph must be
			// Serializable or writeObject throws NotSerializableException, which is only logged.
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteCache(Context context, String fileName) {
		// After this, readObjectFromFile for the same name returns null.
		context.deleteFile(fileName);
	}

	/**
	 * 链接加上应用已安装的标记 isappinstall=1
	 */
	public static String addUrlSuffix(String url) {
		// A url that already has isappinstall=, with any value, comes back unchanged.
		if (url == null || url.contains("isappinstall=")) {
			return url;
		}
		// Example: "a.html" becomes "a.html?isappinstall=1" and "a.html?x=2" becomes
		// "a.html?x=2&isappinstall=1".
		return url + (url.contains("?") ? "&" : "?") + "isappinstall=1";
	}
}
