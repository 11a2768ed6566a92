/*
 * Fetches and parses server JSON for the content screens: a program list, like counts and adding a
 * like, and a channel's schedule grouped by day. Each method starts its own asynchronous request
 * and reports only through the listener it is given, which may be null. Parse errors, empty bodies
 * and rejected replies are passed to the anonymous onFailure, which the success path calls
 * directly. The listener therefore hears about them through the same call as a network failure.
 */
package com.android.microradio.activity.content;

import android.content.Context;

import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.model.OnRequestListener;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频播放列表的数据处理
 * 
 *
 */
public class ContentBiz {

	//获取播放列表完成监听
	public interface OnGetPlayListListener {
		/**
		 * Receives the parsed list. It is empty when the documents array has no entries, or null
		 * on any failure.
		 */
		public void onPlayList(ArrayList<BaseBean> list);
	}
	
	//点赞查询监听
	public interface OnQueryPrisedListenr {
		//返回码,描述,点赞数量,当前用户点赞数量
		public void onQueryPrised(int code, String message, int count, int mycount);
	}
	
	/**
	 * 获取播放列表
	 * @param context
	 * @param url  地址
	 * @param onGetPlayListListener
	 */
	public void obtainPlayList(Context context, String url, final String channelname, 
			final OnGetPlayListListener onGetPlayListListener) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get(url, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String value) {
				// documents holds the array as a string that is parsed a second time. A missing or
				// empty field goes to onFailure, so the caller gets null rather than an empty
				// list.
				if(JsonUtils.checkStringIsNull(value)) {
					try {
						JSONObject jsonObject = new JSONObject(value);
						String documents = JsonUtils.validStringIsNull(jsonObject, "documents");
						if(JsonUtils.checkStringIsNull(documents)) {
							//不为空则解析
							JSONArray jsonArray = new JSONArray(documents);
							int len = jsonArray.length();
							ArrayList<BaseBean> list = new ArrayList<BaseBean>();
							for(int i = 0; i < len;i++){
								
								BestSelectBean bean = new BestSelectBean();
								// Added before its fields are filled. If a later element throws
								// JSONException, the partly built list is discarded and the caller
								// gets null.
								list.add(bean);
								
								JSONObject object = jsonArray.getJSONObject(i);
								bean.name = JsonUtils.validStringIsNull(object, "title");
								
								// The poster comes from photo if that key exists, else from cover;
								// with neither key it stays unset.
								if(object.has("photo")) {
									bean.photo = JsonUtils.validStringIsNull(object, "photo");
								} else if(object.has("cover")) {
									bean.photo = JsonUtils.validStringIsNull(object, "cover");
								}
								bean.channelName = channelname;
								// The id comes from the first key present in the order pid,
								// videoid, programid, so an object having both pid and videoid
								// keeps pid.
								if(object.has("pid")) {
									bean.channelid = JsonUtils.validStringIsNull(object, "pid");
								} else if(object.has("videoid")){ //视频
									bean.channelid = JsonUtils.validStringIsNull(object, "videoid");
								} else if(object.has("programid")) {
									bean.channelid = JsonUtils.validStringIsNull(object, "programid");
								}
								
								bean.fullhref = JsonUtils.validStringIsNull(object, "fullhref");
								String videos = JsonUtils.validStringIsNull(object, "videos");
								// Only the first entry of videos supplies type and url. Without
								// videos, url stays unset and ContentAdapter then hides both
								// download views.
								if(JsonUtils.checkStringIsNull(videos)) {
									JSONArray jsonArray2 = new JSONArray(videos);
									if(jsonArray2.length() != 0) {
										JSONObject videObject = jsonArray2.getJSONObject(0);
										bean.type = JsonUtils.validStringIsNull(videObject, "type");
										bean.url = JsonUtils.validStringIsNull(videObject, "url");
									}
								}
							}
							
							if(onGetPlayListListener != null){ //返回节目列表
								onGetPlayListListener.onPlayList(list);
							}
						} else { 
							onFailure(null, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				} else {
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(Throwable throwable, String value) {
				if(onGetPlayListListener != null){
					onGetPlayListListener.onPlayList(null);
				}
			}
		});
	}
	
	/**
	 * 点赞
	 * 
	 * @param context
	 * @param mediaId
	 * @param onQueryPrisedListenr
	 */
	public void mediaAddPrised(Context context, final String mediaId,final OnQueryPrisedListenr onQueryPrisedListenr) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("audioid", mediaId);
		
		//点赞时当前用户就是点赞人
		map.put("userid", MyApplication.userBean.id);

		//点赞==> url  以及参数
		String posturl = "http://203.0.113.10:8821/JSVO/services/good/setGood";
		//点赞回调
		clientUtil.postJson(posturl, map, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String value) {
				if(JsonUtils.checkStringIsNull(value)){
					try {
						JSONObject jsonObject = new JSONObject(value);
						String returnCode = JsonUtils.validStringIsNull(jsonObject, "returnCode");  ///点赞返回码
						int mycount = JsonUtils.validIntIsNull(jsonObject, "mycount");   //当前用户点赞数量
						int count = JsonUtils.validIntIsNull(jsonObject, "count");
						
						// Only returnCode "0000" counts as success, and the listener then gets
						// code 0 with both totals. Otherwise it gets -1 and the server's
						// description, which may be null.
						if("0000".equals(returnCode)) {
							if(onQueryPrisedListenr != null){
								onQueryPrisedListenr.onQueryPrised(0, null, count, mycount);
							}
						} else {
							onFailure(null, JsonUtils.validStringIsNull(jsonObject, "description"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				} else {
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(Throwable throwable, String value) {
				if(onQueryPrisedListenr != null){
					onQueryPrisedListenr.onQueryPrised(-1, value, 0, 0);
				}
			}
		});
	}
	
	/**
	 * 查询点赞数量以及当前用户是否已点赞
	 * @param context
	 * @param mediaId
	 * @param onQueryPrisedListenr
	 */
	public void queryMediaPrised(Context context, final String mediaId,final OnQueryPrisedListenr onQueryPrisedListenr) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("audioid", mediaId);
		
		// Without a login no userid is sent, and the query still runs.
		if(MyApplication.userBean != null){
			map.put("userid", MyApplication.userBean.id);
		}
		String posturl = "http://203.0.113.10:8821/JSVO/services/good/queryCount";
		//查询回调
		clientUtil.postJson(posturl, map, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String value) {
				if(JsonUtils.checkStringIsNull(value)){
					try {
						JSONObject jsonObject = new JSONObject(value);
						String returnCode = JsonUtils.validStringIsNull(jsonObject, "returnCode");
						int mycount = JsonUtils.validIntIsNull(jsonObject, "mycount");
						int count = JsonUtils.validIntIsNull(jsonObject, "count");
						
						// Success also needs mycount above zero. A valid reply where this user has
						// not liked, such as count 5 with mycount 0, arrives as code -1 with both
						// counts zero.
						if("0000".equals(returnCode) && mycount > 0){
							if(onQueryPrisedListenr != null){
								onQueryPrisedListenr.onQueryPrised(0, null, count, mycount);
							}
						} else {
							onFailure(null, JsonUtils.validStringIsNull(jsonObject, "description"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				} else {
					onFailure(null, null);
				}
			}
			
			@Override
			public void onFailure(Throwable throwable, String value) {
				if(onQueryPrisedListenr != null){
					// Unlike mediaAddPrised, the message argument is dropped and null is always
					// passed.
					onQueryPrisedListenr.onQueryPrised(-1, null, 0, 0);
				}
			}
		});
	}
	
	/**
	 * 查询频道的EPG
	 * @param context
	 * @param epgurl
	 * @param onRequestListener
	 */
	public void obtainEPG(Context context, String epgurl, final OnRequestListener onRequestListener) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get(epgurl, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String value) {
				if(JsonUtils.checkStringIsNull(value)) {
					
					// Created before parsing so that a JSONException can still hand back the
					// fields read so far.
					ChannelBean bean = new ChannelBean();
					try {
						JSONObject jsonObject = new JSONObject(value);
						bean.channelid = JsonUtils.validStringIsNull(jsonObject, "liveid");
						bean.name = JsonUtils.validStringIsNull(jsonObject, "title");
						bean.url = JsonUtils.validStringIsNull(jsonObject, "url");
						
						//解析EPG列表
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if(jsonArray != null) {
							int len = jsonArray.length();
							for(int i = 0; i < len; i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								
								ChannelBean epgbean = new ChannelBean();
								String time = JsonUtils.validStringIsNull(obj, "start_time");  //开始时间
								// Entries are grouped by the text before the first space of
								// start_time, so "D 08:00" is filed under "D". epgTimeList keeps
								// each day once, in first-seen order, and epgListMap holds that
								// day's entries in response order.
								String keyTime = time.split(" ")[0];  //取得日期
								if(!bean.epgTimeList.contains(keyTime)) {
									bean.epgTimeList.add(keyTime);
								}
								
								//同一天的放到一起
								ArrayList<ChannelBean> epglist = bean.epgListMap.get(keyTime);
								if(epglist == null) {
									epglist = new ArrayList<ChannelBean>();
									bean.epgListMap.put(keyTime, epglist);
								}
								
								// Added first and filled afterwards; the list holds the same
								// object, so the later assignments still appear in it.
								epglist.add(epgbean);
								epgbean.name = JsonUtils.validStringIsNull(obj, "name"); // 节目名称
								epgbean.start_time = time;  //开始时间
								epgbean.end_time =  JsonUtils.validStringIsNull(obj, "end_time");  //结束时间
							}
						}
						
						if(onRequestListener != null) {
							onRequestListener.onRequest(0, null, bean);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						if(onRequestListener != null) {
							// A parse error still reports code 0, with whatever fields were read
							// before it.
							onRequestListener.onRequest(0, null, bean);
						}
					}
				} else {
					onFailure(null, null);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				if(onRequestListener != null) {
					// A network failure or an empty body gives code -1 and a null bean.
					onRequestListener.onRequest(-1, null, null);
				}
			}
		});
	}
}
