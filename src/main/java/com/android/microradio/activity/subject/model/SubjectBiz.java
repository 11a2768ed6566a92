/*
 * Fetches subject data over HTTP and turns the JSON replies into SubjectBean lists handed to
 * caller-supplied listeners. Each method starts an asynchronous GET through AsyncHttpClientUtil,
 * parses the reply inside onSuccess and calls its listener once, with either a list or null. Empty
 * replies, missing arrays and JSON errors are all routed into the same callback's onFailure. A
 * listener therefore sees null for every failure, and an empty list only when the reply held a
 * valid but empty array. No state is kept between calls.
 */
package com.android.microradio.activity.subject.model;

import android.content.Context;

import com.android.microradio.model.BaseBean;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectBiz {

	/**
	 * Receives the top subjects as BaseBean items, or null when the request or the parsing failed.
	 */
	public interface OnGetSubjectTopListener {
		void onGetSubjectTop(ArrayList<BaseBean> list);
	}

	/**
	 * Reads the documents array from the top-channel reply. Each element maps title to name and
	 * programchannelid to channelid, alongside photo, linkto, fullhref and isphotonews.
	 */
	public void obtainSubjectTop(Context context, final OnGetSubjectTopListener subjectTopListener) {
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(context);
		util.get(TDUrl.CHANNEL_TOP, new AsyncHttpClientUtil.OnAsyncHttpResponse() {

			@Override
			public void onSuccess(String response) {
				// A reply that checkStringIsNull rejects goes straight to onFailure, so the
				// listener gets null rather than an empty list.
				if (JsonUtils.checkStringIsNull(response)) {
					try {
						JSONObject json = new JSONObject(response);
						String documentss = JsonUtils.validStringIsNull(json, "documents");
						if (JsonUtils.checkStringIsNull(documentss)) {
							JSONArray array = new JSONArray(documentss);
							int length = array.length();
							ArrayList<BaseBean> list = new ArrayList<BaseBean>();
							for (int i = 0; i < length; i++) {
								// The bean is added before its fields are set, which works because
								// the list holds the same reference. If a later element throws,
								// the partly filled list is dropped and null is delivered instead.
								SubjectBean bean = new SubjectBean();
								list.add(bean);
								JSONObject obj = array.getJSONObject(i);
								bean.name = JsonUtils.validStringIsNull(obj, "title");
								bean.photo = JsonUtils.validStringIsNull(obj, "photo");
								bean.linkto = JsonUtils.validStringIsNull(obj, "linkto");
								bean.fullhref = JsonUtils.validStringIsNull(obj, "fullhref");
								bean.isphotonews = JsonUtils.validStringIsNull(obj, "isphotonews");
								bean.channelid = JsonUtils.validStringIsNull(obj, "programchannelid");
							}
							if (subjectTopListener != null) {
								subjectTopListener.onGetSubjectTop(list);
							}
						} else {
							// Calling onFailure directly reuses the single null-delivery path, so
							// the listener is called once on every path.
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
			public void onFailure(Throwable error, String content) {
				if (subjectTopListener != null) {
					subjectTopListener.onGetSubjectTop(null);
				}
			}
		});
	}

	public interface OnGetSubjectListener {
		void onGetSubject(ArrayList<SubjectBean> list);
	}

	/**
	 * Unlike the other two requests, the categories reply is a bare JSON array, so it is parsed
	 * directly. Each element gives name, serialno and photo, and the list is presized to the array
	 * length.
	 */
	public void obtainSubject(Context context, final OnGetSubjectListener subjectListener) {
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(context);
		util.get("http://203.0.113.10/vod/categories", new AsyncHttpClientUtil.OnAsyncHttpResponse() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.checkStringIsNull(response)) {
					try {
						JSONArray array = new JSONArray(response);
						int length = array.length();
						ArrayList<SubjectBean> list = new ArrayList<SubjectBean>(length);
						for (int i = 0; i < length; i++) {
							SubjectBean bean = new SubjectBean();
							list.add(bean);
							JSONObject obj = array.getJSONObject(i);
							bean.name = JsonUtils.validStringIsNull(obj, "name");
							bean.serialno = JsonUtils.validStringIsNull(obj, "serialno");
							bean.photo = JsonUtils.validStringIsNull(obj, "photo");
						}
						if (subjectListener != null) {
							subjectListener.onGetSubject(list);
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
			public void onFailure(Throwable error, String content) {
				if (subjectListener != null) {
					subjectListener.onGetSubject(null);
				}
			}
		});
	}

	/** 按专题分类获取节目 */
	public void obtainSubjectList(Context context, String serialno, final OnGetSubjectListener subjectListener) {
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(context);
		// Builds the URL from serialno with the fixed arguments null, 0 and 10, then reads the
		// programs array, mapping title, host, channelid and photo onto each bean.
		util.get(TDUrl.getSubjectList(serialno, null, 0, 10), new AsyncHttpClientUtil.OnAsyncHttpResponse() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.checkStringIsNull(response)) {
					try {
						JSONObject json = new JSONObject(response);
						String programs = JsonUtils.validStringIsNull(json, "programs");
						if (JsonUtils.checkStringIsNull(programs)) {
							ArrayList<SubjectBean> list = new ArrayList<SubjectBean>();
							JSONArray array = new JSONArray(programs);
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject obj = array.getJSONObject(i);
								SubjectBean bean = new SubjectBean();
								list.add(bean);
								bean.name = JsonUtils.validStringIsNull(obj, "title");
								bean.host = JsonUtils.validStringIsNull(obj, "host");
								bean.channelid = JsonUtils.validStringIsNull(obj, "channelid");
								bean.photo = JsonUtils.validStringIsNull(obj, "photo");
							}
							if (subjectListener != null) {
								subjectListener.onGetSubject(list);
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
			public void onFailure(Throwable error, String content) {
				if (subjectListener != null) {
					subjectListener.onGetSubject(null);
				}
			}
		});
	}

}
