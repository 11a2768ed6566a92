/*
 * Loads the index page and the paged lists behind it, each through one asynchronous GET whose JSON
 * reply is mapped to beans and handed to a listener as onRequest(code, null, data). A code of 0
 * carries the result and -1 carries null; a null reply or a transport error always gives -1.
 * obtainIndexData fills one BestSelectBean from the five sections named in IndexUrl, while
 * obtainAllMedia, obtainAllVideo and obtainAllUser each turn the documents array of one page into
 * a list. One shared instance comes from getInstance, and the methods keep no state between calls.
 */
package com.android.microradio.activity.bestselect.model;

import android.content.Context;

import com.android.microradio.R;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.model.OnRequestListListener;
import com.android.microradio.model.OnRequestListener;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexBiz {
	
	/**
	 * The JVM initializes this holder class once, on the first getInstance call, so the single
	 * instance is created lazily without locking.
	 */
	private static final class IndexBizInstance{
		private static final IndexBiz instance = new IndexBiz();
	}
	
	public static IndexBiz getInstance(){
		return IndexBizInstance.instance;
	}
	
	public void obtainIndexData( final Context context, final OnRequestListener listener ){
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get( IndexUrl.INDEX_URL, 5000, new AsyncHttpClientUtil.OnRequestObjectListener() {
			
			@Override
			public void onResponse(JSONObject obj) {
				if( obj == null ){
					this.onErrorResponse(null);
					return ;
				}
				// Created before the try so the catch can still deliver whatever sections were
				// parsed before an exception.
				BestSelectBean bestSelectBean = new BestSelectBean();
				JSONObject temp;
				try {
					// Sections are read in the order Q5, Q1, Q2, Q3, Q4 with getJSONArray, which
					// throws when a key is missing; the catch then reports code 0 with the lists
					// parsed so far. For example, if Q2 is absent, topList and videoList are
					// filled while hotUserList, channelList and bestSelectList stay empty.
					JSONArray array = obj.getJSONArray("Q5");
					int pos, len;
					len = array.length();
					for( pos = 0; pos < len; pos++ ){
						temp = array.getJSONObject(pos);
						BestSelectBean bean = new BestSelectBean();
						bean.name = JsonUtils.validStringIsNull( temp, "title" );
						bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						bean.isphotonews = JsonUtils.validStringIsNull( temp, "isphotonews" );
						bean.channelid = JsonUtils.validStringIsNull( temp, "videoid" );
						bean.url = JsonUtils.validStringIsNullWithoutDecode( temp, "url" );
						bean.fullhref = JsonUtils.validStringIsNull( temp, "fullhref" );
						bestSelectBean.topList.add( bean );
					}
					
					// Q1 items become VideoBean entries in videoList, carrying videoid instead of
					// channelid.
					array = obj.getJSONArray("Q1");
					len = array.length();
					for( pos=0; pos < len; pos++ ){
						temp = array.getJSONObject(pos);
						VideoBean videoBean = new VideoBean();
						bestSelectBean.videoList.add( videoBean );
						videoBean.name = JsonUtils.validStringIsNull( temp, "title" );
						videoBean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						videoBean.videoid = JsonUtils.validStringIsNull(temp, "videoid");
						// An item without videos keeps no url; the later sections are still read.
						JSONArray videos = temp.optJSONArray("videos");
						if( videos != null && videos.length() != 0 ){
							temp = videos.getJSONObject(0);
							videoBean.duration = JsonUtils.validStringIsNull( temp, "duration" );
							// The type is read as an int here, matching the int type field of
							// VideoBean.
							videoBean.type = JsonUtils.validIntIsNull(temp, "type");
							videoBean.url = JsonUtils.validStringIsNull( temp, "url" );
						}
						
					}
					
					// Q2 fills hotUserList with name, photo, url and fullhref only.
					array = obj.getJSONArray("Q2");
					len = array.length();
					for( pos=0; pos < len; pos++ ){
						temp = array.getJSONObject(pos);
						BestSelectBean bean = new BestSelectBean();
						bean.name = JsonUtils.validStringIsNull( temp, "title" );
						bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						bean.url = JsonUtils.validStringIsNull(temp, "url");
						bean.fullhref = JsonUtils.validStringIsNull(temp, "fullhref");
						bestSelectBean.hotUserList.add(bean);
					}
					
					// Q3 items become ChannelBean entries; name and smalltitle both come from
					// smalltitle, and subtitle and channelName both come from subtitle.
					array = obj.getJSONArray("Q3");
					len = array.length();
					for( pos = 0; pos < len; pos++ ){
						temp = array.getJSONObject(pos);
						ChannelBean channelBean = new ChannelBean();
						bestSelectBean.channelList.add( channelBean );
						channelBean.photo = JsonUtils.validStringIsNull(temp, "listphoto");
						channelBean.url = JsonUtils.validStringIsNull(temp, "liveurl");
						channelBean.name = JsonUtils.validStringIsNull(temp, "smalltitle");
						channelBean.smalltitle = JsonUtils.validStringIsNull(temp, "smalltitle");
						channelBean.subtitle = JsonUtils.validStringIsNull(temp, "subtitle");
						channelBean.channelName = JsonUtils.validStringIsNull(temp, "subtitle");
						channelBean.fullhref = JsonUtils.validStringIsNull(temp, "fullhref");
					}
					
					array = obj.getJSONArray("Q4");
					len = array.length();
					for( pos = 0; pos < len; pos++ ){
						temp = array.getJSONObject(pos);
						BestSelectBean bean = new BestSelectBean();
						bestSelectBean.bestSelectList.add( bean );
						bean.name = JsonUtils.validStringIsNull( temp, "title" );
						bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						bean.channelid = JsonUtils.validStringIsNull(temp, "videoid");
						bean.fullhref = JsonUtils.validStringIsNull(temp, "fullhref");
						// Every Q4 item carries the localized bestselect label as its channel
						// name.
						bean.channelName = context.getString( R.string.bestselect );
						
						// Unlike Q1, getJSONArray throws when videos is absent, so such an item
						// stops the parse; the catch still sends code 0, this item keeps its other
						// fields, and later Q4 items are lost.
						JSONArray videos = temp.getJSONArray("videos");
						if( videos != null && videos.length() != 0 ){
							temp = videos.getJSONObject(0);
							bean.url = JsonUtils.validStringIsNull(temp, "url");
						}
					}
					
					if( listener != null ){
						listener.onRequest(0, null, bestSelectBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if( listener != null ){
						listener.onRequest(0, null, bestSelectBean);
					}
				}
			}
			
			@Override
			public void onErrorResponse(Throwable throwable) {
				if( listener != null ){
					listener.onRequest(-1, null, null);
				}
			}
			
		} );
	}

	/**
	 * Requests page number page from TDUrl.moreMedia and maps each documents entry like a Q4 item:
	 * name, photo, videoid as channelid, fullhref, the bestselect label and the url of the first
	 * video. An empty documents array gives code 0 with an empty list.
	 */
	public void obtainAllMedia( final Context context, int page, final OnRequestListListener listener ){
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get( TDUrl.moreMedia(page), 5000, new AsyncHttpClientUtil.OnRequestObjectListener() {
			
			@Override
			public void onResponse(JSONObject response) {
				if( response == null ){
					this.onErrorResponse(null);
					return ;
				}
				try {
					JSONArray array = response.getJSONArray("documents");
					ArrayList<BaseBean> list = new ArrayList<BaseBean>();
					int pos, len;
					len = array.length();
					for( pos = 0; pos < len; pos++ ){
						JSONObject temp = array.getJSONObject(pos);
						BestSelectBean bean = new BestSelectBean();
						list.add(bean);
						
						bean.name = JsonUtils.validStringIsNull( temp, "title" );
						bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						bean.channelid = JsonUtils.validStringIsNull(temp, "videoid");
						bean.fullhref = JsonUtils.validStringIsNull(temp, "fullhref");
						bean.channelName = context.getString( R.string.bestselect );
						
						// The getJSONArray call throws when an entry has no videos, which makes
						// the whole page report -1 with no list.
						JSONArray videos = temp.getJSONArray("videos");
						if( videos != null && videos.length() != 0 ){
							temp = videos.getJSONObject(0);
							bean.url = JsonUtils.validStringIsNull(temp, "url");
						}
					}
					
					if( listener != null ){
						listener.onRequest(0, null, list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					this.onErrorResponse(e);
				}
			}
			
			@Override
			public void onErrorResponse(Throwable throwable) {
				if( listener != null ){
					listener.onRequest(-1, null, null);
				}
			}
			
		});
	}
	
	/**
	 * Same flow as obtainAllMedia, but each entry becomes a VideoBean with videoid, plus duration,
	 * int type and url from its first video.
	 */
	public void obtainAllVideo( final Context context, int page, final OnRequestListListener listener ){
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get( TDUrl.moreVideo(page), 5000, new AsyncHttpClientUtil.OnRequestObjectListener() {
			
			@Override
			public void onResponse(JSONObject response) {
				if( response == null ){
					this.onErrorResponse(null);
					return ;
				}
				try {
					JSONArray array = response.getJSONArray("documents");
					int pos, len;
					len = array.length();
					ArrayList<BaseBean> list = new ArrayList<BaseBean>();
					for( pos = 0; pos < len; pos++ ){
						VideoBean videoBean = new VideoBean();
						list.add( videoBean );
						
						JSONObject temp = array.getJSONObject(pos);
						videoBean.name = JsonUtils.validStringIsNull( temp, "title" );
						videoBean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						videoBean.videoid = JsonUtils.validStringIsNull(temp, "videoid");
						
						// A missing videos array throws, and the catch of Exception sends -1 for
						// the whole page.
						JSONArray videos = temp.getJSONArray("videos");
						if( videos != null && videos.length() != 0 ){
							temp = videos.getJSONObject(0);
							videoBean.duration = JsonUtils.validStringIsNull( temp, "duration" );
							videoBean.type = JsonUtils.validIntIsNull(temp, "type");
							videoBean.url = JsonUtils.validStringIsNull( temp, "url" );
						}
					}
					if( listener != null ){
						listener.onRequest(0, null, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.onErrorResponse(e);
				}
			}
			
			@Override
			public void onErrorResponse(Throwable throwable) {
				if( listener != null ){
					listener.onRequest(-1, null, null);
				}
			}
			
		});
	}
	
	/**
	 * Same contract as obtainAllMedia; the items are BestSelectBean with name, photo and url.
	 */
	public void obtainAllUser( final Context context, int page, final OnRequestListListener listener ){
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get( TDUrl.moreUser(page), 5000, new AsyncHttpClientUtil.OnRequestObjectListener() {
			
			@Override
			public void onResponse(JSONObject obj) {
				if( obj == null ){
					this.onErrorResponse(null);
					return ;
				}
				try {
					JSONArray array = obj.getJSONArray("documents");
					ArrayList<BaseBean> list = new ArrayList<BaseBean>();
					// The length is read again on every pass; an empty documents array gives code
					// 0 with an empty list.
					for( int pos = 0; pos < array.length(); pos++ ){
						JSONObject temp = array.getJSONObject(pos);
						BestSelectBean bean = new BestSelectBean();
						list.add(bean);
						bean.name = JsonUtils.validStringIsNull( temp, "title" );
						bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
						bean.url = JsonUtils.validStringIsNull( temp, "url" );
					}
					if( listener != null ){
						listener.onRequest(0, null, list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					this.onErrorResponse(e);
				}
			}
			
			@Override
			public void onErrorResponse(Throwable throwable) {
				if( listener != null ){
					listener.onRequest(-1, null, null);
				}
			}
			
		});
	}
}
