/*
 * Builds, once at class load, the batch query URL that IndexBiz requests for the index page. A
 * JSON object holds five sections, Q1 to Q5, each with a result limit, a channelid and the list of
 * fields to return; the serialized object is passed through Utils.encode and appended as the q
 * parameter. If building throws a JSONException, INDEX_URL stays null.
 */
package com.android.microradio.activity.bestselect.model;

import com.android.microradio.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexUrl {
	
	/**
	 * Set only by the static block below and read by IndexBiz.obtainIndexData.
	 */
	public static String INDEX_URL;
	
	static{
		JSONObject object = new JSONObject();
		try {
			//Q1: the video module of the page
			JSONObject video = new JSONObject();
			object.put("Q1", video);
			video.put("limit", 3);
			video.put("channelid", 15310);
			JSONArray videoFields = new JSONArray();
			video.put("fields", videoFields);
			videoFields.put("title");
			videoFields.put("photo");
			videoFields.put("isphotonews");
			videoFields.put("videoid");
			videoFields.put("url");
			videoFields.put("isLive");
			videoFields.put("publishdate");
			
			//Q2: the hot users of the page
			JSONObject user = new JSONObject();
			object.put("Q2", user);
			user.put("limit", 3);
			user.put("channelid", 15311);
			JSONArray userFields = new JSONArray();
			user.put("fields", userFields);
			userFields.put("title");
			userFields.put("photo");
			userFields.put("url");
			
			//Q3: the hot channels of the page
			JSONObject channel = new JSONObject();
			object.put("Q3", channel);
			// Q3 asks for every matching item with the string ALL, while the other sections use a
			// numeric limit of 3.
			channel.put("limit", "ALL");
			channel.put("channelid", 14637);
			JSONArray channelFields = new JSONArray();
			channel.put("fields", channelFields);
			channelFields.put("title");
			channelFields.put("liveurl");
			channelFields.put("listphoto");
			channelFields.put("subtitle");
			channelFields.put("smalltitle");
			// A filter is a three-element array of operator, field name and value, collected in
			// the filters array; Q3 is the only section with one.
			JSONArray filters = new JSONArray();
			JSONArray filter = new JSONArray();
			channel.put("filters", filters);
			filter.put("=");
			filter.put("isHot");
			filter.put("\u70ed\u95e8");
			filters.put(filter);
			
			//Q4: the selective module of the page
			JSONObject select = new JSONObject();
			object.put("Q4", select);
			select.put("limit", 3);
			select.put("channelid", 15358);
			JSONArray selectFields = new JSONArray();
			select.put("fields", selectFields);
			selectFields.put("title");
			selectFields.put("photo");
			selectFields.put("isphotonews");
			selectFields.put("videoid");
			selectFields.put("url");
			selectFields.put("isLive");
			selectFields.put("publishdate");
			
			//Q5: the top topics of the page
			JSONObject topic = new JSONObject();
			object.put("Q5", topic);
			topic.put("limit", 3);
			topic.put("channelid", 14732);
			JSONArray topicFields = new JSONArray();
			topic.put("fields", topicFields);
			topicFields.put("title");
			topicFields.put("photo");
			topicFields.put("isphotonews");
			topicFields.put("videoid");
			topicFields.put("url");
			
			INDEX_URL = "http://203.0.113.10/documents/batch?q=" + Utils.encode( object.toString() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
