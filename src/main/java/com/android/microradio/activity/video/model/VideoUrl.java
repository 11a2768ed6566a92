/*
 * Builds the request addresses for the video screen: a batch-query URL for one page of videos,
 * plus fixed endpoints for reading and adding comments.
 */
package com.android.microradio.activity.video.model;

import com.android.microradio.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能描述 : 微电影列表界面的数据类
 */
public class VideoUrl {
	public static String getVideoList(int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			json.put("Q1", obj);
			obj.put("channelid", 14721);
			// The offset moves ten entries per page, so pageIndex 0 asks for entries 0–9 and
			// pageIndex 2 for entries 20–29.
			obj.put("start", pageIndex * 10);
			obj.put("limit", 10);
			JSONArray array = new JSONArray();
			obj.put("fields", array);
			array.put("title");
			array.put("pid");
			array.put("photo");
			array.put("globalid");
			array.put("publishdate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole query object is serialised and passed through Utils.encode as the q parameter.
		// If a put failed above, the partly built query is still sent.
		return "http://203.0.113.11/documents/batch?q="
				+ Utils.encode(json.toString());
	}

	/** 获取视频评论列表URL */
	public static final String VIDEO_REPLY = "http://203.0.113.10:8821/JSVO/services/comment/query";
	/** 添加评论列表URL */
	public static final String VIDEO_REPLY_ADD = "http://203.0.113.10:8821/JSVO/services/comment/add";
}
