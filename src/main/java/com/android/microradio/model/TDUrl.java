/*
 * Builds query URLs for a content server. Each query is a JSON object that is serialized, passed
 * through Utils.encode and appended to a fixed path prefix. Fixed URLs are plain constants. Four
 * fields are built once by the static initializer when the class loads, each in its own try block,
 * so a failure leaves only that field null. The static methods build paged URLs on demand and
 * return null if building throws.
 */
package com.android.microradio.model;

import com.android.microradio.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDUrl {
	
	public static final String TD_SERVER = "http://203.0.113.10/";
	/**
	 * Prefix shared by MORE_BESTSELECT, MORE_SUBJECT, CHANNEL_TOP, moreMedia, moreVideo and
	 * moreUser.
	 */
	public static final String TD_URL_PREFIX = TD_SERVER+"documents?q=";
	

	public static final String TD_URL_DOCUMENTS_PREFIX = TD_SERVER+"documents/documents?q=";//曲目列表url
	/**
	 * Used by BEASTSELECT_URL, whose query holds several named sub-queries in one object.
	 */
	public static final String TD_URL_BATCH_PREFIX = TD_SERVER+"documents/batch?q=";
	public static final String TD_URL_PROGRAMS_PREFIX = TD_SERVER+"vod/programs?q=";//所有曲目列表查询非点播的
	
	public static final String DAKA_INDEX = "http://media.example/m/a/c/daga.shtml";
	public static final String SUBJECT_URL = TD_SERVER+"vod/categories";
	/**
	 * These four are not final; the static block sets them, and each stays null if its block
	 * throws.
	 */
	public static String BEASTSELECT_URL;//好的栏目 url
	public static String MORE_BESTSELECT;//get best select url
	public static String MORE_SUBJECT;//获取节目列表
	public static String CHANNEL_TOP;//直播列表top图片数据

	/**
	 * Unlike the other queries, this one and CHANNEL_URL are stored already encoded instead of
	 * being built at class load.
	 */
	public static final String LIVEURL = TD_SERVER+"documents?q=%7B%22fields%22%3A%5B%22title%22%2C%22liveurl%22%2C%22photo%22%5D%2C%22channelid%22%3A14637%2C%22limit%22%3A11%7D"; //直播url

	public static final String CHANNEL_URL = TD_SERVER+"documents?q=%7B%22fields%22%3A%5B%22title%22%2C%22liveurl%22%2C%22smalltitle%22%2C%22subtitle%22%2C%22listphoto%22%5D%2C%22channelid%22%3A14637%2C%22limit%22%3A11%7D"; //频道列表
	
	static{
		try {
			// Batch query with three sub-queries under keys Q1, Q2 and Q3, each with limit "3",
			// its own channelid and its own field list.
			JSONObject beasetObj = new JSONObject();
			JSONObject batchObj = new JSONObject();
			beasetObj.put("Q1", batchObj);
			batchObj.put("limit", "3");
			batchObj.put("channelid", 14732);
			JSONArray fields = new JSONArray();
			batchObj.put("fields", fields);
			fields.put("title");
			fields.put("photo");
			fields.put("isphotonews");
			fields.put("videoid");
			fields.put("url");
			
			JSONObject audioObj = new JSONObject();
			beasetObj.put("Q2", audioObj);
			audioObj.put("limit", "3");
			audioObj.put("channelid", 15130);
			JSONArray fields2 = new JSONArray();
			audioObj.put("fields", fields2);
			fields2.put("title");
			fields2.put("photo");
			fields2.put("videoid");
			
			JSONObject videoObj = new JSONObject();
			beasetObj.put("Q3", videoObj);
			videoObj.put("limit", "3");
			videoObj.put("channelid", 15129);
			JSONArray fields3 = new JSONArray();
			videoObj.put("fields", fields3);
			fields3.put("title");
			fields3.put("cover");
			fields3.put("programid");
			// Utils.encode is applied to the whole serialized batch object, so all three
			// sub-queries travel in one q parameter.
			BEASTSELECT_URL = TD_URL_BATCH_PREFIX + Utils.encode(beasetObj.toString());
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			JSONObject moreBestSelectObj = new JSONObject();
			// limit and start are put as strings here, so they serialize in quotes, while
			// moreMedia puts numbers.
			moreBestSelectObj.put("limit", "12");
			moreBestSelectObj.put("start", "0");
			moreBestSelectObj.put("channelid", 15130);
			JSONArray fields =new JSONArray();
			moreBestSelectObj.put("fields", fields);
			fields.put("title");
			fields.put("photo");
			fields.put("videoid");
			MORE_BESTSELECT = TD_URL_PREFIX + Utils.encode(moreBestSelectObj.toString());
		}catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject moreSubjectObj = new JSONObject();
			moreSubjectObj.put("start", "0");
			moreSubjectObj.put("limit", "12");
			moreSubjectObj.put("channelid", 15129);
			JSONArray fields1 =new JSONArray();
			moreSubjectObj.put("fields", fields1);
			fields1.put("title");
			fields1.put("cover");
			fields1.put("programid");
			MORE_SUBJECT = TD_URL_PREFIX + Utils.encode(moreSubjectObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject channelTopObj = new JSONObject();
			channelTopObj.put("limit", "3");
			// channelid is put as a string here, unlike the numeric channelid in the batch
			// sub-queries.
			channelTopObj.put("channelid", "14775");
			
			JSONArray fields =new JSONArray();
			channelTopObj.put("fields", fields);
			fields.put("title");
			fields.put("photo");
			fields.put("linkto");
			fields.put("isphotonews");
			fields.put("programchannelid");
			
			CHANNEL_TOP = TD_URL_PREFIX + Utils.encode(channelTopObj.toString());
		} catch (Exception e) {
		}

	}
	
	/**
	 * 频道直播列表url
	 */
	public static String getChannel_list_url(String channelid){
		// start is fixed at 0 and limit at 10, so this URL always asks for the first ten documents
		// of the channel.
		String url_string = null;
		try {
			JSONObject channelObj = new JSONObject();
			channelObj.put("start", "0");
			channelObj.put("limit", "10");
			channelObj.put("channelid", channelid);
			JSONArray fields = new JSONArray();
			channelObj.put("fields", fields);
			fields.put("title");
			fields.put("pid");
			fields.put("photo");
			
			url_string = TD_URL_DOCUMENTS_PREFIX + Utils.encode(channelObj.toString());
		} catch (Exception e) {
		}
		return url_string;
	}
	
	/**
	 * 根据pid获取属性下面的子属性,主要用于获取节目列表
	 * 
	 */
	public static String getSubjectList(String pid, String search, int start, int limit){
		String url = null;
		try {
			JSONObject channelObj = new JSONObject();
			// The offset is start*10 whatever the limit is: start 2 with limit 20 gives offset 20.
			// A null pid leaves out psn, and a null search becomes an empty keyword. No field list
			// is sent.
			channelObj.put("start", start*10);
			channelObj.put("limit", limit+"");
			if(pid !=null){
				channelObj.put("psn", pid);
			}
			channelObj.put("keyword", search==null?"":search);
			
		
			url = TD_URL_PROGRAMS_PREFIX + Utils.encode(channelObj.toString());
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * 更多音乐
	 */
	public static String moreMedia(int position){
		// position counts pages from 0 in steps of ten: position 2 gives start 20.
		String medieUrl = null;
		try {
			JSONObject form = new JSONObject();
			form.put("limit", 10);
			form.put("start", position*10);//初始位
			form.put("channelid", "15358");
			JSONArray fileds = new JSONArray();
			form.put("fields", fileds);
			fileds.put("title");
			fileds.put("photo");
			fileds.put("videoid");
			fileds.put("isphotonews");
			fileds.put("url");
			fileds.put("isLive");
			fileds.put("publishdate");
			
			medieUrl = TD_URL_PREFIX + Utils.encode(form.toString());
		} catch (Exception e) {
		}
		return medieUrl;
	}
	
	/**
	 * 更多图片
	 */
	public static String moreVideo(int position){
		// Same paging as moreMedia, with position 0 giving start 0, but for a different channelid.
		String videoUrl = null;
		try {
			JSONObject form = new JSONObject();
			form.put("limit", 10);
			form.put("start", position*10);//初始位
			form.put("channelid", "15310");
			JSONArray fileds = new JSONArray();
			form.put("fields", fileds);
			fileds.put("title");
			fileds.put("photo");
			fileds.put("videoid");
			fileds.put("isphotonews");
			fileds.put("url");
			fileds.put("isLive");
			fileds.put("publishdate");
			
			videoUrl = TD_URL_PREFIX + Utils.encode(form.toString());
		} catch (Exception e) {
		}
		return videoUrl;
	}
	
	/**
	 * 更多明星
	 */
	public static String moreUser(int position){
		// position counts pages from 1: position 1 gives start 0, and position 3 gives start 20.
		String userUrl = null;
		try {
			JSONObject form = new JSONObject();
			form.put("limit", 10);
			form.put("start", (position-1)*10);//初始位
			form.put("channelid", "15311");
			JSONArray fileds = new JSONArray();
			form.put("fields", fileds);
			fileds.put("title");
			fileds.put("photo");
			fileds.put("url");
			
			userUrl = TD_URL_PREFIX + Utils.encode(form.toString());
		} catch (Exception e) {
		}
		return userUrl;
	}
}
