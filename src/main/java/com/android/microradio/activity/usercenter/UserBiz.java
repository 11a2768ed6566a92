/*
 * Uploads a profile photo for the logged-in user as a multipart post that carries the user's id
 * and the file. The photo value from the server's reply is passed to the caller's callback, and
 * every other outcome is reported through onFailure.
 */
package com.android.microradio.activity.usercenter;

import android.content.Context;

import com.android.microradio.application.MyApplication;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶相關
 */
public class UserBiz {

	/***
	 * 上传头像
	 * @param context
	 * @param filePath
	 * @param response
	 */
	public void uploadPic(Context context, String filePath, final AsyncHttpClientUtil.OnAsyncHttpResponse response) {
		AsyncHttpClientUtil httpClientUtil = new AsyncHttpClientUtil(context);
		RequestParams params = new RequestParams();
		// A logged-in user is required: with none, the upload fails at once.
		if (MyApplication.userBean == null) {
			if (response != null) response.onFailure(null, null);
			return;
		}
		params.put("uuid", MyApplication.userBean.id);
		// If the file cannot be opened, the stack trace is printed and the post still goes out
		// with only the uuid.
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		httpClientUtil.post("http://203.0.113.10:8821//jsbcsupport/servlet/PhotoUpload", params, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
					@Override
					public void onSuccess(String value) {
						// Success needs a reply that checkStringIsNull accepts, valid JSON and
						// returnCode "0000"; the description field then goes to the caller. For
						// example {"returnCode":"0000","description":"p.jpg"} yields
						// onSuccess("p.jpg"). Any other reply, or a JSON error, falls through to
						// onFailure(null, null).
						if (JsonUtils.checkStringIsNull(value)) {
							try {
								JSONObject jobj = new JSONObject(value);
								String returnCode = JsonUtils.validStringIsNull(jobj, "returnCode");
								if ("0000".equals(returnCode)) {
									if (response != null) {
										String photo = JsonUtils.validStringIsNull(jobj, "description");
										response.onSuccess(photo);
									}
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						onFailure(null, null);
					}

					@Override
					public void onFailure(Throwable error, String value) {
						if (response != null) response.onFailure(error, value);
					}
				});
	}
}
