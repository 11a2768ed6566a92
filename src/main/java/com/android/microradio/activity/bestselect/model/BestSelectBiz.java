/*
 * Fetches TDUrl.BEASTSELECT_URL and turns the body into one BestSelectBean whose lists come from
 * the sections Q1, Q2 and Q3, then hands it to ObGetBestSelectListener. Each section is read only
 * when JsonUtils.checkStringIsNull accepts its text, so a missing section leaves its list empty. A
 * call to onFailure, an unaccepted body or a JSONException all reach the listener as null, so
 * callers must handle a null bean.
 */
package com.android.microradio.activity.bestselect.model;

import android.content.Context;

import com.android.microradio.R;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestSelectBiz {
	
	public void obtainBestSelect( final Context context, final ObGetBestSelectListener bestSelectListener ){
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		clientUtil.get( TDUrl.BEASTSELECT_URL, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String obj) {
				// The body is parsed only when this check accepts it; otherwise the listener gets
				// the same null result as on a request failure.
				if( JsonUtils.checkStringIsNull( obj ) ){
					try {
						BestSelectBean bean = new BestSelectBean();
						JSONObject object = new JSONObject( obj );
						
						// Q1 is the only section read through validStringIsNullWithoutDecode; each
						// of its objects becomes a topList entry through initBestSelectBean.
						String q1String = JsonUtils.validStringIsNullWithoutDecode( object, "Q1" );
						JSONObject temp;
						JSONArray array;
						if( JsonUtils.checkStringIsNull(q1String) ){
							array = new JSONArray(q1String);
							int pos, len;
							len = array.length();
							
							for( pos = 0; pos < len; pos++ ){
								temp = array.getJSONObject(pos);
								BestSelectBean q1Bean = initBestSelectBean( temp );
								
								bean.topList.add( q1Bean );
							}
						}
						String q2String = JsonUtils.validStringIsNull(object, "Q2");
						if( JsonUtils.checkStringIsNull( q2String ) ){
							array = new JSONArray(q2String);
							int pos, len;
							len = array.length();
							
							for( pos = 0; pos < len; pos++ ){
								BestSelectBean q2Bean = new BestSelectBean();
								// The item joins the list before its fields are set, so a
								// JSONException partway through leaves a half-filled entry, though
								// the whole bean is then dropped.
								bean.bestSelectList.add(q2Bean);
								
								temp = array.getJSONObject(pos);
								q2Bean.name = JsonUtils.validStringIsNull( temp, "title" );
								q2Bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
								q2Bean.channelid = JsonUtils.validStringIsNull( temp, "videoid" );
								q2Bean.fullhref = JsonUtils.validStringIsNull( temp, "fullhref" );
								// Every Q2 item gets the localized bestselect label as its channel
								// name, whatever the server sends.
								q2Bean.channelName = context.getString( R.string.bestselect );
								String videos = JsonUtils.validStringIsNull( temp, "videos" );
								if( JsonUtils.checkStringIsNull( videos ) ){
									JSONArray videosArray = new JSONArray( videos );
									// Only the first entry of videos supplies type and url; an
									// empty or unaccepted videos value leaves both unset.
									if( videosArray.length() != 0 ){
										temp = videosArray.getJSONObject(0);
										q2Bean.type = JsonUtils.validStringIsNull( temp, "type" );
										q2Bean.url = JsonUtils.validStringIsNullWithoutDecode( temp, "url" );
									}
								}
							}
						}
						String q3String = JsonUtils.validStringIsNull(object, "Q3");
						if( JsonUtils.checkStringIsNull( q3String ) ){
							array = new JSONArray( q3String );
							int pos, len;
							len = array.length();
							for( pos = 0; pos < len; pos++ ){
								BestSelectBean q3Bean = new BestSelectBean();
								bean.channelList.add(q3Bean);
								
								temp = array.getJSONObject(pos);
								q3Bean.name = JsonUtils.validStringIsNull( temp, "title" );
								// For Q3 items, photo comes from cover and channelid from
								// programid.
								q3Bean.photo = JsonUtils.validStringIsNull( temp, "cover" );
								q3Bean.channelid = JsonUtils.validStringIsNull( temp, "programid" );
								q3Bean.isaudio = JsonUtils.validStringIsNull( temp, "isaudio" );
							}
						}
						if( bestSelectListener != null ){
							bestSelectListener.onGetBestSelect(bean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Routing through onFailure discards the partly filled bean, so the
						// listener sees null rather than partial data.
						this.onFailure(null, null);
					}
				}else{
					this.onFailure(null, null);
				}
			}
			
			@Override
			public void onFailure(Throwable throwable, String message) {
				if( bestSelectListener != null ){
					bestSelectListener.onGetBestSelect(null);
				}
			}
		} );
	}
	
	/**
	 * Maps one Q1 object: title to name, videoid to channelid, url through the WithoutDecode
	 * variant, and photo, isphotonews and fullhref under their own keys.
	 */
	private BestSelectBean initBestSelectBean( JSONObject temp ) throws JSONException{
		BestSelectBean q1Bean = new BestSelectBean();
		q1Bean.name = JsonUtils.validStringIsNull( temp, "title" );
		q1Bean.photo = JsonUtils.validStringIsNull( temp, "photo" );
		q1Bean.isphotonews = JsonUtils.validStringIsNull( temp, "isphotonews" );
		q1Bean.channelid = JsonUtils.validStringIsNull( temp, "videoid" );
		q1Bean.url = JsonUtils.validStringIsNullWithoutDecode( temp, "url" );
		q1Bean.fullhref = JsonUtils.validStringIsNull( temp, "fullhref" );
		return q1Bean;
	}

	/**
	 * Called once per request, with the parsed bean or with null on any failure.
	 */
	public interface ObGetBestSelectListener {
		public void onGetBestSelect( BestSelectBean bean );
	}
}
