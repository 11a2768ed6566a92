/*
 * Fetches the channel list with one GET request and turns it into ChannelBean objects. The
 * response must be a JSON object whose "documents" entry holds an array, and each element becomes
 * one bean. The caller's OnGetChannelListener receives the list on success. It receives null for
 * an empty body, a missing entry, malformed JSON or a transport failure, all of which go through
 * onFailure.
 */
package com.android.microradio.activity.channel;

import android.content.Context;

import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.AsyncHttpClientUtil.OnAsyncHttpResponse;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBiz {
	public void obtainChannel(Context context,
			final OnGetChannelListener getChannelListener) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		httpClientUtil.get("http://203.0.113.1/documents?q=%7B%22fields%22%3A%5B%22title%22%2C%22liveurl%22%2C%22smalltitle%22%2C%22subtitle%22%2C%22listphoto%22%5D%2C%22channelid%22%3A14637%2C%22limit%22%3A11%7D",
				new OnAsyncHttpResponse() {

					@Override
					public void onSuccess(String value) {
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jsonObject = new JSONObject(value);
								String document = JsonUtils.validStringIsNull(
										jsonObject, "documents");
								if (JsonUtils.checkStringIsNull(document)) {
									JSONArray array = new JSONArray(document);
									int length = array.length();
									// An empty "documents" array yields an empty list here, not
									// null.
									ArrayList<BaseBean> list = new ArrayList<BaseBean>();
									for (int i = 0; i < length; i++) {
										jsonObject = array.getJSONObject(i);
										ChannelBean bean = new ChannelBean();
										// The bean is added before its fields are filled; the list
										// holds the same object, so the later assignments show
										// through.
										list.add(bean);
										// Keys are reused: name and smalltitle both take
										// "smalltitle", and subtitle and channelName both take
										// "subtitle".
										bean.photo = JsonUtils
												.validStringIsNull(jsonObject,
														"listphoto");
										bean.url = JsonUtils.validStringIsNull(
												jsonObject, "liveurl");
										bean.name = JsonUtils
												.validStringIsNull(jsonObject,
														"smalltitle");
										bean.smalltitle = JsonUtils
												.validStringIsNull(jsonObject,
														"smalltitle");
										bean.subtitle = JsonUtils
												.validStringIsNull(jsonObject,
														"subtitle");
										bean.channelName = JsonUtils
												.validStringIsNull(jsonObject,
														"subtitle");
										bean.fullhref = JsonUtils
												.validStringIsNull(jsonObject,
														"fullhref");
									}
									if (getChannelListener != null) {
										getChannelListener.onGetChannel(list);
									}
									return;
								}
								// Reached when "documents" is absent or rejected by
								// checkStringIsNull, so the listener gets null.
								onFailure(null, null);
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
						if (getChannelListener != null) {
							getChannelListener.onGetChannel(null);
						}
					}
				});
	}

	public interface OnGetChannelListener {
		public void onGetChannel(ArrayList<BaseBean> channelList);
	}
}
