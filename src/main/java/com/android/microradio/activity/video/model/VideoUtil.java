/*
 * Formatting helpers for the video screen: seconds become a zero-padded mm:ss label, and a
 * date-time string becomes epoch milliseconds.
 */
package com.android.microradio.activity.video.model;

import android.annotation.SuppressLint;

import com.android.microradio.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @功能描述 : 视频界面工具类
 */
public class VideoUtil {

	public static String getTime(String time) {
		// Input that Utils.validNum rejects shows as "00:00".
		return Utils.validNum(time) ? getTime(Integer.parseInt(time)) : "00:00";
	}

	public static String getTime(int time) {
		int min = time / 60;
		// For 125 seconds, min is 2 and sec is 5, giving "02:05". Minutes never roll into hours,
		// so 3725 gives "62:05".
		int sec = time - min * 60;
		return addZero(min) + ":" + addZero(sec);
	}

	public static String addZero(int numcer) {
		return numcer < 10 ? ("0" + numcer) : (numcer + "");
	}

	/**
	 * 将字符串转为时间戳
	 */
	@SuppressLint("SimpleDateFormat")
	public static long timeTostamp(String user_time) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date d;
		// If parsing fails, the result stays 0.
		long l = 0;
		try {
			d = simpleDateFormat.parse(user_time);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
}
