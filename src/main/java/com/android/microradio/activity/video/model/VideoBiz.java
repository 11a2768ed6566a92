/*
 * Sends the three network requests for the video screen and turns their JSON into beans: the video
 * list by GET, and the comment page and new comment by JSON POST. Each outcome reaches the
 * caller's listener with code 0 on success, or -1 and a null list on failure. Parsing exceptions
 * are sent back into the same error callback, so failures take one path. One lazily created
 * instance is shared through getInstance.
 */
package com.android.microradio.activity.video.model;

import android.content.Context;

import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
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
 * @功能描述 : 请求视频列表与评论的业务类
 */
public class VideoBiz {

	/**
	 * The nested holder class is initialised on the first call, which creates the single instance
	 * lazily without explicit locking.
	 */
	public static VideoBiz getInstance() {
		return VideoBizInstance.instance;
	}

	private static final class VideoBizInstance {
		private static final VideoBiz instance = new VideoBiz();
	}

	/**
	 * 获取微电影列表
	 * 
	 * @param context
	 * @param pageIndex
	 */
	public void obtainVideoList(Context context, int pageIndex,
			final OnRequestListListener listener) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		// VideoUrl.getVideoList puts the page offset inside the encoded query of the URL, so no
		// separate parameters are sent.
		clientUtil.get(VideoUrl.getVideoList(pageIndex),
				5000, new AsyncHttpClientUtil.OnRequestObjectListener() {
					@Override
					public void onResponse(JSONObject json) {
						// A null body is handled the same as a network error.
						if (json == null) {
							onErrorResponse(null);
						} else {
							try {
								// The response is keyed by the same "Q1" name that VideoUrl gives
								// the query.
								JSONArray list = json.getJSONArray("Q1");
								int len = list.length();
								ArrayList<BaseBean> result = new ArrayList<BaseBean>();
								for (int i = 0; i < len; i++) {
									VideoBean bean = new VideoBean();
									// The bean is added before it is filled, but an exception on
									// any entry still drops the whole result through the catch.
									result.add(bean);
									JSONObject obj = list.getJSONObject(i);
									bean.videoid = JsonUtils
											.validStringIsNull(obj, "globalid");
									bean.name = JsonUtils
											.validStringIsNull(obj, "title");
									bean.photo = JsonUtils
											.validStringIsNull(obj, "photo");
									// getJSONArray throws when "videos" is absent, which fails the
									// whole page. Only the first entry supplies duration, type and
									// url, and an empty array leaves those fields unset.
									JSONArray urlArray = obj
											.getJSONArray("videos");
									if (urlArray != null
											&& urlArray.length() != 0) {
										obj = urlArray.getJSONObject(0);
										bean.duration = JsonUtils
												.validStringIsNull(obj,
														"duration");
										bean.type = JsonUtils.validIntIsNull(
												obj, "type");
										bean.url = JsonUtils.validStringIsNull(
												obj, "url");
									}
								}
								// An empty "Q1" array gives code 0 with an empty, non-null list.
								if (listener != null)
									listener.onRequest(0, null, result);
							} catch (Exception e) {
								e.printStackTrace();
								onErrorResponse(e);
							}
						}
					}

					@Override
					public void onErrorResponse(Throwable error) {
						if (listener != null)
							listener.onRequest(-1, null, null);
					}
				});
	}

	/**
	 * 获取视频评论列表
	 * 
	 * @param context
	 * @param pageIndex
	 * @param audioid
	 */
	public void obtainVideoReply(Context context, int pageIndex, String audioid, final OnRequestListListener listener) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("audioid", audioid);
		// pageSize is fixed at 10, and userid is sent only when a user is logged in.
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "10");
		if (MyApplication.userBean != null)
			params.put("userid", MyApplication.userBean.id);
		clientUtil.postJson(VideoUrl.VIDEO_REPLY, params,new AsyncHttpClientUtil.OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String result) {
						// An empty or null body counts as failure.
						if (!JsonUtils.checkStringIsNull(result)) {
							onFailure(null, null);
							return;
						}
						try {
							JSONObject root = new JSONObject(result);
							// Each comment maps to a VideoReplyBean; id, audioid and isdeleted are
							// not read and keep their defaults.
							JSONArray array = root.getJSONArray("commentList");
							int len = array.length();
							ArrayList<BaseBean> list = new ArrayList<BaseBean>();
							for (int i = 0; i < len; i++) {
								VideoReplyBean bean = new VideoReplyBean();
								list.add(bean);
								JSONObject json = array.getJSONObject(i);
								bean.nickname = JsonUtils.validStringIsNull(
										json, "nickname");
								bean.portrait = JsonUtils.validStringIsNull(
										json, "portrait");
								bean.userid = JsonUtils.validStringIsNull(json,
										"userid");
								bean.createtime = JsonUtils
										.validStringIsNull(json, "createtime");
								bean.content = JsonUtils.validStringIsNull(
										json, "content");
							}
							if (listener != null)
								listener.onRequest(0, null, list);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(null, null);
						}

					}

					@Override
					public void onFailure(Throwable error, String message) {
						if (listener != null)
							listener.onRequest(-1, null, null);
					}
				});
	}

	/**
	 * 添加评论
	 * 
	 * @param context
	 * @param audioid
	 * @param content
	 * @param listener
	 */
	public void addVideoReply(Context context, String audioid, String content,
			final OnRequestListener listener) {
		AsyncHttpClientUtil clientUtil = new AsyncHttpClientUtil(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("audioid", audioid);
		// Unlike the comment query, userid is read without a check, so a logged-in user must exist
		// before this is called.
		params.put("userid", MyApplication.userBean.id);
		params.put("content", content);
		clientUtil.postJson(VideoUrl.VIDEO_REPLY_ADD, params,
				new AsyncHttpClientUtil.OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String result) {
						if (!JsonUtils.checkStringIsNull(result)) {
							onFailure(null, null);
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							String returnCode = JsonUtils.validStringIsNull(
									json, "returnCode");
							// Only a returnCode of "0000" reports 0; any other value, or a missing
							// one, reports -1.
							if (listener != null)
								listener.onRequest(
										"0000".equals(returnCode) ? 0 : -1,
										null, null);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e, null);
						}
					}

					@Override
					public void onFailure(Throwable error, String message) {
						if (listener != null)
							listener.onRequest(-1, null, null);
					}
				});
	}
}
