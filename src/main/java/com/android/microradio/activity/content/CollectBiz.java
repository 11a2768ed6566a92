/*
 * Wraps four collection calls: add, paged listing, a check for one item, and delete. Each posts a
 * JSON parameter map, parses the reply and reports to the caller's callback. Add, listing and
 * delete accept returnCode "0000" as success and otherwise pass the server's "description" to
 * onFailure. queryIsCollect succeeds only when the returned list is non-empty. A shared instance
 * is available through getInstance.
 */
package com.android.microradio.activity.content;

import android.content.Context;

import com.android.microradio.activity.usercenter.modell.CollectBean;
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

public class CollectBiz {
	/**
	 * Returns the instance held by CollectBizInstance, which the JVM creates when this method
	 * first loads that holder class.
	 */
	public static CollectBiz getInstance() {
		return CollectBizInstance.instance;
	}

	private static final class CollectBizInstance {
		private static final CollectBiz instance = new CollectBiz();
	}

	/**
	 * Reads MyApplication.userBean.id before sending, so a user bean must be set. id is sent as
	 * "audioid"; name, url and imageurl go under their own keys.
	 */
	public void addCollect(Context context, String id, String name, String url,
			String imageurl, final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("name", name);
		params.put("url", url);
		params.put("audioid", id);
		params.put("imageurl", imageurl);
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/collection/add", params,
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
									// to the caller's response.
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
	 * Lists the user's collections one page at a time. pageIndex and pageSize are sent as decimal
	 * strings, for example 2 and 10 become "2" and "10".
	 */
	public void obtainCollect(Context context, int pageIndex, int pageSize,
			final OnGetCollectListener collectListener) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/collection/query", params,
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
								// Only returnCode "0000" leads on to reading "collectionList"; an
								// empty array there still yields an empty list.
								if ("0000".equals(returnCode)) {
									String collectionList = JsonUtils
											.validStringIsNull(jsonObject,
													"collectionList");
									if (JsonUtils
											.checkStringIsNull(collectionList)) {
										ArrayList<BaseBean> list = new ArrayList<BaseBean>();
										JSONArray array = new JSONArray(
												collectionList);
										int length = array.length();
										JSONObject collectObj;
										CollectBean bean;
										for (int i = 0; i < length; i++) {
											// Each element becomes a CollectBean. "id" goes to
											// collectId, "audioid" to channelid and "imageurl" to
											// photo. "name" and "url" keep their names, and
											// pageIndex and pageSize are read as ints.
											bean = new CollectBean();
											collectObj = array.getJSONObject(i);
											list.add(bean);
											bean.collectId = JsonUtils
													.validStringIsNull(
															collectObj, "id");
											bean.name = JsonUtils
													.validStringIsNull(
															collectObj, "name");
											bean.pageIndex = JsonUtils
													.validIntIsNull(collectObj,
															"pageIndex");
											bean.pageSize = JsonUtils
													.validIntIsNull(collectObj,
															"pageSize");
											bean.url = JsonUtils
													.validStringIsNull(
															collectObj, "url");
											bean.channelid = JsonUtils
													.validStringIsNull(
															collectObj,
															"audioid");
											bean.photo = JsonUtils
													.validStringIsNull(
															collectObj,
															"imageurl");
											// Every entry returned by this query is marked
											// collected without reading any field for it.
											bean.isCollected = true;

										}
										if (collectListener != null) {
											collectListener.obGetCollect(null,
													list);
										}
										return;
									} else if (collectListener != null) {
										// With no collections the list may be missing: an empty list.
										collectListener.obGetCollect(null,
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
						if (collectListener != null) {
							// Callers tell the outcomes apart by the list: (message, null) here,
							// (null, list) on success. message is null after an empty body or
							// malformed JSON.
							collectListener.obGetCollect(message, null);
						}
					}
				});
	}

	/**
	 * Asks the collection query about one audioid. returnCode is ignored; only a non-empty
	 * "collectionList" array counts as collected.
	 */
	public void queryIsCollect(Context context, String id,
			final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.userBean.id);
		params.put("audioid", id);
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/collection/query", params,
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String collectionList = JsonUtils
										.validStringIsNull(jsonObject,
												"collectionList");
								if (JsonUtils.checkStringIsNull(collectionList)) {
									JSONArray array = new JSONArray(
											collectionList);
									// An empty array, a missing list and an empty body all reach
									// the onFailure below. Failure therefore covers both "not
									// collected" and errors.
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
	 * Removes one collection record, sending only its "id", the key obtainCollect reads into
	 * collectId. Unlike the other calls, no userid is sent.
	 */
	public void deleteCollect(Context context, String id,
			final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		httpClientUtil.postJson("http://203.0.113.2:8821/JSVO/services/collection/delete", params,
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
								// Same "0000" rule as addCollect; any other code forwards the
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
	public interface OnGetCollectListener {
		public void obGetCollect(String message, ArrayList<BaseBean> list);
	}
}
