/*
 * Wraps four subscription calls: add, paged listing, a check for one item, and delete. Each posts
 * a JSON map including MyApplication.userBean.id, parses the reply and reports to the caller's
 * callback. Success is onSuccess(null) or a filled list. Failure is onFailure or a null list,
 * carrying the server's "description" when one was parsed. Three methods accept returnCode "0000"
 * as success; queryIsBookd only tests whether the returned list is non-empty.
 */
package com.android.microradio.activity.content;

import android.content.Context;

import com.android.microradio.activity.usercenter.modell.BooksBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.AsyncHttpClientUtil.OnAsyncHttpResponse;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksBiz {
	/**
	 * MyApplication.userBean must be set, since its id is read before any request. A null userBean
	 * throws NullPointerException here.
	 */
	public void addBooks(Context context, String audioid, String name,
			String imgurl, int programnum,
			final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("audioid", audioid);
		params.put("name", name);
		params.put("imgurl", imgurl);
		// The int goes as decimal text, for example 12 becomes "12".
		params.put("programnum", programnum + "");
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/subscribe/add", params,
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String returnCode = JsonUtils
										.validStringIsNull(jsonObject,
												"returnCode");
								String description = JsonUtils
										.validStringIsNull(jsonObject,
												"description");
								// Any other code, including a missing one, counts as rejection and
								// forwards the server's description.
								if ("0000".equals(returnCode)) {
									if (response != null) {
										response.onSuccess(null);
									}
								} else {
									// Calls this anonymous handler's own onFailure, which forwards
									// error and message to the caller's response.
									onFailure(null, description);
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
					public void onFailure(Throwable error, String message) {
						if (response != null) {
							response.onFailure(error, message);
						}
					}
				});
	}
	/**
	 * Lists the user's subscriptions one page at a time. pageIndex and pageSize go to the server
	 * as decimal strings, for example 1 and 20 become "1" and "20".
	 */
	public void obtainBooks(Context context, int pageIndex, int pageSize,
			final OnBooksGetListener booksGetListener) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/subscribe/query", params,
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String returnCode = JsonUtils
										.validStringIsNull(jsonObject,
												"returnCode");
								String description = JsonUtils
										.validStringIsNull(jsonObject,
												"description");
								// Success needs returnCode "0000"; the list is then read from
								// "subscribeList".
								if ("0000".equals(returnCode)) {
									String subscribeList = JsonUtils
											.validStringIsNull(jsonObject,
													"subscribeList");
									if (JsonUtils
											.checkStringIsNull(subscribeList)) {
										JSONArray array = new JSONArray(
												subscribeList);
										int length = array.length();
										ArrayList<BaseBean> list = new ArrayList<BaseBean>();
										JSONObject subObj;
										BooksBean bean;
										for (int i = 0; i < length; i++) {
											// Each element becomes a BooksBean. "audioid" goes to
											// channelid, "id" to booksId and "imgurl" to photo.
											// programnum, pageIndex and pageSize are read as ints
											// through validIntIsNull.
											bean = new BooksBean();
											list.add(bean);
											subObj = array.getJSONObject(i);
											bean.channelid = JsonUtils
													.validStringIsNull(subObj,
															"audioid");
											bean.name = JsonUtils
													.validStringIsNull(subObj,
															"name");
											bean.booksId = JsonUtils
													.validStringIsNull(subObj,
															"id");
											bean.programnum = JsonUtils
													.validIntIsNull(subObj,
															"programnum");
											bean.pageIndex = JsonUtils
													.validIntIsNull(subObj,
															"pageIndex");
											bean.pageSize = JsonUtils
													.validIntIsNull(subObj,
															"pageSize");
											bean.photo = JsonUtils
													.validStringIsNull(subObj,
															"imgurl");
										}
										// An empty array still reaches here and delivers an empty
										// list, not null.
										if (booksGetListener != null) {
											booksGetListener.onBooksGet(null,
													list);
										}
										return;
									} else if (booksGetListener != null) {
										// With no subscriptions the list may be missing: an empty list.
										booksGetListener.onBooksGet(null,
												new ArrayList<BaseBean>());
									}
								} else {
									onFailure(null, description);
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
					public void onFailure(Throwable error, String message) {
						if (booksGetListener != null) {
							// Callers tell the outcomes apart by the list: (message, null) here,
							// (null, list) on success. message itself may be null, for example
							// after malformed JSON.
							booksGetListener.onBooksGet(message, null);
						}
					}
				});
	}

	/**
	 * Asks the subscription query about one audioid. No returnCode is checked; only a
	 * "subscribeList" array with at least one element counts as subscribed.
	 */
	public void queryIsBookd(Context context, String id,
			final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("audioid", id);
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/subscribe/query", params,
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String subscribeList = JsonUtils
										.validStringIsNull(jsonObject,
												"subscribeList");
								if (JsonUtils.checkStringIsNull(subscribeList)) {
									JSONArray array = new JSONArray(
											subscribeList);
									// An empty array, a missing list and an empty body all fall
									// through to the onFailure below. The caller therefore gets
									// the same failure for "not subscribed" and for an error.
									if (array.length() > 0) {
										if (response != null) {
											response.onSuccess(null);
										}
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(null, null);
								// Returns so the trailing onFailure does not fire a second time.
								return;
							}
						}
						onFailure(null, null);
					}

					@Override
					public void onFailure(Throwable error, String message) {
						if (response != null) {
							response.onFailure(error, message);
						}
					}
				});
	}

	/**
	 * Removes a subscription, sending the value under key "id", the key obtainBooks reads into
	 * booksId, together with the user id.
	 */
	public void deleteBook(Context context, String id,
			final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("id", id);
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/subscribe/delete", params,
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String returnCode = JsonUtils
										.validStringIsNull(jsonObject,
												"returnCode");
								String description = JsonUtils
										.validStringIsNull(jsonObject,
												"description");
								// Same "0000" rule as addBooks; any other code forwards the
								// server's description.
								if ("0000".equals(returnCode)) {
									if (response != null) {
										response.onSuccess(null);
									}
								} else {
									onFailure(null, description);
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
					public void onFailure(Throwable error, String message) {
						if (response != null) {
							response.onFailure(error, message);
						}
					}
				});
	}

	/**
	 * list is non-null only on success. On failure it is null and message holds the server's
	 * description, or null.
	 */
	public interface OnBooksGetListener {
		public void onBooksGet(String message, ArrayList<BaseBean> list);
	}
}
