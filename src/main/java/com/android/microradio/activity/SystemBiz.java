/*
 * Fetches the newest version record by posting a JSON request with type 0, then reports it through
 * ObGetVersionListener.onGetVersion. A parsed VersionInfoBean is delivered only when the reply's
 * returnCode is 0000 and it holds a non-empty version string. Every other case, including empty
 * replies and JSON errors, goes through onFailure and delivers null.
 */
package com.android.microradio.activity;

import android.content.Context;

import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.update.VersionInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统查询(升级)业务类
 */
public class SystemBiz {
	/**
	 * 升级回调接口
	 */
	public interface ObGetVersionListener{
		void onGetVersion(VersionInfoBean newestApplication);
	}
	
	/**
	 * 版本查询
	 * @param context
	 * @param versionListener
	 */
	public void obtainVersion(Context context,final ObGetVersionListener versionListener) {
		AsyncHttpClientUtil clientUtil=new AsyncHttpClientUtil(context);
		Map<String, String> params=new HashMap<String, String>();
		params.put("type", "0");
		clientUtil.postJson("http://203.0.113.10:8821/JSVO/services/version/query", params, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String string) {
				if(JsonUtils.checkStringIsNull(string)){
					try {
						JSONObject object=new JSONObject(string);
						String returnCode=JsonUtils.validStringIsNull(object, "returnCode");
						// Any other return code, or an empty version field, falls through to the
						// onFailure call below.
						if("0000".equals(returnCode)){
							String versionString=JsonUtils.validStringIsNull(object, "version");
							if(JsonUtils.checkStringIsNull(versionString)){
								// The version field is itself a JSON string and is parsed a second
								// time.
								JSONObject versionObject=new JSONObject(versionString);
								VersionInfoBean versionInfoBean=new VersionInfoBean();
								versionInfoBean.androidversion=JsonUtils.validDoubleIsNull(versionObject, "code");
								versionInfoBean.androidupdates=JsonUtils.validStringIsNull(versionObject, "description");
								versionInfoBean.androidlink=JsonUtils.validStringIsNull(versionObject, "url");
								versionInfoBean.androidforce=JsonUtils.validStringIsNull(versionObject, "isupdate");
								if(versionListener!=null){
									versionListener.onGetVersion(versionInfoBean);
								}
								// Returning here keeps the success path from reaching the closing
								// onFailure call, which would deliver a second, null result.
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(null, null);
						return;
					}
				}
				onFailure(null, null);
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				if(versionListener!=null){
					versionListener.onGetVersion(null);
				}
			}
		});
	}
}
