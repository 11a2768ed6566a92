/*
 * Searches programs by keyword over HTTP and turns the JSON reply into SubjectBean objects for a
 * caller-supplied listener. A search call builds the request URL from the key, page index and page
 * size, then fires an asynchronous GET. The anonymous response handler parses the "programs"
 * array. Every failure path, including an unusable body or bad JSON, funnels into the same
 * onFailure, so each completed request gives the listener exactly one onSearch call.
 */
package com.android.microradio.activity.search.model;

import android.content.Context;

import com.android.microradio.activity.subject.model.SubjectBean;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBiz {
	
	/**
	 * The nested holder class is initialised only on first access, so the class loader creates the
	 * shared instance lazily and once.
	 */
	public static SearchBiz getInstance() {
		return SearchBizInstance.instance;
	}
	
	private static final class SearchBizInstance {
		private static final SearchBiz instance = new SearchBiz();
	}
	
	
	public void search(Context context, String key, int index, int size, final OnSearchListener searchListener) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		String url = TDUrl.getSubjectList(null, key, index, size);
		httpClientUtil.get(url, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String content) {
				// A false result from checkStringIsNull marks the body as unusable, and the
				// listener then receives onSearch(null, null).
				if(!JsonUtils.checkStringIsNull(content)) {
					onFailure(null, null);
					return;
				}
				try {
					JSONObject obj = new JSONObject(content);
					String programs = JsonUtils.validStringIsNull(obj, "programs");
					if(JsonUtils.checkStringIsNull(programs)) {
						JSONArray array = new JSONArray(programs);
						int length = array.length();
						// An empty "programs" array still counts as success and delivers an empty,
						// non-null list.
						ArrayList<SubjectBean> list = new ArrayList<SubjectBean>(length);
						//临时对象
						JSONObject proObj;
						SubjectBean bean;
						for(int i=0;i<length;i++) {
							proObj = array.getJSONObject(i);
							bean = new SubjectBean();
							// The bean is added before its fields are filled; the list holds the
							// reference, so the later assignments still show up in it.
							list.add(bean);
							bean.name = JsonUtils.validStringIsNull(proObj, "title");
							bean.photo = JsonUtils.validStringIsNull(proObj, "cover");
							bean.globalid = JsonUtils.validStringIsNull(proObj, "globalid");
							bean.channelid = JsonUtils.validStringIsNull(proObj, "programid");
							bean.host = JsonUtils.validStringIsNull(proObj, "host");
							bean.fullhref = JsonUtils.validStringIsNull(proObj, "fullhref");
						}
						if(searchListener != null) {
							searchListener.onSearch(null, list);
						}
						return;
					}
					onFailure(null, null);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(null, null);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(searchListener != null) {
					searchListener.onSearch(content, null);
				}
			}
		});
	}
	
	public interface OnSearchListener {
		public void onSearch(String msg, ArrayList<SubjectBean> list);
	}
	
}
